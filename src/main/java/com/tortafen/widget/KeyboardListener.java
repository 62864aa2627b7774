package com.tortafen.widget;

/** What the keys of a KeyboardWidget send to the screen that hosts it. */
public interface KeyboardListener {
    void onInput(CharSequence text);

    void onDelete();

    void onSpace();

    void onClear();

    /** The user picked another input mode: 0 quick-pin, 1 zhuyin, 2 handwriting. */
    void onModeChange(int type);
}
