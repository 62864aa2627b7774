/*
 * Shows the points of the guidebook picked on the guidebook theme list, sorted by distance from
 * the current position. It reads them through a native engine handle opened on that book's path.
 * init wires the buttons and the list once. onEnter rebuilds the list only while needRefresh is
 * set, which happens in init and through needRefresh(). Tapping a row stores its index and point
 * id, then opens either the intro screen or the POI info page, depending on whether the point has
 * intro text or photo data. Other screens read the handle and the chosen id through getPOIHandle
 * and getSelPOIId.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.SPOIData;
import com.tortafen.jni.SPOIList;
import com.tortafen.jni.SPOINtvEngine;
import com.tortafen.model.POIInfo;
import com.tortafen.navi.LocationEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class UIThemeList extends UIControl {

	private static final int ICON_FOOD_NRM =R.drawable.icon_small_around03_off;
	private static final int ICON_FOOD_HLT =R.drawable.icon_small_around03_off;
	private static final int ICON_LIVING_NRM = R.drawable.icon_small_around16_off;
	private static final int ICON_LIVING_HLT = R.drawable.icon_small_around16_off;
	private static final int ICON_LANDMARK_NRM =R.drawable.icon_small_around15_off;
	private static final int ICON_LANDMARK_HLT =R.drawable.icon_small_around15_off;

	
	private ArrayList<ListItem> mArray;
	private ListBox mList;
	private int mSelIndex;
	private int mPOIHandle;
	private int mSelPOIId;	
	private String mPoiPath;
	private boolean needRefresh;
	private UIGuidebookThemeList.GuidebookCheckItem mGuidebook;
	private SPOIList[] mSPOIList;
	
	public UIThemeList() {
	
	}
	
	/******
	不在每一次enter都重整跟重new一份
	init()不一定在onEnter()裡面做
	*******/
	@Override
	protected void init() {
		// Starts true so that the first onEnter after init builds the list.
		needRefresh=true;
		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		CompositeButton btnIntro = (CompositeButton)view.findViewById(R.id.btn_intro);
        
        mArray = new ArrayList<ListItem>();
		mList = (ListBox)view.findViewById(R.id.theme_list);		
		mList.initListData(mArray);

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
		// Type 0 gets a fixed label, and any other type formats the book type name into the
		// guidebook_introduction string.
		int mType=UIGuidebookThemeList.getType();
		if(mType==0)
		{
			btnIntro.setLabelString("專題報導");
		}
		else
		{
			btnIntro.setLabelString(String.format(activity.getResources().getString(R.string.guidebook_introduction), UIGuidebookThemeList.getTypeName()));
		}
		btnIntro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				// Passes the guidebook set through setGuidebookInfo to the intro controller, with
				// its delete button shown.
				UIGuidebookIntro GuidebookIntro=(UIGuidebookIntro) SceneManager.getController(R.layout.info_guidebook_intro);
				GuidebookIntro.setGuidebookInfo(mGuidebook);
				GuidebookIntro.showDelBtn(true);
				SceneManager.setUIView(R.layout.info_guidebook_intro);
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NaviKingService.beepValneVelHome();
				// A position equal to the item count lies past the last data row, so the click is
				// ignored.
				if(position==mArray.size())
					return;
				mSelIndex = position;
				// The tag holds the point Id that refreshList stored on each item.
				mSelPOIId = ((ListItem)parent.getItemAtPosition(position)).getTag();

				// Ignore GuidebookIntroduction if it has no any content.
				if(isBookHasContent(mPOIHandle, mSelPOIId)) // There are some contents in Guidebook introduction, show it directly.
				{	
					SceneManager.setUIView(R.layout.info_spoi_intro);
				}
				else // There is no content in Guidebook introduction, show POI info page directly.
				{
					gotoPOIInfoPage(mPOIHandle, mSelIndex, mSelPOIId);
				}
			}
		});
		
		
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		// The list is rebuilt only when flagged, so coming back to this screen without a refresh
		// keeps the old rows and the engine handle.
		if(needRefresh)
		{
			refreshList();
			needRefresh=false;
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}


	private void refreshList() {
		mArray.clear();
		

        UIGuidebookThemeList mControl = ((UIGuidebookThemeList) SceneManager.getController(R.layout.info_guidebook_theme_list));
        String poiName=mControl.getSelBookName();
        String poiPath=mControl.getSelBookPath();
		TextView tvThemeName = (TextView) view.findViewById(R.id.theme_label_name);
		tvThemeName.setText(poiName);
		
		// A handle of 0 means no engine exists yet. Otherwise the engine is destroyed and
		// recreated when the paths differ under !=, which compares references.
		if(mPOIHandle==0)
		{
			mPOIHandle=SPOINtvEngine.NewSPOIEngine(poiPath);
		}
		else if(mPoiPath!=poiPath)
		{
			if(mPOIHandle!=0)
				SPOINtvEngine.DestroySPOIEngine(mPOIHandle);
			mPOIHandle=SPOINtvEngine.NewSPOIEngine(poiPath);
		}
		mPoiPath=poiPath;
		
		// Degrees are scaled to integer microdegrees, so 25.033964 becomes 25033964, and the cast
		// truncates toward zero.
		int myLat=(int) (LocationEngine.currPos.Lat*1E6);
		int myLon=(int) (LocationEngine.currPos.Lon*1E6);
	
		// The engine returns how many points it found near the position, and ReadSPOIData then
		// reads exactly that many entries.
		int iCount=SPOINtvEngine.GetSPOIInfoByCurrentPosition(mPOIHandle, myLat, myLon);
		
		mSPOIList=SPOINtvEngine.ReadSPOIData(mPOIHandle, iCount);
		
		// Sorts ascending by distance, using the sign of the difference rather than an int cast so
		// that gaps such as 0.3 don't collapse to 0.
		Arrays.sort(mSPOIList, new Comparator<SPOIList>(){
			@Override
			public int compare(SPOIList object1, SPOIList object2) {
				final double diffResult = object1.distance - object2.distance;
				return diffResult<0? -1 : diffResult>0? 1 : 0;
			}
		});
		
		
		for (int i = 0; i <iCount; i++){
			// Fewer decimals once the distance reaches 100
			String distance;

			// For example, 123.456 becomes "123.5" and 5.678 becomes "5.68". The width of 4 pads
			// shorter results with spaces.
			if(mSPOIList[i].distance>=100)
				distance = String.format("%4.1f", mSPOIList[i].distance);
			else
				distance = String.format("%4.2f", mSPOIList[i].distance);

			ListItem item;
			
			// SPOI_NO 2 gets the food icon, 3 the living icon, and every other value the landmark
			// icon. The label, unit and trailing icon are the same for all of them.
			switch(mSPOIList[i].SPOI_NO)
			{
				case 2:
					item  = new ListItem(ICON_FOOD_NRM, ICON_FOOD_HLT, mSPOIList[i].Name, 
							 mSPOIList[i].City+","+mSPOIList[i].Town,
							 distance, "公里", 3, R.drawable.icon_small_favorite_off);
					break;
				case 3:
					item  = new ListItem(ICON_LIVING_NRM, ICON_LIVING_HLT, mSPOIList[i].Name, 
							 mSPOIList[i].City+","+mSPOIList[i].Town,
							 distance, "公里", 3, R.drawable.icon_small_favorite_off);
					break;
				default:
					item  = new ListItem(ICON_LANDMARK_NRM, ICON_LANDMARK_HLT, mSPOIList[i].Name, 
							 mSPOIList[i].City+","+mSPOIList[i].Town,
							 distance, "公里", 3, R.drawable.icon_small_favorite_off);
					break;
			}
			
			
			// The point Id rides on the item so that the click handler can recover it from the
			// adapter.
			item.setTag(mSPOIList[i].Id);
			mArray.add(item);
		}

		mList.refreshListData(mArray);
		// Reapplies the last clicked index, which can exceed the new item count if the list
		// shrank.
		mList.setSelection(mSelIndex);
	}
	

	/**
	 * True when the photo call for slot 0 returns more than 128 or the intro text is non-empty.
	 * Null data counts as empty text, but the photo is still checked.
	 */
	boolean isBookHasContent(int poiHandle, int poiId)
	{
		//判斷有沒有專題簡介跟圖片，有的話才會跳轉到簡介
		boolean result=false;
		SPOIData mSPOIData=SPOINtvEngine.GetSPOIInfoById(poiHandle, poiId);
		String mIntroduction="";
		
		if(mSPOIData!=null)
			mIntroduction=mSPOIData.Introduction;
		
		if(SPOINtvEngine.GetSPOIPhotoInfoById(poiHandle, poiId, 0)>128 || mIntroduction.length()!=0)
			result=true;
		return result;
	}
	
	/**
	 * 	go to POI info page 
	 */
	private void gotoPOIInfoPage(int poiHandle, int idx, int poiId)
	{
		// An instance initializer on an anonymous subclass presets type 0 and the localized title.
		POIInfo _POIInfo = new POIInfo()
		{
			{
				poiType = 0;
				poiTitle = activity.getResources().getString(R.string.guidebook_poi_info);
			}
		};
		SPOIData _SPOIData = SPOINtvEngine.GetSPOIInfoById(poiHandle, poiId);
		// With no data for this id, nothing happens and the screen stays as it is.
		if(_SPOIData==null)
			return;
		_POIInfo.subBranch = _SPOIData.SubBranch;							
		UIPOIInfo _POIInfoControl = (com.tortafen.ui.info.UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
		_POIInfoControl.setPOIInfo(_POIInfo);
		_POIInfoControl.setSPOIData(_SPOIData);
		SceneManager.setUIView(R.layout.info_poi_info);
		
	}

	public void needRefresh()
	{
		needRefresh=true;
	}
	
	/**
	 * Each call destroys the current engine, if any, and opens a new one on the last path. The
	 * returned handle then replaces the one refreshList used.
	 */
	public int getPOIHandle()
	{
		if(mPOIHandle!=0)
			SPOINtvEngine.DestroySPOIEngine(mPOIHandle);
		mPOIHandle=SPOINtvEngine.NewSPOIEngine(mPoiPath);
		
		return mPOIHandle;
	}
	
	public int getSelPOIId()
	{
		return mSelPOIId;
	}
	
	public void setGuidebookInfo(UIGuidebookThemeList.GuidebookCheckItem Info)
	{
		mGuidebook=Info;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean handled = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		    {
		    	CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		    	// The back key replays the back button's click only when that button is shown and
		    	// enabled, but the key is consumed either way.
		    	if(btnBack.isShown() && !btnBack.isDisabled()){
		    		 View.OnClickListener ClickListener= btnBack.getOnClickListener();
		    		 if(ClickListener!=null)
		    			 ClickListener.onClick(btnBack);
		    	}
		    	handled = true;
		    }
			break;
		default:
			handled = super.onKeyPressed(keyCode, event);
		}
		return handled;
	}
}
