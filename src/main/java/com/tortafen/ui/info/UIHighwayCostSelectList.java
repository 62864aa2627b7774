/*
 * Lists highways from a road array and, when one is picked, pulls its route entries from a route
 * array and hands them to the direction selection screen. setHighwayData stores both arrays, and
 * onEnter rebuilds the list from the road data only while the needRefresh flag is set, which init
 * and needRefresh() set. Each list item carries its road_Id as a tag, and the click listener uses
 * that tag to search the route data. Home and back buttons beep and switch scenes, and the
 * hardware back key reuses the back button's listener.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIHighwayCostSelectList extends UIControl {

	private static final String TAG = "UIHighwayCostSelectList";
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private ListBox	mListHighway;
	
	private JSONArray mRoadData;
	private JSONArray mRouteData;
	
	private int mWsResult;
	
	private boolean needRefresh;
	
	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			NaviKingService.beepValneVelHome();	//beep chirp for View Home
			
			SceneManager.setUIView(R.layout.home);
		}
	};

	private View.OnClickListener onBtnBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			NaviKingService.beepValneVelHome();	//beep chirp for View back
			
			SceneManager.setUIView(R.layout.info_highway_cost_main);
		}
	};
	
	private AdapterView.OnItemClickListener onItemSelected = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			
			NaviKingService.beepValneVelHome();	//beep chirp for View List Item
			
			ListItem item = (ListItem) arg0.getItemAtPosition(arg2);
			// The tag is the road_Id that refreshList stored on the item.
			int selRoadId = item.getTag();
			
			
			// Find road_id with two routes here
			JSONObject Route_Object = null;
			JSONObject Opposite_Route_Object = null;
			
			String firstDirection = null;
			// Counts matches: 0 until the first entry for this road is found, 1 after it, and the
			// loop stops at the second match, so further entries with the same road_Id are
			// ignored.
			int nTemp = 0;
			
			if(mRouteData != null && mRouteData.length() != 0) {
				for(int i = 0; i < mRouteData.length() ; i++) {
					// A JSONException on one entry only skips that entry; the search goes on with
					// the next index.
					try {
						JSONObject obj = mRouteData.getJSONObject(i);
						int roadId = obj.getInt("road_Id");
						if((selRoadId == roadId) && (nTemp == 0)) {
							firstDirection = obj.getString("type");
							Route_Object = obj;
							
							nTemp++;
						} else if((selRoadId == roadId) && (nTemp == 1)) {
							// The value is discarded; if the entry lacks type, the exception goes
							// to the catch below and the entry is skipped.
							obj.getString("type");
							Opposite_Route_Object = obj;
							
							break;
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// No matching entry was found, so the screen stays as it is.
			if(firstDirection == null) {
				Log.w(TAG, "No route entry for road_Id " + selRoadId);
				return;
			}
			// Maps the first entry's type to a direction code: E to 2, W to 3, S to 0, N to 1, any
			// other string keeps 0. For example, entries {road_Id 5, type N} then {road_Id 5, type
			// S} with tag 5 give code 1 and the array [N entry, S entry].
			int firstDirect = 0;
			if(firstDirection.compareTo("E") == 0) {
				firstDirect = 2;
			} else if (firstDirection.compareTo("W") == 0) {
				firstDirect = 3;
			} else if (firstDirection.compareTo("S") == 0) {
				firstDirect = 0;
			} else if (firstDirection.compareTo("N") == 0) {
				firstDirect = 1;
			}
			
			// The first match goes to index 0 and the opposite to index 1; the opposite is still
			// null when only one entry matched.
			JSONArray arrRouteObj = new JSONArray();
			arrRouteObj.put(Route_Object);
			arrRouteObj.put(Opposite_Route_Object);
			
			
			// The direction controller is filled before setUIView so its values are in place when
			// that screen is shown.
			UIHighwayCostDirectionSelect ctrl = (UIHighwayCostDirectionSelect)SceneManager.getController(R.layout.info_highway_cost_direction_select);
			ctrl.setDirection(firstDirect);
			ctrl.setHighwayRouteInfo(selRoadId, item.getText(), arrRouteObj);
			
			SceneManager.setUIView(R.layout.info_highway_cost_direction_select);
			
		}

	};

	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	protected void init() {
		
		// Set true so the first onEnter after init builds the list.
		needRefresh = true;
		// initial the gui
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mListHighway = (ListBox) view.findViewById(R.id.highway_cost_select_list);
		
		// initial the list box
		mListHighway.initListData(new ArrayList<ListItem>());
		mListHighway.setOnItemClickListener(onItemSelected);
		
		// Home button on click
		mBtnHome.setOnClickListener(onBtnHome);
		// Back button on click
		mBtnBack.setOnClickListener(onBtnBack);
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		

		// Later entries keep the existing list until needRefresh() is called, so data passed to
		// setHighwayData alone is not shown.
		if(needRefresh)
		{
			refreshList();
			needRefresh = false;
		}
		
	}

	@Override
	protected void onExit() {
	    super.onExit();
		
	}
	

	private void refreshList() {
		
		
		// With null or empty road data the list keeps what it showed before; an entry missing name
		// or road_Id is left out of the list.
		if(mRoadData != null && mRoadData.length() > 0) {
			
			ArrayList<ListItem> listHways = new ArrayList<ListItem>();
			
			for(int i = 0 ; i < mRoadData.length(); i++) {
				try {
					JSONObject jsonObj = mRoadData.getJSONObject(i);
					ListItem item = new ListItem(jsonObj.getString("name"));
					item.setTag(jsonObj.getInt("road_Id"));
					listHways.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			mListHighway.refreshListData(listHways);
		}

	}
	
	public void needRefresh() {
		needRefresh	= true;
	}
	
	/**
	 * json1 is the road list shown as items, json2 the route entries searched on item click.
	 */
	public void setHighwayData(JSONArray json1, JSONArray json2) {
		mRoadData 	= json1;
		mRouteData 	= json2;
	}
	
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		// The key action is not checked and true is returned even when the button is hidden or
		// disabled, so the back key never reaches super on this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			
            if (btnBack.isShown() && !btnBack.isDisabled()) {
                View.OnClickListener ClickListener = btnBack.getOnClickListener();
                if (ClickListener != null){
                    ClickListener.onClick(btnBack);
                }
            }
            return true;
		}
		return super.onKeyPressed(keyCode, event);
	}

	

}
