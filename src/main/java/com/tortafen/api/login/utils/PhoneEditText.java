/*
 * Phone number entry field: it sets the phone keypad and a 10-character cap, and offers blank and
 * format checks. setError moves focus here first.
 */
package com.tortafen.api.login.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class PhoneEditText extends EditText {
    /**
     * Ten characters is exactly the length isFormat accepts, for example 0912345678, so a longer
     * entry cannot be typed.
     */
    private final int maxLength = 10;

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyPhoneSettings();
    }

    public void applyPhoneSettings() {
        setInputType(InputType.TYPE_CLASS_PHONE);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public boolean isEmpty() {
        return getText().toString().trim().length() == 0;
    }

    /** A valid entry is a mobile number: 09 and eight more digits. */
    public boolean isFormat() {
        return getText().toString().matches("09\\d{8}");
    }

    @Override
    public void setError(CharSequence error) {
        requestFocus();
        super.setError(error);
    }
}
