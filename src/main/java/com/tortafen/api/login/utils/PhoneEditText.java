package com.tortafen.api.login.utils;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import tools.AppCleaner;

public class PhoneEditText extends EditText {
    /**
     * A phone number of at most 10 characters.
     */
    private final int maxLength = 10;

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyPhoneSettings();
    }

    public void applyPhoneSettings() {
        // TYPE_CLASS_PHONE brings up the phone dial pad instead of the full keyboard.
        setInputType(InputType.TYPE_CLASS_PHONE);
        AppCleaner.setMaxLength(this, maxLength);
    }

    @Override
    public void setError(CharSequence error) {
        requestFocus();
        super.setError(error);
    }
}
