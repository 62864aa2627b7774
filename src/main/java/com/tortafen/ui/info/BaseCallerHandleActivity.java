/*
 * Handles outside requests to navigate: caller data kept in a static field, and geo-scheme data
 * kept in GeoSchemeDecoder. Both entry points wait for EngineApi.checkEngineReady. Once the engine
 * is ready they clear the navigation and simulation target managers and call onGotoBtnClick.
 * Caller data wins: runCallerAddressIfExist returns at once while caller data is pending. Each
 * source is cleared after it is used, so a request runs only once; getTargetByCallerData and
 * getTargetBySystemNavigation turn each source into a TargetPoint.
 */
package com.tortafen.ui.info;

import android.graphics.Point;
import android.util.Log;

import com.tortafen.api.model.CallerData;
import com.tortafen.model.KwPosition;
import com.tortafen.model.TargetPoint;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.SearchEngine;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.utility.DialogAgent;
import com.tortafen.utility.auther.MatsuPermission;
import com.tortafen.utility.navi.GeoSchemeDecoder;

import kr.co.citus.engine.struct.NDB_RESULT;

public abstract class BaseCallerHandleActivity extends BaseNaviActivity {

	/**
	 * The field is static, so it is shared by every instance, and onDestroy in any instance clears
	 * it.
	 */
	protected static CallerData mNaviKing3d;
	
	public static CallerData getCallerData() {
		return mNaviKing3d;
	}

	public static void setCallerData(CallerData data) {
		BaseCallerHandleActivity.mNaviKing3d = data;
	}
	
	public static void clearCallerData() {
		BaseCallerHandleActivity.mNaviKing3d = null;
	}
	
	/**
	 * Once the engine is ready, navigates to the destination given by the caller data, if any.
	 */
	public void runCallerApiIfExist() {
		
		Log.d(TAG, "runCallerApiIfExist()");
		if(!notNull(mNaviKing3d)) {
			return;
		}
		Log.d(TAG, "runCallerApiIfExist() notNull(mNaviKing3d)");
		
		EngineApi.EngineReadyCallback callback = new EngineApi.EngineReadyCallback() {
			
			@Override
			public void onEngineReady() {
				
				// Any address is resolved to latitude and longitude before the goto action, so the
				// target is built from coordinates.
				mNaviKing3d = getLatlonByCallerDataAddressIfExist(mNaviKing3d);
				NaviEngine.getNaviTargetManger().clearAllPosition();
				NaviEngine.getSimulatetargetManager().clearAllPosition();
				onGotoBtnClick();
				// The data is cleared only after onGotoBtnClick returns, so code running inside
				// that call can still read it.
				clearCallerData();
			}
			
			@Override
			public void onCheckTimeOut() {
				// On timeout the caller data is kept, not cleared.
				Log.i(TAG, "onCheckTimeOut()");
			}
		};
		
		EngineApi.checkEngineReady(this, callback);
	}
	

	
	/**
	 * When the address is non-empty and the search finds it, the map coordinates are projected to
	 * WGS84, written into lat and lon, and the address is cleared. Otherwise the object is
	 * returned unchanged. The argument is modified in place and must not be null.
	 */
	public CallerData getLatlonByCallerDataAddressIfExist(CallerData naviKing3d) {
		
		String address = naviKing3d.getAddress();
		if(address != null && address.length() > 0) {
			
			NDB_RESULT result = SearchEngine.getNdbResultByAddress(address);
			if(result != null) {
				KwPosition pos = CitusApi.PROJ_MaptoWGS84(result.x, result.y);
				naviKing3d.setLat(pos.getLat());
				naviKing3d.setLon(pos.getLon());
				naviKing3d.clearAddress();
			}
		}
		
		return naviKing3d;
	}
	
	public void runCallerAddressIfExist() {
		
		Log.i(TAG, "runCallerAddressIfExist()");
		boolean bNfcMatsuPermission = MatsuPermission.getNfcTagAutheticationStatus();
		// Exits when the decoder has no data, when caller data is pending, or when the NFC
		// permission status is true.
		if (GeoSchemeDecoder.isEmpty() || mNaviKing3d != null || bNfcMatsuPermission) {
			return;
		}
		
		EngineApi.EngineReadyCallback callback = new EngineApi.EngineReadyCallback() {
			
			@Override
			public void onEngineReady() {
				naviToAddressAfterEngineReady();
			}
			
			@Override
			public void onCheckTimeOut() {
			}
		};
		
		EngineApi.checkEngineReady(this, callback);
		
	}
	
	/**
	 * Navigate to address if Engine is ready.
	 */
	void naviToAddressAfterEngineReady() {
		
		boolean isEngineReady;
		boolean hasAddress;
		boolean hasNavigtaionAddress;
		
		String log_msg;
		
		isEngineReady = NaviEngine.isCitusUIInitOK();
		hasAddress = GeoSchemeDecoder.getGeoType() == GeoSchemeDecoder.GeoType.GEO_ADDRESS;
		hasNavigtaionAddress = GeoSchemeDecoder.getSystemNavigtaionAddress() != null;
		
		log_msg = "" +
			"isEngineReady:" + isEngineReady + "\n" +
			"needToCheckAddress:" + hasAddress + "\n" + 
			"hasNavigtaionAddress:" + hasNavigtaionAddress + "\n"
		;
		Log.d(TAG, log_msg);
		
		//If need to check address (ref by GeoType), check address after Engine init success.
		if (hasAddress && isEngineReady && hasNavigtaionAddress) {
			// A failed lookup shows the failure dialog and clears the decoder so the request is
			// dropped. A successful lookup stores the result for getTargetBySystemNavigation.
			NDB_RESULT citusDbResult = SearchEngine.getNdbResultByAddress(GeoSchemeDecoder.getSystemNavigtaionAddress());
			
			if (citusDbResult == null) {
				DialogAgent.getSystemNavigationFailDialog(this).show();
				GeoSchemeDecoder.clear();
				return;
			} else {
				GeoSchemeDecoder.setCitusDbResult(citusDbResult);
			}
		}

		NaviEngine.getNaviTargetManger().clearAllPosition();
		NaviEngine.getSimulatetargetManager().clearAllPosition();
		
		onGotoBtnClick(); 
		
	}

	/**
	 * Designate a final destination by the CallerData.
	 */
	protected TargetPoint getTargetByCallerData(CallerData callerData) {
		
		int citusX = 0;
		int citusY = 0;
		int roadId = -1;
		String citusname;
		TargetPoint target;	
		
		// The coordinates are read from the static mNaviKing3d field.
		double lon = mNaviKing3d.getLon();
		double lat = mNaviKing3d.getLat();
		
		Point citusPoint = CitusApi.convertWgs84LonLatToMap(lon, lat);
		citusX = citusPoint.x;
		citusY = citusPoint.y;
		citusname = "";	
		// The caller data is used up here, so it produces a target only once.
		mNaviKing3d = null;
		
		// Road id -1 and an empty name are passed with the converted map coordinates.
		target = new TargetPoint(citusX, citusY, roadId, citusname);
		return target;
	}

	/**
	 * Designate a target by the system navigation api. 
	 */
	protected TargetPoint getTargetBySystemNavigation() {
		
		NDB_RESULT citusDbResult = new NDB_RESULT();
		TargetPoint startTarget = null;
		
		// Only GEO_ADDRESS and GEO_WGS84 produce a target; any other type returns null. The
		// decoder is cleared right after it is read.
		GeoSchemeDecoder.GeoType geoType = GeoSchemeDecoder.getGeoType();
		
		if (geoType == GeoSchemeDecoder.GeoType.GEO_ADDRESS) {
			citusDbResult = GeoSchemeDecoder.getCitusDbResult();
			GeoSchemeDecoder.clear();
			startTarget = new TargetPoint(citusDbResult);
		} else if (geoType == GeoSchemeDecoder.GeoType.GEO_WGS84) {
			KwPosition wgs84 = GeoSchemeDecoder.getWgs84();	
			GeoSchemeDecoder.clear();
			// The target's name is the coordinate text from toLatELonFormat.
			startTarget = new TargetPoint(wgs84, wgs84.toLatELonFormat());	
		}
		
		return startTarget;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mNaviKing3d = null;
	}

}
