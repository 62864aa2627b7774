package com.tortafen.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.EditText;

import com.tortafen.R;

/**
 * The clear button of the search fields: an icon at the right end of the field while it holds
 * text; touching it empties the field.
 */
public class KEditText {

	/** Shows the clear icon while the field holds text, and hides it when the field is empty. */
	public static void setCanclableOnAfterTextChanged(Context context, EditText editText) {
		Drawable clear = null;
		if (editText.getText().length() > 0) {
			clear = context.getResources().getDrawable(R.drawable.button_delete_off);
			clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
		}
		Drawable[] drawables = editText.getCompoundDrawables();
		editText.setCompoundDrawables(drawables[0], drawables[1], clear, drawables[3]);
	}

	/** Empties the field when the touch falls on its clear icon; returns whether it did. */
	public static boolean clearTextIfOnTouchClearFunction(EditText editText, MotionEvent event) {
		Drawable clear = editText.getCompoundDrawables()[2];
		if (clear == null || event.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		if (event.getX() > editText.getWidth() - editText.getPaddingRight() - clear.getBounds().width()) {
			editText.setText("");
			return true;
		}
		return false;
	}
}
