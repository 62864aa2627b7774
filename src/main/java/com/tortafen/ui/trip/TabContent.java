/*
 * Builds one tab's view. It inflates a layout holding a ViewSwitcher and a drag-sortable list,
 * binds the given trip data through UITripAttractionsAdapter, and lets drag-and-drop reorder the
 * entries. The constructor runs findViews, setViews and setListeners in that order, because each
 * step needs the views from the one before. The switcher shows child 0 for an empty list and child
 * 1 otherwise, both at construction and again whenever the adapter calls the DataCallBack.
 */
package com.tortafen.ui.trip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewSwitcher;

import com.tortafen.R;
import com.tortafen.api.widget.dslv.DragSortListView;
import com.tortafen.model.UploadPlanData;
import com.tortafen.utility.DebugHelper;

import java.util.ArrayList;

/**
 *
 * 個別 Fragment > Tab
 *
 */
class TabContent {

    private static final String TAG = "TabContent";
    UITripAttractionsAdapter mAdapter;
    View mView;
    Context mContext;
    DragSortListView mListView;
    ViewSwitcher mViewSwitcher;
    UITripAttractions.RefreshMeunCallBack mRefreshMeunCallBack;

    public TabContent(Context context, ArrayList<UploadPlanData> arrayList, UITripAttractions.RefreshMeunCallBack refreshMeunCallBack) {
        this.mContext = context;
        this.mRefreshMeunCallBack = refreshMeunCallBack;
        findViews();
        setViews(arrayList);
        setListeners();
    }

    void findViews() {
        mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.trip_attraction_tab_item, null);
        mViewSwitcher = (ViewSwitcher) mView.findViewById(R.id.viewSwitcher);
        mListView = (DragSortListView) mView.findViewById(R.id.listView);
    }

    private void setViews(ArrayList<UploadPlanData> arrayList) {
        DebugHelper.debugLog(TAG, "data.size():" + arrayList.size());
        mAdapter = new UITripAttractionsAdapter(mContext, arrayList, new DataCallBack() {
            @Override
            void changeViewDependsOnData(boolean isEmpty) {
                // true selects child 0, the empty state, and false selects child 1, the list.
                mViewSwitcher.setDisplayedChild((isEmpty) ? 0 : 1);
            }
        }, mRefreshMeunCallBack);
        mListView.setAdapter(mAdapter);
        if (arrayList != null) {
            mViewSwitcher.setDisplayedChild(arrayList.isEmpty() ? 0 : 1);
        }
    }

    void setListeners() {
        mListView.setDropListener(onDrop);
    }

    /**
     * Clears the adapter's list in place; this method itself issues no notifyDataSetChanged.
     */
    void removeAdapterData() {
        mAdapter.mDataList.clear();
    }

    DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // The entry is moved by removing it and inserting it at the target index. For example,
            // with [A,B,C], drop(0,2) takes A, leaving [B,C], then adds it at 2 to give [B,C,A].
            // When from equals to, the list and view are left untouched.
            if (from != to) {
                UploadPlanData tmp = mAdapter.mDataList.get(from);
                mAdapter.mDataList.remove(tmp);
                mAdapter.mDataList.add(to, tmp);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

}
