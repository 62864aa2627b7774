/*
 * Holds a plan's summary fields, either read from a JSON object or set to defaults. The full plan
 * is kept as JSON text in mDetailInfo, which getDetailInfo parses into a PlanDetails on each call.
 */
package com.tortafen.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanMainData {
	
	public String mPlanId;
	public String mPlanName;
	public String mUpdateTime;
	public int mUpdateTimeUtc;
	public int mDaysOfPlan;
	public String mImageUrl;
	public boolean mIsCoupon;
	public int mPlanType;
	public String mMemberId;
	public String mDetailInfo;
	public int mCopyCount;
	public String mLocalkingUrl;
	public String mReplacePlanid;
	public long mClientUpdateTime;
	
	/**
	 * Returns null for a null, empty or malformed mDetailInfo. Each call parses again and returns
	 * a new object, so edits to the result are not written back here.
	 */
	public PlanDetails getDetailInfo() {
		
		if (null == mDetailInfo || mDetailInfo.length() <= 0) {
			return null;
		}
		
        try {
        	JSONObject PlanDetailObjt = new JSONObject(mDetailInfo);
        	return new PlanDetails(PlanDetailObjt);
		} catch (JSONException e) {
        	e.printStackTrace();
		}
        
        return null;
	}
	
	public PlanMainData() {
		mPlanId = "";
		mPlanName = "";
		mUpdateTime = "";
		mUpdateTimeUtc = 0;
		mDaysOfPlan = 1;
		mImageUrl ="";
		mIsCoupon = false;
		mPlanType = 0;
		mMemberId = "";
		mDetailInfo = "";
		mCopyCount = 0;
		mLocalkingUrl = "";
		mReplacePlanid = "";
		mClientUpdateTime = 0;
	}

	/**
	 * Reads only the keys listed. mMemberId, mDetailInfo, mReplacePlanid and mClientUpdateTime are
	 * never set here. Absent keys leave Strings null and mDaysOfPlan 0, unlike the no-argument
	 * constructor's empty strings and 1. A JSONException is printed and skips the remaining keys.
	 */
	public PlanMainData(JSONObject obj) {

		try {
            if (!obj.isNull("planid")) {
                this.mPlanId =obj.getString("planid");
            }

            if (!obj.isNull("name")) {
                this.mPlanName = obj.getString("name");
            }

            if (!obj.isNull("updatetime_utc")) {
                this.mUpdateTimeUtc = obj.getInt("updatetime_utc");
            }

            if (!obj.isNull("updatetime")) {
                this.mUpdateTime = obj.getString("updatetime");
            }

            if (!obj.isNull("planimageurl")) {
                this.mImageUrl = obj.getString("planimageurl");
            }

            if (!obj.isNull("havecp")) {
                this.mIsCoupon = (obj.getInt("havecp") == 1) ? true
                        : false;
            }
            if (!obj.isNull("plandays")) {
                this.mDaysOfPlan = obj.getInt("plandays");
            }

            if (!obj.isNull("plantype")) {
                this.mPlanType = obj.getInt("plantype");
            }

            if (!obj.isNull("copies")) {
                this.mCopyCount = obj.getInt("copies");
            }
            if (!obj.isNull("planshare")) {
                this.mLocalkingUrl = obj.getString("planshare");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

}
