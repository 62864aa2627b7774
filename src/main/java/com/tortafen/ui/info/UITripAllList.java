/*
 * Shows the locally stored trips that have detail data in a sorted list whose title, hint and
 * count depend on a static mode shared by every instance. onEnter calls update unless
 * setFacebookId has just set the one-shot refresh flag. update filters and sorts the trips from
 * TripManager, switches to the empty mode when none remain, and then either builds rows through
 * refreshList or shows the no-trip hint. Tapping a row in the show-list mode hands that trip to
 * the trip-list controller and switches to its layout.
 */
package com.tortafen.ui.info;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.TripListDBAdapter;
import com.tortafen.utility.TripManager;
import com.tortafen.utility.TripManager.TripData;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UITripAllList extends UIControl {
	private static final String TAG = "UITripAllList";
	private static final boolean DEBUG = DebugHelper.checkOpen();
	/**
	 * Holds one of the four ACTIVE_GROUP constants; being static it keeps its value across
	 * entries, starts in the show-list mode, and the on-screen back button resets it to that mode.
	 */
	private static int mActiveGroup = 1;	
	final static int ACTIVE_GROUP_DONWLOAD_LIST		= 0;
	final static int ACTIVE_GROUP_SHOW_LIST			= 1;
	final static int ACTIVE_GROUP_DONWLOAD_NOLIST	= 2;
	final static int ACTIVE_GROUP_SHOW_NOLIST		= 3;
	CompositeButton btnHome;
	CompositeButton btnBack;
	private TextView mTxtHint;	
	private TextView mTxtTitle;	
	private TextView mTxtCount;
	private ListBox mList;
	
	/**
	 * -1 means no previous layout was recorded, so the on-screen back button goes home instead.
	 */
	static int mPrevLayoutId = -1;
	private ProgressDialog dialog;
	private ArrayList<ListItem> mArray;
	private ArrayList<TripData>	mTripListMerge;
	private ArrayList<TripData>	mTripListLoc;
	private int mWsResult;
	private TripListDBAdapter mTripListAdapter;
	final static int SYNC_TRIP_LIST = 1;
	final static int SYNC_TRIP_DETAIL = 2;
	private String m_FacebookId;
	private String m_PlanId;
	/**
	 * One-shot flag: when set, the next onEnter skips the rebuild and clears the flag, so the
	 * entry after that rebuilds again.
	 */
	private boolean bRefresh = false; 
	
	@Override
	protected void init() {
		findViewsSetListener();
	}

	void findViewsSetListener() {
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mTxtHint = (TextView) view.findViewById(R.id.trip_hint);
		mTxtTitle = (TextView) view.findViewById(R.id.label_name);
		mTxtCount = (TextView) view.findViewById(R.id.list_index_count);
		mList = (ListBox) view.findViewById(R.id.list);
		mList.initListData(new ArrayList<ListItem>());
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				if (UITripAllList.getActiveGroup() == UITripAllList.ACTIVE_GROUP_DONWLOAD_LIST || 
						UITripAllList.ACTIVE_GROUP_DONWLOAD_NOLIST == UITripAllList.getActiveGroup() ||
						UITripAllList.ACTIVE_GROUP_SHOW_NOLIST == UITripAllList.getActiveGroup())
				{
					UITripAllList.setActiveGroup(ACTIVE_GROUP_SHOW_LIST);
				}
				if(UITripAllList.mPrevLayoutId == -1)
					SceneManager.setUIView(R.layout.home);
				else
					SceneManager.setUIView(mPrevLayoutId);
			}
		});
		
		mList.setOnItemClickListener(onItemSelected);
	}	
	
	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		if(this.bRefresh)
			this.bRefresh = false;
		else
			update();
	}
	
	private void update(){
		mTripListLoc = TripManager.getTripList(this.activity);
		// keep only trips that have detail data
		ArrayList<TripData> mTripListTemp = new ArrayList<TripManager.TripData>();
		if (mTripListLoc != null)
			for (int i=0;i<mTripListLoc.size();i++)
			{
				// A trip with null or empty detail is skipped; for example three stored trips
				// where one has "" as detail give two rows.
				if (mTripListLoc.get(i).tripDetail != null && !mTripListLoc.get(i).tripDetail.equals(""))
					mTripListTemp.add(mTripListLoc.get(i));
			}
		if (mTripListTemp != null)
			mTripListLoc = TripManager.sortTripList(mTripListTemp, 0);
		// An empty result forces the empty mode, while a non-empty one only leaves that mode for
		// the show-list mode, so a download mode set elsewhere is kept.
		if (mTripListLoc == null || mTripListLoc.size() == 0)
		{
			setActiveGroup(ACTIVE_GROUP_SHOW_NOLIST);
		}
		else if (getActiveGroup() == ACTIVE_GROUP_SHOW_NOLIST)
		{
			setActiveGroup(ACTIVE_GROUP_SHOW_LIST);
		}
		// Each mode sets hint, list, title and count visibility; only the two list modes rebuild
		// rows, and the two empty modes show the no-trip hint instead.
		switch (getActiveGroup())
		{
			case ACTIVE_GROUP_DONWLOAD_LIST:
			{
				mTxtHint.setVisibility(View.GONE);
				mList.setVisibility(View.VISIBLE);
				mTxtTitle.setText(R.string.info_trip_btn_sync);
				mTxtCount.setVisibility(View.VISIBLE);
				refreshList();
			}
				break;
			case ACTIVE_GROUP_SHOW_LIST:
			{
				mTxtHint.setVisibility(View.GONE);
				mList.setVisibility(View.VISIBLE);
				mTxtTitle.setText(R.string.info_trip_all_title);
				mTxtCount.setVisibility(View.VISIBLE);
				refreshList();
				
			}
				break;
			case ACTIVE_GROUP_DONWLOAD_NOLIST:
			{
					mTxtHint.setVisibility(View.VISIBLE);
					mList.setVisibility(View.GONE);
					mTxtHint.setText(R.string.info_trip_no_trip);
					mTxtTitle.setText(R.string.info_trip_btn_sync);
					mTxtCount.setVisibility(View.GONE);
			}
				break;
			case ACTIVE_GROUP_SHOW_NOLIST:
			{
				mList.setVisibility(View.GONE);
				mTxtTitle.setText(R.string.info_trip_title);
				mTxtHint.setVisibility(View.VISIBLE);
				mTxtHint.setText(R.string.info_trip_no_trip);
				mTxtCount.setVisibility(View.GONE);
			}
				break;
		}
		
	}	
	
	private AdapterView.OnItemClickListener onItemSelected  = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			NaviKingService.beepValneVelHome();
			// The position indexes mTripListLoc directly, which holds because refreshList built
			// the rows from this same list in the same order.
			TripData tripData = mTripListLoc.get(position);
			// Only the show-list mode opens a trip; in a download mode a tap only beeps.
			if (tripData != null && tripData.tripDetail != null && !tripData.tripDetail.equals("") && getActiveGroup() == ACTIVE_GROUP_SHOW_LIST)
			{
				// The trip is set on the trip-list controller before switching to its layout, so
				// that screen gets this trip.
				UITripList mCtrl = (UITripList) SceneManager.getController(R.layout.info_trip_list);
				mCtrl.setTripData(tripData);
				SceneManager.setUIView(R.layout.info_trip_list);
			}
		}
	}; 
	
	private void refreshList() {
		mArray = new ArrayList<ListItem>();
		if (mTripListLoc != null)
		{
			// The adapter is created on first use and closed again at the end of each refresh.
			if(mTripListAdapter == null) mTripListAdapter = new TripListDBAdapter(activity);
		
			Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.icon_small_tripcase_off);
			for (TripData tripData : mTripListLoc) {
				String tripDetail = "";
				// In the download mode every row shows the download label in its detail column;
				// otherwise that column stays blank.
				if (getActiveGroup() == ACTIVE_GROUP_DONWLOAD_LIST)
					tripDetail = activity.getString(R.string.trip_lable_download);
				// Row text is the plan name, then the last-modified label followed by the
				// reformatted update time.
				ListItem listItem = new ListItem(bmp, tripData.planName,
						activity.getString(R.string.trip_last_modified) + TripManager.replaceTimeFormat(tripData.updateTime),
						tripDetail, "");
				mArray.add(listItem);
			}
			
			mTripListAdapter.close();
			mList.refreshListData(mArray);
			mList.setOnItemClickListener(onItemSelected);
		}			
	}
		
	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
		
	}
	


	public static int getActiveGroup() {
		return mActiveGroup;
	}
	public static int setActiveGroup(int activeGroup) {
		// Returns the value just assigned.
		return mActiveGroup = activeGroup;
	}
	
	public static void setPrevLayoutId(int resId) {
		mPrevLayoutId = resId;
	}	
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		//return true so that other process won't intercept anymore
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key always goes home, unlike the on-screen back button, and leaves
			// the mode and previous layout untouched; returning true consumes the key.
			SceneManager.setUIView(R.layout.home);
			return true;
		}

		return super.onKeyPressed(keyCode, event);
	}
		
	public void setFacebookId(String facebookId){
		m_FacebookId = facebookId;
		// Marks the next onEnter to keep the current rows instead of rebuilding them.
		this.bRefresh = true;
	}
}
