/*
 * Activity that plays one animation page. The intent's url extra is split into a path and query
 * parameters, and the parameters go into params for the page to read through
 * AnimationPlayerJSHandler, registered as app. The path is then loaded from the local home server.
 * The menu, the exit dialog, the page and a malformed url all leave through backToHome. backToHome
 * posts to a handler that blanks the WebView, sets RESULT_CODE and finishes.
 */
package html5.game.wrapper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import java.util.HashMap;

public class DomAnimationPlayer extends Browser {

	private Handler handler;
	private String url;
	HashMap<String, String> params=new HashMap<String, String>();
	
	public static final int RESULT_CODE = 2;

	/**
	 * Splits at the first '='. For example, "level=3" stores level→3 and "a=b=c" stores a→"b=c". A
	 * piece without '=' throws in substring, which onCreate catches.
	 */
	public void addNewParam(String par) {
		int i=par.indexOf('=');
		String key=par.substring(0, i);
		String value=par.substring(i+1, par.length());
		params.put(key, value);
	}
	
	public void backToHome() {
		// Sent through the handler so the page's JavaScript can call this from its own thread
		// while the finish runs on the thread that created the handler in onCreate.
		Message msg=new Message();
		msg.what=0x1;
		handler.sendMessage(msg);
	}
	
	public void endLoadDocument() {
		super.endLoadDocument();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webview.addJavascriptInterface(new AnimationPlayerJSHandler(this), "app");
		url = getIntent().getStringExtra("url");
		
		// Created before the parsing below because the catch block calls backToHome, which needs
		// handler.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 0x1:
					load("about:blank");
					Intent intent = new Intent();
					setResult(RESULT_CODE, intent);
					finish();
					break;
				}
			}
		};
		
		try {
			// For example, "anim/intro.html?id=5&speed=2" loads anim/intro.html with id→5 and
			// speed→2. A url without '?' throws at substring and sends the activity straight back.
			int i=url.indexOf('?');
			String newUrl=url.substring(0, i);
			String[] pars=url.substring(i+1).split("&");
			for(i=0; i<pars.length; i++)
				addNewParam(pars[i]);
			
			load(Config.homeDir+"/"+newUrl);
		}catch (Exception e) {
			backToHome();
		}
	}

	public static final int MENU_EXIT=10;
	public static final int MENU_JUMP=9;

	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_JUMP, 0, R.string.menu_jump);
		return result;
	}

	private static final int MENU_REFRESH = 0;
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_REFRESH:
			reload();
			break;
		case MENU_JUMP:
			backToHome();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}
	
	protected void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.back_home).setCancelable(true)
				.setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								backToHome();
							}
						})
				.setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.create().show();
	}


	protected void onStart() {
		super.onStart();
		// Refreshes the notification service's stored preferences each time the activity becomes
		// visible.
		m_serviceManager.updateSharedPrefs(this);
	}
}
