/*
 * Bundles one web-service call: the endpoint URL with the action name in its query string, plus
 * the JSON table names for the request and the reply.
 */
package com.tortafen.coupon.model;

public class ServiceModel {
	
	public String URL_LINK;
	public String JSON_TABLE_NAME;
	public String RETURN_JSON_TABLE_NAME;
	
	public ServiceModel(String actionName, String inJSON_TABLE_NAME, String inRETURN_JSON_TABLE_NAME){
		// actionName is appended as given, with no URL encoding.
		URL_LINK = "http://coupon.example/ws_coupon/coupon.ashx?action=" + actionName;
		JSON_TABLE_NAME = inJSON_TABLE_NAME;
		RETURN_JSON_TABLE_NAME = inRETURN_JSON_TABLE_NAME;
	}
	
}
