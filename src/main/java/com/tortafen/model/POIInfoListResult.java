/*
 * Parses a JSON array of places into CouponInfoPoi objects held in one static list shared by every
 * caller and instance. PoiListResult clears that list, refills it and returns the list itself. A
 * list obtained earlier, or through getPoiDatas, therefore shows the newest contents. The key
 * constants give the JSON field names, and parsingData leaves the inherited array handling empty.
 */
package com.tortafen.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POIInfoListResult extends WebResultAbstract{
	public static final String JSON_KEY_POIID = "poiid";
	public static final String JSON_KEY_NAME = "name";
	public static final String JSON_KEY_AROUNDPIC = "aroundpic";
	public static final String JSON_KEY_LOCATION = "location";
	public static final String JSON_KEY_POINO = "poi_no";
	public static final String JSON_KEY_SUBBRANCH = "subbranch";
	public static final String JSON_KEY_MAINCATENAME = "maincatename";
	public static final String JSON_KEY_SUBCATENAME = "subcatename";
	public static final String JSON_KEY_ADDRESS = "address";
	public static final String JSON_KEY_COMMENTCOUNT = "commentcount";
	public static final String JSON_KEY_UK = "uk";
	public static final String JSON_KEY_TEL = "tel";
	public static final String JSON_KEY_BRD_NO = "brd_no";
	public static final String JSON_KEY_PICCOUNTS = "piccounts";
	public static final String JSON_KEY_OPENTIME = "opentime";
	public static final String JSON_KEY_CPTYPE = "cptype";
	public static final String JSON_KEY_OPENTYPE = "opentype";

	public static final String JSON_KEY_PHOTO = "photo";
	public static final String JSON_KEY_PHOTO_PICSTR = "picstr";
	public static final String JSON_KEY_PHOTO_PICURL = "picurl";
	public static final String JSON_KEY_PHOTO_PICURL_L = "picurl_l";
	public static final String JSON_KEY_PHOTO_USERNAME = "username";
	public static final String JSON_KEY_PHOTO_UPDATETIME = "updatetime";
	public static final String JSON_KEY_LEVEL = "level";


	public POIInfoListResult(JSONObject json) {
		super(json);
	}

	@Override
	public void parsingData(JSONArray jsonArray) {
	}

	/**
	 * Static, so each PoiListResult call replaces what every holder of this list sees.
	 */
	private static ArrayList<CouponInfoPoi> mPoiDatas = new ArrayList<CouponInfoPoi>();

	private final static String TAG = "PoiInfoListResult";
	/**
	 * Returns the shared static list, not data tied to this instance.
	 */
	public ArrayList<CouponInfoPoi> getPoiDatas(){
		return mPoiDatas;
	}

	public static ArrayList<CouponInfoPoi> PoiListResult(String json){
		// Clearing first means invalid JSON yields an empty list rather than stale entries.
		if(mPoiDatas!=null)
			mPoiDatas.clear();

		JSONArray jsonarray = null;

		try {
			jsonarray = new JSONArray(json);
			// A JSONException from a non-object element ends the loop. Entries added before it
			// stay in the list.
			for(int i=0;i<jsonarray.length();i++){
				CouponInfoPoi poi = new CouponInfoPoi();
				JSONObject obj = jsonarray.getJSONObject(i);
				// Each field is set only when checkObjNotEmpty accepts the key. Otherwise it keeps
				// the default of a new CouponInfoPoi.
				if(checkObjNotEmpty(obj, JSON_KEY_POIID))
					poi.poiid = obj.getString(JSON_KEY_POIID);
				if(checkObjNotEmpty(obj, JSON_KEY_NAME))
					poi.name = obj.getString(JSON_KEY_NAME);
				if(checkObjNotEmpty(obj, JSON_KEY_LOCATION)){
					//location format = lat,lon
					poi.location = obj.getString(JSON_KEY_LOCATION);
					// The value is expected as "lat,lon". For example, "25.03,121.56" gives lat
					// 25.03 and lon 121.56. Any other number of parts leaves lat and lon unset, and
					// a part that is no number leaves it and the parts after it unset.
					String[] tmp = poi.location.split(",");
					if(tmp.length==2){
						try{
							poi.lat = Double.valueOf(tmp[0]);
							poi.lon = Double.valueOf(tmp[1]);
						}catch(NumberFormatException e){
							e.printStackTrace();
						}
					}
				}
				if(checkObjNotEmpty(obj, JSON_KEY_SUBBRANCH))
					poi.subbranch = obj.getString(JSON_KEY_SUBBRANCH);
				if(checkObjNotEmpty(obj, JSON_KEY_POINO))
					poi.poi_no = obj.getString(JSON_KEY_POINO);
				if(checkObjNotEmpty(obj, JSON_KEY_MAINCATENAME))
					poi.maincatename = obj.getString(JSON_KEY_MAINCATENAME);
				if(checkObjNotEmpty(obj, JSON_KEY_SUBCATENAME))
					poi.subcatename = obj.getString(JSON_KEY_SUBCATENAME);
				if(checkObjNotEmpty(obj, JSON_KEY_ADDRESS))
					poi.address = obj.getString(JSON_KEY_ADDRESS);
				if(checkObjNotEmpty(obj, JSON_KEY_LEVEL)){
					try{
						// The level arrives as text, so "4.5" becomes 4.5f. Any failure, including
						// a non-numeric string, sets 0.0f and parsing goes on.
						poi.level = Float.parseFloat(obj.getString(JSON_KEY_LEVEL));
					} catch (Exception e){
						poi.level = 0.0f;
						e.printStackTrace();
					}
				}

				if(checkObjNotEmpty(obj, JSON_KEY_COMMENTCOUNT))
					poi.commentcount = obj.getString(JSON_KEY_COMMENTCOUNT);
				if(checkObjNotEmpty(obj, JSON_KEY_UK))
					poi.uk = obj.getString(JSON_KEY_UK);
				if(checkObjNotEmpty(obj, JSON_KEY_TEL))
					poi.tel = obj.getString(JSON_KEY_TEL);
				if(checkObjNotEmpty(obj, JSON_KEY_BRD_NO))
					poi.brd_no = obj.getString(JSON_KEY_BRD_NO);

				// An entry is added even when no key was accepted.
				mPoiDatas.add(poi);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The same static list object is returned on every call.
		return mPoiDatas;
	}
}
