/*
 * Serializes a road-information query for a set of road ids plus note, accident and event update
 * times. getJSONResult gives the full request string, and getJSONObject gives only the bare
 * {"GetRoadInfo": [...]} object. The fields are public, so they can change after construction, and
 * both methods read them at call time; the ids travel as one comma-joined RoadID string.
 */
package com.tortafen.model.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class GetRoadInfo extends WebPostImpl {
	
	public int[] m_iRoadIdArray;
	public String m_strNote_UDT = "2014-01-01 01:01:01";
	public String m_strAcc_UDT = "2014-01-01 01:01:01";
	public String m_strEvent_UDT = "2014-01-01 01:01:01";
	
	/**
	 * 
	 * @param roadId road ids, sent comma separated as RoadID
	 * @param note_UDT note update time, default kept when null
	 * @param acc_UDT accident update time, default kept when null
	 * @param event_UDT event update time, default kept when null
	 */
	public GetRoadInfo(int[] roadId, String note_UDT, String acc_UDT, String event_UDT){
		// The array is kept by reference, so later changes to its elements change the RoadID that
		// is sent.
		m_iRoadIdArray = roadId;
		if(note_UDT!=null)
			m_strNote_UDT = note_UDT;
		if(acc_UDT!=null)
			m_strAcc_UDT = acc_UDT;
		if(event_UDT!=null)
			m_strEvent_UDT = event_UDT;
	}
	
	@Override
	public String getJSONResult() {
		JSONStringer jsonStringer;
		String jsonString = null;
		
		try {
			jsonStringer = new JSONStringer();

			jsonStringer.object();
			
			jsonStringer.key("input_code");
			jsonStringer.value(mPassCode);
		
			jsonStringer.key("input_datas");
			// Start Array
			jsonStringer.array();
				
				// Start Object
				jsonStringer.object();
					// The query sits one level deeper than in other requests: the single
					// input_datas object holds a GetRoadInfo key whose value is a one-element
					// array.
					jsonStringer.key("GetRoadInfo");
					jsonStringer.array();
					jsonStringer.object();
						jsonStringer.key("RoadID");
						jsonStringer.value(getRoadIdToString());
						jsonStringer.key("Note_UDT");
						jsonStringer.value(m_strNote_UDT);
						jsonStringer.key("Event_UDT");
						jsonStringer.value(m_strEvent_UDT);
						jsonStringer.key("Acc_UDT");
						jsonStringer.value(m_strAcc_UDT);
					jsonStringer.endObject();
					jsonStringer.endArray();
				// End Object
				jsonStringer.endObject();
				
			// End Array
			jsonStringer.endArray();

			jsonStringer.endObject();
			
			jsonString = jsonStringer.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonString;
		
	}

	/**
	 * Joins the ids without a trailing comma, so {3, 7, 9} gives "3,7,9" and an empty array gives
	 * ""; the array must not be null here.
	 */
	private String getRoadIdToString(){
		String result = "";
		for(int i=0; i < m_iRoadIdArray.length; i++){
			if(i!=m_iRoadIdArray.length-1)
				result += m_iRoadIdArray[i]+",";
			else
				result += m_iRoadIdArray[i];
		}
		return result;
	}
	
	public JSONObject getJSONObject() throws JSONException{
		JSONObject result = new JSONObject();
		String sRoadID = "";
		
		// Unlike getRoadIdToString, a null or empty id array is accepted here and sends an empty
		// RoadID.
		if(m_iRoadIdArray != null){
			if(m_iRoadIdArray.length > 0){
				for(int i : m_iRoadIdArray){
					sRoadID += i + ",";
				}
				// Removes the comma added after the last id, so "3,7,9," becomes "3,7,9".
				sRoadID = sRoadID.substring(0, sRoadID.length()-1);
			}
		}
		
		result.put("RoadID", sRoadID);
		result.put("Note_UDT", this.m_strNote_UDT);
		result.put("Acc_UDT", this.m_strAcc_UDT);
		result.put("Event_UDT", this.m_strEvent_UDT);
		
		JSONArray roadArrayObj =  new JSONArray();
			roadArrayObj.put(result);
		JSONObject jsonResult = new JSONObject();
		jsonResult.put("GetRoadInfo", roadArrayObj);
		return jsonResult;
		
	}
	
}
