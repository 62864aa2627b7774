// Stand-in for libGeoBotNtvEngine.so's token maker behind com.tortafen.jni.FBToken: a SHA-256 of the Facebook id.
package com.tortafen.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@Implements(className = "com.tortafen.jni.FBToken")
public class ShadowFBToken {
	/**
	 * Lowercase hex SHA-256 of the id, 64 characters long; a null id throws IllegalStateException.
	 */
	@Implementation
	protected static String stringTokenWithFBID(String FBID) {
		try {
			StringBuilder token = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(FBID.getBytes(StandardCharsets.UTF_8)))
				token.append(String.format("%02x", b));
			return token.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
