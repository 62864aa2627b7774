// Stand-in for kObjects' Base64 (shipped with kSOAP2, not served on Maven Central).
package org.kobjects.base64;

public class Base64 {
	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
