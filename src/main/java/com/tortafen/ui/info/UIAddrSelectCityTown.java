/*
 * Shows one list that holds either the cities or the towns of the chosen city, and records what
 * the user picks. setActiveGroupId switches the mode, refilling the shared item array from the
 * city list loaded in init or from a town list fetched for the selected city. Item clicks store
 * the selected index and scroll position, then pass the click to the listener set through
 * SetItemClickListener. The getters read those stored indices. onEnter restores the last mode and
 * scroll, and needRefresh makes the next entry start at the top of the city list.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.CityTownManager.CityTownName;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIAddrSelectCityTown extends UIControl
{
	private static final String TAG = "UIAddrSelectCityTown";

	public static final int SELECT_CITY = 1;
	public static final int SELECT_TOWN = 2;

	private TextView mTitle;
	private ListBox mList;

	/**
	 * mCityList is loaded once in init. mTownList is replaced each time town mode is built and is
	 * null before that, so the town getters need SELECT_TOWN to have been set.
	 */
	private ArrayList<CityTownName>	mCityList;
	private ArrayList<CityTownName>	mTownList;
	/**
	 * Handed to the list box in init and reused: each mode switch clears and refills it.
	 */
	private ArrayList<ListItem> mArray;

	private int mCitySelIndex;
	private int mTownSelIndex;
	private String mSelTownName;
	private int mActiveGroupId = -1;
	/**
	 * First visible row of each list at its last click, which onEnter uses to restore the scroll.
	 */
	private int mCityFirstIndex;
	private int mTownFirstIndex;	
	private AdapterView.OnItemClickListener m_itemClickLisenter;

	@Override
	protected void init()
	{
		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		mTitle = (TextView)view.findViewById(R.id.label_select_city_town);
		mCityList = CityTownManager.GetCityList(activity, true);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				returnToPrevious();
			}
		});

		mArray = new ArrayList<ListItem>();
		mList = (ListBox)view.findViewById(R.id.addr_city_town);
		mList.initListData(mArray);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {
				NaviKingService.beepValneVelHome();
				
				if (mActiveGroupId == SELECT_CITY) {
					mCitySelIndex = position;
					mCityFirstIndex = ((ListView) arg0).getFirstVisiblePosition();

					if (null != m_itemClickLisenter)
						m_itemClickLisenter.onItemClick(arg0, arg1, position,id);				
					
				} else {
					mTownSelIndex = position;
					mTownFirstIndex = ((ListView) arg0).getFirstVisiblePosition();
					mSelTownName = ((ListItem) arg0.getItemAtPosition(position)).getText();

					if (null != m_itemClickLisenter)
						m_itemClickLisenter.onItemClick(arg0, arg1, position,id);
				}
			}
			
		});
	}

	/**
	 * Replaces the click listener of the back button.
	 */
	public void SetBackListener(View.OnClickListener clickListener){
		CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(clickListener);
	}
	
	public void SetItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
		m_itemClickLisenter = onItemClickListener;
	}
	
	public int getSelectedCityIndex() {
		return mCitySelIndex;
	}
	
	public int getSelectedTownIndex() {
		return mTownSelIndex;
	}
	
	public String getSelectedCityName() {
		return mCityList.get(mCitySelIndex).Name;
	}
	
	public String getSelectedTownName() {
		// Names longer than three characters are treated as bad data and give an empty string; a
		// null name is returned as null.
		if (mSelTownName != null && mSelTownName.length() > 3) {
			//資料有誤的處理
			return "";
		}
		return mSelTownName; 
	}
	
	public CityTownName getSelectedCityTownData() {
		// A town index of 0 returns the selected city's entry rather than a town entry.
		return (mTownSelIndex == 0) ? mCityList.get(mCitySelIndex) : mTownList.get(mTownSelIndex);
	}
	
	public int getSelectedTownID() {
		Log.i(TAG, "Keyboard.getSelectedTownID:" + mTownList.get(mTownSelIndex).ID);
		return mTownList.get(mTownSelIndex).ID;
	}
	
	/**
	 * Packs both IDs into one long, with the city in the upper 32 bits and the town in the lower;
	 * for example, city 2 and town 5 give 0x0000000200000005.
	 */
	public long getSelectedCityTownID() {
		long unsignedInt = 0;
		
		//先取得城市 (高 32 位元)
		unsignedInt = (long) mCityList.get(mCitySelIndex).ID << 32;

		
		//再取得鄉鎮
		unsignedInt |= mTownList.get(mTownSelIndex).ID; 

		return unsignedInt;
	}

	public int getActiveGroupId() {
		return mActiveGroupId;
	}
	
	public void setActiveGroupId(int viewGroupId) 
	{
		mActiveGroupId = viewGroupId;
		if (!mArray.isEmpty()) {
			mArray.clear();
		}
		
		// Any id other than the two modes leaves the list empty and the title unchanged.
		switch (mActiveGroupId) {
		case SELECT_CITY:
			for (int i = 0; i < mCityList.size(); i++) {
				ListItem item = new ListItem(mCityList.get(i).Name);
				mArray.add(item);
			}			
			mTitle.setText(activity.getResources().getString(R.string.info_select_city));
			break;

		case SELECT_TOWN:
			// Fetched for the current city index, so mCitySelIndex must already point at a valid
			// city.
			mTownList = CityTownManager.GetTownList(mCityList.get(mCitySelIndex).ID);
			mTitle.setText(mCityList.get(mCitySelIndex).Name);
			for (int i = 0; i < mTownList.size(); i++) {
				ListItem item = new ListItem(mTownList.get(i).Name);
				mArray.add(item);
			}
			break;
		}

		mList.refreshListData(mArray);		
	}
	

	@Override
	protected void loadSubViews() {
	}
	
	@Override
	protected void onEnter() 
	{
		super.onEnter();
		// -1 means a first visit or a visit after needRefresh, so it starts in city mode at the
		// top. Otherwise the last mode is rebuilt and scrolled back to its saved position.
		if(mActiveGroupId == -1){
			setActiveGroupId(SELECT_CITY);
			mList.setFirstVisiblePos(0);
		}	
		else if(mActiveGroupId == SELECT_CITY){
			setActiveGroupId(SELECT_CITY);
			mList.setFirstVisiblePos(mCityFirstIndex);
		}
		else if(mActiveGroupId == SELECT_TOWN){
			setActiveGroupId(SELECT_TOWN);
			mList.setFirstVisiblePos(mTownFirstIndex);
		}
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}
	
	@Override
	protected void unloadSubViews() {
	}
	
	/**
	 * Only the mode and scroll positions are reset; the stored selections and mTownList stay until
	 * overwritten.
	 */
	public void needRefresh(){
		mActiveGroupId = -1;
		mCityFirstIndex = 0;
		mTownFirstIndex = 0;
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent keyEvent) 
	{
		boolean bProcessed = false;
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		// Back runs whatever listener the back button has now, which SetBackListener may have
		// replaced, and is consumed even when the button is hidden or disabled.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
			if(btnBack.isShown() && !btnBack.isDisabled())
			{
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if(ClickListener != null)
					ClickListener.onClick(btnBack);
			}
			bProcessed = true;
		}
		else 
		{
			bProcessed = super.onKeyPressed(keyCode, keyEvent);
		}
		
		return bProcessed;
	}
}
