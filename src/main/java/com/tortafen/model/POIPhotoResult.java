/*
 * Parses a photo listing for a point of interest. parsingData reads the first array element's
 * "max" count and turns each entry of its "photo_datas" array into a PhotoData. PhotoData is
 * Parcelable on its own; the outer result is not.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POIPhotoResult extends WebResultAbstract {
	
	int mMax;
	ArrayList<PhotoData> mPhotoDataList;
	
	public int getMax() {
		return mMax;
	}

	public ArrayList<PhotoData> getPhotoDataList() {
		return mPhotoDataList;
	}
	
	@Override
	public String toString() {
		return "Max:"+mMax;
	}



	public POIPhotoResult(String data) {
		super(data);
	}

	public POIPhotoResult(JSONObject rawData) {
		super(rawData);
	}

	@Override
	public void parsingData(JSONArray jsonArrayData) {
		try {
			// "max" and "photo_datas" are both required. If either is missing, the JSONException
			// is caught before the list is created, so getPhotoDataList returns null rather than
			// an empty list.
			JSONObject resultJObj = jsonArrayData.getJSONObject(0);
			mMax = resultJObj.getInt("max");
			JSONArray photoDataJArray = resultJObj.getJSONArray("photo_datas");
			mPhotoDataList = new ArrayList<POIPhotoResult.PhotoData>();
			
			for(int i = 0; i < photoDataJArray.length(); i++) {
				// Each entry must be a JSON object for this cast to succeed.
				JSONObject photoDataObj = (JSONObject) photoDataJArray.get(i);
				mPhotoDataList.add(new PhotoData(photoDataObj));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static class PhotoData implements Parcelable {
		String mImgUrlSmall;
		String mImgUrlLarge;
		String mRemarks;
		String mUserName;
		String mTime;

		public String getImgUrlLarge() {
			return mImgUrlLarge;
		}

		public String getImgUrlSmall() {
			return mImgUrlSmall;
		}

		public String getRemarks() {
			return mRemarks;
		}

		public String getTime() {
			return mTime;
		}

		public String getUserName() {
			return mUserName;
		}
		
		public void setImageUrlLarge(String imgUrlLarge) {
			this.mImgUrlLarge = imgUrlLarge;
		}

		/**
		 * A null object leaves every field null. Keys are read in order, so a missing key keeps
		 * the fields read before it and leaves the rest null.
		 */
		public PhotoData(JSONObject photoDataObj) {
			if(photoDataObj != null) {
				try {
					mImgUrlSmall = photoDataObj.getString("img_url_s");
					mImgUrlLarge = photoDataObj.getString("img_url_l");
					mRemarks = photoDataObj.getString("remarks");
					mUserName = photoDataObj.getString("username");
					mTime = photoDataObj.getString("time");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public String toString() {
			return "UserName:"+mUserName+",ImgUrl:"+mImgUrlLarge+",Time:"+mTime;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(mImgUrlSmall);
			dest.writeString(mImgUrlLarge);
			dest.writeString(mRemarks);
			dest.writeString(mUserName);
			dest.writeString(mTime);
		}
		
		/**
		 * Reads the five strings in the same order writeToParcel writes them.
		 */
		private PhotoData(Parcel in) {
			mImgUrlSmall = in.readString();
			mImgUrlLarge = in.readString();
			mRemarks = in.readString();
			mUserName = in.readString();
			mTime = in.readString();
		}
		
		public static final Parcelable.Creator<PhotoData> CREATOR = new Parcelable.Creator<POIPhotoResult.PhotoData>() {

			@Override
			public PhotoData[] newArray(int size) {
				return new PhotoData[size];
			}

			@Override
			public PhotoData createFromParcel(Parcel source) {
				return new PhotoData(source);
			}
		};
	}
}
