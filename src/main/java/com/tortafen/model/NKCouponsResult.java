/*
 * Parses a web result's data array into a single NKCouponsData, which getNKCouponsData returns.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NKCouponsResult extends WebResultAbstract
{
	NKCouponsData mNKCouponsData;
	
	public NKCouponsResult(String jsonString)
	{
		super(jsonString);
	}
	
	public NKCouponsResult(JSONObject jsonResult)
	{
		super(jsonResult);
	}

	
	public NKCouponsData getNKCouponsData()
	{
		return mNKCouponsData;
	}
	
	/**
	 * Only the last element is kept. A missing key stops the loop and leaves the earlier value, or
	 * null.
	 */
	@Override
	public void parsingData(JSONArray jsonResult)
	{
		try
		{
			for (int i = 0; i < jsonResult.length(); i++)
			{
				JSONObject obj = jsonResult.getJSONObject(i);
				String code = obj.getString("code");
				double endtime = obj.getDouble("endtime");
				String btn_msg = obj.getString("btn_msg");
				int btn_type = obj.getInt("btn_type");
				mNKCouponsData = new NKCouponsData(code, endtime, btn_msg, btn_type);
			}
		}	catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
