/*
 * Builds a coupon-list request that carries only the pass code. input_datas is always an empty
 * array, giving {"input_code":…,"input_datas":[]}.
 */
package com.tortafen.model.json;

import org.json.JSONException;
import org.json.JSONStringer;

public class NKCouponsListInfo extends WebPostImpl {
	/**
	 * Assigns nothing, so mPassCode keeps whatever value WebPostImpl gave it.
	 */
	public NKCouponsListInfo(){
		
	}
	
	public NKCouponsListInfo(String PASS_CODE) {
		mPassCode = PASS_CODE;
	}

	@Override
	public String getJSONResult() {
		String result = null;
		
		try{
		
			JSONStringer jsonText = new JSONStringer ();
			jsonText.object ();
				jsonText.key ( "input_code" );
				jsonText.value ( mPassCode );
				jsonText.key ( "input_datas" );
				jsonText.array ();
          jsonText.endArray ();
			jsonText.endObject ();
			result = jsonText.toString ();
		}catch ( JSONException e ) {
			e.printStackTrace ();
		}
		
		return result;
	}
}
