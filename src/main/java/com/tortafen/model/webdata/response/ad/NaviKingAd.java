/*
 * Describes one ad with an id, type, name and a start and end time stored in UTC seconds. It is
 * built either from plain values or from one JSON object, and the time getters convert to
 * milliseconds.
 */
package com.tortafen.model.webdata.response.ad;

import org.json.JSONException;
import org.json.JSONObject;

public class NaviKingAd {

	private int mId;
	private int mType;
	private String mName;
	private long mStartDateUtcInSec;
	private long mEndDateUtcInSec;
	
	public NaviKingAd(int id, int type, String name, long startDateUtcInSec, long endDateUtcInSec) {
		mId = id;
		mType = type;
		mName = name;
		mStartDateUtcInSec = startDateUtcInSec;
		mEndDateUtcInSec = endDateUtcInSec;
	}

	public NaviKingAd(JSONObject jsonObject) {
		parsingData(jsonObject);
	}
	
	/**
	 * Seconds to milliseconds, e.g. 1500000000 becomes 1500000000000.
	 */
	public long getEndTimeUtcInMillis () {
		return mEndDateUtcInSec * 1000;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		
		// Never returns null, so callers can use the name directly.
		if (mName == null)
			return "";
		
		return mName;
	}
	
	
	public long getStartTimeUtcInMillis () {
		return mStartDateUtcInSec * 1000;
	}

	
	public void parsingData(JSONObject jsonObject){

		try {
			// "adtype" is read first with getInt, so if it is missing the catch skips every other
			// key and all fields stay 0 or null; "startdate" and "enddate" are required too, while
			// id and name fall back to 0 and "".
			mType = jsonObject.getInt("adtype");
			mId = jsonObject.optInt("id");
			mName  = jsonObject.optString("name");
			mStartDateUtcInSec = jsonObject.getLong("startdate");
			mEndDateUtcInSec = jsonObject.getLong("enddate");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
	}
	
}
