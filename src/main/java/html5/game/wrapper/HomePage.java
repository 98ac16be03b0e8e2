/*
 * Main activity. onCreate shows the Logo splash, and startHomePage starts the local HttpServer
 * over Config.homePath, registers GameJSHandler as app and loads the start page. The first call to
 * gotoWebViewScreen, which comes from Browser's first finished load, only tells the logo to show
 * script loading. A later call switches to the WebView and leaves logo mode, which also unlocks
 * the options menu.
 */
package html5.game.wrapper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import html5.game.wrapper.server.HttpServer;

import java.io.File;

public class HomePage extends Browser {
	public static final int REQUEST_CODE_START = 0;
	public static final int REQUEST_CODE_ANIM_END = 1;
	public static final int FORCE_BREAK = 3;
	
	public static final int UPDATE_PROCESS=2;
	private static final int MENU_REFRESH = 0;
	public static final int MENU_SETTING = 1;
	public static final int MENU_EXIT = 10;

	private boolean inLogo;
	public Logo logo;
	private HttpServer server;
	private GameJSHandler jsHandler;
	private boolean canGotoWebview;

	private AlertDialog exitDialog;

	/**
	 * Left empty so the logo stays on screen instead of Browser's loading layout while the first
	 * page loads.
	 */
	public void gotoLoadingProgressScreen() {
	}

	public void gotoWebViewScreen() {
		if (!canGotoWebview) {
			logo.showScriptLoading();
			canGotoWebview = true;
		} else {
			inLogo = false;
			setContentView(container);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a DomAnimationPlayer result with its RESULT_CODE notifies the page. Request code
		// 100 deletes the apk file under sdcardPath and asks Logo's handler to start checking
		// again.
		if(requestCode == REQUEST_CODE_ANIM_END && resultCode==DomAnimationPlayer.RESULT_CODE)
			jsHandler.onAnimationPlayerEnd();
		else
			switch(requestCode) {
			case HomePage.REQUEST_CODE_START:
					break;
			case HomePage.REQUEST_CODE_ANIM_END:
				break;
			case 100:
				File f=new File(Config.sdcardPath+"/fifa_wrapper.apk");
				if(f.exists()) f.delete();
				Logo.handler.sendEmptyMessage(Logo.HANDLER_START_CHECK);
				break;
			}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inLogo = true;
		logo = Logo.getInstance();
		logo.show(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_REFRESH, 0, R.string.menu_refresh);
		menu.add(0, MENU_EXIT, 0, R.string.menu_exit);
		return result;
	}

	@Override
	protected void onDestroy() {
		// Browser tears down the WebView first; the local server and the Logo, HttpServer and
		// UpdateManager singletons are then released.
		super.onDestroy();
		if (server != null)
			server.close();
		Logo.DestroyInstance();
		HttpServer.destroySelf();
		UpdateManager.Destroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_REFRESH:
			reload();
			break;
		case MENU_EXIT:
			showExitDialog();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		// The options menu is withheld while the logo is still showing.
		if (inLogo)
			result = false;
		return result;
	}
	
	protected void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.exit_dialog).setCancelable(true)
				.setPositiveButton(R.string.button_exit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (exitDialog != null) {
									// Closes the dialog, tells the logo to end touch handling,
									// then finishes through showReceivedAffirm.
									exitDialog.dismiss();
								}
								logo.endTouchScreen();
								showReceivedAffirm();
							}
						})
				.setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		exitDialog = builder.create();
		exitDialog.show();
	}

	public void startHomePage() {
		// The server must be running before the JavaScript bridge is added and the start page is
		// loaded from it.
		server = HttpServer.getInstance(new File(Config.homePath));
		jsHandler = new GameJSHandler(this);
		webview.addJavascriptInterface(jsHandler, "app");

		new Thread() {
			public void run() {
				load(Config.homePage);
				reload();
			}
		}.start();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the notification service's stored preferences each time the activity becomes
		// visible.
		m_serviceManager.updateSharedPrefs(this);
	}
}
