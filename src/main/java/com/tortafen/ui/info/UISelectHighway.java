/*
 * Shows a list of highways built from road data passed in through setHighwayData. When one is
 * picked, it works out a starting direction from the matching route records and hands it to the
 * direction-select screen. The road array fills the list only on the first entry after init or
 * after needRefresh() is called, so callers set the data and flag a refresh before switching here.
 * Route data is read only when an item is clicked. The home and back buttons, and the hardware
 * back key, lead to the home and CCTV search layouts.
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

public class UISelectHighway extends UIControl {

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private ListBox mListHighway;
	/**
	 * Set true by init and by needRefresh(), and cleared after the list is rebuilt in onEnter, so
	 * entering again without a new flag keeps the old list.
	 */
	private boolean needRefresh;
	private JSONArray mRoadData;
	private JSONArray mRouteData;
	private int mWsResult;

	@Override
	protected void init() {
		needRefresh = true;
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);

		mListHighway = (ListBox) view.findViewById(R.id.select_highway_list);
		mListHighway.initListData(new ArrayList<ListItem>());
		mListHighway.setOnItemClickListener(onItemSelected);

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

	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.home);
		}
	};

	private View.OnClickListener onBtnBack = new View.OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();

			SceneManager.setUIView(R.layout.info_cctv_search);
		}
	};

	private void refreshList() {
		// refresh highwayName list
		ArrayList<ListItem> list = new ArrayList<ListItem>();
		// mRoadData must be set by setHighwayData before the first entry. An entry missing name or
		// road_Id is logged and left out, so the list can be shorter than the array.
		for (int i = 0; i < mRoadData.length(); i++) {
			try {
				JSONObject jsonObj = mRoadData.getJSONObject(i);
				ListItem item = new ListItem(jsonObj.getString("name"));
				// The road_Id stored as the tag is what the click handler later matches against
				// the route records.
				item.setTag(jsonObj.getInt("road_Id"));
				list.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mListHighway.refreshListData(list);
	}

	public void needRefresh() {
		needRefresh = true;
	}

	public void setHighwayData(JSONArray roadData, JSONArray routeData) {
		mRoadData = roadData;
		mRouteData = routeData;
	}
	
	

	private AdapterView.OnItemClickListener onItemSelected = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			NaviKingService.beepValneVelHome();
			UIHighwayDirectionSelect direcControl = (UIHighwayDirectionSelect) SceneManager.getController(R.layout.info_highway_direction_select);
			ListItem item = (ListItem) adapter.getItemAtPosition(position);
			String routeType = null;
			int selRoadId = item.getTag();
			int count = 0;
			int direction_select = 0;
			JSONObject jsonObj_route_1=null;
			JSONObject jsonObj_route_2=null;
			// send road_id to search direction

			if (mRouteData != null && mRouteData.length() != 0) {
				// Collects at most two route records whose road_Id equals the picked road, in
				// array order, and stops at the second. Records that fail to parse are skipped
				// without moving the count.
				for (int i = 0; i < mRouteData.length(); i++) {
					try {
						JSONObject jsonObj = mRouteData.getJSONObject(i);
						int road_id = jsonObj.getInt("road_Id");
						if (selRoadId == road_id && count == 0) {
							routeType = jsonObj.getString("type");
							jsonObj_route_1 = jsonObj;
							count++;
						} else if (selRoadId == road_id && count == 1) {
							jsonObj.getString("type");
							jsonObj_route_2 = jsonObj;
							break;

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			
			
			// Only the first matching record's type decides the direction index: E gives 2, W
			// gives 3, S gives 0 and N gives 1. With no match or any other type, routeType stays
			// null and the index stays 0. For example, a first match of type W sends 3.
			if ("E".equals(routeType)) {
				direction_select = 2;
			} else if("W".equals(routeType)){
				direction_select = 3;
			} else if("S".equals(routeType)){
				direction_select = 0;
			} else if("N".equals(routeType)){
				direction_select = 1;
			}
	 
			
	 		JSONArray jArraySendToWs = new JSONArray();
			
			// Both slots are put in order, first match then second, whether or not a second match
			// was found.
			jArraySendToWs.put(jsonObj_route_1).put(jsonObj_route_2);
			
			//send string laneid,name,jsonobj on road this road will be searched direction
			direcControl.setDirection(direction_select);
			// The target controller gets the direction, road id, display name and route records
			// before the view is switched.
			direcControl.setHighwayRouteInfo(selRoadId, item.getText(), jArraySendToWs);
			SceneManager.setUIView(R.layout.info_highway_direction_select);

		}
	};

	public boolean onKeyPressed(int keyCode, KeyEvent event) {

		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = "
				+ keyCode);
		// Back is replayed through btn_back's own listener when that button is shown and enabled,
		// and is consumed either way. Other keys go to the base class.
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

		} else {
			return super.onKeyPressed(keyCode, event);
		}
		return true;
	}
}
