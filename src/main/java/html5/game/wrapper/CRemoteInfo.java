/*
 * Package-private pair of a version number and an md5 string, filled by the constructor.
 */
package html5.game.wrapper;

public class CRemoteInfo {
	 CRemoteInfo(int v, String md5) {
		 m_version = v;
		 m_md5 = md5;
	 }
	 String m_md5;
	 int m_version;
}
