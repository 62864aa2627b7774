/*
 * Builds a favorites sync request that carries a version, the last server sync time, a JSON array
 * of deletions and a JSON text of updates. The set... methods turn on flags after construction and
 * must be called before getJSONResult. getJSONResult opens the input_datas array and lets addParas
 * write the single parameter object into it.
 */
package com.tortafen.model.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

public class NaviKingFavoritesSyncInfo extends WebPostImpl
{

	int mVersion;
	long mLastSync;
	boolean mMerge;
	boolean mReplyOldVersion;
	boolean mIsRequireAll;
	boolean mIsRequireClearAll;
	JSONArray mDeleteArray;
	/**
	 * Kept as text and parsed into a JSONArray only during serialization; text that is not a JSON
	 * array raises a JSONException that addParas catches.
	 */
	String mUpdateJSONArray;

	public NaviKingFavoritesSyncInfo(String passCode, int version, long serverLastSync, JSONArray deleteArray,
	        String updateJSONArray)
	{
		mPassCode = passCode;
		mVersion = version;
		mLastSync = serverLastSync;
		mDeleteArray = deleteArray;
		mUpdateJSONArray = updateJSONArray;
		mIsRequireAll = false;
		mIsRequireClearAll = false;
		mMerge = false;
		mReplyOldVersion = false;
	}

	public void addParas(JSONStringer jsonStringer)
	{
		try
		{
			jsonStringer.object();
			jsonStringer.key("version");
			jsonStringer.value(mVersion);
			// reply_old_version alone never opens the flag object, but the setters that set it
			// also set merge or require_all. For example, setMergeOldFavDataWhileConflict gives
			// "flag":{"reply_old_version":true,"merge":true}.
			if(mMerge || mIsRequireAll || mIsRequireClearAll)
			{
				jsonStringer.key("flag");
				jsonStringer.object();
				if(mReplyOldVersion)
				{
					jsonStringer.key("reply_old_version");
					jsonStringer.value(true);
				}
				if(mMerge)
				{
					jsonStringer.key("merge");
					jsonStringer.value(true);
				}
				if(mIsRequireAll)
				{
					jsonStringer.key("require_all");
					jsonStringer.value(true);
				}
				if(mIsRequireClearAll)
				{
					jsonStringer.key("server_remove_all");
					jsonStringer.value(true);
				}
				jsonStringer.endObject();
			}
			jsonStringer.key("server_last_sync_utc");
			jsonStringer.value(mLastSync);
			jsonStringer.key("delete");
			jsonStringer.value(mDeleteArray);
			jsonStringer.key("update");
			JSONArray jsonarr = new JSONArray(mUpdateJSONArray);
			jsonStringer.value(jsonarr);
			jsonStringer.endObject();
		} catch(JSONException e)
		{
			e.printStackTrace();
		} catch(OutOfMemoryError e)
		{
			// If parsing a large update array runs out of memory, the error is printed and a
			// garbage collection is requested instead of the error propagating.
			e.printStackTrace();
			System.gc();
		}

	}

	@Override
	public String getJSONResult()
	{
		JSONStringer jsonStringer;
		String jsonString = null;
		try
		{
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("input_code");
			jsonStringer.value(mPassCode);
			jsonStringer.key("input_datas");
			// Start Array
			jsonStringer.array();
			addParas(jsonStringer);
			// End Array
			jsonStringer.endArray();
			jsonStringer.endObject();
			jsonString = jsonStringer.toString();
		} catch(JSONException e)
		{
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * Flags are only ever switched on; no method clears them.
	 */
	public void setMergeData()
	{
		mMerge = true;
	}

	public void setMergeOldFavDataWhileConflict()
	{
		mReplyOldVersion = true;
		mMerge = true;
	}

	public void setRequireAllData()
	{
		mIsRequireAll = true;
	}

	public void setRequireAllOldFavDataWhileConflict()
	{
		mReplyOldVersion = true;
		mIsRequireAll = true;
	}

	public void setRequireClearAllServerData()
	{
		mIsRequireClearAll = true;
	}
}
