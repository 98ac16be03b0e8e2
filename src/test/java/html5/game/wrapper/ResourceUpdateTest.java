/*
 * Checks the resource update driven by cache3.manifest, whose lines read "path,version,md5". Files
 * whose version is newer or that are missing are downloaded, gzipped when a .gz copy exists, and
 * checked against their MD5. Successes are recorded as "path,version" lines in update.dat. A file
 * that keeps failing its checksum, or an error page, ends in the file_damaged dialog. Progress
 * left in temp.dat by a broken update is reused, and an unfinished unpacking fails the update.
 */
package html5.game.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import html5.game.wrapper.download.service.CUserDatabase;
import html5.game.wrapper.util.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class ResourceUpdateTest extends AppHarness {
	private static final String GAME = "function onAnimationEnd() {}\n";
	private static final String PICTURE = "a new picture";

	/**
	 * The stream must be closed before toByteArray, because close writes the gzip trailer.
	 */
	private static byte[] gzip(String text) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(bytes);
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
		return bytes.toByteArray();
	}

	/**
	 * Same hashing the app uses, so the manifest checksums match the served files.
	 */
	private static String md5(String text) throws Exception {
		return MD5.enc(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void newerAndMissingFilesAreDownloadedThenTheGameLoads() throws Exception {
		// fifa.html has "-" in place of a checksum; game.js moves to version 2 and img/new.txt is
		// new.
		write("cache3.manifest", "fifa.html,1,-\njs/game.js,2," + md5(GAME) + "\nimg/new.txt,1," + md5(PICTURE) + "\n");
		// Only a .gz copy of game.js exists, so the app must ask for gzip and unpack it to match
		// GAME.
		write("res/js/game.js.gz", gzip(GAME));
		write("res/img/new.txt", PICTURE);
		toGamePage();
		// Two files are downloaded, so progress reads 50% after the first and 100% after the
		// second.
		assertTrue(shown.toString(), shown.contains("Updating 50%") && shown.contains("Updating 100%"));
		assertEquals(GAME, read(new File(Config.homePath, "js/game.js")));
		assertEquals(PICTURE, read(new File(Config.homePath, "img/new.txt")));
		String[] update = read(new File(Config.homePath, "update.dat")).split("\n");
		// The line order in update.dat is not fixed, so the lines are sorted before comparing;
		// each keeps path and version but drops the checksum.
		Arrays.sort(update);
		assertEquals("[fifa.html,1, img/new.txt,1, js/game.js,2]", Arrays.toString(update));
		requested("&step=3&");
	}

	@Test
	public void aFileThatKeepsFailingItsMd5IsDamaged() throws Exception {
		// The served GAME can never hash to md5("another game"), so every attempt fails its check.
		write("cache3.manifest", "fifa.html,1,-\njs/game.js,2," + md5("another game") + "\n");
		write("res/js/game.js", GAME);
		launch();
		dialogSaying(R.string.file_damaged);
		// The file is fetched five times in all before the app gives up.
		assertEquals(5, server.requests.stream().filter(line -> line.contains("/res/js/game.js")).count());
	}

	@Test
	public void anErrorPageIsNotSavedOverAFile() throws Exception {
		// The resource host in the version file is swapped for an address answering 404 with a
		// "Not Found" body.
		write(Config.UPDATE_VERXML, read(new File(data, Config.UPDATE_VERXML))
				.replace("{self}/res", answering(404, "Not Found".getBytes(StandardCharsets.UTF_8))));
		write("cache3.manifest", "fifa.html,1,-\njs/game.js,2," + md5(GAME) + "\n");
		launch();
		dialogSaying(R.string.file_damaged);
		assertTrue(read(new File(Config.homePath, "js/game.js")).contains("app.onScriptLoaded()")); // still the bundled game
	}

	/**
	 * Both servers are open (state 1), so the app asks which one to enter.
	 */
	private static final String TWO_SERVERS = "<server id=\"1\" name=\"One\" host=\"{self}\" state=\"1\"/>\n"
			+ "<server id=\"2\" name=\"Two\" host=\"{self}\" state=\"1\"/>\n";

	@Test
	public void filesThatABrokenUpdateSavedAreNotDownloadedAgain() throws Exception {
		write("cache3.manifest", "fifa.html,1,-\njs/game.js,2," + md5(GAME) + "\nimg/new.txt,1," + md5(PICTURE) + "\n");
		write("res/img/new.txt", PICTURE);
		AlertDialog choice = choiceDialog(TWO_SERVERS);
		// Written while the choice is pending, as a broken update would leave it: game.js version
		// 2 already saved.
		Files.write(new File(Config.homePath, "temp.dat").toPath(), "js/game.js,2\n".getBytes(StandardCharsets.UTF_8));
		click(choice, DialogInterface.BUTTON_POSITIVE);
		idleUntil(this::loadsTheGamePage);
		// Only new.txt is left to fetch, so progress goes straight to 100%.
		assertTrue(shown.toString(), shown.contains("Updating 100%") && !shown.contains("Updating 50%"));
		assertEquals(PICTURE, read(new File(Config.homePath, "img/new.txt")));
		// game.js is never requested again, temp.dat is removed, and its line is carried into
		// update.dat.
		assertTrue(server.requests.stream().noneMatch(line -> line.contains("game.js")));
		assertTrue(!new File(Config.homePath, "temp.dat").exists());
		String update = read(new File(Config.homePath, "update.dat"));
		assertTrue(update, update.contains("js/game.js,2\n"));
	}

	@Test
	public void anUnfinishedUnpackingFailsTheUpdate() throws Exception {
		AlertDialog choice = choiceDialog(TWO_SERVERS);
		// KEY_UNZIP set to "0" in the user database marks the unpacking as unfinished before the
		// choice is confirmed.
		new CUserDatabase(home).update(Logo.KEY_UNZIP, "0");
		click(choice, DialogInterface.BUTTON_POSITIVE);
		dialogSaying(R.string.update_file_fail);
	}
}
