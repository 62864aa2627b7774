/*
 * Lists nearby movie theaters from the engine and opens the POI info screen for a tapped theater.
 * `refreshList` searches only while the branch array is null and builds rows only while the row
 * list is null, so `onEnter` redraws cached results until `needRefresh` clears both. Each row
 * carries the theater's ubcode as its id tag, which the click handler uses to fetch the full
 * branch. Row icons come from the engine per branch category and are reused within one build.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.POIInfo;
import com.tortafen.navi.LocationEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.CategoryMappingHelper;
import com.tortafen.utility.CityTownManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class UINearbyTheaterList extends UIControl {
	
	private static final String TAG = "UINearbyTheaterList";

	private ListBox mListList;
	private ArrayList<ListItem> mArrayList;
	private POIInfo mPOIInfo;
	
	private boolean needRefresh = true;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;

	/**
	 * Search results kept across visits; null means the next `refreshList` searches the engine
	 * again.
	 */
	KwnBranch [] nearKwnBranchTheatersArray;
	
	@Override
	protected void init() {
		
		Log.v(TAG, " init ");

		needRefresh = true;
		
		// Control Binding
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);		
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mListList = (ListBox) view.findViewById(R.id.nearby_theater_list_list);
		mListList.initListData(new ArrayList<ListItem>());

		// POI Settings on Click
		mPOIInfo = new POIInfo(){
				{
				poiType = 2;
				poiDetailInfoType = 2;
				poiTitle = activity.getResources().getString(R.string.theater_poi_title);
				subBranch = activity.getResources().getString(R.string.theater_type_film);
				}};
		
		// List Click
		mListList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				NaviKingService.beepValneVelHome();

				ListItem item = (ListItem) arg0.getItemAtPosition(position);
				// Looks the branch up by the row's id tag. A null result leaves the screen
				// unchanged.
				KwnBranch mKwnBranchData = KwnEngine.GetPOIBranchByUbcode(item.getIdTag());
				
				if(mKwnBranchData != null){
					UIPlayingFilmList _detailInfo = (UIPlayingFilmList) SceneManager.getController(R.layout.info_playing_film_list);
					UIPOIInfo _poiInfo = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
					
					// Null phone and address become empty strings before the info screens receive
					// the branch.
					mKwnBranchData.phone = ((mKwnBranchData.phone == null)?"":mKwnBranchData.phone);
					mKwnBranchData.address = ((mKwnBranchData.address == null)?"":mKwnBranchData.address);
					
					_detailInfo.setUKCode(mKwnBranchData.ubcode);
					_poiInfo.setUKCode(mKwnBranchData.ubcode);

					
					// Uses the tapped row's own category icon rather than a fixed one.
					mPOIInfo.poiIcon = item.getEngineBmp();

					
					_poiInfo.setKwnBranchData(mKwnBranchData, mPOIInfo);
					
					SceneManager.setUIView(R.layout.info_poi_info);
				}
			}			
		});
			
		// Button Click
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);		
	}
	@Override
	protected void loadSubViews() {		
	}
	@Override
	protected void onEnter() {
		super.onEnter();	

		if (needRefresh) {
			refreshList();
			needRefresh = false;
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
	 * Clearing both caches forces a new engine search and a new row build on the next `onEnter`.
	 */
	public void needRefresh() {		
		needRefresh = true;
		nearKwnBranchTheatersArray = null;
		mArrayList = null;
	}

	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.home);
		}
	};
	
	private View.OnClickListener onBtnBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {		
			
			NaviKingService.beepValneVelHome();
			// Returns to the previous screen rather than to a fixed layout.
			returnToPrevious();
		}
	};
	
	/*******************************************************
	*		-List Data Getter-
	********************************************************/
		
	private void refreshList(){
		
		new CategoryMappingHelper();
		final String CATEID_MOVIE = "1104";
		
		KwnEngine.engineInit(); 
		KwnEngine.poiClearBranches();


		int PoiReternCount;
		// The search runs only while the array is null. needRefresh() resets it, so the next
		// refresh searches again from the current position.
		if(nearKwnBranchTheatersArray==null){
			// search the nearest 70 places within range
			PoiReternCount = KwnEngine.poiFindBranches( "", true, 0, CATEID_MOVIE, 
					(int)(LocationEngine.currPos.Lon * 1E6), (int)(LocationEngine.currPos.Lat * 1E6),
					50000, 70, 0);
					
			nearKwnBranchTheatersArray = new KwnBranch[PoiReternCount];
			
			if(PoiReternCount > 0){
				for( int i=0; i<PoiReternCount; i++ ){			
					nearKwnBranchTheatersArray[i] = KwnEngine.poiGetNthBranch(i);
				}
			}
		}
		// Sorted by `KwnBranch`'s natural order on every refresh, including when cached results
		// are reused.
		Arrays.sort(nearKwnBranchTheatersArray);
		// Items are built once per search; later calls only redraw the existing list.
		if(mArrayList == null){
			mArrayList = new ArrayList<ListItem>();
			Bitmap listIcon;
			String name, area;
			float dist;
			NumberFormat nf;
			// icons cached by category id
			Map<String ,Bitmap> BmpArray = new HashMap<String ,Bitmap>();
			for( int i=0; i<nearKwnBranchTheatersArray.length; i++ ) {
				if( i < 70 ){
					name = nearKwnBranchTheatersArray[i].getFullName();
					dist = (float)nearKwnBranchTheatersArray[i].distance / (float)1000.0;
					nf = NumberFormat.getInstance();				
					area = CityTownManager.GetCityTownName(nearKwnBranchTheatersArray[i].citycode, ",");
					// The threshold is tested on the raw distance, before the division by 1000.
					// For example, 123456 is shown as "123.5", while 2500 is shown as "2.50".
					if(nearKwnBranchTheatersArray[i].distance >= 100000)
					{
						nf.setMaximumFractionDigits(1);
						nf.setMinimumFractionDigits(1);
					}
					else
					{
						nf.setMaximumFractionDigits(2);
						nf.setMinimumFractionDigits(2);
					}
					// The category number is used as the bitmap key, so theaters sharing a
					// category get one engine bitmap call per build.
					String categoryKey = Integer.toString(nearKwnBranchTheatersArray[i].category);
					if(BmpArray.containsKey(categoryKey)){
						listIcon = BmpArray.get(categoryKey);
					}else{
						listIcon = KwnEngine.getEngineBmp(categoryKey);
						BmpArray.put(categoryKey, listIcon);
					}
					ListItem item = new ListItem(listIcon, name, area, nf.format(dist), "公里");
					item.setIdTag(nearKwnBranchTheatersArray[i].ubcode);				
					mArrayList.add(item);		
				}
			}
		}
		mListList.refreshListData(mArrayList);		
	}
	
	/********************** 當鍵盤「返回」鍵被按下時的呼叫此函數 *************************/
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean handled = false;
	   	// The back key triggers the back button's listener only when that button is shown and
	   	// enabled. It is consumed even otherwise.
	   	if (keyCode == KeyEvent.KEYCODE_BACK)  {
	   		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
	   		if (btnBack.isShown() && !btnBack.isDisabled()) {
	   			View.OnClickListener ClickListener = btnBack.getOnClickListener();
	   			if (ClickListener != null) {
	   				ClickListener.onClick(btnBack);	   				
	   			}
	   		}
	        handled = true;
	    }	 
	   
	    if (!handled) {
	        return super.onKeyPressed(keyCode, event);
	    }
	   
	    return handled;	
	 }
	
}
