/*
 * Holds one recorded car track summary: a track id, a maximum epoch, a distance, a count and a
 * type. It is built from a server JSON object or from a Parcel. Date and elapsed-time text comes
 * from NaviKingApiHelper, which treats the track id as the start value and mMaxEpoch as the end.
 */
package com.tortafen.lib.telematics.model.tracking;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.lib.telematics.utility.NaviKingApiHelper;

import org.json.JSONObject;

public class CarTrackingId implements Parcelable {
	
	protected static String TAG = CarTrackingId.class.getSimpleName();
	
	long	mTrackid;
	long	mMaxEpoch;
	double	mDist;
	int		mCount;
	
	int 	mType;
	
	public Integer TYPE_DAY = 1;
	public static Integer TYPE_HISTORY = 2;
	public Integer TYPE_BOTH = 3;
	
	
	public static final Parcelable.Creator<CarTrackingId> CREATOR = new Parcelable.Creator<CarTrackingId>() {

		public CarTrackingId createFromParcel(Parcel in) {
			return new CarTrackingId(in);
		}

		public CarTrackingId[] newArray(int size) {
			return new CarTrackingId[size];
		}
	};

	/**
	 * Reads fields in the order writeToParcel writes them: trackid, maxEpoch, count, type.
	 * Changing one side alone shifts every later value. mDist is not parcelled, so it comes back
	 * as 0.0.
	 */
	protected CarTrackingId(Parcel in) {
		mTrackid = in.readLong();
		mMaxEpoch = in.readLong();
		mCount = in.readInt();
		mType = in.readInt();
	}

	public CarTrackingId(JSONObject jsonObject) {
		parsingJson(jsonObject);
	}

	/**
	 * A null object throws IllegalArgumentException. A missing or non-numeric key leaves the field
	 * at 0, because optLong and optInt return 0 in that case.
	 */
	private void parsingJson(JSONObject jsonObject) throws IllegalArgumentException{
		if(jsonObject == null) {
			throw new IllegalArgumentException("jsonObject is null");
		}
		
		mTrackid = jsonObject.optLong("trackid");
		mMaxEpoch = jsonObject.optLong("maxEpoch");
		mCount = jsonObject.optInt("count");
		mType = jsonObject.optInt("type");
	}
	
	public long getTrackid() {
		return mTrackid;
	}

	public void setTrackid(long trackid) {
		this.mTrackid = trackid;
	}
	
	public long getMaxEpoch(){
		return this.mMaxEpoch;
	}
	
	public double getDist(){
		return this.mDist;
	}
	
	public void setDist(double dist){
		this.mDist = dist;
	}
	
	public int getCount(){
		return this.mCount;
	}
	
	public String getDateInfo(Context context){
		return NaviKingApiHelper.adjustCarTrackingIdTimeFormat(context, mTrackid, mMaxEpoch);
	}
	
	public String getPathTime(Context context){
		
		// Gives the span from the track id to the last epoch. For example, trackid 1000 and
		// maxEpoch 4600 pass 3600 to the formatter.
		long pathTime =  mMaxEpoch - mTrackid;
		return NaviKingApiHelper.adjustCarPathTimeFormat(context, pathTime);
	}
	
	public int getType(){
		return this.mType;
	}
	
	public void setType(int type){
		this.mType = type;
	}
	
		

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mTrackid);
		dest.writeLong(mMaxEpoch);
		dest.writeInt(mCount);
		dest.writeInt(mType);
	}
}
