package com.tortafen.api.widget.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows the user sorts by hand: a long press picks a row up, and lifting the finger over
 * another row drops it there; the DropListener then moves the item in the data.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	private int mDragFrom = INVALID_POSITION;
	private View mDragView;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mDragFrom = position;
				mDragView = view;
				view.setAlpha(0.5f);
				return true;
			}
		});
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		// While a row is held the list does not scroll; the finger only chooses where it goes.
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int from = mDragFrom;
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			mDragFrom = INVALID_POSITION;
			mDragView.setAlpha(1f);
			if (action == MotionEvent.ACTION_UP && to != INVALID_POSITION && mDropListener != null) {
				mDropListener.drop(from, to);
			}
		}
		return true;
	}
}
