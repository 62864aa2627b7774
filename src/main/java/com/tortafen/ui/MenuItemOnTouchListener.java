/*
 * Swaps an image view between a pressed and a released bitmap resource as a touch starts and ends,
 * and can recolour an optional text label to match. The label is optional and is checked for null
 * on each event.
 */
package com.tortafen.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.utility.NaviKingUtils;

public class MenuItemOnTouchListener implements View.OnTouchListener {

	ImageView view;
	int up; // image resource;
	int down; // image resource;
	TextView label;
	int labelColor;
	int labelHighlightColor;

	public MenuItemOnTouchListener(ImageView rsl_view, int rsl_up, int rsl_down){
		view = rsl_view;
		up = rsl_up;
		down = rsl_down;
	}
	
	/**
	 * The three-argument constructor leaves label null, so onTouch then only swaps the image.
	 */
	public MenuItemOnTouchListener(ImageView rsl_view, int rsl_up, int rsl_down, TextView rsl_label, int rsl_labelColor, int rsl_labelHighlightColor){
		view = rsl_view;
		up = rsl_up;
		down = rsl_down;
		label = rsl_label;
		labelColor = rsl_labelColor;
		labelHighlightColor = rsl_labelHighlightColor;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN shows the pressed image, while up, cancel and outside all restore the
		// released one, so a touch that is cancelled or leaves the view does not stay highlighted.
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN:
			view.setImageBitmap(NaviKingUtils.readBitmap(null, down));
			if (label != null){
				label.setTextColor(labelHighlightColor);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			view.setImageBitmap(NaviKingUtils.readBitmap(null, up));
			if (label != null){
				label.setTextColor(labelColor);
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the touched view's own click and touch
		// handling still runs.
		return false;
	}

}
