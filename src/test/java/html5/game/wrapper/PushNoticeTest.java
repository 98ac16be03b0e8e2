/*
 * Checks how the game page's "app" JavaScript interface drives notices: setSid and addTimer set up
 * a server notice that is fetched once the activity goes to the background, and pushMessage posts
 * notices directly. Results are read from Robolectric's shadowed NotificationManager and toasts.
 */
package html5.game.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;

import org.elderen.client.NotificationService;
import org.elderen.client.XmppManager;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PushNoticeTest extends AppHarness {
	/**
	 * Loads the game page, then takes the object registered as its "app" interface, so tests call
	 * it as page script would.
	 */
	private GameJSHandler page() throws Exception {
		toGamePage();
		return (GameJSHandler) shadowOf(home.webview).getJavascriptInterface("app");
	}

	/**
	 * All notifications posted so far through the shadowed NotificationManager, in posting order.
	 */
	private List<Notification> notices() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Throws NullPointerException if the notice carries no EXTRA_TEXT.
	 */
	private static String text(Notification notice) {
		return notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void theNoticeServiceStartsWithTheApp() {
		launch();
		// The first service the app starts must be NotificationService.
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		NotificationService.instance = null; // Android has not created it yet
		// The stop and start cycle runs with no service instance, so the lifecycle callbacks must
		// cope with a null instance.
		controller.pause().stop().start().resume();
	}

	@Test
	public void withATimerSetTheBackgroundShowsTheServersNoticeUntilTheAppIsBack() throws Exception {
		write("fifa/notice", "{\"message\":\"Your match starts soon\"}");
		GameJSHandler page = page();
		page.setSid("s1");
		// The later sid replaces the earlier one, and s2 is what the notice request below sends.
		page.setSid("s2");
		assertEquals("s2", XmppManager.m_sid);
		// "12", "3" and "x9" come back as noticeId, serverId and externId in the request checked
		// below.
		page.addTimer("60", "12", "3", "x9", false);
		controller.pause().stop();
		assertEquals("GET /fifa/notice?sid=s2&noticeId=12&serverId=3&externId=x9 HTTP/1.1", requested("/fifa/notice"));
		// The notice is posted asynchronously after the fetch, so this waits for it.
		idleUntil(() -> notices().size() == 1);
		Notification notice = notices().get(0);
		assertEquals("Your match starts soon", text(notice));
		assertEquals(R.drawable.notification, notice.getSmallIcon().getResId());
		assertEquals(HomePage.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
		// Once the app is back, the private timer of the service's XmppManager must have been
		// cleared to null.
		controller.start().resume();
		Field timer = XmppManager.class.getDeclaredField("timer");
		timer.setAccessible(true);
		assertNull(timer.get(NotificationService.instance.xmppManager));
	}

	@Test
	public void pushMessageShowsItsNoticeWithAToastWhenAsked() throws Exception {
		GameJSHandler page = page();
		// The first argument picks a toast: "0" posts only the notice and "1" also shows a toast,
		// giving two notices and one toast.
		page.pushMessage("0", "Quiet news");
		page.pushMessage("1", "Loud news");
		// Runs the work queued on the main looper so the notices and the toast exist before they
		// are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, notices().size());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Loud news", ShadowToast.getTextOfLatestToast());
	}
}
