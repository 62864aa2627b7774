/*
 * Builds a coupon request made of the pass code plus one object holding "couponid".
 */
package com.tortafen.model.json;

import org.json.JSONException;
import org.json.JSONStringer;

public class NKCouponsInfo extends WebPostImpl {
	String mCouponId;
	
	/**
	 * Leaves the coupon id null, which JSONStringer writes as "couponid":null. The pass code keeps
	 * whatever WebPostImpl gave it.
	 */
	public NKCouponsInfo(){
		
	}
	
	public NKCouponsInfo(String PASS_CODE, String couponId) {
		mPassCode = PASS_CODE;
		mCouponId = couponId;
	}

	@Override
	public String getJSONResult() {
		// Stays null on JSONException.
		String result = null;
		
		try{
			JSONStringer jsonText = new JSONStringer ();
			jsonText.object ();
				jsonText.key ( "input_code" );
				jsonText.value ( mPassCode );
				
				jsonText.key ( "input_datas" );
				jsonText.array ();
				jsonText.object ();
					jsonText.key ( "couponid" ).value ( mCouponId );
				jsonText.endObject ();
				jsonText.endArray ();
			jsonText.endObject ();
			result = jsonText.toString ();
		}catch ( JSONException e ) {
			e.printStackTrace ();
		}
		
		return result;
	}
}
