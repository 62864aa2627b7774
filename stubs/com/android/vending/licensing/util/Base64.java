// Stands in for the licence library's Base64 codec (com.android.vending.licensing.util), on java.util.Base64.
package com.android.vending.licensing.util;

public class Base64 {

    public static String encode(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            return java.util.Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
