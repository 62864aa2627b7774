/*
 * Builds trip-plan requests whose input_datas content depends on the service code. Plan listing
 * sends nothing, details, copy and delete send one {"planid": ...} object per parameter, and
 * upload sends a single plan object with its points. getJSONResult opens the outer object and
 * array, then the switch calls one helper that writes into the same JSONStringer, so the helpers
 * must run only while that array is open. The finished string is passed to the debug log before it
 * is returned.
 */
package com.tortafen.model.json;

import com.tortafen.model.UploadPlanData;

import com.tortafen.utility.DebugHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONStringer;

public class GetTripInfo extends WebPostImpl {

	public static final int GET_PLAN_LIST_MEMBER_OR_SUGGEST = 0;
	public static final int GET_PLAN_DETAILS = 1;
	public static final int UPLOAD_PLAN = 2;
	public static final int COPY_PLAN = 3;
	public static final int DELETE_PLAN = 4;
	
	
	int mService;
	ArrayList<UploadPlanData> mPlanPois;
	/**
	 * Its meaning depends on mService: plan ids for details, copy and delete, or five positional
	 * values for upload (id, name, memo, status, days).
	 */
	String[] mParameter;
	
	public static final String TAG = "GetTripInfo";

	/**
	 * Starts with an empty point list, so an upload built this way sends no points key.
	 */
	public GetTripInfo(String passCode, int service, String[] parameter){
		mPassCode = passCode;
		mService = service;
		mParameter = parameter;
		mPlanPois = new ArrayList<UploadPlanData>();
	}
	
	public GetTripInfo(String passCode, int service, String[] parameter, ArrayList<UploadPlanData> planPois){
		mPassCode = passCode;
		mService = service;
		mParameter = parameter;
		mPlanPois = planPois;
	}

    /**
     * Writes one object per parameter, so {"a", "b"} gives [{"planid":"a"},{"planid":"b"}].
     */
    public void addPlanIds(JSONStringer jsonStringer) {
    	try { 
    	    for (String s : this.mParameter)  {
    	    	jsonStringer.object();
    	        jsonStringer.key("planid").value(s);
    	        jsonStringer.endObject();
    	    }
    	} catch (JSONException e) { 
			e.printStackTrace(); 
		}
    }

    public void addPoiIntoPlan(JSONStringer jsonStringer){
		// Writes a key, so it must be called inside an open object; a null or empty list adds
		// nothing.
		if (this.mPlanPois != null && this.mPlanPois.size() > 0) {
			try {
				jsonStringer.key("points");
				jsonStringer.array();
				for (int i = 0; i < this.mPlanPois.size(); i++) {
					jsonStringer.object();
						jsonStringer.key("name").value(this.mPlanPois.get(i).mName);
						jsonStringer.key("lat").value(this.mPlanPois.get(i).mLat);
						jsonStringer.key("lon").value(this.mPlanPois.get(i).mLon);
						jsonStringer.key("tel").value(this.mPlanPois.get(i).mTelephone);
						jsonStringer.key("address").value(this.mPlanPois.get(i).mAddr);
						jsonStringer.key("day").value(this.mPlanPois.get(i).mDaysOfPlan);
						jsonStringer.key("order").value(this.mPlanPois.get(i).mOrderInSequence);
						jsonStringer.key("memo").value(this.mPlanPois.get(i).mMemoDescribe);
						jsonStringer.key("uk").value(this.mPlanPois.get(i).mUKCode);
					jsonStringer.endObject();
				}
				jsonStringer.endArray();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
    
    public void addUploadPlanData(JSONStringer jsonStringer){
    	try {
			jsonStringer.object();
			jsonStringer.key("planid").value(this.mParameter[0]);   /* PlanId */
			jsonStringer.key("planname").value(this.mParameter[1]); /* PlanName */
			jsonStringer.key("planmemo").value(this.mParameter[2]); /* PlanMemo */
			// Status and days must be integer strings, because a NumberFormatException from
			// Integer.valueOf is not caught here.
			jsonStringer.key("status").value(Integer.valueOf(this.mParameter[3])); /* status */
			jsonStringer.key("days").value(Integer.valueOf(this.mParameter[4])); /* days */
        	this.addPoiIntoPlan(jsonStringer);
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

	@Override
	public String getJSONResult() {

		JSONStringer jsonStringer;
		String jsonString = null;

		try {
			jsonStringer = new JSONStringer();

			jsonStringer.object();

			jsonStringer.key("input_code");
			jsonStringer.value(mPassCode);
		
			jsonStringer.key("input_datas");
			// Start Array
			jsonStringer.array();
				switch (this.mService){
					// Listing, like an unknown service code, leaves input_datas as an empty array.
					case GET_PLAN_LIST_MEMBER_OR_SUGGEST: /*No Params*/
						break;
					case UPLOAD_PLAN:
						this.addUploadPlanData(jsonStringer);
						break;
					case GET_PLAN_DETAILS:
					case COPY_PLAN:
					case DELETE_PLAN:
						this.addPlanIds(jsonStringer);
						break;
					default:
						break;
				}
						
			// End Array
			jsonStringer.endArray();

			jsonStringer.endObject();

			jsonString = jsonStringer.toString();
			DebugHelper.debugLog(TAG, jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonString;
	}

}
