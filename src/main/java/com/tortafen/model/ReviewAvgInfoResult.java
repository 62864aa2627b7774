/*
 * Holds four review averages for a place as strings and can pass them between Android components
 * as a Parcelable. parsingData fills them from the first JSON object, trimming only the coming
 * time. writeToParcel and the Parcel constructor must read and write the fields in the same order.
 * isEmpty tells callers whether the reply had any of the four values.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewAvgInfoResult extends WebResultAbstract implements
		Parcelable {

	String mAvgCost, mComingTime, mStopHr, mRecommend;

	public ReviewAvgInfoResult(String strResult) {
		super(strResult);
	}

	public String getAvgCost() {
		return mAvgCost;
	}

	public String getComingTime() {
		return mComingTime;
	}

	public String getRecommend() {
		return mRecommend;
	}

	public String getStopHr() {
		return mStopHr;
	}
	
	/**
	 * Returns true only when all four values are null or empty; one non-empty value, such as avg
	 * cost "300", makes it false.
	 */
	public boolean isEmpty() {
		boolean isEmpty = false;
		try {
			if (mAvgCost == null || mAvgCost.length() == 0) {
				if (mComingTime == null || mComingTime.length() == 0) {
					if (mStopHr == null || mStopHr.length() == 0) {
						if (mRecommend == null || mRecommend.length() == 0) {
							isEmpty = true;
						}
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return isEmpty;
	}

	@Override
	public void parsingData(JSONArray json) {
		try {
			JSONObject jResultStatus = json.getJSONObject(0);

			// getString throws when a key is missing, so the fields after the missing key stay
			// null; a missing "stop_hr" leaves both stop hours and recommend null.
			mAvgCost = jResultStatus.getString("avg_cost");
			mComingTime = jResultStatus.getString("coming_time");
			mStopHr = jResultStatus.getString("stop_hr");
			mRecommend = jResultStatus.getString("recommend");
			
			if (!(mComingTime == null)) {
				mComingTime = mComingTime.trim();				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here, cost, coming time, stop hours, recommend, must match the reads in the
		// Parcel constructor.
		dest.writeString(mAvgCost);
		dest.writeString(mComingTime);
		dest.writeString(mStopHr);
		dest.writeString(mRecommend);
	}

	public static final Parcelable.Creator<ReviewAvgInfoResult> CREATOR = new Parcelable.Creator<ReviewAvgInfoResult>() {
		public ReviewAvgInfoResult createFromParcel(Parcel in) {
			return new ReviewAvgInfoResult(in);
		}

		public ReviewAvgInfoResult[] newArray(int size) {
			return new ReviewAvgInfoResult[size];
		}
	};

	public ReviewAvgInfoResult(JSONObject json) {
		super(json);
	}

	public ReviewAvgInfoResult(Parcel in) {
		super(in);
		mAvgCost = in.readString();
		mComingTime = in.readString();
		mStopHr = in.readString();
		mRecommend = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
