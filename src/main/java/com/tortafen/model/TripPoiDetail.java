/*
 * Holds one POI of a trip plan and converts it to and from JSON under the same key names, so
 * toJSONString output can be read back by the JSONObject constructor. Coordinates are kept as
 * integers and turned into a position by getWgs84, which getAddressOrRegion uses to look up a
 * region name when no address is stored.
 */
package com.tortafen.model;

import com.tortafen.navi.SearchEngine;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TripPoiDetail {

	// REVIEWS_COUNT ,RATING => 是POI線上評分資料
	public String mPoiId;
	public String mPoiname;
	public String mMcn;
	public int mOrdter;
	public String mAddress;
	public String mCN;
	public String mTel;
	public int mRevies;
	public int mDayInPlan;
	public float mRank;
	public int mLon;
	public int mLat;
	public int mLocalKingRegister; // 是否為專屬POI
	public String mUbCode;
	public String mMemoDescribe; // 敘述
	public String mIntro; // poi清要
	public String mPoiImageUrl; // POI 影像URL
	public int mCpType; // 商家分級

	public TripPoiDetail() {
		super();
		init();
	}

	/**
	 * A null or empty address falls back to the region found from the stored coordinates.
	 */
	public String getAddressOrRegion() {
		if (mAddress == null || mAddress.isEmpty()) {
			return SearchEngine.RegionFilter.getRegionNameByLonLat(getWgs84());
		} else {
			return mAddress;
		}
	}

	public KwPosition getWgs84() {
		return KwPosition.createBy10_6(mLat, mLon);
	}

	/**
	 * Order and day start at 1 and the other listed fields at empty or 0; mIntro is not set here
	 * and stays null.
	 */
	void init() {
		mPoiId = "";
		mPoiname = "";
		mMcn = "";
		mOrdter = 1;
		mAddress = "";
		mCN = "";
		mTel = "";
		mRevies = 0;
		mDayInPlan = 1;
		mRank = 0;
		mLon = 0;
		mLat = 0;
		mLocalKingRegister = 0;
		mUbCode = "";
		mMemoDescribe = "";
		mPoiImageUrl = "";
		mCpType = 0;
	}

	/**
	 * Writes every field, mIntro included, under the same keys the JSONObject constructor reads.
	 */
	public String toJSONString() {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("poiid").value(mPoiId);
			js.key("poiname").value(mPoiname);
			js.key("mcn").value(mMcn);
			js.key("order").value(mOrdter);
			js.key("address").value(mAddress);
			js.key("cn").value(mCN);
			js.key("tel").value(mTel);
			js.key("reviews_count").value(mRevies);
			js.key("day").value(mDayInPlan);
			js.key("rating").value(mRank);
			js.key("lon").value(mLon);
			js.key("lat").value(mLat);
			js.key("LocalKingRegister").value(mLocalKingRegister);
			js.key("uk").value(mUbCode);
			js.key("memo").value(mMemoDescribe);
			js.key("intro").value(mIntro);
			js.key("poiimage").value(mPoiImageUrl);
			js.key("cptype").value(mCpType);
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return js.toString();
	}

	/**
	 * Does not call init, so an absent or null key leaves its field at the Java default: null for
	 * strings and 0 for numbers. This includes order and day, which the no-arg constructor sets to
	 * 1.
	 */
	public TripPoiDetail(JSONObject jsObj) {
		try {
			if (!jsObj.isNull("poiid"))
				mPoiId = jsObj.getString("poiid");
			if (!jsObj.isNull("poiname"))
				mPoiname = jsObj.getString("poiname");
			if (!jsObj.isNull("mcn"))
				mMcn = jsObj.getString("mcn");
			if (!jsObj.isNull("order"))
				mOrdter = jsObj.getInt("order");
			if (!jsObj.isNull("address"))
				mAddress = jsObj.getString("address");
			if (!jsObj.isNull("cn"))
				mCN = jsObj.getString("cn");
			if (!jsObj.isNull("tel"))
				mTel = jsObj.getString("tel");
			if (!jsObj.isNull("reviews_count"))
				mRevies = jsObj.getInt("reviews_count");
			if (!jsObj.isNull("day"))
				mDayInPlan = jsObj.getInt("day");
			// The rating is read as a double and narrowed to float.
			if (!jsObj.isNull("rating"))
				mRank = (float) jsObj.getDouble("rating");
			if (!jsObj.isNull("lon"))
				mLon = jsObj.getInt("lon");
			if (!jsObj.isNull("lat"))
				mLat = jsObj.getInt("lat");
			if (!jsObj.isNull("LocalKingRegister"))
				mLocalKingRegister = jsObj.getInt("LocalKingRegister");
			if (!jsObj.isNull("uk"))
				mUbCode = jsObj.getString("uk");
			if (!jsObj.isNull("memo"))
				mMemoDescribe = jsObj.getString("memo");
			if (!jsObj.isNull("intro"))
				mIntro = jsObj.getString("intro");
			if (!jsObj.isNull("poiimage"))
				mPoiImageUrl = jsObj.getString("poiimage");
			if (!jsObj.isNull("cptype"))
				mCpType = jsObj.getInt("cptype");
		} catch (JSONException e) {
			// A wrong-typed value ends parsing at that key, so fields already read keep their
			// values and later ones stay at their defaults.
			e.printStackTrace();
		}
	}

}
