/*
 * Wraps a plan-detail web response loaded from a JSON file path. parsingData keeps each object of
 * the array in mPlansDetail for callers. The public fields describe a plan, and the error code
 * comes from the WebResultAbstract base class.
 */
package com.tortafen.model;

import com.tortafen.utility.DebugHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPlanDetailResult extends WebResultAbstract {

    private final String TAG = "TripCommonGetPlanListResult";

    public int mHost;
    public int mDfaysOfplan;      // 天數
    public String mPlanid;
    public String mName;
    public String mMemoDescribe;
    public int mViews;  //人流量
    public int mCopies; //複製
    public int mUpdateTime;
    public int mStatus;
    public String mUserId;
    private JSONArray mTags;
    public boolean mHasCp;
    public String mUserImage;
    public String mUserName;

    public ArrayList<JSONObject> getDetailPoiOfDaysInPlan() {
        return mPoiOfDaysInPlan;
    }

    public ArrayList<JSONObject> getPlansDetail() {
        return mPlansDetail;
    }


    /**
     * Returns the mErrorCode field inherited from WebResultAbstract.
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    private ArrayList<JSONObject> mPoiOfDaysInPlan;
    private ArrayList<JSONObject> mPlansDetail;

    public GetPlanDetailResult(String jsonFilePath) {
        super(jsonFilePath);
    }


    @Override
    public void parsingData(JSONArray jsonArray) {

        try {
            // Both lists are recreated on every call, so results from an earlier parse are
            // dropped.
            mPoiOfDaysInPlan = new ArrayList<JSONObject>();
            mPlansDetail = new ArrayList<JSONObject>();

            // getJSONObject(0) throws JSONException on an empty array; the catch below then leaves
            // both lists empty rather than null.
            if(jsonArray != null && jsonArray.getJSONObject(0) != null && !jsonArray.getJSONObject(0).equals("[]")) {
                for(int i = 0; i < jsonArray.length(); i++){
                    if(jsonArray.getJSONObject(i) != null){
                            mPlansDetail.add(jsonArray.getJSONObject(i));
                    }
                }
            }
            else{
                DebugHelper.debugLog(TAG,"output_data is null");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
