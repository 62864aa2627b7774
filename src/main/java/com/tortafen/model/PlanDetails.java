/*
 * Models one trip plan: its metadata fields, plus tag and POI entries kept as raw JSONObjects. A
 * plan is built either empty with defaults or from a JSON object. toJSONString writes the same
 * keys back, with tags and pois stored as JSON-array strings, which is the form the JSON
 * constructor reads them in. getAllOfDailyPoisData splits the flat POI list into one list per day
 * of the plan.
 */
package com.tortafen.model;

import com.tortafen.ui.trip.PlanStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PlanDetails {

	public int mHost;
	public String mName;
	public String mPlanid;
	public String mUserName;
	public String mUserId;
	public int mDfaysOfplan;
	public String mUpdateTime;
	public int mUpdateTimeUtc;
	public String mMemoDescribe;
	public int mViews;
	public int mCopies;
	public boolean mHasCp;
	public int mStatus;
	public String mUserImage;
	public String mLocalkingUrl;
	public ArrayList<JSONObject> mTagsData;
	public ArrayList<JSONObject> mPoisData;
	/**
	 * Filled by getAllOfDailyPoisData and replaced with a new list on every call.
	 */
	public ArrayList<ArrayList<TripPoiDetail>> mAllDailyPlan;

	/**
	 * Returns null when there are no POIs. Otherwise it builds one list per day 1..mDfaysOfplan,
	 * holding the POIs whose mDayInPlan equals that day, in input order. POIs with any other day
	 * number are left out. Each JSONObject becomes a new TripPoiDetail once per day. For example,
	 * 2 days with POIs on days 1, 2, 1 gives [[first, third], [second]]. A negative day count
	 * gives an empty outer list.
	 */
	public ArrayList<ArrayList<TripPoiDetail>> getAllOfDailyPoisData() {

		if (null == mPoisData || mPoisData.size() == 0) {
			return null;
		}

		mAllDailyPlan = new ArrayList<ArrayList<TripPoiDetail>>();
		// Writes 1 back into the field, so the plan stays a one-day plan after this call.
		if (mDfaysOfplan == 0) {
			mDfaysOfplan = 1;
		}
		for (int i = 1 ; i <= mDfaysOfplan; i++) {
			ArrayList<TripPoiDetail> tripDailyPoi = new ArrayList<TripPoiDetail>();
			for (JSONObject objPoiDetail : mPoisData) {
				TripPoiDetail poiDetail = new TripPoiDetail(objPoiDetail);
				if (poiDetail.mDayInPlan == i) {
					tripDailyPoi.add(poiDetail);
				}
			}
			mAllDailyPlan.add(tripDailyPoi);
		}

		return mAllDailyPlan;
	}

	/**
	 * Turns the list into one JSON array string. A null list throws NullPointerException in the
	 * loop.
	 */
	String getJsonArryString(ArrayList<JSONObject> jsonArray) {
		JSONArray detailJsonArray = new JSONArray();

		for (JSONObject objPois : jsonArray) {
			detailJsonArray.put(objPois);
		}
		return detailJsonArray.toString();
	}

	/**
	 * Defaults for the no-argument constructor only. The JSON constructor skips this, so there,
	 * keys absent from the JSON leave fields null or 0, and mTagsData or mPoisData can be null.
	 */
	void initValue()
	{
		mHost = 1;
		mName = "";
		mPlanid = "";
		mUserName = "";
		mUserId = "";
		mDfaysOfplan = 1;
		mUpdateTime = "";
		mUpdateTimeUtc = 0;
		mMemoDescribe = "";
		mViews = 0;
		mCopies = 0;
		mHasCp = false;
		mStatus = PlanStore.DEFAULT_STATUS;
		mLocalkingUrl = "";
		mUserImage = "";
		mTagsData = new ArrayList<JSONObject>();
		mPoisData = new ArrayList<JSONObject>();

	}
	public PlanDetails() {
		initValue();
	}
	/**
	 * Replaces mPoisData with a new list holding the same JSONObject references. Later adds or
	 * removes on the caller's list do not reach it. arrayList must not be null.
	 */
	public void setPoisData(ArrayList<JSONObject> arrayList) {

		mPoisData = new ArrayList<JSONObject>();

		for (JSONObject objPois : arrayList) {
			mPoisData.add(objPois);
		}
	}
	/**
	 * Builds the plan as one JSON object, with mHasCp written as 1 or 0. A JSONException is
	 * printed and not rethrown.
	 */
	public String toJSONString() {

        JSONStringer planDetailJson = new JSONStringer();

        try {
            planDetailJson.object();

            planDetailJson.key("host").value(mHost);
            planDetailJson.key("name").value(mName);
            planDetailJson.key("planid").value(mPlanid);
            planDetailJson.key("username").value(this.mUserName);
            planDetailJson.key("userid").value(mUserId);
            planDetailJson.key("days").value(mDfaysOfplan);
            planDetailJson.key("updatetime").value(mUpdateTime);
            planDetailJson.key("updatetime_utc")
					.value(mUpdateTimeUtc);
            planDetailJson.key("desc").value(mMemoDescribe);
            planDetailJson.key("views").value(mViews);
            planDetailJson.key("copdies").value(mCopies);
            planDetailJson.key("havecp").value(mHasCp ? 1 : 0 );
            planDetailJson.key("status").value(mStatus);
            planDetailJson.key("userimage").value(mUserImage);
            planDetailJson.key("planshare").value(mLocalkingUrl);

			planDetailJson.key("tags").value(getJsonArryString(mTagsData));
			planDetailJson.key("pois").value(getJsonArryString(mPoisData));


            planDetailJson.key("tags").value(getJsonArryString(mTagsData));

            planDetailJson.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return planDetailJson.toString();
    }

	/**
	 * Copies each key that is present and not JSON null into its field, in the order shown. A
	 * JSONException, for example from a non-numeric "days", stops parsing and leaves every later
	 * field unset.
	 */
	public PlanDetails(JSONObject objPlanDetail) {
		try {
            if (!objPlanDetail.isNull("host")) {
                mHost = objPlanDetail.getInt("host");
            }

            if (!objPlanDetail.isNull("name")) {
                mName = objPlanDetail.getString("name");
            }

            if (!objPlanDetail.isNull("planid")) {
                mPlanid = objPlanDetail.getString("planid");
            }

            if (!objPlanDetail.isNull("username")) {
                mUserName = objPlanDetail.getString("username");
            }

            if (!objPlanDetail.isNull("userid")) {
                mUserId = objPlanDetail.getString("userid");
            }

            if (!objPlanDetail.isNull("days")) {
                mDfaysOfplan = objPlanDetail.getInt("days");
            }

            if (!objPlanDetail.isNull("updatetime")) {
                mUpdateTime = objPlanDetail.getString("updatetime");
            }

            if (!objPlanDetail.isNull("updatetime_utc")) {
                mUpdateTimeUtc = objPlanDetail.getInt("updatetime_utc");
            }

            if (!objPlanDetail.isNull("desc")) {
                mMemoDescribe = objPlanDetail.getString("desc");
            }
            if (!objPlanDetail.isNull("views")) {
                mViews = objPlanDetail.getInt("views");
            }

            if (!objPlanDetail.isNull("copdies")) {
                mCopies = objPlanDetail.getInt("copdies");
            }

            if (!objPlanDetail.isNull("havecp")) {
                // Only 1 counts as true; any other number gives false.
                mHasCp = (objPlanDetail.getInt("havecp") == 1) ? true
                        : false;
            }

            if (!objPlanDetail.isNull("status")) {
                mStatus = objPlanDetail.getInt("status");
            }

            if (!objPlanDetail.isNull("userimage")) {
                mUserImage = objPlanDetail.getString("userimage");
            }

            if (!objPlanDetail.isNull("planshare")) {
                mLocalkingUrl = objPlanDetail.getString("planshare");
            }

			// "pois" is read as a string and parsed as an array, so it must hold JSON-array text
			// whose elements are all objects. A failure here also skips "tags".
			if (!objPlanDetail.isNull("pois")) {
				JSONArray poisDetailObjt = new JSONArray(objPlanDetail.getString("pois"));
				mPoisData = new ArrayList<JSONObject>();

				for (int i = 0; i < poisDetailObjt.length(); i++) {
					JSONObject poiDetail = poisDetailObjt.getJSONObject(i);
					mPoisData.add(poiDetail);
				}
			}



			if (!objPlanDetail.isNull("tags")) {
                JSONArray tagsObjt = new JSONArray(objPlanDetail.getString("tags"));
                mTagsData = new ArrayList<JSONObject>();

                for (int i = 0; i < tagsObjt.length(); i++) {
                    mTagsData.add(tagsObjt.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
}
