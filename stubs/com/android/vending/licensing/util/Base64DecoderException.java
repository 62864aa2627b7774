// Stands in for the licence library's Base64 decoding error (com.android.vending.licensing.util).
package com.android.vending.licensing.util;

public class Base64DecoderException extends Exception {
    public Base64DecoderException(String message) {
        super(message);
    }
}
