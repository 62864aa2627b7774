/*
 * Holds a favourites sync response. From the first object of the data array it reads a version, a
 * server sync time, arrays of updated and all favourites, a "done" object, an info object about
 * older favourites, and replace-all and old-version flags. Most getters return these raw JSON
 * pieces as stored. The done and older-info getters look one level deeper and return an empty
 * array or 0 when the data is absent.
 */
package com.tortafen.model;

import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NaviKingFavoritesSyncResult extends WebResultAbstract{

	/**
	 * Evaluated once, when the class loads.
	 */
	public static final boolean DEBUG = DebugHelper.checkOpen();
	private static final String TAG = NaviKingFavoritesSyncResult.class.getSimpleName();
	
	// Member Variable
	private int mLastSyncUtcTime;
	/**
	 * Stays null when the response has no update key, and getUpdateArray returns it unchanged.
	 */
	private JSONArray mUpdateJSONArray;
	private JSONArray mAllFavJSONArray;
	private JSONObject mDoneJSONObj;
	private JSONObject mOrderFavoritesInfoJSONObj;
	
	/**
	 * Both flags stay false when the flag object or its keys are absent.
	 */
	boolean mReplaceAll;
	boolean mOldVersion;
	
	private int mSyncVersion;

	public NaviKingFavoritesSyncResult(String jsonString) {
		super(jsonString);
	}

	/**
	 * Every key is optional; an absent or null value leaves its field at the default. A
	 * JSONException, for example a key holding the wrong type, stops parsing at that point. Fields
	 * read earlier in the sequence keep their values, and later ones stay unset.
	 */
	@Override
	public void parsingData(JSONArray jsonResult) {
		try{
			//parsing output_data
			if (jsonResult != null && jsonResult.length() > 0) {
				final JSONObject obj = jsonResult.getJSONObject(0);
				//sync version
				if(obj != null && !obj.isNull("version")){
					mSyncVersion = obj.getInt("version");
					DebugLog.logD(DEBUG, TAG, "mSyncVersion:" + mSyncVersion);
				}
				
				//time
				if(obj != null && !obj.isNull("server_last_sync_utc")){
					mLastSyncUtcTime = obj.getInt("server_last_sync_utc");
					DebugLog.logD(DEBUG, TAG, "mLastSyncUtcTime:" + mLastSyncUtcTime);
				}
				
				if(obj != null && !obj.isNull("update")){
					mUpdateJSONArray = obj.getJSONArray("update");
					DebugLog.logD(DEBUG, TAG, "mUpdateJSONArray:" + mUpdateJSONArray.toString());
				}
				
				if(obj != null && !obj.isNull("all_favorites")){
					mAllFavJSONArray = obj.getJSONArray("all_favorites");
					DebugLog.logD(DEBUG, TAG, "mAllFavJSONArray:" + mAllFavJSONArray.toString());
				}

				if(obj != null && !obj.isNull("done")){
					mDoneJSONObj = obj.getJSONObject("done");
					DebugLog.logD(DEBUG, TAG, "mDoneJSONObj:" + mDoneJSONObj.toString());
				}
				
				if(obj != null && !obj.isNull("old_favorites_info")){
					mOrderFavoritesInfoJSONObj = obj.getJSONObject("old_favorites_info");
					DebugLog.logD(DEBUG, TAG, "mOrderFavoritesInfoJSONObj:" + mOrderFavoritesInfoJSONObj.toString());
				}
				
				if(obj != null && !obj.isNull("flag")){
					JSONObject flagObj = obj.getJSONObject("flag");
					
					if(flagObj != null && !flagObj.isNull("replace_all")){
						mReplaceAll = flagObj.getBoolean("replace_all");
					}
					if(flagObj != null && !flagObj.isNull("old_version")){
						mOldVersion = flagObj.getBoolean("old_version");
					}
					DebugLog.logD(DEBUG, TAG, "flagObj:" + flagObj.toString());
				}
			} else {
				// Null or empty data is only logged, and all fields keep their defaults.
				DebugHelper.debugLog(TAG, "output_data is null");
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	public int getErrorCode() {
		return mErrorCode;
	}
	
	public int getLastSyncUtcTime() {
		return mLastSyncUtcTime;
	}
	
	public JSONArray getUpdateArray()
	{
		return mUpdateJSONArray;
	}
	
	/**
	 * Returns a new empty array unless the done object exists, is non-empty and has a non-null
	 * update entry. For example, done = {"delete":[...]} gives an empty result.
	 */
	public JSONArray getUpdateOfDoneArray(){
		JSONArray updateJSONArray = new JSONArray();
		if( mDoneJSONObj != null && mDoneJSONObj.length() > 0 ){
			try {
				if(mDoneJSONObj != null && !mDoneJSONObj.isNull("update")){
					updateJSONArray = mDoneJSONObj.getJSONArray("update");
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return updateJSONArray;
	}
	
	/**
	 * Same lookup as getUpdateOfDoneArray, but for the delete key.
	 */
	public JSONArray getDeleteOfDoneArray(){
		JSONArray deleteJSONArray = new JSONArray();
		if( mDoneJSONObj != null && mDoneJSONObj.length() > 0 ){
			try {
				if(mDoneJSONObj != null && !mDoneJSONObj.isNull("delete")){
					deleteJSONArray = mDoneJSONObj.getJSONArray("delete");
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return deleteJSONArray;
	}

	public JSONArray getAllFavJSONArray() {
		return mAllFavJSONArray;
	}
	
	public boolean isNeedReplaceAll()
	{
		return mReplaceAll;
	}
	
	public boolean isOldVersion()
	{
		return mOldVersion;
	}
	
	public int getSyncVersion()
	{
		return mSyncVersion;
	}
	
	/**
	 * Reads count from the older-favourites info object. Returns 0 when the object or key is
	 * missing, or when the value cannot be read as an int.
	 */
	public int getOldFavCount() {
		
		int count = 0;
		
		if (mOrderFavoritesInfoJSONObj != null && !mOrderFavoritesInfoJSONObj.isNull("count")) {
			try {
				count = mOrderFavoritesInfoJSONObj.getInt("count");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return count;
	}
	
	/**
	 * Same pattern for lastuploadtime, with a default of 0.
	 */
	public long getOldFavLastUploadTime() {
		
		long lastTime = 0;
		
		if (mOrderFavoritesInfoJSONObj != null && !mOrderFavoritesInfoJSONObj.isNull("lastuploadtime")) {
			
			try {
				lastTime = mOrderFavoritesInfoJSONObj.getLong("lastuploadtime");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return lastTime;
	}
}
