package com.tortafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

public class ZhuInGridView extends GridView {

	public ZhuInGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Cells tagged "pre" or "next" with labels "<" or ">" page the adapter, which must be a
		// SuggestZhuInAdapter. All other cells click normally.
		if (view.getTag() == "pre" && ((TextView) view).getText() == "<") {
			((SuggestZhuInAdapter) getAdapter()).btnPre();
			return true;
		} else if (view.getTag() == "next" && ((TextView) view).getText() == ">") {
			((SuggestZhuInAdapter) getAdapter()).btnNext();
			return true;
		} else {
			return super.performItemClick(view, position, id);
		}
	}
}
