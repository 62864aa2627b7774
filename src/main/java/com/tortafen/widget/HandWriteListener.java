package com.tortafen.widget;

/** Receives the candidate words recognised from a handwritten stroke on a KeyboardWidget. */
public interface HandWriteListener {
    void onWordsRecognized(String[] words);
}
