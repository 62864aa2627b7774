// Stands in for the Google Play licence library's Obfuscator (licence state kept in preferences).
package com.android.vending.licensing;

public interface Obfuscator {

    String obfuscate(String original, String key);

    String unobfuscate(String obfuscated, String key);
}
