/*
 * Lists trips that have detail data, sorted with mode 1, and lets the user select one and delete
 * it after a confirmation dialog. onEnter resets the selection to the first row, and GetList
 * rebuilds the rows, each tagged with its planId, into both mArray and the backup list mBackup.
 * refreshDestList then resizes the Position array to the row count and copies mBackup into mArray,
 * highlighting the row at mSelIndex. Confirming a delete removes the selected row from mBackup and
 * the trip from the database, then either returns to the all-trips screen when no rows remain or
 * moves the selection up one row.
 */
package com.tortafen.ui.info;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.navi.Position;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.TripListDBAdapter;
import com.tortafen.utility.TripManager;
import com.tortafen.utility.TripManager.TripData;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UITripDeletList extends UIControl  {
	private static final String TAG = "UITripDeletList";
	private static final boolean DEBUG = DebugHelper.checkOpen();
	CompositeButton mBtnHome;
	CompositeButton mBtnBack;
	CompositeButton mBtnDownload;
	CompositeButton mBtnDelete;
	private TripListDBAdapter mTripListAdapter;
	static ArrayList<TripData>	mTripListLoc;
	private ArrayList<ListItem> mArray;
	/**
	 * mBackup is the list the screen edits; mArray is the list given to initListData and is
	 * refilled from mBackup on each updateList.
	 */
	private ArrayList<ListItem> mBackup;
	private ListBox mListBox;	
	/**
	 * Index of the selected row in mBackup and mArray; fillDestList sets it to -1 when there are
	 * no rows.
	 */
	private int mSelIndex = 0;
	private String mSelPlanId;
	private int mDestCount;
	private Position[] mDestList;
	private boolean bRefresh = false;
	
	String m_FacebookId;
	String m_PlanId;
	/**
	 * Kept current by onScroll; only the first visible index is read, to restore the scroll
	 * position after a tap.
	 */
	private int mCurrFirstVisibleIndex = 0;
	private int mVisibleItemCount = 0;
	private int mTotalItemCount = 0;			
	@Override
	protected void init() {
		findViewsSetListener();
	}

	void findViewsSetListener() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnDelete = (CompositeButton)view.findViewById(R.id.btn_delete);
		
		
		mListBox = (ListBox) view.findViewById(R.id.list_delete);
		mArray = new ArrayList<ListItem>();
		mBackup = new ArrayList<ListItem>();
		mListBox.initListData(mArray);

		mListBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				NaviKingService.beepValneVelHome();
				mSelIndex = position;
				ListItem mClickItem = (ListItem) parent
						.getItemAtPosition(mSelIndex);
				// The tag holds the planId set in GetList, so a later delete acts on this trip.
				mSelPlanId = mClickItem.getTagStr();

				mListBox.setSelection(mSelIndex);
				mListBox.setHighlightPos(mSelIndex);
				// The first visible position is saved before the refresh and restored after it, so
				// highlighting a row does not scroll the list.
				int pos = mCurrFirstVisibleIndex;
				mListBox.refreshListData(mArray);
				refreshDestList();
				mListBox.setFirstVisiblePos(pos);
			}
		});
		mListBox.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mCurrFirstVisibleIndex = firstVisibleItem;
				mVisibleItemCount = visibleItemCount;
				mTotalItemCount = totalItemCount;
			}
		});


		mBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				returnToPrevious();
			}
		});
		
		mBtnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
                final UIMessage msgDialog = new UIMessage(activity);
                
                msgDialog.setMessageTitle(activity.getString(R.string.share_confirm_delete));

                msgDialog.setMessageBody(activity.getString(R.string.guidebook_delete_msg));

                msgDialog.setPositiveButtonListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	NaviKingService.beepValneVelHome();
                    	// With no rows left, confirming only closes the dialog and opens the
                    	// all-trips screen.
                    	if (mBackup.size() == 0)
                    	{
                    		msgDialog.dismiss();
                    		SceneManager.setUIView(R.layout.info_trip_all_list);
                    		return;
                    	}
                    	// The row at mSelIndex and mSelPlanId must be the same trip; updateList
                    	// and the row tap set them together.
                    	mBackup.remove(mSelIndex);
						TripListDBAdapter.deleteTrip(activity, mSelPlanId);
						
						msgDialog.dismiss();
						if (mBackup.size() == 0)
							SceneManager.setUIView(R.layout.info_trip_all_list);
						else
						{
							// The selection moves up one row: deleting row 2 of 4 selects row 1,
							// while deleting row 0 keeps index 0, which now holds the former row
							// 1.
							if (mSelIndex > 0) mSelIndex--;
								refreshDestList();
						}
                    }
                });
                msgDialog.show();
			}
		});
		
	}
	
	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		mSelIndex = 0;
		// mBackup is passed as the list to fill, so it ends up holding the same rows as mArray.
		GetList(mBackup);
	}

	ProgressDialog dialog;
	
	private void refreshDestList() {
		fillDestList();
		updateList();
	}

	private void fillDestList() {
		// With no rows the old Position array is kept; otherwise each old entry is cleared and
		// replaced by a new array with one entry per row.
		mDestCount = mBackup.size();
		if (mDestCount == 0) {
			mSelIndex = -1;
		} else {
			if (mDestList != null) {
				for (int i = 0; i < mDestList.length; i++) {
					mDestList[i].Clear();
					mDestList[i] = null;
				}
			}
			mDestList = new Position[mDestCount];
			for (int i = 0; i < mDestCount; i++) {
				mDestList[i] = new Position();
			}
		}
	}

	private void updateList() {
		mArray.clear();
		mArray.addAll(mBackup);
		// The selected row is read only when rows exist, so a selection of -1 is never used as an
		// index.
		if (mArray.size() > 0) {
			mSelPlanId = mArray.get(mSelIndex).getTagStr();
			mListBox.setSelection(mSelIndex);
			mListBox.setHighlightPos(mSelIndex);
		}
		mListBox.refreshListData(mArray);
	}
	
	public void GetList (ArrayList<ListItem> Array)
	{
		// Both the caller's list and mArray start empty, so rows never accumulate across entries.
		Array.clear();
		mArray.clear();
		
		mTripListLoc = TripManager.getTripList(activity);
		if (mTripListLoc != null && mTripListLoc.size() > 0) {
				if (mTripListAdapter == null) mTripListAdapter = new TripListDBAdapter(activity);
				
				// keep only trips that have detail data
				ArrayList<TripData> mTripListTemp = new ArrayList<TripManager.TripData>();
				for (int i=0;i<mTripListLoc.size();i++)
				{
					// Trips with empty detail are dropped before sorting.
					if (!mTripListLoc.get(i).tripDetail.equals(""))
						mTripListTemp.add(mTripListLoc.get(i));
				}
				mTripListLoc = TripManager.sortTripList(mTripListTemp, 1);
				Bitmap bmp = BitmapFactory.decodeResource(activity
								.getResources(),
								R.drawable.icon_small_tripcase_off);
				for (TripData tripData : mTripListLoc) {
				ListItem listItem = new ListItem(
					bmp, tripData.planName, 
					activity.getString(R.string.trip_last_modified)
							+ TripManager.replaceTimeFormat(tripData.updateTime), 
					"", 
					"");
				listItem.setTagStr(tripData.planId);
				mArray.add(listItem);
				}
		}
		else
		{
			// With no stored trips the screen returns to the previous one, yet the empty list is
			// still copied and refreshDestList still runs.
			returnToPrevious();
		}
		Array.addAll(mArray);
		if (mTripListAdapter != null)
			mTripListAdapter.close();
		refreshDestList();
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
		
	}	
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		// return true so that other process won't intercept anymore
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Hardware back runs the on-screen back button's listener only while that button is
			// shown and enabled; the key is consumed either way.
			if (mBtnBack.isShown()
					&& !mBtnBack.isDisabled()) {
				View.OnClickListener ClickListener = mBtnBack
						.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(mBtnBack);
			}
			return true;
		}

		return super.onKeyPressed(keyCode, event);
	}	
}
