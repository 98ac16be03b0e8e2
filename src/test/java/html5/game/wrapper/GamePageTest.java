/*
 * Tests HomePage once its WebView reaches the game page. The embedded HttpServer serves the home
 * folder and is not kept when its port is taken. The game view appears after the page reports its
 * script loaded and the player taps. The page's alert and confirm become dialogs, and the
 * JavaScript bridge reports device and server data and opens links. The menus and the back key act
 * according to the app's state.
 */
package html5.game.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

import html5.game.wrapper.server.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class GamePageTest extends AppHarness {
	private GameJSHandler bridge() {
		// The object the page reaches as "app".
		return (GameJSHandler) shadowOf(home.webview).getJavascriptInterface("app");
	}

	/** The loaded page's script says so, and the player taps the touch prompt. */
	private void tapIntoTheGame() throws Exception {
		// Waits for the starting text, so the script-loaded call arrives at the stage the page
		// itself would send it.
		idleUntil(() -> home.getString(R.string.starting).equals(logoText()));
		bridge().onScriptLoaded();
		// Taps the logo's root only when the touch prompt is visible and the logo is still
		// running.
		idleUntil(() -> home.findViewById(R.id.touchScreen).getVisibility() == View.VISIBLE && home.logo.logoRunning);
		home.logo.root.performClick();
		// The game is in view once the activity's content view is the container that holds the
		// WebView.
		idleUntil(() -> shadowOf(home).getContentView() == home.container);
	}

	@Test
	public void theEmbeddedServerServesTheHomeFolder() throws Exception {
		toGamePage();
		// A real HTTP request to the page URL, answered by the embedded server.
		HttpURLConnection page = (HttpURLConnection) new URL(Config.homePage).openConnection();
		assertEquals(200, page.getResponseCode());
		assertEquals("text/html", page.getContentType());
		String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html.contains("<title>HTML5 Game</title>"));
		// A file that is not in the home folder gets a 404.
		HttpURLConnection missing = (HttpURLConnection) new URL(Config.homeDir + "/missing.html").openConnection();
		assertEquals(404, missing.getResponseCode());
	}

	@Test
	public void aServerThatFailedToStartIsNotKept() throws Exception {
		File root = Files.createTempDirectory("www").toFile();
		// Holding port 8080 makes the server fail to start, and getInstance then returns null
		// instead of an instance that never started.
		ServerSocket taken = new ServerSocket(8080);
		assertNull(HttpServer.getInstance(root));
		taken.close();
		// Once the port is free, a new call starts a fresh server.
		HttpServer started = HttpServer.getInstance(root);
		// 404 because this root folder is empty, which also shows that the new server is the one
		// answering.
		assertEquals(404, ((HttpURLConnection) new URL(Config.homePage).openConnection()).getResponseCode());
		// Stopped here so port 8080 is free for later tests.
		started.close();
		HttpServer.destroySelf();
	}

	@Test
	public void theGameShowsAfterItsScriptLoadsAndATap() throws Exception {
		toGamePage();
		tapIntoTheGame();
		assertSame(home.container, home.webview.getParent());
	}

	@Test
	public void thePagesAlertAndConfirmShowAsDialogs() throws Exception {
		toGamePage();
		WebChromeClient chrome = shadowOf(home.webview).getWebChromeClient();
		// The receiver does nothing; the test reads the outcome from the JsResult itself.
		JsResult alert = new JsResult(result -> {});
		assertTrue(chrome.onJsAlert(home.webview, Config.homePage, "Goal!", alert));
		assertEquals("Goal!", message(dialog()));
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		// OK confirms the alert's pending result.
		assertTrue(alert.getResult());
		JsResult confirm = new JsResult(result -> {});
		assertTrue(chrome.onJsConfirm(home.webview, Config.homePage, "Leave?", confirm));
		assertEquals("Leave?", message(dialog()));
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		// Cancel on the confirm dialog cancels the result, which the page sees as false.
		assertTrue(shadowOf(confirm).wasCancelled());
	}

	@Test
	public void theAppBridgeAnswersThePage() throws Exception {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Fixed IDs let the bridge's IMEI and IMSI answers be checked.
		shadowOf(phone).setDeviceId("350000000000001");
		shadowOf(phone).setSubscriberId("460000000000002");
		toGamePage();
		GameJSHandler page = bridge();
		assertEquals("h5", page.getChid());
		assertEquals(server.url(), page.getHost());
		assertEquals("350000000000001", page.getIMEI());
		assertEquals("460000000000002", page.getIMSI());
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		assertEquals(wifi.getConnectionInfo().getMacAddress(), page.getMac());
		// A width no larger than the height means the screen is reported in portrait.
		assertTrue(page.getScreenWidth() > 0 && page.getScreenWidth() <= page.getScreenHeight());
		page.launchBrowser("http://news.example/today");
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://news.example/today", browser.getDataString());
	}

	@Test
	public void theMenusShowWithTheGameAndTheBackKeyGoesBackOrAsksToExit() throws Exception {
		toGamePage();
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertEquals("Refresh", menu.getItem(0).getTitle());
		assertEquals("Exit", menu.getItem(1).getTitle());
		// Before the game shows, onPrepareOptionsMenu returns false, so the menu stays hidden.
		assertFalse(home.onPrepareOptionsMenu(menu));
		tapIntoTheGame();
		assertTrue(home.onPrepareOptionsMenu(menu));
		int reloads = shadowOf(home.webview).getReloadInvocations();
		// Item 0 is Refresh, which reloads the WebView exactly once.
		shadowOf(home).clickMenuItem(0);
		assertEquals(reloads + 1, shadowOf(home.webview).getReloadInvocations());
		// With history, back steps back in the WebView; without history, back asks whether to
		// exit.
		shadowOf(home.webview).setCanGoBack(true);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(home.webview).getGoBackInvocations());
		shadowOf(home.webview).setCanGoBack(false);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(home.getString(R.string.exit_dialog), message(dialog()));
		// Cancel keeps the app running; Exit from the menu followed by OK then finishes it.
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		shadowOf(home).clickMenuItem(HomePage.MENU_EXIT);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}
}
