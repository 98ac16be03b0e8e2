package html5.game.wrapper;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import html5.game.wrapper.stubs.GameServer;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.elderen.client.NotificationService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start: does the phone's part, under Robolectric, for HomePage on the stand-in game server
 * that serves stubs/data. It prints each text of the logo screen and each dialog, fetches the game
 * page from the embedded server as the WebView would, plays the page's onScriptLoaded and the
 * player's tap, and stops once the game's WebView shows. README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	private Dialog lastDialog;

	@Test
	public void start() throws Exception {
		GameServer server = new GameServer(new File("stubs/data"));
		Config.MainServerUrl = server.url();
		Application app = RuntimeEnvironment.getApplication();
		preparePhone(app);

		ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class).create();
		HomePage home = controller.get();
		shadowOf(home.webview).performSuccessfulPageLoadClientCallbacks();
		System.out.println("[screen] " + ((TextView) home.findViewById(R.id.version)).getText());
		watch((TextView) home.findViewById(R.id.downloadMsg), text -> System.out.println("[screen] " + text));
		// Android creates the service that HomePage started
		Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService()).create();
		controller.start().resume().visible();

		runUntil(() -> home.getString(R.string.starting).equals(
				((TextView) home.findViewById(R.id.downloadMsg)).getText().toString()));
		String page = new String(new URL(shadowOf(home.webview).getLastLoadedUrl()).openStream().readAllBytes(),
				StandardCharsets.UTF_8);
		System.out.println("[page] " + Config.homePage + ": "
				+ page.substring(page.indexOf("<title>") + 7, page.indexOf("</title>")));

		((GameJSHandler) shadowOf(home.webview).getJavascriptInterface("app")).onScriptLoaded();
		runUntil(() -> home.findViewById(R.id.touchScreen).getVisibility() == View.VISIBLE && home.logo.logoRunning);
		System.out.println("[screen] the touch prompt shows; tapping the screen");
		home.logo.root.performClick();
		runUntil(() -> home.webview.isAttachedToWindow());
		System.out.println("[screen] the game's WebView shows " + home.getUrl());

		controller.pause().stop().destroy();
		server.stop();
	}

	/** The phone's part: storage mounted with free space, and the manifest's permissions granted. */
	static void preparePhone(Application app) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	/** Hands each text that the view shows to the consumer. */
	static void watch(TextView view, Consumer<String> each) {
		view.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				each.accept(s.toString());
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	/** Runs the main looper while the app works, printing each new dialog. */
	private void runUntil(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != lastDialog && dialog instanceof AlertDialog) {
				lastDialog = dialog;
				System.out.println("[dialog] " + shadowOf((AlertDialog) dialog).getTitle() + ": "
						+ shadowOf((AlertDialog) dialog).getMessage());
			}
			if (condition.call())
				return;
			if (System.currentTimeMillis() > deadline)
				throw new IllegalStateException("the app stopped before the game showed");
			Thread.sleep(20);
		}
	}
}
