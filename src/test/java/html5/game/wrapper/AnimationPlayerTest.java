/*
 * Tests DomAnimationPlayer end to end. The game page's bridge opens it for a result, and it loads
 * the requested page from the home folder and exposes the query parameters. nextPage replaces both
 * page and parameters. Leaving through backToGame, the jump menu or the back dialog finishes it
 * with RESULT_CODE, and HomePage answers that result by calling onAnimationEnd in the game page.
 */
package html5.game.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class AnimationPlayerTest extends AppHarness {
	private DomAnimationPlayer play(Intent intent) {
		// setup() takes the activity through create, start and resume, so its WebView and bridge
		// exist when it is returned.
		return Robolectric.buildActivity(DomAnimationPlayer.class, intent).setup().get();
	}

	@Test
	public void thePlayerTakesItsParamsAndItsEndReachesTheGamePage() throws Exception {
		toGamePage();
		((GameJSHandler) shadowOf(home.webview).getJavascriptInterface("app")).gotoAnimation("anim.html?hero=7&team=red");
		// Runs what the bridge call posted to the main looper before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(HomePage.REQUEST_CODE_ANIM_END, started.requestCode);
		DomAnimationPlayer player = play(started.intent);
		assertEquals(Config.homeDir + "/anim.html", shadowOf(player.webview).getLastLoadedUrl());
		AnimationPlayerJSHandler page = (AnimationPlayerJSHandler) shadowOf(player.webview).getJavascriptInterface("app");
		assertEquals("red", page.getParam("team"));
		assertEquals(7, page.getInt("hero"));
		// The params array lists name and value in turn, so "goal" maps to "3".
		Thread bridge = new Thread(() -> page.nextPage("scene2.html", "{\"params\":[\"goal\",\"3\"]}"));
		bridge.start(); // the page calls from the WebView's bridge thread
		bridge.join();
		// Still the old URL: the new page loads only when the main looper next runs.
		assertEquals(Config.homeDir + "/anim.html", shadowOf(player.webview).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Config.homeDir + "/scene2.html", shadowOf(player.webview).getLastLoadedUrl());
		assertEquals("3", page.getParam("goal"));
		// The previous page's params are dropped, not merged with the new ones.
		assertNull(page.getParam("team"));
		page.backToGame();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isFinishing());
		assertEquals(DomAnimationPlayer.RESULT_CODE, shadowOf(player).getResultCode());
		// The finished player's result is handed to HomePage by hand, the way the system would
		// deliver it.
		home.onActivityResult(started.requestCode, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:onAnimationEnd()", shadowOf(home.webview).getLastLoadedUrl());
	}

	@Test
	public void theJumpMenuAndTheBackDialogEndThePlayer() throws Exception {
		// Started directly, without HomePage, because neither case below needs the game page.
		Intent intent = new Intent(app, DomAnimationPlayer.class).putExtra("url", "anim.html?hero=7");
		DomAnimationPlayer jumped = play(intent);
		shadowOf(jumped).clickMenuItem(DomAnimationPlayer.MENU_JUMP);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(jumped.isFinishing());
		// A fresh player for the back-key path, since the first one is already finishing.
		DomAnimationPlayer backed = play(intent);
		backed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(backed.getString(R.string.back_home), message(dialog()));
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(backed.isFinishing());
		assertEquals(DomAnimationPlayer.RESULT_CODE, shadowOf(backed).getResultCode());
	}
}
