/*
 * Passes the WebView's browser-level callbacks to the Browser activity. Load progress goes to its
 * progress bar, and the page's JavaScript alert and confirm become native dialogs whose buttons
 * settle the pending JsResult.
 */
package html5.game.wrapper;

import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the page's progress to the Browser, and shows its alert and confirm through Dialog.
 */
public class SpecialWebChromeClient extends WebChromeClient {
	/**
	 * Gets the progress, supplies the confirm dialog's button labels and is passed to Dialog with
	 * each alert and confirm.
	 */
	private Browser browser;

	public SpecialWebChromeClient(Browser browser) {
		this.browser = browser;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		browser.setProgressBar(newProgress);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		Dialog.showAlert(message, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result.confirm();
			}
		}, browser);
		// Returning true tells the WebView the alert is handled here. The page then waits for
		// result.confirm() from the button instead of getting the WebView's own dialog.
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		Dialog.showConfirm(message, browser.getString(R.string.button_ok),
				browser.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling makes the page's confirm() call return false.
						result.cancel();
					}
				}, browser);
		return true;
	}
}
