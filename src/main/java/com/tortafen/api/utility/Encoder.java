package com.tortafen.api.utility;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/** Base64 of UTF-8 text, as the account screens keep a typed password. */
public class Encoder {

    public static String getBase64Encode(String value) throws UnsupportedEncodingException {
        return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    public static String getBase64Decode(String value) throws UnsupportedEncodingException {
        return new String(Base64.decode(value, Base64.NO_WRAP), "UTF-8");
    }
}
