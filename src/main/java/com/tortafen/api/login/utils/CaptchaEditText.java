/*
 * A digits-only EditText limited to six characters, whose isEmpty ignores whitespace and whose
 * setError moves focus to the field first.
 */
package com.tortafen.api.login.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/** The field for the captcha sent by SMS: digits only. */
public class CaptchaEditText extends EditText {
    /**
     * The LengthFilter cuts typed or pasted text at 6 characters.
     */
    private final int maxLength = 6;

    public CaptchaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public boolean isEmpty() {
        // A field holding only spaces counts as empty.
        return getText().toString().trim().length() == 0;
    }

    @Override
    public void setError(CharSequence error) {
        // setError shows its popup on the focused view, so focus is requested first.
        requestFocus();
        super.setError(error);
    }
}
