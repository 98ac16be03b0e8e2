/*
 * Mutable record grouping a name, version numbers, a resource URL and version text. It also has
 * package-private string-keyed maps and a string set, which all start empty.
 */
package html5.game.wrapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CApkVersionInfo {
	public String apkName;
	public int availableVer;
    public String resUrl;
    public String versionInfo;
    public String verName;
    public int verCode;
    Map<String, String[]> messages = new HashMap<String, String[]>( );
    Map<String, String[]> servers = new HashMap<String, String[]>( );
    Set<String> allows = new HashSet<String>();
}
