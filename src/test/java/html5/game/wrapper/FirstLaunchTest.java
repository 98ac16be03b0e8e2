package html5.game.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import html5.game.wrapper.download.service.CUserDatabase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FirstLaunchTest extends AppHarness {
	@Test
	public void unpacksTheBundledGameThenChecksTheVersion() throws Exception {
		launch();
		assertEquals("Version 1.0", ((android.widget.TextView) home.findViewById(R.id.version)).getText().toString());
		assertEquals(home.getString(R.string.checking_res), message(dialog()));
		requested(Config.UPDATE_VERJSON);
		assertTrue(new File(Config.homePath, "fifa.html").isFile());
		assertTrue(new File(Config.homePath, "js/game.js").isFile());
		CUserDatabase db = new CUserDatabase(home);
		assertEquals("1", db.get(Logo.KEY_UNZIP));
		assertEquals("1", db.get(Logo.KEY_VERSION));
		assertEquals("fifa.html,1\njs/game.js,1\n",
				new String(Files.readAllBytes(new File(Config.homePath, "update.dat").toPath())));
	}
}
