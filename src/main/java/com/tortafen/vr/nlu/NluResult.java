/*
 * Classifies a parsed NLU answer. The superclass supplies mResult, the recognised text whose
 * alternatives are separated by "|", and passes the answer's intention object to parsingData,
 * which keeps that object and its domain. getNluResultType maps the domain to a Type.
 * isMusicNluResult and isNaviNluResult instead test whether the first recognised alternative
 * starts with a fixed Chinese command prefix.
 */
package com.tortafen.vr.nlu;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is for parsing nlu json result string.
 */
public class NluResult extends NluResultAbstract {

	public static final String JSON_KEY_DOMAIN = "domain";

	public String mDomain;
	public JSONObject mIntention;
	/**
	 * Initialized only after the superclass constructor returns, so these arrays can be used in
	 * later calls but not from parsingData.
	 */
	private String[] musicKeyword = { "我要聽", "我想聽", "來一首", "播放", "撥放", "來首",
			"點撥" };
	private String[] naviKeyword = { "帶我到", "帶我去", "我要到", "我要去", "我要找",
			"我想到", "我想去", "我想找", "導航到", "導航去", "附近的", "周邊的" };

	public NluResult(String json) {
		super(json);
	}

	/**
	 * Runs from the superclass constructor, before this class's field initializers, so fields set
	 * here must keep no initializer or they would be reset. Skipped when the answer or its
	 * intention is missing, leaving both fields null.
	 */
	@Override
	public void parsingData(JSONObject output) {
		if (output == null)
			return;
		try {
			setIntention(output);
			setDomain(output);
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	private void setIntention(JSONObject intention) {
		mIntention = intention;
	}

	private void setDomain(JSONObject output) throws JSONException {
		// optString returns "" for a missing domain, which getNluResultType treats as None.
		mDomain = output.optString(JSON_KEY_DOMAIN);
	}

	public static enum Type {
		Music, Navi, None
	}

	public Type getNluResultType() {
		// For example, domain "music_ft" gives Music, "qw_map" gives Navi, and any other value
		// gives None.
		if (mDomain == null || mDomain.isEmpty())
			return Type.None;
		if (mDomain.equals("music_ft"))
			return Type.Music;
		if (mDomain.equals("qw_map"))
			return Type.Navi;
		else
			return Type.None;
	}

	public JSONObject getIntention() {
		return mIntention;
	}

	public String getResult() {
		return mResult;
	}

	private String[] getRecogResults() {
		// "a|b" splits into {"a","b"} and "" into {""}, so callers check element 0 for emptiness.
		return this.getResult().split("\\|");
	}

	public String getRecogResult() {
		if (getRecogResults() == null || getRecogResults()[0].isEmpty())
			return "";
		else
			return getRecogResults()[0];
	}

	public boolean isMusicNluResult() {
		if (this.getRecogResults() == null || this.getRecogResults()[0].isEmpty())
			return false;
		String text = getRecogResults()[0];
		// Only a keyword at the very start counts: "播放音樂" matches "播放", but "我要播放" matches none.
		for (int i = 0; i < musicKeyword.length; i++) {
			Pattern pattern = Pattern.compile(musicKeyword[i]);
			Matcher matcher = pattern.matcher(text);
			while (matcher.find()) {
				if (text.startsWith(musicKeyword[i])) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isNaviNluResult() {
		if (this.getRecogResults() == null || this.getRecogResults()[0].isEmpty())
			return false;
		String text = getRecogResults()[0];
		// Likewise "帶我去車站" matches "帶我去", while "請帶我去" returns false.
		for (int i = 0; i < naviKeyword.length; i++) {
			Pattern pattern = Pattern.compile(naviKeyword[i]);
			Matcher matcher = pattern.matcher(text);
			while (matcher.find()) {
				if (text.startsWith(naviKeyword[i])) {
					return true;
				}
			}
		}
		return false;
	}
}
