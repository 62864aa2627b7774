/*
 * Parses a search result list into a map from each entry's "uk" value to a POISearchList. Each
 * POISearchList holds that entry's rank, review count, coupon, booking flag and congestion level.
 * Rank and coupon stay as strings and are converted on each read.
 */
package com.tortafen.model;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POISearchListResult extends WebResultAbstract {
	
	private HashMap<String, POISearchList> mPOIHashList;
	
	// 當JSON資料中的"booking_tag"為此值時，代表有訂房連動資訊
	private static final int HAS_BOOKING_TAG_TRUE = 1;
	/**
	 * This is the default when "booking_tag" is absent or not a number, so such entries report no
	 * booking tag.
	 */
	private static final int HAS_BOOKING_TAG_FALSE = 0;
	
	public POISearchListResult(String data) {
		super(data);
	}
	
	public POISearchListResult(JSONObject rawData) {
		super(rawData);
	}
	
	/**
	 * This is a non-static inner class, so each entry keeps a reference to the POISearchListResult
	 * that created it.
	 */
	public class POISearchList {
		private String mUK;
		private String mRank;
		private String mReviewsCount;
		String mCoupon;
		private boolean mHasBookingTag;
		private int mCongestionLevel;
		
		public POISearchList(String uk, String rank, String reviewsCount,
				String coupon, boolean hasBookingTag, int congestionLevel) {
			super();
			this.mUK = uk;
			this.mRank = rank;
			this.mReviewsCount = reviewsCount;
			this.mCoupon = coupon;
			this.mHasBookingTag = hasBookingTag;
			this.mCongestionLevel = congestionLevel;
		}
		
		public int getCongestionLevel() {
			return mCongestionLevel;
		}

		/**
		 * Returns true only for a coupon string that parses to a positive integer. "3" gives true,
		 * while "0", "-1", empty, null or non-numeric text give false.
		 */
		public boolean getCoupon() {
			int couponVal = 0;
			if(mCoupon != null && mCoupon.length() > 0) {
				try {
					couponVal = Integer.valueOf(mCoupon);
					
					if(couponVal > 0) {
						return true;
					} else {
						return false;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			
			return false;
			
		}
		
		public float getRank() {
			if(mRank != null && mRank.length() > 0) {
				try {
					return Float.valueOf(mRank);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return 0.0f;
		}
		
		public String getReviewsCount() {
			return mReviewsCount;
		}
		
		public String getUK() {
			return mUK;
		}
		
		public boolean hasBookingTag() {
			return mHasBookingTag;
		}
	}
	
	public HashMap<String, POISearchList> getPOISearchList() {
		return mPOIHashList;
	}

	@Override
	public void parsingData(JSONArray jsonArrayData) {
		try {
			// The map is recreated on each call, so a second parse replaces the earlier entries
			// rather than merging with them.
			mPOIHashList = new HashMap<String, POISearchListResult.POISearchList>();
			
			for(int i = 0; i < jsonArrayData.length(); i++) {
				
				JSONObject poiObj = jsonArrayData.getJSONObject(i);
				// "uk", "rank", "reviews_count" and "coupon" are required. A missing one throws,
				// which stops the loop and keeps the entries already added.
				String mUK = poiObj.getString("uk");
				String mRank = poiObj.getString("rank");
				String mReviewsCount = poiObj.getString("reviews_count");
				String mCoupon = poiObj.getString("coupon");
				int tagFlag = poiObj.optInt("booking_tag", HAS_BOOKING_TAG_FALSE);
				// Only a booking_tag of exactly 1 sets the flag; 0, 2 or any other value leaves it
				// false.
				boolean mHasBookingTag = tagFlag == HAS_BOOKING_TAG_TRUE ? true : false;
				int mHasCongestionLevel =  poiObj.optInt("congestionLevel", 0);
				
				POISearchList listObj = new POISearchList(mUK, mRank, mReviewsCount, mCoupon, 
						mHasBookingTag, mHasCongestionLevel);
				// A repeated uk overwrites the earlier entry, so the map can hold fewer entries
				// than the array.
				mPOIHashList.put(mUK, listObj);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
