package com.tortafen.api.login.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/** Helpers of the member screens. */
public class MemberUtils {

    /** An error text for EditText.setError, in black so it reads on the light error popup. */
    public static CharSequence getErrorMessageWithFontColor(String message) {
        SpannableString text = new SpannableString(message);
        text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
