/*
 * Holds the details of one point of interest read from a web result, with typed accessors over
 * fields that are kept as raw strings. parsingData reads the first object of the given JSON array
 * and copies each key that passes checkObjNotEmpty into its field, so an absent key leaves its
 * field null or 0. The Parcel constructor and writeToParcel must list the fields in the same
 * order, and CREATOR rebuilds instances through that constructor. Rating and review count are
 * parsed on each read and fall back to 0 when the text is not a number.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POIInfoResult extends WebResultAbstract implements Parcelable {	
	
	/**
	 * Open-state codes compared against mOpenType. OPEN_TYPE_NULL (0) is also what an unset or
	 * non-numeric openType leaves, and hasOpenType treats it as absent.
	 */
	public static final int OPEN_TYPE_CLOSE = -1;
	public static final int OPEN_TYPE_OPEN = 1;
	public static final int OPEN_TYPE_REST = 2;
	public static final int OPEN_TYPE_STOP = 3;
	public static final int OPEN_TYPE_NULL = 0;
	
	String mPoiId, mName, mMCN, mCn, mRating, mReviewsCount, mTel, mAddress;
	String mLat, mLon, mCpContent, mDescription, mPoiNo, mBrdNo, mUk;
	int mLocalKingRegister, mOpenType;
	
	public POIInfoResult(String data) {
		super(data);
	}

	public POIInfoResult(JSONObject rawData) {
		super(rawData);
	}
	
	/**
	 * Reads the fields back in the exact order writeToParcel writes them, fifteen strings and then
	 * two ints; reordering either side shifts every later value.
	 */
	public POIInfoResult(Parcel in) {
		super(in);
		mPoiId = in.readString();
		mName = in.readString();
		mMCN = in.readString();
		mCn = in.readString();
		mRating = in.readString();
		mReviewsCount = in.readString();
		mTel = in.readString();
		mAddress = in.readString();
		mLat = in.readString();
		mLon = in.readString();
		mCpContent = in.readString();
		mDescription = in.readString();
		mPoiNo = in.readString();
		mBrdNo = in.readString();
		mUk = in.readString();
		mLocalKingRegister = in.readInt();
		mOpenType = in.readInt();
	}
	
	/**
	 * Parses a rating string and returns 0.0f for null, empty or non-numeric text. For example,
	 * "4.5" gives 4.5f, and "n/a" gives 0.0f after printing the stack trace.
	 */
	public static float convertRatingToFloat(String ratingStr) {
		if(ratingStr != null && ratingStr.length() > 0) {
			try {
				return Float.valueOf(ratingStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		return 0.0f;
	}

	// Getter
	public String getAddress() {
		return mAddress;
	}

	public String getBrdNo() {
		return mBrdNo;
	}

	public String getCn() {
		return mCn;
	}

	public String getCpContent() {
		return mCpContent;
	}

	public String getDescription() {
		return mDescription;
	}
	
	public String getLat() {
		return mLat;
	}

	public String getLon() {
		return mLon;
	}

	public String getMCN() {
		return mMCN;
	}

	public String getName() {
		return mName;
	}

	public int getOpenType() {
		return mOpenType;
	}

	/**
	 * Maps each open-state code to a fixed display label; any value outside the five constants
	 * gets the same label as OPEN_TYPE_NULL.
	 */
	public String getOpenTypeString() {
		switch(mOpenType) {
		case OPEN_TYPE_CLOSE:
			return "歇業中";
		case OPEN_TYPE_OPEN:
			return "營業中";
		case OPEN_TYPE_REST:
			return "休息中";
		case OPEN_TYPE_STOP:
			return "暫停營業";
		case OPEN_TYPE_NULL:
			return "無資料";
		}
		
		return "無資料";
	}

	public String getPoiId() {
		return mPoiId;
	}

	public String getPoiNo() {
		return mPoiNo;
	}

	public float getRating() {
		return convertRatingToFloat(mRating);
	}

	/**
	 * A null mReviewsCount also makes Integer.valueOf throw NumberFormatException, so both missing
	 * and non-numeric counts yield 0, while "12" yields 12.
	 */
	public int getReviewsCount() {
		try {
			return Integer.valueOf(mReviewsCount);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return 0;
	}

	public String getTel() {
		return mTel;
	}

	public String getUk() {
		return mUk;
	}
	
	public boolean hasOpenType() {
		return (mOpenType != OPEN_TYPE_NULL);
	}
	
	public boolean hasTel() {
		return (mTel != null && mTel.length() > 0);
	}
	
	@Override
	public void parsingData(JSONArray jsonArrayData) {
		try {
			// Only the first array element is read; an empty array throws here and leaves every
			// field unset.
			JSONObject resultJObj = jsonArrayData.getJSONObject(0);
			if(checkObjNotEmpty(resultJObj, "poiid"))
				mPoiId = resultJObj.getString("poiid");
			if(checkObjNotEmpty(resultJObj, "name"))
				mName = resultJObj.getString("name");
			if(checkObjNotEmpty(resultJObj, "mcn"))
				mMCN = resultJObj.getString("mcn");
			if(checkObjNotEmpty(resultJObj, "cn"))
				mCn = resultJObj.getString("cn");
			if(checkObjNotEmpty(resultJObj, "rating"))
				mRating = resultJObj.getString("rating");
			if(checkObjNotEmpty(resultJObj, "reviews_count"))
				mReviewsCount = resultJObj.getString("reviews_count");
			if(checkObjNotEmpty(resultJObj, "tel"))
				mTel = resultJObj.getString("tel");
			if(checkObjNotEmpty(resultJObj, "address"))
				mAddress = resultJObj.getString("address");
			if(checkObjNotEmpty(resultJObj, "lat"))
				mLat = resultJObj.getString("lat");
			if(checkObjNotEmpty(resultJObj, "lon"))
				mLon = resultJObj.getString("lon");
			if(checkObjNotEmpty(resultJObj, "cp_content"))
				mCpContent = resultJObj.getString("cp_content");
			if(checkObjNotEmpty(resultJObj, "Description"))
				mDescription = resultJObj.getString("Description");
			if(checkObjNotEmpty(resultJObj, "poi_no"))
				mPoiNo = resultJObj.getString("poi_no");
			if(checkObjNotEmpty(resultJObj, "brd_no"))
				mBrdNo = resultJObj.getString("brd_no");
			if(checkObjNotEmpty(resultJObj, "uk"))
				mUk = resultJObj.getString("uk");
			// getInt throws on a non-numeric value, which ends parsing before openType is read.
			// openType uses optInt instead and falls back to 0, which is OPEN_TYPE_NULL.
			if(checkObjNotEmpty(resultJObj, "LocalKingRegister"))
				mLocalKingRegister = resultJObj.getInt("LocalKingRegister");
			if(checkObjNotEmpty(resultJObj, "openType"))
				mOpenType = resultJObj.optInt("openType");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String toString() {
		return "Lon:"+mLon+",Lat:"+mLat+",Address:"+mAddress;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here is the contract the Parcel constructor reads back, so the two must
	 * change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mPoiId);
		dest.writeString(mName);
		dest.writeString(mMCN);
		dest.writeString(mCn);
		dest.writeString(mRating);
		dest.writeString(mReviewsCount);
		dest.writeString(mTel);
		dest.writeString(mAddress);
		dest.writeString(mLat);
		dest.writeString(mLon);
		dest.writeString(mCpContent);
		dest.writeString(mDescription);
		dest.writeString(mPoiNo);
		dest.writeString(mBrdNo);
		dest.writeString(mUk);
		dest.writeInt(mLocalKingRegister);
		dest.writeInt(mOpenType);
	}

	/**
	 * Android's Parcelable mechanism requires this field to rebuild instances from a Parcel
	 * through the Parcel constructor.
	 */
	public static final Parcelable.Creator<POIInfoResult> CREATOR = new Parcelable.Creator<POIInfoResult>() {
		
		@Override
		public POIInfoResult[] newArray(int size) {
			return new POIInfoResult[size];
		}
		
		@Override
		public POIInfoResult createFromParcel(Parcel source) {
			return new POIInfoResult(source);
		}
	};
}
