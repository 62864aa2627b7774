/*
 * Lists cities from a JSON array supplied by setCityData. When a city is tapped, it fetches that
 * city's cameras through a web service while a connecting screen is shown. The list is rebuilt on
 * entry only while the needRefresh flag is set; init sets the flag, and callers set it again with
 * needRefresh(). A successful fetch hands the city id and its camera array to the city CCTV list
 * controller and switches to it, and the connecting screen is hidden after success, failure or
 * cancel.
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
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UISelectCity extends UIControl {

	/**
	 * True on first entry and after needRefresh(); cleared once refreshList has run.
	 */
	private boolean needRefresh;

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private ListBox mListCity;

	private JSONArray mCityData;	
	
	/**
	 * Written by the request runnable and read by the result runnable, so it holds the outcome of
	 * the latest request.
	 */
	private int mWsResult;
	/**
	 * CityID tag of the last tapped item, read when the request runs.
	 */
	private int mSelCityID;

	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.home);
		}
	};

	private View.OnClickListener onBtnBack = new View.OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			// Back always goes to the CCTV search screen rather than to the previous view.
			SceneManager.setUIView(R.layout.info_cctv_search);
		}
	};
	
	private AdapterView.OnItemClickListener onItemSelected = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			NaviKingService.beepValneVelHome();
			
			ListItem item = (ListItem)parent.getItemAtPosition(position);
			// The tag carries the CityID set in refreshList.
			mSelCityID = item.getTag();
			loadCityCamerasFromWeb();
		}
	};
		
	@Override
	protected void init() {
		needRefresh = true;

		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		mListCity = (ListBox)view.findViewById(R.id.select_city_list);
		
		// Starts empty; the real rows come from refreshList on entry.
		mListCity.initListData(new ArrayList<ListItem>());
		mListCity.setOnItemClickListener(onItemSelected);

		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);
	}

	@Override
	protected void loadSubViews() {}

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
	protected void unloadSubViews() {}
	
	private void refreshList() {
		ArrayList<ListItem> list = new ArrayList<ListItem>();
		
		// Each element needs City_Name and CityID, and one missing either is logged and skipped.
		// Three cities with the second lacking CityID give two rows. mCityData must be set before
		// the first entry.
		for (int i = 0; i < mCityData.length(); i++) {
			try {
				JSONObject jsonObj = mCityData.getJSONObject(i);
				ListItem item = new ListItem(jsonObj.getString("City_Name"));
				item.setTag(jsonObj.getInt("CityID"));
				list.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		mListCity.refreshListData(list);
	}

	public void needRefresh() {
		needRefresh = true;
	}
	
	public void setCityData(JSONArray cityData) {
		mCityData = cityData;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean result = true; // Consume the key event.
		
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener clickListener = btnBack.getOnClickListener();
				
				if (clickListener != null) {
					clickListener.onClick(btnBack);
				}
			}
		}
		else result = super.onKeyPressed(keyCode, event);
		
		return result;
	}
	

	private void loadCityCamerasFromWeb() {
		UIInternetConnecting webConn = (UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);
		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(65);
		
		Runnable Exec = new Runnable() {
			public void run() {
				cmd.setCityID(mSelCityID);
				client.setCommand(cmd);
				// The return of syncStart is kept for postExec, where only 1 counts as success.
				mWsResult = client.syncStart();
			}
		};
		
		Runnable postExec = new Runnable() {
			public void run() {
				if (mWsResult == 1) {
					try {
						// The cameras are the GetCamera array of the first response object. The
						// target list is flagged to refresh so it rebuilds from this data.
						JSONArray jsonArray = cmd.getRespJsonArray().getJSONObject(0).getJSONArray("GetCamera");
						UICityCCTVList control = (UICityCCTVList)SceneManager.getController(R.layout.info_city_cctv_list);
						control.setCityInfo(mSelCityID, jsonArray);
						control.needRefresh();
						SceneManager.setUIView(R.layout.info_city_cctv_list);
					} catch (JSONException e) {
						Log.e("CCTVSearch", "JSON array parse error!");
					}
				}
				else {
					Log.e("CCTVSearch", "GET_KMPT_ROAD web service error!");
				}
				
				// Hidden after success, parse error or service error alike.
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		
		Runnable cancel = new Runnable() {
			public void run() {
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		
		// The connecting controller receives the request, result and cancel steps, then is
		// started.
		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}
}
