/*
 * Base activity that hosts a full-screen WebView inside an inflated container and tracks page
 * loading for its subclasses. startLoadDocument and endLoadDocument drive the screens: before the
 * first load finishes, a start shows the loading layout and the first end switches to the WebView.
 * After that, loads only add and remove a progress bar. A static counter of started activities
 * starts a notification timer when it falls to zero and removes it when it reaches one. onCreate
 * also starts the notification service.
 */
package html5.game.wrapper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;

import org.elderen.client.NotificationService;
import org.elderen.client.ServiceManager;
import org.elderen.client.XmppManager;

@SuppressLint("SetJavaScriptEnabled")
public abstract class Browser extends Activity {
	/**
	 * screenWidth always holds the shorter display side and screenHeight the longer, whatever the
	 * orientation.
	 */
	protected int screenWidth;
	protected int screenHeight;
	protected WebView webview;

	/**
	 * Holds the url of the load in progress so that repeated start notifications for it are
	 * ignored; endLoadDocument clears it.
	 */
	private String nowLoadUrl;
	protected RelativeLayout container;
	protected LayoutInflater inflater;
	/**
	 * Stays false until the first endLoadDocument and selects full loading layout versus overlay
	 * progress bar.
	 */
	private boolean hasShow;
	protected boolean isHorizontalScreen;
	private SpecialWebViewClient webViewClient;
	private SpecialWebChromeClient webChromeClient;

	AlertDialog m_receivedAffirm;
	protected ServiceManager m_serviceManager;
	
	ProgressBar progressBar;
	boolean stopLoading;
	
    /**
     * Shared by every Browser subclass; it rises in onStart and falls in onStop, so it counts
     * started activities.
     */
    public static int m_count = 0;
    public static void addCount(int n) {
    	m_count += n;
    	// Only landing exactly on 0 or 1 acts. Going from 1 to 2 when a second activity starts
    	// changes nothing.
    	switch(m_count) {
    	case 0:
	    	// no activity visible any more: start the notification timer
    		if (NotificationService.instance != null && NotificationService.instance.xmppManager != null) {
    			NotificationService.instance.xmppManager.startTime();
    		}
    		break;
    	case 1:
    		if (NotificationService.instance != null && NotificationService.instance.xmppManager != null) {
    	        NotificationService.instance.xmppManager.removeTimer();
    		}
    		break;
    	}
    }

	private void closeProgressBar() {
		// Does nothing when no bar is shown. Clearing the field lets showConnectingBar and
		// stopLoading call this repeatedly.
		if (progressBar != null) {
			container.removeView(progressBar);
			progressBar = null;
		}
	}

	private void configWebView(WebView webview) {
		webview.requestFocus();
		WebSettings s = webview.getSettings();
		s.setJavaScriptEnabled(true);
		s.setAllowFileAccess(true);
		
		String cacheDirPath = this.getApplicationContext().getDir("cache", MODE_PRIVATE)
				.getPath();
		boolean isSDCardOK = false;
		// Enable the app cache only if external storage is mounted
		// and has more than 1024 bytes available.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdDir.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			long freeBytes = blockSize * availCount;
			if (freeBytes > 1024) {
				isSDCardOK = true;
				s.setAppCacheEnabled(true);
				s.setCacheMode(WebSettings.LOAD_DEFAULT);
				s.setAppCachePath(cacheDirPath);
				// The cache may use half the free external space. For example, 4096-byte blocks
				// with 1000 free give 4,096,000 bytes, so the limit is 2,048,000.
				s.setAppCacheMaxSize(freeBytes / 2);
			}
		}
		// No usable external storage, so the app cache is turned off and the network is always
		// used.
		if (!isSDCardOK) {
			s.setAppCacheEnabled(false);
			s.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		s.setDatabaseEnabled(true);
		s.setDatabasePath(this.getApplicationContext().getDir("database", MODE_PRIVATE)
				.getPath());
		s.setDomStorageEnabled(true);
		String ua = s.getUserAgentString();
		s.setUserAgentString(ua + " HTML5 FIFA Wrapper");

		webChromeClient = new SpecialWebChromeClient(this);
		webViewClient = new SpecialWebViewClient(this);
		webview.setWebChromeClient(webChromeClient);
		webview.setWebViewClient(webViewClient);
		
		webview.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes every long press, so the WebView's own long-press
				// handling never runs.
				return true;
			}
		});
	}

	private void fullscreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public boolean canGoBack() {
		return webview.canGoBack();
	}

	public void endLoadDocument() {
		// Clearing the url lets a later start for the same address show progress again.
		nowLoadUrl = null;
		if (!hasShow) {
			hasShow = true;
			gotoWebViewScreen();
		} else
			closeProgressBar();
	}

	public int getProgress() {
		return webview.getProgress();
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public String getUrl() {
		return webview.getUrl();
	}

	public void goBack() {
		webview.goBack();
	}

	public void gotoLoadingProgressScreen() {
		setContentView(R.layout.loading_window);
	}

	public void gotoWebViewScreen() {
		setContentView(container);
	}

	public void load(String url) {
		webview.loadUrl(url);
	}

	public boolean loaded() {
		// A page counts as loaded only at progress 100; the back key uses this to stop unfinished
		// loads.
		return webview.getProgress() == 100;
	}

	public void login( String sid)
	{
		// An empty sid, or the one already stored, changes nothing. A new sid is stored and the
		// notification connection is dropped and reopened so it picks the sid up.
		if (sid.length()>0&&!sid.equals(XmppManager.m_sid))
		{
			XmppManager.m_sid = sid;
			NotificationService.instance.disconnect();
			NotificationService.instance.connect();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any setContentView, because requestWindowFeature fails once content is
		// set.
		fullscreen();
		getWindow().setBackgroundDrawableResource(R.color.webview_bg);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// configure the webview
		webview = new WebView(this);
		LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		webview.setLayoutParams(p);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		configWebView(webview);

		inflater = LayoutInflater.from(this);

		// get the container
		container = (RelativeLayout) inflater
				.inflate(R.layout.webview_window, null);
		container.addView(webview);

		// get and store the screen size
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A 1280×720 landscape display gives screenWidth 720 and screenHeight 1280, the same as
		// portrait.
		if (dm.widthPixels > dm.heightPixels) {
			screenWidth = dm.heightPixels;
			screenHeight = dm.widthPixels;
		} else {
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		}
		
		m_serviceManager=new ServiceManager(this);
        //Set the notification icon in the notification bar.
        m_serviceManager.setNotificationIcon(R.drawable.notification);
        m_serviceManager.startService();
        System.out.println("--------------------oncreate");
	}

	@Override
	protected void onDestroy() {
		// The WebView is detached from the container before it is destroyed.
		container.removeView(webview);
		webview.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back walks the WebView history, stopping an unfinished load first; with no history it
		// shows the subclass's exit dialog. Other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			if (canGoBack()) {
				if (!loaded())
					stopLoading();
				goBack();
			} else
				showExitDialog();
		else
			handled = super.onKeyDown(keyCode, event);

		return handled;
	}

	@Override
	protected void onStart() {
		super.onStart();
        // Updates the shared counter that controls the notification timer; onStop undoes it.
        addCount(+1);
	}

	@Override
	protected void onStop() {
		super.onStop();
        addCount(-1);
	}
	
	protected abstract void showExitDialog();

	protected void showReceivedAffirm() {
		finish();
	}

	public void reload() {
		webview.reload();
	}

	public void setProgressBar(int progress) {
	}

	public void showConnectingBar() {
		// Any bar already shown is removed first, so at most one bar sits in the container.
		closeProgressBar();
		progressBar = (ProgressBar) inflater.inflate(
				R.layout.loading_progress_bar, null);
		progressBar.setProgress(1);
		container.addView(progressBar, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void startLoadDocument(String url) {
		// ignore repeated starts for the same url
		if (nowLoadUrl == null || !nowLoadUrl.equals(url)) {
			nowLoadUrl = url;
			stopLoading = false;
			if (hasShow)
				showConnectingBar();
			else
				gotoLoadingProgressScreen();
		}
	}

	public void stopLoading() {
		// Marks the load as stopped and removes the bar, since no end notification may follow.
		stopLoading = true;
		webview.stopLoading();
		closeProgressBar();
	}
}
