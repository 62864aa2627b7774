/*
 * Shows the points of interest along the current route as a list. Each entry carries an icon, a
 * name, a location and a distance. onEnter rebuilds the list only when needRefresh() has been
 * called since the last build. Engine POI records become ListItems in mRoadArray, and their icons
 * are cached in m_BmpArray. Tapping an entry looks up that POI's branch data, hands it to the
 * shared POI info controller and switches to its view. The back key and the back button share one
 * handler.
 */
package com.tortafen.ui.navi;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.POIInfo;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.navi.jni.RoutingPoiListNode;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.info.UIPOIInfo;
import com.tortafen.utility.CityTownManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RoutePOIDialog extends UIControl {

	private static final String TAG = "RoutePOIDialog";
	private TextView mLabelEmpty, mIndexCount;
	private ListBox mList;
	private UIPOIInfo mPOIInfoControl;
	
	/**
	 * Backs the ListBox; the item click handler indexes it by position, so it must hold the same
	 * entries, in the same order, that were passed to refreshListData.
	 */
	private ArrayList<ListItem> mRoadArray;
	private int mSelIndex;
	/**
	 * Starts true so the first onEnter builds the list; afterwards only needRefresh() sets it
	 * again.
	 */
	private boolean needRefresh;
	
	/**
	 * Icon cache keyed by the POI type or category as a string; both list icons and the detail
	 * icon share this key space.
	 */
	private Map<String, Bitmap> m_BmpArray = new HashMap<String, Bitmap>();

	@Override
	protected void init() {
		needRefresh = true;
		
		CompositeButton btnHome = (CompositeButton) this.view.findViewById(
				R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) this.view.findViewById(
				R.id.btn_back);
		mLabelEmpty = (TextView) this.view.findViewById(R.id.label_sights_empty);
		mIndexCount = (TextView) this.view.findViewById(R.id.sights_list_index_count);
		mList = (ListBox) this.view.findViewById(R.id.sights_list);
		// Gives the ListBox an empty data set so it has data before the first refreshList.
		mList.initListData(new ArrayList<ListItem>());
		mPOIInfoControl = (UIPOIInfo)SceneManager.getController(R.layout.info_poi_info);
		
		mRoadArray = new ArrayList<ListItem>();
		

		
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NaviKingService.beepValneVelHome();
				
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NaviKingService.beepValneVelHome();
				
				returnToPrevious();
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
		if(needRefresh){
			refreshList();
			needRefresh = false;
		}
		
	}

	@Override
	protected void onExit() {
	}
	
	
	private void refreshList() {

		Log.v(TAG, "refreshList");
		// get the data of route POI&Alongroad type

		NaviEngine.GetRoutingListSize();
		// any failure while fetching the list falls back to the empty view
		RoutingPoiListNode[] kwPoiDatas = null;

		try {
			kwPoiDatas = NaviEngine.GetRoutingPOIList();
		}catch (NullPointerException e) {
			e.printStackTrace();
		} finally{
			// Runs after a caught NullPointerException too, when kwPoiDatas is still null, so a
			// failed fetch and an empty result both show the empty label and hide the list and
			// counter.
			if(kwPoiDatas == null || kwPoiDatas.length == 0)
			{
				mLabelEmpty.setVisibility(View.VISIBLE);
				mList.setVisibility(View.INVISIBLE);
				mIndexCount.setVisibility(View.INVISIBLE);
				
				return;
			}
		}
		
		mLabelEmpty.setVisibility(View.INVISIBLE);
		mIndexCount.setVisibility(View.VISIBLE);
		mList.setVisibility(View.VISIBLE);

		// Cleared before refilling so repeated refreshes do not append duplicates.
		mRoadArray.clear();
		
		int length = kwPoiDatas.length;
		
		for (int i=0; i<length; i++) {
			RoutingPoiListNode kwPoiData = kwPoiDatas[i];
			// Error handle
			String dist = "0.0";
			try {
				// Integer coordinates are scaled down by 100000, e.g. 12150000 becomes 121.5.
				dist = KwnEngine.getDistByXY((kwPoiData.nPoint_x /(float)100000),
						(kwPoiData.nPoint_y / (float)100000), 0 
						);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			String location = CityTownManager.GetCityTownName(kwPoiData.KWCityID, ",");

			Bitmap bmp = getBitmapFromCache(String.valueOf(kwPoiData.sPoiType));
			
			ListItem listItem = new ListItem(bmp, kwPoiData.wsName, location, dist, "公里");
			// The POI id stored here is read back on click to look up the branch.
			listItem.setTagStr(kwPoiData.StrKWPOIID);
			mRoadArray.add(listItem);
		}
		mList.refreshListData(mRoadArray);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				NaviKingService.beepValneVelHome();
				
				// Position maps straight into mRoadArray because the list was filled from that
				// array.
				String SEL_UBCODE = mRoadArray.get(position).getTagStr();
				
				final KwnBranch kwnBranch = KwnEngine.GetPOIBranchByUbcode(SEL_UBCODE);

				// Instance initializer on an anonymous POIInfo subclass; it sets the display
				// fields and uses the branch category for the icon cache key.
				final POIInfo poiInfo = new POIInfo() {
					{
						poiType = 4;
						poiTitle = activity.getResources().getString(R.string.info_poi_info);
						poiDetailInfoType = 5;
						poiIcon = getBitmapFromCache(String.valueOf(kwnBranch.category));
					}
				};
				
				mPOIInfoControl.setKwnBranchData(kwnBranch, poiInfo);
				SceneManager.setUIView(R.layout.info_poi_info);

				
			}

		});
		mList.setSelection(mSelIndex);
	}
	
	
	private Bitmap getBitmapFromCache(final String kind) {
		Bitmap bmp = null;
		// containsKey rather than a null check, so a null bitmap from the engine is cached and the
		// engine is not asked again.
		if (m_BmpArray.containsKey(kind)) {
			bmp = m_BmpArray.get(kind);
		} else {
			bmp = KwnEngine.getEngineBmp(kind);
			m_BmpArray.put(kind, bmp);
		}
		return bmp;
	}
	
	public void needRefresh() {
		needRefresh = true;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = "
				+ keyCode);

		boolean handled = false;
		// The back key is consumed even when the back button is hidden or disabled; in that case
		// nothing happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view
					.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack
						.getOnClickListener();

				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
			handled = true;
		} else {
			handled = super.onKeyPressed(keyCode, event);
		}

		return handled;
	}
}
