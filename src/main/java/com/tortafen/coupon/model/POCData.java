/*
 * Holds a point of contact whose fields, coordinates included, are strings that start empty.
 * Filling it from JSON reads only ukcode.
 */
package com.tortafen.coupon.model;

import org.json.JSONException;
import org.json.JSONObject;

public class POCData {
	public String name;
	public String address;
	public String lat;
	public String lon;
	public String tel;
	public String ukcode;
	
	public POCData(){
		name = "";
		address = "";
		lat = "";
		lon = "";
		tel = "";
		ukcode = "";
	}
	
	public String toString(){
		return "Name:" + name + ",Address:" + address + ",Lat:" + lat + ",Lon:" + lon + ",Tel:" + tel +  ",ukcode:" + ukcode;
	}
	
	public void parsingJSON(JSONObject json) throws JSONException{
		// The other fields keep their values; a missing ukcode key makes getString throw
		// JSONException.
		ukcode = json.getString("ukcode");
	}
}
