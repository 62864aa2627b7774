/*
 * Holds one coupon parsed from a JSON object and formats it as a log line, a multi-line display
 * text and a year/month/day string. After parsing, fileName equals the coupon ID and has_read is
 * false; before parsing, fileName is an empty string and the other fields keep their defaults.
 */
package com.tortafen.coupon.model;

import android.text.format.Time;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponData {
	public String title;
	public String desc;
	public String couponID;
	public long deadline;
	public String icon;
	public boolean has_read;
	public String fileName;
	
	public CouponData(){
		fileName = "";
	}
	
	public void parsingJSONObject(JSONObject json) throws JSONException{
		Log.v("JSON", json.toString());
		title = json.getString("title");
		desc = json.getString("description");
		couponID = json.getString("CouponID");
		// enddate arrives as a string and is parsed to a long; a non-numeric value throws
		// NumberFormatException, which the declared JSONException does not cover.
		deadline = new Long(json.getString("enddate"));
		icon = json.getString("icon");
		fileName = couponID;
		has_read = false;
	}
	
	public String toString(){
		return "Title:" + title + ",Desc:" + desc + ",CouponID:" + couponID + ",Deadline:" + deadline +",has_read" + has_read  + ",fileName:" + fileName;
	}
	
	public String toStringLine(){
		return "Title:\n" + title + "\n\nDesc:\n" + desc + "\n\nCouponID:\n" + couponID + "\n\nDeadline:\n" + deadline +  "\n\nHasReaded\n" + has_read  + "\n\nFileName\n" + fileName;
	}
	
	public String getDateFormat(){
		Time mTime = new Time();
		mTime.set(deadline);
		// Time.set reads deadline as milliseconds, and Time.month counts from 0, so month 0 is
		// printed as 01.
		return String.format("%04d/%02d/%02d", mTime.year, mTime.month+1, mTime.monthDay);
	}
	
}
