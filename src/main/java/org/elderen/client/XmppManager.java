package org.elderen.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import html5.game.wrapper.Config;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Asks the main server for the notice that the game set, while no activity of the app shows,
 * and shows what comes back in the status bar.
 */
public class XmppManager {
	public static final String NOTICE_PATH = "/fifa/notice";
	private static final long PERIOD = 60 * 1000;

	public static String m_sid;

	private Context context;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private Http http;
	private Timer timer;
	private long noticeId;
	private String serverId;
	private String externId;
	private int lastNotice;

	public XmppManager(Context context) {
		this.context = context;
	}

	/** Connects to the main server, only once a session id is known. */
	public void connect() {
		if (m_sid == null || http != null)
			return;
		Uri server = Uri.parse(Config.MainServerUrl);
		http = new Http(server.getHost(), server.getPort() < 0 ? 80 : server.getPort());
	}

	public void disconnect() {
		removeTimer();
		if (http != null) {
			http.dispose();
			http = null;
		}
	}

	public void setTimer(long noticeId, String serverId, String externId) {
		this.noticeId = noticeId;
		this.serverId = serverId;
		this.externId = externId;
	}

	/** Asks for the notice that was set at once, then every minute, until removeTimer. */
	public void startTime() {
		if (http == null || serverId == null)
			return;
		removeTimer();
		final String url = NOTICE_PATH + "?sid=" + Uri.encode(m_sid) + "&noticeId=" + noticeId
				+ "&serverId=" + Uri.encode(serverId) + "&externId=" + Uri.encode(externId);
		final Http client = http;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				try {
					showNotice(client.get(url).optString("message"));
				} catch (Exception e) {
				}
			}
		}, 0, PERIOD);
	}

	public void removeTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/** Shows the message as a notice, and as a toast too when needToast is "1". */
	public void Receiver(String needToast, final String message) {
		showNotice(message);
		if ("1".equals(needToast)) {
			mainHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	@SuppressWarnings("deprecation")
	private synchronized void showNotice(String message) {
		if (message == null || message.length() == 0)
			return;
		SharedPreferences prefs = context.getSharedPreferences(ServiceManager.PREFERENCES, Context.MODE_PRIVATE);
		Intent intent = new Intent();
		intent.setClassName(context, prefs.getString(ServiceManager.KEY_ACTIVITY, ""));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(prefs.getInt(ServiceManager.KEY_ICON, 0))
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(message)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(++lastNotice, notification);
	}
}
