/*
 * Parses a plan-delete reply: the inherited constructor extracts output_data and calls
 * parsingData, which keeps the first entry's del_error array, and getFailIds turns that array into
 * the plan ids that failed.
 */
package com.tortafen.model;

import com.tortafen.utility.DebugHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class TripDeleetePlanResult extends WebResultAbstract {
	private final String TAG = "TripDeleetePlanResult";
	
	/**
	 * This field has no initializer, so the value parsingData sets during the super constructor is
	 * kept; it stays null when del_error is missing.
	 */
	private JSONArray mDeleteFailData;
	private ArrayList<String> mFailIds;
	
	public TripDeleetePlanResult(String rawData) {
		super(rawData);
	}
	
	public JSONArray getDeletePlanFailData() {
		return mDeleteFailData;
	}
	
	public int getErrorCode() {
		return mErrorCode;
	}

	@Override
	public void parsingData(JSONArray jsObjs) {
		try {
			if(jsObjs != null && jsObjs.getJSONObject(0) != null) {
				if(!jsObjs.getJSONObject(0).isNull("del_error")) {
					mDeleteFailData = jsObjs.getJSONObject(0).getJSONArray("del_error");
					DebugHelper.debugLog(TAG, "mDeleteFailData result:\n" + mDeleteFailData.toString());
				}
			} else {
				DebugHelper.debugLog(TAG, "output_data is null");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public ArrayList<String> getFailIds() {
		// The list is rebuilt on every call, and entries without error_planid or that fail to
		// parse are skipped, so an absent array gives an empty list.
		mFailIds = new ArrayList<String>();
		if(mDeleteFailData != null) {
			for(int i=0; i<mDeleteFailData.length(); i++) {
				try {
					if(!mDeleteFailData.getJSONObject(i).isNull("error_planid")) {
						String failId = mDeleteFailData.getJSONObject(i).getString("error_planid"); 
						mFailIds.add(failId);
					}
		        } catch (JSONException e) {
		        	e.printStackTrace();
		        }
			}
		}
		return mFailIds;
	}
	
}
