/*
 * Lists the shop branches tied to a set of location-based coupons and opens a place detail screen
 * for a picked branch. setCouponPOIDetail looks up one branch per coupon in the native engine,
 * sorts the branches, and builds one row per branch with icon, city name and distance; it only
 * marks the list for rebuilding. onEnter then shows either a no-data hint or the list, and refresh
 * attaches the rows and the click handler only while bRefresh is set. Rows and mKwnBranchs share
 * the sorted order, so a row position indexes its branch directly.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.coupon.model.POCData;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.POIInfo;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.CityTownManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.Arrays;

public class UICouponNearList extends UIControl{

	final String TAG = "UICouponNearList";
	
	CompositeButton btnHome;
	CompositeButton btnBack;
	CompositeButton btnPOIInfo;
	
	TextView labelHintNoData,labelName;
	ListBox mList; //列表
	
	ArrayList<ListItem> mArray;
	POCData[] mCouponDatas;
	KwnBranch[] mKwnBranchs;

	/**
	 * Set by setCouponPOIDetail and rotate, cleared by refresh; while false, entering the screen
	 * keeps the rows and click handler already attached.
	 */
	private boolean bRefresh = false;
	
	@Override
	protected void init() {
		labelName = (TextView)view.findViewById(R.id.label_name);
		labelHintNoData = (TextView)view.findViewById(R.id.info_coupon_hint_nodata);
		
		btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton)view.findViewById(R.id.btn_back); 
		mList = (ListBox)view.findViewById(R.id.info_coupon_near_list);
        
        btnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                NaviKingService.beepValneVelHome();
                SceneManager.setUIView(R.layout.home);	
            }
        });
        
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	NaviKingService.beepValneVelHome();
                // Back from this list always goes to the coupon detail screen, whichever screen
                // came before.
                SceneManager.setUIView(R.layout.info_coupon_info);	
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
		
		// Emptiness is judged by the coupon array, not by the rows, although the rows are built
		// one per branch found for those coupons.
		if (mCouponDatas ==null || mArray==null || mCouponDatas.length<=0){
			labelHintNoData.setVisibility(View.VISIBLE);
			mList.setVisibility(View.INVISIBLE);
		}else{
			labelHintNoData.setVisibility(View.INVISIBLE);
			mList.setVisibility(View.VISIBLE);
		
			refresh();
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}
	
	@Override
	public void rotate(){
		bRefresh = true;
	}
	
	private void refresh(){
		if (bRefresh){
			// The flag is cleared first, so the rows are built once per new data set or rotation
			// rather than on every entry.
			bRefresh = false;
				
			mList.initListData(mArray);
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long id) {
					NaviKingService.beepValneVelHome();
					UIPOIInfo ctrl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
					
					// position indexes the sorted branch array, which is the same order the rows
					// were built in.
					KwnBranch kwnBranch = mKwnBranchs[position];
					
					if (kwnBranch != null) {
						POIInfo info = new POIInfo();
						info.poiTitle = kwnBranch.name;
						// Type 4 and return type 0 are the same for every branch opened from this
						// list.
						info.poiType = 4;
						// Passes the first four characters of the six-digit category as text. A
						// category with fewer than four digits makes substring throw.
						info.subBranch = ((NaviKing)activity).getSubCategoryName(kwnBranch.getFullCategory().substring(0, 4));
						info.poiIcon = KwnEngine.getEngineBmp(String.valueOf(mKwnBranchs[position].category));
						info.returnType = 0;
						
						SPOIData spoiData = new SPOIData();
						spoiData.address = kwnBranch.address;
						spoiData.Name = kwnBranch.name;
						spoiData.tel = kwnBranch.phone;
						// Coordinates are already in millionths of a degree and are copied into
						// SPOIData as they are, e.g. 121500000 stays 121500000.
						spoiData.Lat = kwnBranch.latitude;
						spoiData.Lon = kwnBranch.longitude;
						
						// All detail data reaches the controller before setUIView shows it.
						ctrl.setPOIInfo(info);
						ctrl.setSPOIData(spoiData);
						ctrl.setUKCode(kwnBranch.ubcode);
						SceneManager.setUIView(R.layout.info_poi_info);
					}
				}
			});
		}
		
	}

	public void setCouponPOIDetail(POCData[] couponDatas) {
		mCouponDatas = couponDatas;
		mArray = new ArrayList<ListItem>();
		
		bRefresh = true;
		
        // One slot per coupon; entry i holds the branch for coupon i until the sort below reorders
        // them.
        mKwnBranchs = new KwnBranch[mCouponDatas.length];
        // The engine is initialised and its branch store cleared before any lookup by ukcode.
        KwnEngine.engineInit();
        KwnEngine.poiClearBranches();
		
        int i=0;
		for (POCData couponData : mCouponDatas){
            mKwnBranchs[i] = KwnEngine.poiFindBranchByUbcode(couponData.ukcode);
			i++;
		}
        // After sorting, mKwnBranchs no longer follows the order of mCouponDatas; only mArray,
        // built from the sorted array, stays aligned with it.
        Arrays.sort(mKwnBranchs, KwnBranch.comperator);
		
		
		for (KwnBranch kwnBranch : mKwnBranchs){
			// Coordinates are stored in millionths of a degree, so dividing by 1000000.0 gives
			// degrees: longitude 121500000 becomes 121.5. Longitude is passed as x and latitude as
			// y.
			String distance = UIKeywordList.getDistByXY(kwnBranch.longitude/1000000.0, kwnBranch.latitude/1000000.0, 0);
			Bitmap icon = KwnEngine.getEngineBmp(String.valueOf(kwnBranch.category));
			String cityName = CityTownManager.GetCityTownName(String.valueOf(kwnBranch.citycode));
			// The distance text and the unit label fill the last two text fields of the row.
			mArray.add(new ListItem(icon, kwnBranch.name, cityName, distance, "公里"));
		}
		
		// 清空列表
		mList.removeAllViews();	
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean bResult = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				{
					CompositeButton btn = (CompositeButton)view.findViewById(R.id.btn_back);
					if (btn.isShown() && !btn.isDisabled())
					{	
						View.OnClickListener ClickListener = btn.getOnClickListener();
						if (ClickListener != null)
							ClickListener.onClick(btn);
					}
					bResult = true;
				}
				break;
			case KeyEvent.KEYCODE_MENU:
				{
					// Menu replays the listener of the btn_more view the same way back does; both
					// keys are consumed whether or not the button fires.
					CompositeButton btn = (CompositeButton)view.findViewById(R.id.btn_more);
					if (btn.isShown() && !btn.isDisabled())
					{	
						View.OnClickListener ClickListener = btn.getOnClickListener();
						if (ClickListener != null)
							ClickListener.onClick(btn);
					}
					bResult = true;
				}
				break;
		}
		if (!bResult)
			bResult = super.onKeyPressed(keyCode, event);
		return bResult;
	}
	
}
