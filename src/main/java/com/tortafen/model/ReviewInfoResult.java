/*
 * Parses a page of user reviews for a place. parsingData reads the "max" count and turns each
 * object of "reviews_datas" into a ReviewsDatas. Each ReviewsDatas keeps its ratings as the raw
 * strings and converts them to floats only when a getter is called. ReviewsDatas is a Parcelable
 * that writes and reads its eight strings in one fixed order.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewInfoResult extends WebResultAbstract {

	int mMax;
	ArrayList<ReviewsDatas> mReviewDataList;

	public ReviewInfoResult(String strResult) {
		super(strResult);
	}

	public int getReviewMaxCount() {
		return mMax;
	}

	public ArrayList<ReviewsDatas> getReviewsList() {
		return mReviewDataList;
	}

	@Override
	public void parsingData(JSONArray json) {
		try {
			JSONObject jReviewInfo = json.getJSONObject(0);
			// If "max" is missing, getInt throws, and the review list is not built at all.
			mMax = jReviewInfo.getInt("max");

			// getJSONArray throws when the key is missing, so a missing "reviews_datas" leaves the
			// list null rather than empty, and callers must check for null.
			JSONArray reviews_datas = jReviewInfo
					.getJSONArray("reviews_datas");

			if (reviews_datas != null) {
				mReviewDataList = new ArrayList<ReviewsDatas>();
				// Each element must be a JSON object. A non-object element throws, which ends the
				// loop and keeps the reviews added before it.
				for (int i = 0; i < reviews_datas.length(); i++) {
					mReviewDataList.add(new ReviewsDatas(reviews_datas
							.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ReviewInfoResult(JSONObject json) {
		super(json);
	}

	/**
	 * Builds a result from values already in hand, with no parsing; the list is kept as passed,
	 * not copied.
	 */
	public ReviewInfoResult(int max, ArrayList<ReviewsDatas> reviewDataList) {
		super(max, reviewDataList);
		mMax = max;
		mReviewDataList = reviewDataList;
	}

	/**
	 * One review: author, photo, four rating strings, time and text, taken from JSON, from a
	 * Parcel, or filled with demo values.
	 */
	public static class ReviewsDatas implements Parcelable {		
		public String mName, mUserPhotoUrl, mRating1, mRating2, mRating3, mRating4, mTime,
				mContent;

		public String getContent() {
			return mContent;
		}

		public String getName() {
			return mName;
		}

		/**
		 * The ratings are stored as the server's strings, and POIInfoResult.convertRatingToFloat
		 * turns them into a float on each call.
		 */
		public float getRating1() {
			return POIInfoResult.convertRatingToFloat(mRating1);
		}
		
		public float getRating2() {
			return POIInfoResult.convertRatingToFloat(mRating2);
		}
		
		public float getRating3() {
			return POIInfoResult.convertRatingToFloat(mRating3);
		}
		public float getRating4() {
			return POIInfoResult.convertRatingToFloat(mRating4);
		}		

		public String getTime() {
			return mTime;
		}

		public String getUserPhotoUrl() {
			return mUserPhotoUrl;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order must match the read order in ReviewsDatas(Parcel); swapping two
			// lines would put each value in the other's field.
			dest.writeString(mName);
			dest.writeString(mUserPhotoUrl);
			dest.writeString(mRating1);
			dest.writeString(mRating2);
			dest.writeString(mRating3);
			dest.writeString(mRating4);
			dest.writeString(mTime);
			dest.writeString(mContent);
		}

		public static final Parcelable.Creator<ReviewsDatas> CREATOR = new Parcelable.Creator<ReviewsDatas>() {
			public ReviewsDatas createFromParcel(Parcel in) {
				return new ReviewsDatas(in);
			}
			
			public ReviewsDatas[] newArray(int size) {
				return new ReviewsDatas[size];
			}
		};		
		
		/**
		 * Fills only name, content and time with demo text; the photo URL and the ratings stay
		 * null.
		 */
		public ReviewsDatas() {
			mName = "DemoName";
			mContent = "DemoContent";
			mTime = "2013-12-23";
		}		
		
		public ReviewsDatas(Parcel in) {
			mName = in.readString();
			mUserPhotoUrl = in.readString();
			mRating1 = in.readString();
			mRating2 = in.readString();
			mRating3 = in.readString();
			mRating4 = in.readString();
			mTime = in.readString();
			mContent = in.readString();
		}
		
		public ReviewsDatas(JSONObject json) {
			try {				
				// The keys are read in order, so a missing key stops the parsing there; a missing
				// "rating2" leaves rating2 through content null.
				mName = json.getString("name");
				mUserPhotoUrl = json.getString("photo");
				mRating1 = json.getString("rating1");
				mRating2 = json.getString("rating2");
				mRating3 = json.getString("rating3");
				mRating4 = json.getString("rating4");
				mTime = json.getString("time");
				mContent = json.getString("content");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}			
		
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Name:").append(mName);
			builder.append(",Content:").append(mContent);
			builder.append(",Time:").append(mTime);			
			return builder.toString();
		}
	}
}
