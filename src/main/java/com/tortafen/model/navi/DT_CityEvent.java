package com.tortafen.model.navi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds nothing to DT_Class; CMS builds one from each entry of the "DT_CityEvent" array.
 */
public class DT_CityEvent extends DT_Class {
	/**
	 * manually passing attributes.
	 * @param Content
	 * @param CityID
	 * @param px
	 * @param py
	 * @param eType
	 * @param RoadID
	 * @param HappenTime
	 * @param UpdateTime
	 * @param RoadName
	 */
	public DT_CityEvent(String Content, int CityID, 
			long px, long py, String eType, int RoadID, String HappenTime, String UpdateTime, String RoadName){
		super(Content, CityID,  px,  py, eType, RoadID, HappenTime, UpdateTime, RoadName);
	}

	/**
	 * put string inside JSONObject for initialization
	 * @param jsObject
	 * @throws JSONException
	 */
	public DT_CityEvent(JSONObject jsObject) throws JSONException {
		super(jsObject);
	}

}
