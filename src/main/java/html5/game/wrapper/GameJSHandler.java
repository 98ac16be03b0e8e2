/*
 * Object registered as app in the home page's WebView. It lets the game's JavaScript read device
 * and screen details, hand timers and messages to the shared notification service, and switch
 * activities. Work that starts an activity or runs page script is posted to mHandler, which is
 * bound to the thread that constructed this object. AnimationPlayerEnd calls the page's
 * onAnimationEnd function once HomePage gets a finished result from DomAnimationPlayer.
 */
package html5.game.wrapper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import org.elderen.client.NotificationService;

public class GameJSHandler {
	private class AnimationPlayerEnd implements Runnable {
		@Override
		public void run() {
			home.webview.loadUrl("javascript:onAnimationEnd()");
		}
	}

	private class GotoPlayer implements Runnable {
		String url;

		GotoPlayer(String url) {
			this.url = url;
		}

		public void run() {
			Intent i = new Intent(home, DomAnimationPlayer.class);
			i.putExtra("url", url);
			// HomePage checks this request code together with DomAnimationPlayer.RESULT_CODE to
			// decide whether to call onAnimationPlayerEnd.
			home.startActivityForResult(i, HomePage.REQUEST_CODE_ANIM_END);
		}
	}

	private HomePage home;

	public GameJSHandler(HomePage home) {
		this.home = home;
	}

	private Handler mHandler=new Handler();

    public void addTimer(String time, String noticeId, String serverId,
    		String externId, boolean repeat) {
		// noticeId must parse as a long; otherwise NumberFormatException reaches the caller before
		// the service is touched.
		NotificationService.instance.xmppManager.setTimer(
				Long.parseLong(noticeId),
				serverId,
				externId
				);
    }
	
	public String getChid() {
		return UpdateManager.getChid(home);
	}

	public String getHost() {
		return Config.serverUrl;
	}
	
	public String getIMEI() {
		String id="";
		// Each device lookup starts from the empty string and keeps it if the lookup throws.
		try {
			TelephonyManager tm = (TelephonyManager) 
					home.getSystemService(Context.TELEPHONY_SERVICE);
			id= tm.getDeviceId();
		}catch(Exception e) { }
		
		return id;
	}
	
	public String getIMSI() {
		String id="";
		try {
			TelephonyManager tm = (TelephonyManager) 
					home.getSystemService(Context.TELEPHONY_SERVICE);
			id=tm.getSubscriberId();
		}catch(Exception e) { }
		
		return id;
	}
	
	public String getMac() {
		String id="";
		try {
			WifiManager wifi = (WifiManager) home
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			id=info.getMacAddress();
		}catch(Exception e) { }
		
		return id;
	}

	public int getScreenHeight() {
		return home.getScreenHeight();
	}

	public int getScreenWidth() {
		return home.getScreenWidth();
	}

	public void gotoAnimation(String url) {
		// Posted rather than run directly, so the activity starts on the handler's thread instead
		// of the JavaScript caller's.
		mHandler.post(new GotoPlayer(url));
	}

	public void launchBrowser(String url) {
		try {
			Intent it = new Intent();
			it.setAction(Intent.ACTION_VIEW);
			it.setData(Uri.parse(url));
			home.startActivity(it);
		} catch (Exception e) {
		}
	}

	public void onAnimationPlayerEnd() {
		mHandler.post(new AnimationPlayerEnd());
	}

	public void onScriptLoaded() {
		home.logo.startTouchScreen();
	}

	public String pushMessage(String needToast,
			String message
			) 
	{
		NotificationService.instance.xmppManager.Receiver(
				needToast,message
				);
		// The page always gets an empty string back once the message is handed to the service.
		return "";
    }

    public void removeTimer(String noticeId) {

		NotificationService.instance.xmppManager.removeTimer();
    }

    public void setSid(String sid) {
    	home.login(sid);
    }

	public void wrapperLog(String log) {
	}
}
