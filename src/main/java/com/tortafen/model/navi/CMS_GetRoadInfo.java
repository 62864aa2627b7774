/*
 * Builds the request body for a road-info query: the road IDs joined into one comma-separated
 * string, plus two update timestamps, inside a one-element array under the key GetRoadInfo.
 */
package com.tortafen.model.navi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMS_GetRoadInfo {

	int[] m_iRoadIdArray;
	String m_strNote_UDT = "1999-01-01 01:01:01";
	String m_strAcc_UDT = "1999-01-01 01:01:01";
	
	/**
	 * Null timestamps keep the default; the ID array is kept by reference, so edits made before
	 * getJSONObject show up in the request.
	 */
	public CMS_GetRoadInfo(int[] RoadID, String NOTE_UDT, String ACC_UDT) {
		m_iRoadIdArray = RoadID;
		if (NOTE_UDT != null){
			m_strNote_UDT = NOTE_UDT;
		}
		if (ACC_UDT != null){
			m_strAcc_UDT = ACC_UDT;
		}
	}
	
	public JSONObject getJSONObject() throws JSONException {

		JSONObject jsonObject = new JSONObject();
		

		// change int[] to String separated with comma.
		String strRoadIdArray = "";
		// For example, {107989, 1403060} becomes "107989,1403060"; a null or empty array sends an
		// empty string.
		if(m_iRoadIdArray!=null && m_iRoadIdArray.length>0){
			for(int num : m_iRoadIdArray){
				strRoadIdArray += num + ",";
			}
			strRoadIdArray = strRoadIdArray.substring(0,strRoadIdArray.length()-1); // trim last comma.
		}
		
		
		jsonObject.put("RoadID", strRoadIdArray);
		jsonObject.put("Note_UDT", m_strNote_UDT);
		jsonObject.put("Acc_UDT", m_strAcc_UDT);
		
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(jsonObject);
		
		JSONObject jsonTopObject = new JSONObject();
		jsonTopObject.put("GetRoadInfo", jsonArray);

		return jsonTopObject;
	}
}
