/*
 * Lists traffic cameras for a chosen city, nearest first, from a JSON array supplied through
 * setCityInfo. getNearByList parses each element into a CameraInfoEx_CCTV and estimates its
 * straight-line distance in metres from LocationEngine.currPos. It then sorts by that distance and
 * builds rows whose tag is the index into the sorted CAIECCTV array. onEnter rebuilds only while
 * needRefresh is set, and refreshList swaps the list for a not-available label when no rows
 * result. Tapping a row passes the camera at that index to UINearbyCCTVList.updateCCTV.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.CameraInfoEx;
import com.tortafen.jni.CameraInfoEx_CCTV;
import com.tortafen.jni.KwnEngine;
import com.tortafen.navi.LocationEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.CityTownManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UICityCCTVList extends UIControl
{
	private static final String TAG = "UICityCCTVList";
	
	private ListBox mListCityCCTV;
	private TextView mLabelNotAvailable;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	
	private int mCityID;
	/**
	 * Must be set through setCityInfo before the first onEnter, because getNearByList calls
	 * length() on it directly.
	 */
	private JSONArray mCameraInfos;
	private boolean needRefresh;
	
	private int IC_TRAFFIC;
	private CameraInfoEx[] CAIE;
	/**
	 * Sorted by distance; a row's tag is its index here, so the array and the displayed list must
	 * come from the same refresh.
	 */
	private CameraInfoEx_CCTV[] CAIECCTV;
	
	@Override
	protected void init()
	{
		needRefresh = true;
		
		IC_TRAFFIC = R.drawable.icon_small_traffic_off;
		
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mLabelNotAvailable = (TextView) view.findViewById(R.id.label_not_available);
		mListCityCCTV = (ListBox) view.findViewById(R.id.city_cctv_list_list);
		mListCityCCTV.initListData(new ArrayList<ListItem>());
		
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);
		
		mListCityCCTV.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
    		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
    			NaviKingService.beepValneVelHome();
    			
    			ListItem item = (ListItem) arg0.getItemAtPosition(position);
    			// The tag is the row's position in the sorted CAIECCTV array.
    			int index = item.getTag();
    			UINearbyCCTVList.updateCCTV(CAIECCTV[index]);
    		}  
     	});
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
			// Back always returns to the city selection screen rather than to whichever screen
			// came before.
			SceneManager.setUIView(R.layout.info_select_city);
		}
	};
    
    @Override
	protected void onEnter()
	{
		super.onEnter();
		if (needRefresh)
		{
			refreshList();
			// Cleared after the rebuild; needRefresh() re-arms it so the next entry reloads.
			needRefresh = false;
		}
	}
	
	@Override
	protected void onExit()
	{
		super.onExit();
	}
	
	@Override
	protected void loadSubViews() {}
	
	@Override
	protected void unloadSubViews() {}
	
	private void refreshList()
	{
		ArrayList<ListItem> list = getNearByList((int)(LocationEngine.currPos.Lat*1000000), 
				(int)(LocationEngine.currPos.Lon*1000000), mCityID);
		
		mListCityCCTV.refreshListData(list);
		
		// An empty result hides the list and shows the not-available label instead.
		if (list.size() > 0) {
			mListCityCCTV.setVisibility(View.VISIBLE);
			mLabelNotAvailable.setVisibility(View.INVISIBLE);
		} else {
			mListCityCCTV.setVisibility(View.INVISIBLE);
			mLabelNotAvailable.setVisibility(View.VISIBLE);
		}
	}
	
	public void needRefresh()
	{
		needRefresh = true;
	}
	
	public void setCityInfo(int id, JSONArray cameraInfos)
	{
		mCityID = id;
		mCameraInfos = cameraInfos;
	}

	private ArrayList<ListItem> getNearByList(int lat, int lon, int cityId)
	{  		
		ArrayList<ListItem> list = new ArrayList<ListItem>();
		
		int count = mCameraInfos.length();
		
		// Rebuilt on every refresh with one entry per JSON element that parses.
		CAIECCTV = new CameraInfoEx_CCTV[count]; 
		int ID = 0, latE6 = 0, lonE6 = 0, n = 0;
		String name = null;
		
		// An element missing any field, or holding the wrong type, throws JSONException and is
		// skipped without taking a slot, so n counts only parsed cameras.
		for (int i = 0; i < count; i++)  {
			try {
				JSONObject jsonObj = mCameraInfos.getJSONObject(i);
				ID = jsonObj.getInt("Camera_ID"); 
				latE6 = jsonObj.getInt("Lat");
				lonE6 = jsonObj.getInt("Lon");
				name = jsonObj.getString("Camera_Name"); 
				// All spaces are stripped from camera names before display.
				name = name.replace(" ", "");
			} 
			catch (JSONException e) {
				e.printStackTrace();
				continue;
			}
			
			double LatDelta = ((double)latE6 / 1000000) - LocationEngine.currPos.Lat;
			double LonDelta = ((double)lonE6 / 1000000) - LocationEngine.currPos.Lon;
			
			// Degree differences are combined as flat Pythagoras times 111120 metres per degree
			// and truncated; a latitude difference of 0.01 with no longitude difference gives 1111
			// m.
			double distance =  (int) (Math.sqrt (LatDelta * LatDelta + LonDelta * LonDelta) * 111120);
			
			CAIECCTV[n++] = new CameraInfoEx_CCTV(ID, latE6, lonE6, name, (int)distance);
		}
		// Trims the unused trailing slots so the sort and the row loop see only parsed entries.
		CAIECCTV = Arrays.copyOf(CAIECCTV, n);
		count = n;
		
		Comparator<CameraInfoEx_CCTV> comperator = new Comparator<CameraInfoEx_CCTV>()
		{
			public int compare(CameraInfoEx_CCTV object1, CameraInfoEx_CCTV object2)
			{
				// Orders cameras by ascending distance, nearest first.
				return object1.ref_distance == object2.ref_distance
						? 0 : (object1.ref_distance > object2.ref_distance ? 1 : -1);
			}
		};
		Arrays.sort(CAIECCTV, comperator);
		
		NumberFormat nf = NumberFormat.getInstance();					
		float dist = 0;
		int nlon, nlat, refDistance;
		
		// The engine is initialised before the loop asks it for city codes.
		KwnEngine.engineInit();
		for (int i = 0; i < count; i++) {
			String poiName;
			if (CAIECCTV != null) {
				nlon = CAIECCTV[i].Lon;
				nlat = CAIECCTV[i].Lat;
				refDistance = CAIECCTV[i].ref_distance;  //Meter
				poiName = CAIECCTV[i].POINAME;
			}
			else {
				nlon = CAIE[i].Lon;
				nlat = CAIE[i].Lat;
				refDistance = CAIE[i].ref_distance;  //Meter
				poiName = CAIE[i].POINAME;
			}
			
			String area = CityTownManager.GetCityTownName(KwnEngine.getCityCode(nlon, nlat), ",");
			
			if (area != null) {
				// Metres are converted to kilometres with two decimals under 100 km and one
				// decimal from there on: 1111 m shows "1.11", and 123456 m shows "123.5".
				dist = refDistance / 1000F; //Kilo Meter

				if (refDistance >= 100000) {	// >= 100 KM
					nf.setMaximumFractionDigits(1);    
					nf.setMinimumFractionDigits(1);  
				}
				else {
					nf.setMaximumFractionDigits(2);    
					nf.setMinimumFractionDigits(2);  
				}
			}
			if (DEBUG) 
			if (area.equals(",")) 
				Log.i(TAG, "name:" + poiName + ",area:" + area + ",lon:" + nlon+ ",nLat:" + nlat);
		
			ListItem item = new ListItem(IC_TRAFFIC, IC_TRAFFIC, poiName,
					area, nf.format(dist), "公里");  

			// The tag is the sorted index that the click listener uses to look up CAIECCTV.
			item.setTag(i);
			list.add(item);
		}
		
		return list;
	}
	
	/**
	 * The back key is routed through the back button's listener only when the button is shown and
	 * enabled, and is always consumed.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		boolean result = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Back key.
				CompositeButton btnBack = (CompositeButton) this.view.findViewById(R.id.btn_back);	
				if (btnBack.isShown() == true && btnBack.isDisabled() == false ) {
					View.OnClickListener ClickListener = btnBack.getOnClickListener();
					if (ClickListener != null)
						 ClickListener.onClick(btnBack);
				}
				result = true;
				break;
			default:
				result = super.onKeyPressed(keyCode, event);
				break;
		}
		return result;
	}
}
