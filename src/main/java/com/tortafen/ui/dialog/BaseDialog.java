/*
 * Shows a dialog without a title bar that contains a grid of main-menu items. The constructor
 * stores the owning activity and the click listener supplied by the caller. onCreate then disables
 * closing by an outside touch, looks up the grid, attaches that listener and fills the grid from
 * UIInfoMain.getMainMenuItem. A content view that contains dialog_gridview must already be in
 * place when findViews runs.
 */
package com.tortafen.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.tortafen.R;
import com.tortafen.model.GridViewItem;
import com.tortafen.ui.info.UIInfoMain;
import com.tortafen.utility.CateogryAdapter;

import java.util.ArrayList;

public class BaseDialog extends Dialog {

	LinearLayout mOutterGroup;

	private GridView mGridView;
	Activity mActivity;
	AdapterView.OnItemClickListener mGridViewClickListener;
	
	public BaseDialog(Activity act, AdapterView.OnItemClickListener gridViewClickListener) {
		super(act);
		mActivity = act;
		mGridViewClickListener = gridViewClickListener;
		// requestWindowFeature only works before any content is set, which is why it is called in
		// the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only outside touches are blocked; cancelling with the back key is unaffected.
		setCanceledOnTouchOutside(false);
		findViews();
		setListener();
		// The grid is looked up before the listener and the adapter are attached to it.
		updateGridView();
	}
	
	void findViews() {
        mGridView = (GridView)findViewById(R.id.dialog_gridview);
	}
	void setListener() {
		mGridView.setOnItemClickListener(mGridViewClickListener);
	}
	void updateGridView()
	{
		ArrayList<GridViewItem> mCategoryGrideList = UIInfoMain.getMainMenuItem(mActivity);
		CateogryAdapter gridAdapter = new CateogryAdapter(getContext(), mCategoryGrideList);
		// Grid cells are drawn without their own background.
		gridAdapter.setRemoveEachGridItemBackground();
		mGridView.setAdapter(gridAdapter);
	}
	
}
