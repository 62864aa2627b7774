// Stands in for the Google Play licence library's PreferenceObfuscator (licence state kept in preferences).
package com.android.vending.licensing;

import android.content.SharedPreferences;

public class PreferenceObfuscator {
    private final SharedPreferences mPreferences;
    private final Obfuscator mObfuscator;

    public PreferenceObfuscator(SharedPreferences sp, Obfuscator o) {
        mPreferences = sp;
        mObfuscator = o;
    }

    public String getString(String key, String defValue) {
        String value = mObfuscator.unobfuscate(mPreferences.getString(key, null), key);
        return value == null ? defValue : value;
    }
}
