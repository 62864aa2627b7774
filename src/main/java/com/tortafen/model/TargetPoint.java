/*
 * A place the route can go to, such as a destination or mid point, stored as x/y in the engine's
 * map coordinates with a road id and a name. The constructors take engine search results, WGS84
 * lat/lon, KwPosition or raw coordinates. The latitude and longitude forms are converted by
 * CitusApi. toKwPosition converts back for display, and Parcel support keeps the four fields in
 * one fixed order.
 */
package com.tortafen.model;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.navi.jni.CitusApi;

import kr.co.citus.engine.struct.NDB_RESULT;

import com.tortafen.navi.SearchEngine;

public class TargetPoint implements Parcelable {

	String mTargetName;
	int mCitusX;
	int mCitusY;
	int mRoadId;

	public TargetPoint(int citus_x, int citus_y, int roadid_and_se, String name) {
		mCitusX = citus_x;
		mCitusY = citus_y;
		mRoadId = roadid_and_se;
		mTargetName = name;
	}

	/**
	 * The last argument is not stored; the point is built the same as with the four-argument
	 * constructor.
	 */
	public TargetPoint(int citus_x, int citus_y, int roadid_and_se, String name, int drillingYpos) {
		mCitusX = citus_x;
		mCitusY = citus_y;
		mRoadId = roadid_and_se;
		mTargetName = name;
	}

	public TargetPoint(int citus_x, int citus_y) {
		mCitusX = citus_x;
		mCitusY = citus_y;
		mRoadId = 0;
		mTargetName = "";
	}

	public TargetPoint(NDB_RESULT result) {
		// A null result leaves the name null and both coordinates 0, so isAvaliable returns false.
		if (result == null) {
			return;
		}
		
		mTargetName = SearchEngine.getMixByNDBResult(result).name;		
		mCitusX = result.x;
		mCitusY = result.y;
		mRoadId = result.roadid_and_se;
	}	

	public TargetPoint(float lat, float lon, String name) {
		// The converter takes longitude first, so the arguments are passed in the order lon, lat.
		Point conPoint = CitusApi.convertWgs84LonLatToMap(lon, lat);
		mCitusX = conPoint.x;
		mCitusY = conPoint.y;
		mTargetName = name;
	}	

	/**
	 * Like the lat/lon constructor, this leaves the road id at 0.
	 */
	public TargetPoint(KwPosition kwPosition, String name) {
		Point conPoint = CitusApi.convertWgs84LonLatToMap(kwPosition.mLon,
				kwPosition.mLat);
		mCitusX = conPoint.x;
		mCitusY = conPoint.y;
		mTargetName = name;
	}
	
	public TargetPoint(KwPosition kwPosition, String name, int emergencyYpos) {
		Point conPoint = CitusApi.convertWgs84LonLatToMap(kwPosition.mLon,
				kwPosition.mLat);
		mCitusX = conPoint.x;
		mCitusY = conPoint.y;
		mTargetName = name;
		// The extra integer is stored as the road id, and it comes back from getRoadId.
		mRoadId = emergencyYpos;
		
	}

	public int getCitusX() {
		return mCitusX;
	}

	public int getCitusY() {
		return mCitusY;
	}

	public int getRoadId() {
		return mRoadId;
	}

	public String getTargetName() {
		return mTargetName;
	}

	public boolean isAvaliable() {
		// 0 in either coordinate counts as not set. A point made from a null search result fails
		// this check.
		if (mCitusX == 0 || mCitusY == 0) {
			return false;
		} else {
			return true;
		}
	}

	public void setCitusX(int x) {
		mCitusX = x;
	}

	public void setCitusY(int y) {
		mCitusY = y;
	}

	public void setTargetName(String name) {
		mTargetName = name;
	}

	public KwPosition toKwPosition() {
		return CitusApi.PROJ_MaptoWGS84(mCitusX, mCitusY);
	}

	@Override
	public String toString() {
		KwPosition position = toKwPosition();
		String latLonStr = position.toLatELonFormat();
		StringBuilder builder = new StringBuilder();
		builder.append("TargetPoint@name:").append(mTargetName);
		builder.append(",latLon:").append(latLonStr);
		return builder.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here, name, x, y, road id, must match TargetPoint(Parcel).
		dest.writeString(mTargetName);
		dest.writeInt(mCitusX);
		dest.writeInt(mCitusY);
		dest.writeInt(mRoadId);
	}

	public static final Parcelable.Creator<TargetPoint> CREATOR = new Parcelable.Creator<TargetPoint>() {
		public TargetPoint createFromParcel(Parcel in) {
			return new TargetPoint(in);
		}

		public TargetPoint[] newArray(int size) {
			return new TargetPoint[size];
		}
	};

	public TargetPoint(Parcel in) {
		mTargetName = in.readString();
		mCitusX = in.readInt();
		mCitusY = in.readInt();
		mRoadId = in.readInt();
	}

}
