/*
 * Drives the CCTV search menu screen, whose buttons lead home, back, to nearby cameras, to a city
 * picker, to a highway picker, or to an event list. City and highway lists come from a web service
 * and are stored as JSON text in a private preferences file, but the stored copy is served only
 * after this controller instance has downloaded it once. Each download hands three runnables to
 * the shared internet-connecting controller: one runs the blocking request and records its status
 * in mWsResult, one parses the reply and opens the target screen, and one hides the connecting
 * view on cancel. The Back key replays the on-screen back button.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.tortafen.R;
import com.tortafen.navi.LocationEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.navi.UICMSList;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.CMSHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import org.json.JSONArray;
import org.json.JSONException;

public class UICCTVSearch extends UIControl {
	
	/**
	 * Preference keys inside the PREF_CCTV_CACHE file; the highway picker needs both the road and
	 * the route array, and each is stored under its own key.
	 */
	private static final String KEY_HIGHWAY_ROAD_CACHE = "highway_road_cache";
	private static final String KEY_HIGHWAY_ROUTE_CACHE = "highway_route_cache";
	private static final String KEY_CITY_CACHE = "city_cache";
	private static final String PREF_CCTV_CACHE = "CCTV_Cache";
	
	/**
	 * Both flags start false in every new instance, so the first city or highway request after
	 * construction goes to the web even if the preferences file already holds data; each is set
	 * true only after a download has been parsed and saved.
	 */
	private boolean mIsCityCacheInitialized = false;
	private boolean mIsHighwayCacheInitialized = false;
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnNear;
	private CompositeButton mBtnArea;
	private CompositeButton mBtnHighway;
	private CompositeButton mBtnEvent;

	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnNear = (CompositeButton) view.findViewById(R.id.cctv_btn_near);
		mBtnArea = (CompositeButton) view.findViewById(R.id.cctv_btn_area);
		mBtnHighway = (CompositeButton) view.findViewById(R.id.cctv_btn_highway);
		mBtnEvent = (CompositeButton) view.findViewById(R.id.cctv_btn_traffic_event);
		
		if (DeviceHelper.IsValneVelRawGPSVersion(activity))
		{
			// Hide the Event button if the E-lead version is Raw GPS version.
			mBtnEvent.setVisibility(View.GONE);
		}
		
		mBtnHome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.info_main);
			}
		});
		
		mBtnNear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				loadNearDataFromWeb();
			}
		});
		
		mBtnArea.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				
				JSONArray jsonArray = getCCTVCache(KEY_CITY_CACHE);
				// Cached data is used only when it is non-empty and was downloaded by this
				// instance; otherwise loadCityDataFromWeb fetches it, caches it and then opens the
				// same screen.
				if(jsonArray.length() != 0 && mIsCityCacheInitialized) {
					UISelectCity ctrl = (UISelectCity) SceneManager.getController(R.layout.info_select_city);
					ctrl.setCityData(jsonArray);
					ctrl.needRefresh();
					SceneManager.setUIView(R.layout.info_select_city);
				} else {
					loadCityDataFromWeb();
				}
			}
		});
		
		mBtnHighway.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				
				JSONArray roadArray = getCCTVCache(KEY_HIGHWAY_ROAD_CACHE);
				JSONArray routeArray = getCCTVCache(KEY_HIGHWAY_ROUTE_CACHE);
				// Both arrays must be non-empty, so a missing road or route list triggers a reload
				// of both.
				if (roadArray.length() != 0 && routeArray.length() != 0 && mIsHighwayCacheInitialized) {
					UISelectHighway ctrl = (UISelectHighway) SceneManager.getController(R.layout.info_select_highway);
					ctrl.needRefresh();
					ctrl.setHighwayData(roadArray, routeArray);
					SceneManager.setUIView(R.layout.info_select_highway);
				} else {
					loadHighwayDataFromWeb();
				}
			}
		});
		
		mBtnEvent.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				((UICMSList) SceneManager.getController(R.layout.navi_cms_list)).setActiveGroupId(0);
				CMSHelper.loadCMSListEvent();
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
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean result = false;
		
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		switch (keyCode) {
		// The key is consumed (result true) even when the back button is hidden or disabled, so
		// the base class never handles Back on this screen.
		case KeyEvent.KEYCODE_BACK: {
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnBack);
			}
			result = true;
			break;
		}
		
		default:
			result = super.onKeyPressed(keyCode, event);
		}
		
		return result;
	}
	
	// download kmpt_road
	private int mWsResult;
	private void loadHighwayDataFromWeb() {
		final UIInternetConnecting webConn = (UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);
		
		// A fresh client and command are made for each request; after the call, postExec reads the
		// parsed response from the command.
		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(60);
		
		Runnable Exec = new Runnable() {
			@Override
			public void run() {
				client.setCommand(cmd);
				mWsResult = client.syncStart();
			}
		};
		
		Runnable postExec = new Runnable() {
			@Override
			public void run() {
				if (mWsResult == 1) {
					try {
						// The reply is an array whose first object holds both the road and the
						// route array. A missing key throws JSONException, which skips the rest of
						// the caching and leaves mIsHighwayCacheInitialized false.
						JSONArray roadArray = cmd.getRespJsonArray().getJSONObject(0).getJSONArray("road");
						saveCCTVCache(KEY_HIGHWAY_ROAD_CACHE, roadArray.toString());
						JSONArray routeArray = cmd.getRespJsonArray().getJSONObject(0).getJSONArray("route");
						saveCCTVCache(KEY_HIGHWAY_ROUTE_CACHE, routeArray.toString());
						// The flag is set only after both arrays have been saved, so a later click
						// never finds just one of them marked as ready.
						mIsHighwayCacheInitialized = true;
						UISelectHighway ctrl = (UISelectHighway) SceneManager.getController(R.layout.info_select_highway);
						ctrl.needRefresh();
						ctrl.setHighwayData(roadArray, routeArray);
						SceneManager.setUIView(R.layout.info_select_highway);
					} catch (JSONException e) {
						Log.e("CCTVSearch", "JSON array parse error!");
					}
				} else {
					Log.e("CCTVSearch", "GET_KMPT_ROAD web service error!");
				}
				// The connecting view is hidden whether the call succeeded, failed to parse or
				// failed at the service.
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		
		Runnable cancel = new Runnable() {
			@Override
			public void run() {
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};

		// The runnables are registered before start, so the connecting controller holds this
		// request's handlers when it begins.
		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}
	
	// download city_list
	private void loadCityDataFromWeb() {
		final UIInternetConnecting webConn = (UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);
		
		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(64);
		
		Runnable Exec = new Runnable() {
			@Override
			public void run() {
				client.setCommand(cmd);
				mWsResult = client.syncStart();
			}
		};
		
		Runnable postExec = new Runnable() {
			@Override
			public void run() {
				if (mWsResult == 1) {
					try {
						JSONArray jsonArray = cmd.getRespJsonArray().getJSONObject(0).getJSONArray("CCTVCITY");
						saveCCTVCache(KEY_CITY_CACHE, jsonArray.toString());
						mIsCityCacheInitialized = true;
						UISelectCity ctrl = (UISelectCity) SceneManager.getController(R.layout.info_select_city);
						ctrl.setCityData(jsonArray);
						ctrl.needRefresh();
						SceneManager.setUIView(R.layout.info_select_city);
					} catch (JSONException e) {
						Log.e("CCTVSearch", "JSON array parse error!");
					}
				} else {
					Log.e("CCTVSearch", "GET_CITY_LIST web service error!");
				}
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		
		Runnable cancel = new Runnable() {
			@Override
			public void run() {
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};

		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	
	}
	
	// Near Camera
	private void loadNearDataFromWeb() {
		final UIInternetConnecting webConn = (UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);
		
		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(66);
		
		Runnable Exec = new Runnable() {
			@Override
			public void run() {
				// Coordinates are sent as integer micro-degrees: a latitude of 12.5 becomes
				// 12500000, and the cast drops any finer fraction. Because the position is read
				// inside Exec, it is the location at the moment the request runs.
				cmd.setLat((int)(LocationEngine.currPos.Lat * 1E06));
				cmd.setLon((int)(LocationEngine.currPos.Lon * 1E06));
				cmd.setAroundDistance(SettingsManager.getAroundDst());
				client.setCommand(cmd);
				mWsResult = client.syncStart();
			}
		};
		
		Runnable postExec = new Runnable() {
			@Override
			public void run() {
				if (mWsResult == 1) {
					try {
						JSONArray jsonArray = cmd.getRespJsonArray().getJSONObject(0).getJSONArray("GetCamera");
						// An empty camera list is not treated as an error; instead of the list
						// screen, a message dialog reports that no camera was found.
						if (jsonArray != null && jsonArray.length() > 0) {
							UINearbyCCTVList ctrl = (UINearbyCCTVList) SceneManager.getController(R.layout.info_nearby_cctv_list);
							ctrl.setNearCameraInfos(jsonArray);
							ctrl.needRefresh();
							SceneManager.setUIView(R.layout.info_nearby_cctv_list);
							SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
						} else {
							Resources res = activity.getResources();
							
							final UIMessage msgDialog = new UIMessage(activity, 4);
							
							msgDialog.setMessageTitle(res.getString(R.string.cctv_search_near));
							msgDialog.setMessageBody(res.getString(R.string.cctv_no_camera_searched));
							msgDialog.setNegativeButtonListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									NaviKingService.beepValneVelHome();
									// The search screen's previous-screen record is saved before
									// setUIView and restored afterwards, so its back target stays
									// the same after the dialog closes.
									int previous = SceneManager.getController(R.layout.info_cctv_search).getPrevious();
									SceneManager.setUIView(R.layout.info_cctv_search);
									SceneManager.getController(R.layout.info_cctv_search).setPrevious(previous);
									msgDialog.dismiss();
								}
							});
							msgDialog.show();
						}
					} catch (JSONException e) {
						Log.e("CCTVSearch", "JSON array parse error!");
					}
				} else {
					// Unlike the city and highway loaders, a service failure here shows the
					// connection-failed message rather than hiding the connecting view.
					Log.e("CCTVSearch", "GET_NEAR_CAMERA_LIST web service error!");
					webConn.showConnFailedMsg();
				}
			}
		};
		
		Runnable cancel = new Runnable() {
			@Override
			public void run() {
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};

		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	
	}
	
	/**
	 * A missing key, or stored text that is not a JSON array, yields an empty array and never
	 * null, so callers can test length() directly.
	 */
	public JSONArray getCCTVCache(String key) {
		SharedPreferences pref = activity.getSharedPreferences(PREF_CCTV_CACHE, Context.MODE_PRIVATE);
		String data = pref.getString(key, "");
		
		JSONArray result;
		try {
			result = new JSONArray(data);
		} catch (JSONException e) {
			result = new JSONArray();
		}
		
		return result;
	}
	
	public String saveCCTVCache(String key, String data) {
		SharedPreferences pref = activity.getSharedPreferences(PREF_CCTV_CACHE, Context.MODE_PRIVATE);
		// commit() writes synchronously before returning; the input is handed back unchanged.
		pref.edit().putString(key, data).commit();
		
		return data;
	}


}
