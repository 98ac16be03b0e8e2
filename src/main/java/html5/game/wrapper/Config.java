/*
 * Static settings: remote server addresses, the update descriptor path, the local home server root
 * and start page, and the external storage paths the local files live under.
 */
package html5.game.wrapper;

public class Config {
	public static String MainServerUrl = "http://h5.gameserver.example";
	
	public static String serverUrl;

	public static final String UPDATE_VERXML = "/apk/fifa_android_wrapper_ver.xml";

	public static final String homeDir            = "http://localhost:8080";
	public static final String homePage            = "http://localhost:8080/fifa.html";

	
	public static String homePath = "/mnt/sdcard/fifa_wrapper/";
	public static String sdcardPath = "/mnt/sdcard";
}
