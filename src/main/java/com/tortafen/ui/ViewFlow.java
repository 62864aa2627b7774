package com.tortafen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Shows one page of its adapter at a time; a horizontal fling turns to the next or previous page.
 * The indicator button of the shown page is checked, and the bottom view shows on the last page only.
 */
public class ViewFlow extends FrameLayout {

	/** Told which page is shown, as FlowIndicator is. */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	private int mCurrentPage;
	private int mPageCount;
	private RadioGroup mRadioGroup;
	private View mBottom;
	private final GestureDetector mGestureDetector;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY))
					return false;
				setSelection(mCurrentPage + (velocityX < 0 ? 1 : -1));
				return true;
			}
		});
	}

	public void setAdapter(Adapter adapter, int initialPage, int pageCount) {
		mAdapter = adapter;
		mPageCount = pageCount;
		setSelection(initialPage);
	}

	public void setRadioButton(RadioGroup radioGroup) {
		mRadioGroup = radioGroup;
		setSelection(mCurrentPage);
	}

	public void setBottom(View bottom) {
		mBottom = bottom;
		setSelection(mCurrentPage);
	}

	private void setSelection(int page) {
		if (mAdapter == null || page < 0 || page >= mPageCount)
			return;
		mCurrentPage = page;
		removeAllViews();
		addView(mAdapter.getView(page, null, this));
		if (mRadioGroup != null && page < mRadioGroup.getChildCount())
			((RadioButton) mRadioGroup.getChildAt(page)).setChecked(true);
		if (mBottom != null)
			mBottom.setVisibility(page == mPageCount - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
}
