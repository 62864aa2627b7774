/*
 * Parses a device activation check response: parsingData reads the first element of the array into
 * status, license, voice and two check times, and the getters return them. Status is the only
 * field given a fallback, STATUS_DEFAULT_VALUE, when its key is null or absent.
 */
package com.tortafen.model.webdata.response;

import com.tortafen.model.WebResultAbstract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckMemberDeviceActiveStateResult extends WebResultAbstract{
	
	/**
	 * Status codes to compare against getStatus(); -99 marks a response without a usable status.
	 */
	public static final int STATUS_DEFAULT_VALUE          = -99;	
	public static final int STATUS_OVER_TRANSFER_TIMES    = 8;
	public static final int STATUS_SUCCESS                = 6;

	int 	mStatus;
	String 	mLicense;
	String 	mVoice;
	long	mCheckTime;
	long	mNextCheckTime;
	
	public CheckMemberDeviceActiveStateResult(String rawWebData) {
		super(rawWebData);
	}

	
	
	public long getCheckTime(){
		return mCheckTime;
	}
	
	
	public String getLicense() {
		return mLicense;
	}

	
	public long getNextCheckTime() {
		return mNextCheckTime;
	}

	
	public int getStatus() {
		return mStatus;
	}


	public String getVoice() {
		return mVoice;
	}

	
	
	@Override
	public void parsingData(JSONArray jsonarray) {
		
		try {
		
			// A null or empty array leaves every field at its Java default.
			if(jsonarray != null && jsonarray.length() > 0){
				
				JSONObject content = jsonarray.getJSONObject(0);
				
				// isNull is true both for a missing key and for a JSON null, so either case gives
				// -99.
				if(!content.isNull("status")){
					mStatus = content.getInt("status");	
				}else{
					mStatus = STATUS_DEFAULT_VALUE;
				}
				
				if(!content.isNull("license")){
					mLicense = content.getString("license");
				}
				
				
				if(!content.isNull("voice")){
					mVoice =  content.getString("voice");
				}
				
				
				// Keys are read in order; a value that getInt cannot convert throws, and the catch
				// skips every key after it.
				if(!content.isNull("checktime")){
					mCheckTime = content.getInt("checktime");
				}
				
				if(!content.isNull("next_checktime")){
					mNextCheckTime = content.getInt("next_checktime");
				}			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
	}

}
