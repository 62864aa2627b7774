/*
 * Encodes text as UTF-8 bytes in Base64 and back; NO_WRAP keeps line breaks out, so decoding an
 * encoded value gives back the same text.
 */
package com.tortafen.utility.encode;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** The stored licence state is kept Base64-encoded. */
public class AuthEncode {

    public static String encodeBase64(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeBase64(String value) {
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
