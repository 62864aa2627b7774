/*
 * Parses parking-lot records into a map keyed by each record's "ukcode". The same records are
 * offered either as that map or as a freshly built list.
 */
package com.tortafen.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingByUKsResult extends WebResultAbstract {
	
	HashMap<String, ParkingData> mParkingDataList;
	
	public ParkingByUKsResult(String data) {
		super(data);
	}
	
	public ParkingByUKsResult(JSONObject rawData) {
		super(rawData);
	}
	
	/**
	 * Copies the map's values into a new list on each call, in HashMap iteration order rather than
	 * response order. Returns an empty list when nothing was parsed.
	 */
	public ArrayList<ParkingData> getParkingDataList() {
		ArrayList<ParkingData> list = new ArrayList<ParkingData>();
		
		if(mParkingDataList != null && mParkingDataList.size() > 0) {
			Iterator it = mParkingDataList.entrySet().iterator();
			
			while(it.hasNext()) {
				Map.Entry<String, ParkingData> pairs = (Map.Entry<String, ParkingData>)it.next();
				list.add(pairs.getValue());
			}
		}
		return list;
		
	}
	
	/**
	 * Returns the internal map itself, which is null until parsingData has run.
	 */
	public HashMap<String, ParkingData> getParkingDataMap() {
		return mParkingDataList;
		
	}

	@Override
	public void parsingData(JSONArray jsonArrayData) {
		try {
			mParkingDataList = new HashMap<String, ParkingData>();
			for(int i = 0; i < jsonArrayData.length(); i++) {
				JSONObject dataJObj = jsonArrayData.getJSONObject(i);
				
				// Every field uses an opt* read, so missing keys give defaults instead of
				// throwing. lat and lon become NaN when they are absent or non-numeric.
				String name = dataJObj.optString("name");
				String address = dataJObj.optString("address");
				String tel = dataJObj.optString("tel");
				String ukCode = dataJObj.optString("ukcode");
				String flag_realtime = dataJObj.optString("flag_realtime");
				String e_stall = dataJObj.optString("e_stall");
				String t_stall = dataJObj.optString("t_stall");
				String op_time = dataJObj.optString("op_time");
				String fee = dataJObj.optString("fee");
				String note = dataJObj.optString("note");
				double lat = dataJObj.optDouble("lat");
				double lon = dataJObj.optDouble("lon");
				String rate = dataJObj.optString("rate");
				String rate_onetime = dataJObj.optString("rate_onetime");
				String message2 = dataJObj.optString("message2");
				
				ParkingData parkingObj = new ParkingData(name, address, 
						tel, ukCode, flag_realtime, 
						e_stall, t_stall, op_time, fee, 
						note, lat, lon, rate, 
						rate_onetime, message2);
				// Records with the same ukcode, including several that lack one, share a key, and
				// the last such record wins.
				mParkingDataList.put(ukCode, parkingObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
