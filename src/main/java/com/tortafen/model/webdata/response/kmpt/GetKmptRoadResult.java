/*
 * Parses a road list and a route list from the first element of a response array, each built by
 * its own Builder, and offers a static lookup of a route's direction by road id.
 */
package com.tortafen.model.webdata.response.kmpt;

import com.tortafen.model.WebResultAbstract;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetKmptRoadResult extends WebResultAbstract {

	ArrayList<KmptRoad> mKmptRoadList;
	ArrayList<KmptRoute> mKmptRouteList;
	
	
	/**
	 * Returns isDirectionTopDown of the first route whose getRoadId equals id; a null list or no
	 * match gives false.
	 */
	public static boolean findTopDownOrLeftRightByRoadId(ArrayList<KmptRoute> kmptRouteList, int id){
	
		if(kmptRouteList == null)
			return false;
		
		for(KmptRoute tmp : kmptRouteList){
			if(id == tmp.getRoadId()){
				return tmp.isDirectionTopDown();
			}
		}
		
		return false;
	}
	
	
	public GetKmptRoadResult(JSONObject jsonObject) {
		super(jsonObject);
	}

	public GetKmptRoadResult(String rawWebData) {
		super(rawWebData);
	}


	public ArrayList<KmptRoad> getKmptRoadList(){
		return mKmptRoadList;
	}

	
	public ArrayList<KmptRoute> getKmptRouteList(){
		return mKmptRouteList;
	}
	
	
	@Override
	public void parsingData(JSONArray jsonarray) {

		try {
			JSONObject jsonObj = jsonarray.getJSONObject(0);
			// Both keys are required: a missing "Road" leaves both lists null, while a missing
			// "Route" leaves the road list set and the route list null.
			mKmptRoadList = KmptRoad.Builder.create(jsonObj.getJSONArray("Road"));
			mKmptRouteList = KmptRoute.Builder.create(jsonObj.getJSONArray("Route"));
			
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

}
