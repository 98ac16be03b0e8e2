/*
 * Tests the app-update flow. A version file with a higher verCode makes the launch ask to update,
 * and OK starts UpdateManager, which downloads the apk to the card, opens the package installer
 * and afterwards checks the version again. Further cases cover breaking off with the back key and
 * resuming a partial download from the sizes stored in CUserDatabase. Others cover the too-old
 * notice when cancelling below the available version and the dialogs for a missing card, a full
 * card and a failing server.
 */
package html5.game.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import html5.game.wrapper.download.service.CUserDatabase;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class AppUpdateTest extends AppHarness {
	/**
	 * 300000 bytes is about 292k, which the progress text reports.
	 */
	private byte[] apk = new byte[300000];

	private AlertDialog askToUpdate(int verCode, int availableVer) throws Exception {
		// A fixed seed gives the same bytes on every run, so the downloaded file can be compared
		// byte for byte.
		new Random(7).nextBytes(apk);
		write("apk/fifa_h5.apk", apk);
		versionFile(verCode, availableVer, "<server id=\"1\" name=\"One\" host=\"{self}\" state=\"1\"/>");
		launch();
		return dialogTitled(R.string.update);
	}

	private Intent okStartsTheDownload() throws Exception {
		// verCode 2 is above both the installed 1 and availableVer 1, so an update is offered but
		// not required.
		click(askToUpdate(2, 1), DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(UpdateManager.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private UpdateManager download(Intent intent) {
		return Robolectric.buildActivity(UpdateManager.class, intent).setup().get();
	}

	private void installs(UpdateManager manager) throws Exception {
		// The download runs off the main thread, so the test waits for the finished file to appear
		// under this name.
		File file = new File(Config.sdcardPath, "fifa_wrapper.apk");
		idleUntil(() -> file.exists());
		Intent installer = shadowOf(manager).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer is pointed at the downloaded file itself.
		assertEquals(installer.getData().getPath(), file.getPath());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aHigherVersionIsDownloadedWithProgressAndInstalled() throws Exception {
		AlertDialog ask = askToUpdate(2, 1);
		assertEquals("Your version is 1.0; version 2.0 is available.\r\nFaster", message(ask));
		click(ask, DialogInterface.BUTTON_POSITIVE);
		UpdateManager manager = download(shadowOf(home).getNextStartedActivity());
		installs(manager);
		assertEquals(apk.length, manager.m_pBar.getProgress());
		// 300000 / 1024 is 292.97, shown truncated as 292k.
		assertEquals("100%    292k", ((TextView) manager.findViewById(R.id.process)).getText().toString());
		// Cleared so that requested sees only the requests made after the installer returns.
		server.requests.clear();
		// Acts as the installer returning: the apk is deleted and the version file is requested
		// again.
		manager.onActivityResult(100, Activity.RESULT_OK, null);
		assertFalse(new File(Config.sdcardPath, "fifa_wrapper.apk").exists());
		requested(Config.UPDATE_VERXML);
	}

	@Test
	public void theBackKeyBreaksTheDownloadAndChecksAgain() throws Exception {
		UpdateManager manager = download(okStartsTheDownload());
		manager.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = dialogSaying(R.string.break_download);
		server.requests.clear();
		click(ask, DialogInterface.BUTTON_POSITIVE);
		idleUntil(() -> manager.isFinishing());
		requested(Config.UPDATE_VERXML);
	}

	/** Leaves the first half of the apk on the card, as a broken download would. */
	private void leavePart() throws Exception {
		// 150000 of the 300000 bytes.
		int half = apk.length / 2;
		RandomAccessFile part = new RandomAccessFile(new File(Environment.getExternalStorageDirectory(), "fifa_wrapper.tmp"), "rw");
		// The file is given the whole apk's length but only its first half is written, so its
		// length cannot show the progress; the stored sizes do.
		part.setLength(apk.length);
		part.write(apk, 0, half);
		part.close();
		CUserDatabase db = new CUserDatabase(app);
		// The stored total and the bytes already downloaded decide where the resumed download
		// starts.
		db.update(CUserDatabase.KEY_FILE_SIZE, Integer.toString(apk.length));
		db.update(CUserDatabase.KEY_DOWNLOAD_SIZE, Integer.toString(half));
	}

	@Test
	public void aBrokenDownloadResumesWhereItStoppedAndAPartOfAnotherSizeStartsOver() throws Exception {
		Intent intent = okStartsTheDownload();
		leavePart();
		// The served apk differs from the expected one only in byte 0, which lies in the half
		// already on the card. Matching bytes after the install prove that only the second half
		// was fetched.
		apk[0]++; // a download from the start would bring this byte back
		write("apk/fifa_h5.apk", apk);
		apk[0]--;
		installs(download(intent));
		new File(Config.sdcardPath, "fifa_wrapper.apk").delete();
		leavePart(); // the server's apk is now of another size
		// 210001 bytes no longer matches the recorded 300000, so the part is dropped and the whole
		// file is downloaded.
		apk = Arrays.copyOf(apk, 210001);
		write("apk/fifa_h5.apk", apk);
		installs(download(intent));
		new File(Config.sdcardPath, "fifa_wrapper.apk").delete();
		leavePart(); // a server that ignores the range sends the apk from its start
		// answering ignores any Range header and replies 200 with the whole apk, which must
		// replace the part rather than extend it.
		UpdateManager.m_apkInfo.apkName = answering(200, apk) + "/apk";
		installs(download(intent));
	}

	@Test
	public void cancelBelowTheAvailableVersionSaysItIsTooOldAndAsksAgain() throws Exception {
		// The installed version 1 is below availableVer 2, so declining the update is refused as
		// too old.
		AlertDialog ask = askToUpdate(3, 2);
		click(ask, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(home.getString(R.string.version_old), ShadowToast.getTextOfLatestToast());
		assertEquals(home.getString(R.string.update), shadowOf(dialog()).getTitle());
		// A new update dialog is shown, not the old one left open.
		assertFalse(ask == dialog());
	}

	@Test
	public void cancelAtTheAvailableVersionGoesOnToTheResources() throws Exception {
		// The installed version 1 meets availableVer 1, so cancelling moves on to the resource
		// manifest.
		click(askToUpdate(2, 1), DialogInterface.BUTTON_NEGATIVE);
		requested("/cache3.manifest");
	}

	@Test
	public void downloadErrorsShowTheirDialogs() throws Exception {
		Intent intent = okStartsTheDownload();
		// Each case builds a new UpdateManager from the same intent and dismisses its dialog, so
		// the next dialogSaying waits for a fresh one.
		ShadowEnvironment.setExternalStorageState("removed");
		download(intent);
		dialogSaying(R.string.no_sdcard).dismiss();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 100 blocks with none free or available: a full card.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
		download(intent);
		dialogSaying(R.string.sdcard_full).dismiss();
		// A 503 with an empty body: the server answers but sends no apk.
		UpdateManager.m_apkInfo.apkName = answering(503, new byte[0]) + "/apk";
		download(intent);
		dialogSaying(R.string.server_no_response);
	}
}
