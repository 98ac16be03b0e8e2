/*
 * Computes MD5 digests as 32-character lowercase hex strings. The String overload hashes the UTF-8
 * bytes of its input.
 */
package html5.game.wrapper.util;

import java.security.MessageDigest;

public class MD5 {
	private static char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	
	public static String enc(String value) throws Exception {
		MessageDigest _md5Crypt = MessageDigest.getInstance("MD5");
		_md5Crypt.update(value.getBytes("UTF-8"));
		byte[] digest = _md5Crypt.digest();
		int offset = 0;
		char[] chars = new char[32];
		for (int i=0; i<16; i++) {
		  byte b = digest[i];
		  // b>>>4 sign-extends a negative byte first; & 0xf keeps only the high nibble. For
		  // example, b = -1 gives 0xf and 0xf, written as "ff".
		  chars[offset++] = hex[b>>>4 & 0xf];
		  chars[offset++] = hex[b & 0xf];
		}
		
		return new String(chars);
	}
	
	/**
	 * Same hex encoding as the String overload, applied directly to raw bytes.
	 */
	public static String enc(byte[] value) throws Exception {
		MessageDigest _md5Crypt = MessageDigest.getInstance("MD5");
		_md5Crypt.update(value);
		byte[] digest = _md5Crypt.digest();
		int offset = 0;
		char[] chars = new char[32];
		for (int i=0; i<16; i++) {
		  byte b = digest[i];
		  chars[offset++] = hex[b>>>4 & 0xf];
		  chars[offset++] = hex[b & 0xf];
		}
		
		return new String(chars);
	}
}
