/*
 * Turns the first reply element's brands array into a list of CarModelServer, one per brand. Each
 * entry holds the brand name and its model strings.
 */
package com.tortafen.account.web.parse;

import com.tortafen.account.model.CarModelServer;
import com.tortafen.api.model.WebResultAbstract;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCarBrandModelParse extends WebResultAbstract{
	
	public static final String JSON_KEY_BRANDS = "brands";
	public static final String JSON_KEY_NAME = "name";
	public static final String JSON_KEY_MODELS = "models";
	
	public ArrayList<CarModelServer> mCarInfoArrayList;
	
	public GetCarBrandModelParse(String jsonData) {
		super(jsonData, true);
	}
	
	public GetCarBrandModelParse(JSONObject jsonData) {
		super(jsonData, true);
	}

	@Override
	public void parsingData(JSONArray jsonResult) {
		String name;
		// The list is created before the try. After any call to this overload the getter returns a
		// list: empty when brands is missing, or holding the brands read so far if an exception
		// stops the loop.
		mCarInfoArrayList = new ArrayList<CarModelServer>();
		try {
			JSONArray brandJsonArray = jsonResult.getJSONObject(0).optJSONArray(JSON_KEY_BRANDS);
			for (int i = 0; brandJsonArray != null && i < brandJsonArray.length(); i++) {
				name = getJsonString(brandJsonArray.getJSONObject(i), JSON_KEY_NAME);
				ArrayList<String> model = new ArrayList<String>();
				JSONArray modelJsonArray = brandJsonArray.getJSONObject(i).optJSONArray(JSON_KEY_MODELS);
				for (int j = 0; modelJsonArray != null && j < modelJsonArray.length(); j++) {
					// Each model entry goes through toString, so a numeric entry such as 320
					// becomes the string "320".
					model.add(modelJsonArray.get(j).toString());
				}
				CarModelServer carInfo = new CarModelServer(name, model);
				mCarInfoArrayList.add(carInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void parsingData(JSONObject jsonResult) {
		
	}
	
	/**
	 * Returns null until parsingData(JSONArray) has run.
	 */
	public ArrayList<CarModelServer> getCarModeServerArrayList(){
		return mCarInfoArrayList;
	}
	
}
