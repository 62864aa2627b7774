/*
 * Represents a road with a name, a string id and a numeric road id, built from JSON, from plain
 * values or from a Parcel. Builder turns a JSON array into a list, and the Parcelable methods let
 * instances be passed between Android components.
 */
package com.tortafen.model.webdata.response.kmpt;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KmptRoad implements Parcelable{
	
	String mName;
	String mId;
	int mRoadId;
	
	
	public KmptRoad(JSONObject jsonObject) {
		super();
		
		try {
			// getString and getInt require every key; the first one missing stops the rest,
			// leaving later fields null or 0.
			mName = jsonObject.getString("name");
			mId = jsonObject.getString("id");
			mRoadId = jsonObject.getInt("road_Id");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	public KmptRoad(String name, String id, int roadId) {
		super();
		mName = name;
		mId = id;
		mRoadId = roadId;
	}
	
	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public int getRoadId() {
		return mRoadId;
	}
	
	
	public static class Builder{
		
		public static ArrayList<KmptRoad> create(JSONArray array){
			
			ArrayList<KmptRoad> kmptRoadList = new ArrayList<KmptRoad>();
			
			int length = array.length();

			for (int i = 0; i < length; i++) {

				// A non-object element is skipped, yet an object with bad fields is still added,
				// since the constructor catches its own errors.
				try {
					JSONObject jsonObj = array.getJSONObject(i);
					kmptRoadList.add(new KmptRoad(jsonObj));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return kmptRoadList;
		}
	}
	
	
	//Parcelable -start
    public static final Creator<KmptRoad> CREATOR = new Creator<KmptRoad>() {
        // Rebuilds a road through the Parcel constructor, which must read fields in the same order
        // writeToParcel writes them.
        public KmptRoad createFromParcel(Parcel in) {
            return new KmptRoad(in);
        }

        public KmptRoad[] newArray(int size) {
            return new KmptRoad[size];
        }
    };
    

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	public KmptRoad(Parcel in) {
		// Reads name, id, then road id, matching the write order below; changing one order without
		// the other shifts every field.
		mName = in.readString();
		mId = in.readString();
		mRoadId = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
		dest.writeString(mId);
		dest.writeInt(mRoadId);	
	}
    //Parcelable -end
}
