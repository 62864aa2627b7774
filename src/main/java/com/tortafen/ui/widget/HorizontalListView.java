/*
 * Lays out the adapter's views side by side in one LinearLayout inside a horizontal scroll view. A
 * registered observer rebuilds the whole row whenever the adapter reports a change.
 * getItemWidthofListView adds up the widths of the laid-out children to find where an item starts,
 * so that callers can scroll to it.
 */
package com.tortafen.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/** A list laid out from left to right: one row of the adapter's views in a horizontal scroll. */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout row;
    private ListAdapter adapter;
    /**
     * Both a change and an invalidation rebuild the row in full. No view is updated in place.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setAdapter(ListAdapter newAdapter) {
        // The old adapter's observer is removed first, so later changes in that adapter no longer
        // rebuild this row.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillRow();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    private void fillRow() {
        // Every call drops all child views and asks the adapter for new ones, passing null as
        // convertView, so no view is reused.
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            row.addView(adapter.getView(i, null, row));
        }
    }

    public void scrollTo(int x) {
        // Scrolls smoothly along x only and keeps y at 0.
        smoothScrollTo(x, 0);
    }

    /** The left edge of the item at this position within the row. */
    public static int getItemWidthofListView(HorizontalListView list, int position) {
        int x = 0;
        // The sum stops at the child count, so a position past the end gives the full row width.
        // Widths are 0 before layout. For example, children 100 and 120 wide with position 2 give
        // 220.
        for (int i = 0; i < position && i < list.row.getChildCount(); i++) {
            x += list.row.getChildAt(i).getWidth();
        }
        return x;
    }
}
