/*
 * Reads a favorites download response: from the first array element it takes a nested favorites
 * list, held as text and reparsed into a JSONArray, plus the last upload time, exposing both
 * alongside the inherited error code.
 */
package com.tortafen.model;

import android.util.Log;

import com.tortafen.utility.DebugHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFavoriteResult extends WebResultAbstract
{
	private final String TAG = "DownloadFavoriteResult";
	JSONArray mDoownloadFavorites;
	long mLastUploadTime;
	
	public DownloadFavoriteResult(String jsonResult) {
		super(jsonResult);
	}

	/**
	 * An empty array returns early, logging only when debugging is on, and leaves favorites null
	 * and the time 0; a JSONException while reading favorites also skips the upload time.
	 */
	@Override
	public void parsingData(JSONArray jsonData) 
	{
        if( jsonData.length() == 0 )
        {
        	if(DebugHelper.checkOpen())
        		Log.i(TAG, "_jsonResult == null");
            return;
        }
		
        try {
        	JSONObject jsonObject = jsonData.getJSONObject(0);
        	if(jsonObject.isNull("DownloadFavorites") == false){
	        	JSONObject DownloadFavorites = jsonObject.getJSONObject("DownloadFavorites");
	        	if(DownloadFavorites.isNull("Favorites") == false){
		        	String Favorites = DownloadFavorites.getString("Favorites");
		        	mDoownloadFavorites = new JSONArray(Favorites);
	        	}
        	}
        	
        	jsonObject = jsonData.getJSONObject(0);
        	if(jsonObject.isNull("lastuploadtime") == false){
        		mLastUploadTime = jsonObject.getLong("lastuploadtime");
        	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONArray getFavoriteArray(){
		return mDoownloadFavorites;
	}
	
	public long getLastUploadTime(){
		return mLastUploadTime;
	}
	
	public int getErrorCode(){
		return mErrorCode;
	}
}
