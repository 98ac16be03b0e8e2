/*
 * Reports each page-load start, with its URL, and each finish from the WebView to the Browser,
 * after the base WebViewClient has handled the event.
 */
package html5.game.wrapper;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tells the Browser when a page starts and finishes loading.
 */
public class SpecialWebViewClient extends WebViewClient {
	private Browser browser;

	public SpecialWebViewClient(Browser browser) {
		this.browser = browser;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		browser.startLoadDocument(url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		browser.endLoadDocument();
	}
}
