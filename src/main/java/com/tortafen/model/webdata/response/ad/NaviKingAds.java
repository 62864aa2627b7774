/*
 * Turns a JSON array of ad objects into a list of NaviKingAd, one per element, exposed through
 * getAds.
 */
package com.tortafen.model.webdata.response.ad;

import com.tortafen.model.WebResultAbstract;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NaviKingAds extends WebResultAbstract{

	ArrayList<NaviKingAd> mNaviKingAds;
	
	public NaviKingAds(String rawWebData) {
		super(rawWebData);
	}

	
	public ArrayList<NaviKingAd> getAds(){
		return mNaviKingAds;
	}
	
	
	@Override
	public void parsingData(JSONArray jsonarray) {
		
		// Returns before the list is created, so getAds yields null, not an empty list, for a null
		// or empty array.
		if(jsonarray == null || jsonarray.length() == 0){
			return;
		}
		
		mNaviKingAds = new ArrayList<NaviKingAd>();
		
		for (int i = 0; i < jsonarray.length(); i++) {
			
			JSONObject jsonObject;
			try {
				// An element that is not an object is skipped; an object with bad fields is still
				// added, because NaviKingAd catches its own parse errors.
				jsonObject = jsonarray.getJSONObject(i);
				mNaviKingAds.add(new NaviKingAd(jsonObject));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
