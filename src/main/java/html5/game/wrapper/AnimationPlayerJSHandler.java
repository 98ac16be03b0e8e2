/*
 * Bridge handed to the animation page's JavaScript. It reads query parameters from the owning
 * DomAnimationPlayer's params map and reports screen size. It can also ask the player to close or
 * to load another page under the local home directory.
 */
package html5.game.wrapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnimationPlayerJSHandler {
	public static final int RESULT_CODE = 2;
	
	private DomAnimationPlayer browser;
	
	public AnimationPlayerJSHandler(DomAnimationPlayer browser) {
		this.browser = browser;
	}
	
	public void backToGame() {
		browser.backToHome();
	}
	
	public int getInt(String name) {
		return Integer.parseInt(browser.params.get(name));
	}

	public String getParam(String name) {
		return browser.params.get(name);
	}
	
	public int getScreenHeight() {
		return browser.getScreenHeight();
	}
	
	public int getScreenWidth() {
		return browser.getScreenWidth();
	}
	
	public void nextPage(String href, String jsonParam) {
		try {
			JSONObject jo = new JSONObject(jsonParam);
			JSONArray params = jo.getJSONArray("params");
			
			browser.params.clear();
			// params is a flat JSON array of alternating keys and values. For example,
			// ["a","1","b","2"] replaces the old entries with a→1 and b→2.
			for(int i=0; i<params.length(); i+=2)
				browser.params.put(params.getString(i), params.getString(i+1));
			
			final String url = Config.homeDir+"/"+href;
			// the page calls from its own thread; the WebView loads on the UI thread
			browser.runOnUiThread(new Runnable() {
				public void run() {
					browser.load(url);
				}
			});
		}catch(Exception e) {	}
	}
}
