/*
 * Parses a web result's data array into a single NKCouponsListData, which getNKCouponData returns.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NKCouponsListResult extends WebResultAbstract
{
	NKCouponsListData mNKCouponsListData;
	
	
	public NKCouponsListResult(String jsonString)
	{
		super(jsonString);
	}
	
	public NKCouponsListResult(JSONObject jsonResult)
	{
		super(jsonResult);
	}

	
	public NKCouponsListData getNKCouponData()
	{
		return mNKCouponsListData;
	}
	
	/**
	 * Each element replaces the previous one, so only the last entry is kept. A missing key
	 * throws; the exception is printed, and the result is whatever was built before that point, or
	 * null if nothing was.
	 */
	@Override
	public void parsingData(JSONArray jsonResult)
	{
		try
		{
			for (int i = 0; i < jsonResult.length(); i++)
			{
				JSONObject obj = jsonResult.getJSONObject(i);
				int Couponid = obj.getInt("couponid");
				double Endtime = obj.getDouble("endtime");
				double Releasetime = obj.getDouble("releasetime");
				double Activetime = obj.getDouble("activetime");
				String Btn_msg = obj.getString("btn_msg");
				int Btn_type = obj.getInt("btn_type");
				mNKCouponsListData = new NKCouponsListData(Couponid, Endtime, Releasetime, Activetime, Btn_msg, Btn_type);
			}
		}	catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
