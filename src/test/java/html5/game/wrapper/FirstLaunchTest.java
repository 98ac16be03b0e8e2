/*
 * Tests the first and later launches of HomePage. The first launch unpacks the bundled game into
 * Config.homePath under a checking dialog, records the unzip and version in CUserDatabase, writes
 * update.dat and then fetches the version file. A second launch skips the unpacking and shows no
 * dialog. Without external storage, the init-failure dialog appears and its OK closes the app.
 */
package html5.game.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import html5.game.wrapper.download.service.CUserDatabase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class FirstLaunchTest extends AppHarness {
	@Test
	public void unpacksTheBundledGameThenChecksTheVersion() throws Exception {
		launch();
		assertEquals("Version 1.0", ((TextView) home.findViewById(R.id.version)).getText().toString());
		assertEquals(home.getString(R.string.checking_res), message(dialog()));
		requested(Config.UPDATE_VERXML);
		assertTrue(new File(Config.homePath, "fifa.html").isFile());
		assertTrue(new File(Config.homePath, "js/game.js").isFile());
		// The checking dialog is closed once unpacking has ended.
		assertTrue(!dialog().isShowing());
		CUserDatabase db = new CUserDatabase(home);
		assertEquals("1", db.get(Logo.KEY_UNZIP));
		assertEquals("1", db.get(Logo.KEY_VERSION));
		assertEquals("fifa.html,1\njs/game.js,1\n",
				new String(Files.readAllBytes(new File(Config.homePath, "update.dat").toPath())));
	}

	@Test
	public void aSecondLaunchSkipsTheUnpacking() throws Exception {
		launch();
		requested(Config.UPDATE_VERXML);
		controller.pause().stop().destroy();
		// Reset so that a dialog left from the first launch can't be taken for one from the
		// second.
		ShadowDialog.reset();
		server.requests.clear();
		launch();
		// The manifest request comes without another unpacking, so the checking dialog never
		// appears.
		requested("cache3.manifest");
		assertNull(dialog());
	}

	@Test
	public void withoutStorageInitFailsAndOkCloses() throws Exception {
		ShadowEnvironment.setExternalStorageState("removed");
		launch();
		AlertDialog dialog = dialogSaying(R.string.init_fail);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> home.isFinishing());
	}
}
