package html5.game.wrapper.util;

/**
 * Log calls stay in place but produce no output.
 */
public class Logger {
	public static final String name = "browser";
	
	// logging is disabled; these calls do nothing
	public static void e(Class<?> clazz, String message) {}
	
	public static void v(String message) {}
}
