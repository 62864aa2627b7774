/*
 * Holds a message string plus an integer status and price, and carries them between Android
 * components as a Parcelable. The Parcel constructor reads the fields in the same order that
 * writeToParcel writes them (string, int, int), so any field added or reordered must change in
 * both places.
 */
package com.tortafen.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.account.utility.UtilityApi;

public class PreCalPrice implements Parcelable{
	String mMessage;
	int mStatus;
	int mPrice;

	public PreCalPrice(){
		super();
	}
	
	public PreCalPrice(Parcel in){
		super();
		mMessage = in.readString();
		mStatus = in.readInt();
		mPrice = in.readInt();
	}
	
	/**
	 * The first argument is stored as the message, whatever its parameter name.
	 */
	public PreCalPrice(String account, int status, int price){
		mMessage = account;
		mStatus = status;
		mPrice = price;
	}
	
	public void setMessage(String msg){
		mMessage = msg;
	}
	
	/**
	 * Hands back the field only after passing it through UtilityApi.adjustNull, while
	 * writeToParcel writes the raw field, which may be null.
	 */
	public String getMessage(){
		return UtilityApi.adjustNull(mMessage);
	}
	
	public void setStatus(int stu){
		mStatus = stu;
	}
	
	public int getStatus(){
		return mStatus;
	}
	
	public void setPrice(int price){
		mPrice = price;
	}
	
	public int getPrice(){
		return mPrice;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(mMessage);
		dest.writeInt(mStatus);
		dest.writeInt(mPrice);
	}
	
	public static final Parcelable.Creator<PreCalPrice> CREATOR = new Creator<PreCalPrice>() {
		@Override
		public PreCalPrice createFromParcel(Parcel source) {
			return new PreCalPrice(source);
		}

		@Override
		public PreCalPrice[] newArray(int size) {
			return new PreCalPrice[size];
		}
	};

}
