package com.tortafen.widget;

import android.text.Editable;
import android.widget.EditText;

/**
 * Typing into a field from an on-screen keyboard: text goes in at the cursor (over a selection),
 * and backspace removes the selection or the character before the cursor.
 */
public class EditTextHelper {

	public static void insertText(EditText editText, CharSequence text) {
		Editable editable = editText.getEditableText();
		int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
		int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
		editable.replace(start, end, text);
	}

	public static void deleteBackward(EditText editText) {
		Editable editable = editText.getEditableText();
		int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
		int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
		if (start < 0) {
			start = end = editable.length();
		}
		if (start != end) {
			editable.delete(start, end);
		} else if (start > 0) {
			editable.delete(start - 1, start);
		}
	}
}
