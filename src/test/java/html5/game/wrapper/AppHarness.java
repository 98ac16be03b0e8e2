/*
 * Base class for the app's Robolectric tests. Before each test it builds a GameServer over a fresh
 * temp folder and points Config.MainServerUrl at it. It then resets the app's static state,
 * creates the notice service and writes a version file with one server and a two-line cache
 * manifest. Helpers write files into that folder, launch HomePage and wait with idleUntil, which
 * runs the main looper while the app's own threads work until a dialog, logo text or server
 * request appears. After each test the activity is torn down and every server is stopped.
 */
package html5.game.wrapper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;


import com.sun.net.httpserver.HttpServer;

import html5.game.wrapper.stubs.GameServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.elderen.client.NotificationService;
import org.elderen.client.XmppManager;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The phone's part for the tests: storage, permissions, the notice service and a stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected Application app;
	protected File data;
	protected GameServer server;
	protected ActivityController<HomePage> controller;
	protected HomePage home;
	/** Each text that the logo screen showed. */
	protected List<String> shown = new ArrayList<String>();
	/**
	 * Extra loopback servers made by answering, all stopped in close.
	 */
	private List<HttpServer> others = new ArrayList<HttpServer>();

	@Before
	public void phone() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// GameServer is built over this folder, and write puts files into it.
		data = Files.createTempDirectory("server").toFile();
		server = new GameServer(data);
		// Set before any launch, so the app reads this server's address.
		Config.MainServerUrl = server.url();
		Launcher.preparePhone(app);
		// Static fields outlive a single test in the same JVM, so they are reset here. With m_sid
		// null, XmppManager.connect returns without connecting.
		Browser.m_count = 0;
		XmppManager.m_sid = null;
		Resource.removeAll();
		// Creating the service sets NotificationService.instance and calls connect, which opens no
		// connection while m_sid is null.
		Robolectric.buildService(NotificationService.class).create();
		// Every test starts from version 1, available version 1 and one server; tests that need
		// other values overwrite the file.
		versionFile(1, 1, "<server id=\"1\" name=\"One\" host=\"{self}\" state=\"1\"/>");
		write("cache3.manifest", "fifa.html,1,-\njs/game.js,1,-\n");
	}

	@After
	public void close() {
		// controller stays null in tests that never launch.
		if (controller != null)
			controller.pause().stop().destroy();
		server.stop();
		for (HttpServer other : others)
			other.stop(0);
	}

	/** Starts a server on loopback that answers every request with the status and body; returns its address. */
	protected String answering(int status, byte[] body) throws Exception {
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", exchange -> {
			// A length of -1 tells the JDK server that no body follows. An empty answer thus gets
			// no body at all, while a non-empty one is sent with its fixed length.
			exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		other.start();
		others.add(other);
		// Port 0 above lets the system choose a free port, which is read back here.
		return "http://127.0.0.1:" + other.getAddress().getPort();
	}

	protected void write(String path, String text) throws Exception {
		write(path, text.getBytes(StandardCharsets.UTF_8));
	}

	protected void write(String path, byte[] bytes) throws Exception {
		// Paths may contain folders, as js/game.js does, so the parent folders are created first.
		File file = new File(data, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	protected void versionFile(int verCode, int availableVer, String servers) throws Exception {
		// verName is verCode followed by ".0", so verCode 2 shows as 2.0 in the update dialog.
		write(Config.UPDATE_VERXML, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<fifa verCode=\"" + verCode
				+ "\" verName=\"" + verCode + ".0\" apkName=\"{self}/apk/fifa_#A.apk\" availableVer=\"" + availableVer
				+ "\" resUrl=\"{self}/res\" versionInfo=\"Faster\">\n" + servers
				+ "<message id=\"2\" hint=\"Closed\">Under maintenance</message>\n</fifa>\n");
	}

	/** Launches the app with these servers and waits for the choice dialog. */
	protected AlertDialog choiceDialog(String servers) throws Exception {
		versionFile(1, 1, servers);
		launch();
		return dialogTitled(R.string.choice_server);
	}

	/** Waits for the latest dialog to bear the title, and returns it. */
	protected AlertDialog dialogTitled(int title) throws Exception {
		// Both presence and title are checked, because the latest dialog may still be an earlier
		// one, such as the checking dialog.
		idleUntil(() -> dialog() != null && home.getString(title).equals(shadowOf(dialog()).getTitle()));
		return dialog();
	}

	protected HomePage launch() {
		controller = Robolectric.buildActivity(HomePage.class).setup();
		home = controller.get();
		// Robolectric's WebView loads nothing by itself, so the page-load callbacks are fired by
		// hand. This lets SpecialWebViewClient tell the Browser that the page started and
		// finished.
		shadowOf(home.webview).performSuccessfulPageLoadClientCallbacks();
		// Records each text the logo's download message shows, so that idleUntil can report it on
		// a timeout.
		Launcher.watch((TextView) home.findViewById(R.id.downloadMsg), shown::add);
		return home;
	}

	/** Launches the app and runs it until the WebView loads the game page. */
	protected HomePage toGamePage() throws Exception {
		launch();
		idleUntil(this::loadsTheGamePage);
		return home;
	}

	protected boolean loadsTheGamePage() {
		return Config.homePage.equals(shadowOf(home.webview).getLastLoadedUrl());
	}

	protected void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs what the click posted, so the caller sees its effect at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while the app's threads work, until the condition holds. */
	protected void idleUntil(Callable<Boolean> condition) throws Exception {
		// Waits up to 20 seconds, checking every 20 ms.
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs what the app's background threads posted to the main thread before the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			// A timeout fails the test with every logo text seen, showing how far the launch got.
			assertTrue("timed out; the logo showed " + shown, System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}

	protected String logoText() {
		return ((TextView) home.findViewById(R.id.downloadMsg)).getText().toString();
	}

	protected AlertDialog dialog() {
		// Null when no dialog has been shown yet, for example right after ShadowDialog.reset.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Waits for the latest dialog to say the text, and returns it. */
	protected AlertDialog dialogSaying(int text) throws Exception {
		idleUntil(() -> dialog() != null && shadowOf(dialog()).getMessage() != null
				&& message(dialog()).startsWith(home.getString(text)));
		return dialog();
	}

	protected String requested(final String path) throws Exception {
		idleUntil(() -> find(path) != null);
		return find(path);
	}

	private String find(String path) {
		// Locked because requests are added from other threads while the test scans the list.
		synchronized (server.requests) {
			// Returns the first logged line containing the path, so a request made earlier in the
			// test also matches. Tests clear the list when they need a new one.
			for (String line : server.requests)
				if (line.contains(path))
					return line;
		}
		return null;
	}
}
