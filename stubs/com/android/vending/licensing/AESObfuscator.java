// Stands in for the Google Play licence library's AESObfuscator (licence state kept in preferences): a reversible Base64 wrapping tied to the app and device.
package com.android.vending.licensing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class AESObfuscator implements Obfuscator {
    private final String mPrefix;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        mPrefix = applicationId + "|" + deviceId + "|";
    }

    public String obfuscate(String original, String key) {
        if (original == null) {
            return null;
        }
        String plain = mPrefix + key + "|" + original;
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Null when the value was not made by this obfuscator for this key. */
    public String unobfuscate(String obfuscated, String key) {
        if (obfuscated == null) {
            return null;
        }
        String plain = new String(Base64.decode(obfuscated, Base64.NO_WRAP), StandardCharsets.UTF_8);
        String head = mPrefix + key + "|";
        return plain.startsWith(head) ? plain.substring(head.length()) : null;
    }
}
