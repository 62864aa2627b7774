package com.tortafen.account.web.parse;

import com.tortafen.api.model.WebResultAbstract;

import org.json.JSONArray;
import org.json.JSONObject;

/** A reply that carries only its result code and message. */
public class NoMessageParse extends WebResultAbstract {

	public NoMessageParse(String jsonData) {
		super(jsonData, true);
	}

	@Override
	public void parsingData(JSONArray jsonResult) {
	}

	@Override
	public void parsingData(JSONObject jsonResult) {
	}
}
