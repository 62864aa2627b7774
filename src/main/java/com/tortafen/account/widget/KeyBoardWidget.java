/*
 * Builds a numeric on-screen keyboard: initLayout inflates the key layout into this view, and
 * setButtonClickEvent walks its rows to attach click handlers. handleButtonClick routes each key
 * press to the KeyboardPressListener set through setKeyboardPressedListener, as typed text, a
 * clear, or a delete-last-character request. The listener must be set before the first press,
 * because it is called without a null check.
 */
package com.tortafen.account.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tortafen.R;
import com.tortafen.FunctionManager;
import com.tortafen.utility.Utility;

public class KeyBoardWidget extends AbsoluteLayout {

    KeyboardPressListener keyboardListener;

    public KeyBoardWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    void bindButton(View button) {
        Button btn = (Button) button;
        boolean hasTag = btn.getTag() != null;
        if (hasTag) {
            String btnTag = (String) btn.getTag();
            boolean isBackKey = isBackKey(btnTag);
        }
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonClick(v);
            }
        });
    }

    void bindLayout(View layout) {
        ((LinearLayout) layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout l = (LinearLayout) v;
                Object tag = l.getTag();
                tagAsString(tag);
            }
        });
    }

    /**
     * Returns null for anything that is not a String, null included, so callers can test a single
     * result.
     */
    String tagAsString(Object tag) {
        if (tag instanceof String) return (String) tag;
        else return null;
    }

    boolean isBackKey(String tag) {
        return matchesResource(tag, R.string.switch_back);
    }

    /**
     * The tag must not be null; both paths that reach here pass a tag already known to be a
     * non-null String.
     */
    boolean matchesResource(String tag, int id) {
        boolean isBackKey = tag.equals(getContext().getString(id));
        return isBackKey;
    }

    boolean isClearKey(String tag) {
        return matchesResource(tag, R.string.switch_clear);
    }

    void handleButtonClick(View v) {
        Button btn = (Button) v;
        if (FunctionManager.IS_USING_VIBRATOR) {
            Utility.doVibrator(getContext(), new Utility.VibratorMode(3));
        }

        // An untagged button is a character key and sends its text; a tagged one is a control key.
        // Tags that match neither the clear string nor the back string do nothing.
        Object tagObj = btn.getTag();
        if (tagObj == null) {
            dispatchButtonText(btn);
            return;
        }

        String tag = tagAsString(tagObj);
        if (tag == null) return;

        if (isClearKey(tag)) {
            keyboardListener.onPressClear();
        } else if (isBackKey(tag)) {
            keyboardListener.OnDeleteLastChar();
        }
    }

    public void dispatchButtonText(Button btn) {
        Object blank_id = btn.getText();
        // The text is sent only when getText returns a String instance; any other CharSequence
        // gives null from tagAsString, and nothing is sent.
        String btnName = tagAsString(blank_id);
        if (btnName != null) {
            keyboardListener.OnInputDone(btnName);
            return;
        }
    }

    void bindChildren(ViewGroup span, int count) {
        for (int j = 0; j < count; j++) {
            View button_or_span = span.getChildAt(j);
            if (button_or_span instanceof Button) bindButton(button_or_span);
            if (button_or_span instanceof LinearLayout) bindLayout(button_or_span);
        }
    }

    public void initLayout() {
        // The layout is added at position 0,0 and fills this view. It must have two levels: rows
        // that are ViewGroups, each holding keys.
        LinearLayout layout = (LinearLayout) View.inflate(getContext(), R.layout.keyboard_layout_number, null);
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
        layout.setLayoutParams(params);
        addView(layout);
        setButtonClickEvent(layout);
    }

    void setButtonClickEvent(ViewGroup container) {
        if (container == null) return;
        int spans = container.getChildCount();
        for (int i = 0; i < spans; i++) {
            // Every direct child of the container must be a ViewGroup, or this cast throws
            // ClassCastException.
            ViewGroup span = (ViewGroup) container.getChildAt(i);
            int count = span.getChildCount();
            bindChildren(span, count);
        }
    }

    public void setKeyboardPressedListener(KeyboardPressListener listener) {
        keyboardListener = listener;
    }
}
