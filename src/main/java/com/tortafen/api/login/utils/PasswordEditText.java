/*
 * Password entry field: the constructors apply masked text input and a 20-character cap, and the
 * checks report whether the field is blank or matches the format.
 */
package com.tortafen.api.login.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class PasswordEditText extends EditText {
    private final int maxLength = 20;

    public PasswordEditText(Context context) {
        super(context);
        applyPasswordSettings();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyPasswordSettings();
    }

    public void applyPasswordSettings() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public boolean isEmpty() {
        // Trimming makes an entry of only spaces count as empty.
        return getText().toString().trim().length() == 0;
    }

    /** A valid entry is 6 to 20 letters or digits. */
    public boolean isFormat() {
        return getText().toString().matches("[A-Za-z0-9]{6,20}");
    }

    @Override
    public void setError(CharSequence error) {
        // Focus moves here before the error is set, so the user lands on the field with the
        // problem.
        requestFocus();
        super.setError(error);
    }
}
