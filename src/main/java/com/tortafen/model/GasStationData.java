/*
 * Carries the text fields of one gas station as raw strings and builds display text from some of
 * them with Android string resources. Several getters return "" when the stored value is empty
 * rather than returning it as is. The Parcel constructor and writeToParcel move the seven strings
 * in the same order, and CREATOR rebuilds instances from a Parcel.
 */
package com.tortafen.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.R;
import com.tortafen.account.utility.UtilityApi;

public class GasStationData implements Parcelable{
    public static final String TAG = "GasStationsData";

    String mBrand;
    String mBusiness;
    String mPayment;
    String mService;
    String mType;
    String mSelf;
    String mUkCode;
    
    public GasStationData(){
        
    }
    
    public GasStationData(
            String brand, String business, String payment, String service, String type, String self, String ukCode){
        mBrand = brand;
        mBusiness = business;
        mPayment = payment;
        mService = service;
        mType = type;
        mSelf = self;
        mUkCode = ukCode;
    }
    
    public GasStationData(Parcel in){
        // Reads the seven strings in the same order writeToParcel writes them; changing one side
        // alone mixes up the fields.
        mBrand = in.readString();
        mBusiness = in.readString();
        mPayment = in.readString();
        mService = in.readString();
        mType = in.readString();
        mSelf = in.readString();
        mUkCode = in.readString();
    }

    public String getBrand() {
        return mBrand;
    }
    
    public String getBusiness() {
        return mBusiness;
    }
    
    public String getBusinessInfo(Context context){
    	String line = "";
    	if(UtilityApi.checkStringNotEmpty(mBusiness)){
    		String busiess = getBusiness();
    		// The business text is placed into the gas_station_business format string; when
    		// checkStringNotEmpty rejects mBusiness the result is "".
    		line = String.format(context.getString(R.string.gas_station_business), busiess);
    	}
    	else
    		line = "";
    	
        return line;
    }
    
    public String getBusinessInfoAndSelfInfo(Context context) {

        String aLine = "";
        boolean isBusinessInfoText = UtilityApi.checkStringNotEmpty(getBusiness());
        boolean isSefTitle = UtilityApi.checkStringNotEmpty(getSelf());
        if(isBusinessInfoText && isSefTitle){
            // Uses the raw business text, not the formatted getBusinessInfo line, joined by one
            // space to the localized self-service label; when both are empty the result is "".
            aLine = getBusiness() +" "+getSelfInfo(context);
        }else if(isBusinessInfoText){
            aLine = getBusiness();
        }else if(isSefTitle){
            aLine = getSelfInfo(context);
        }

        return aLine;
    }

    public String getPayment() {
        return mPayment;
    }

    public String getSelf() {
        String service = "";
    	// Returns "" instead of the stored value whenever checkStringNotEmpty rejects it, so
    	// callers do not receive null here.
    	if(UtilityApi.checkStringNotEmpty(mSelf))
    		service = mSelf;
        return service;
    }
    
    public String getSelfInfo(Context context) {
        String msg = "";
    	if(UtilityApi.checkStringNotEmpty(mSelf)){
    		// The label depends only on mSelf being non-empty, not on what it contains.
    		msg = context.getString(R.string.gas_station_self);
    	}
        return msg;
    }

    public String getService() {
        return mService;
    }

    public String getType() {
    	
    	if(UtilityApi.checkStringNotEmpty(mType))
    	{
    		// Commas become the ideographic comma, so "92,95,98" is shown as "92、95、98".
    		return mType.replaceAll(",", "、");
    	}
    	else 
    	{
    		return "";
    	}
    }

    public String getUkCode() {
    	return mUkCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBrand);
        dest.writeString(mBusiness);
        dest.writeString(mPayment);
        dest.writeString(mService);
        dest.writeString(mType);
        dest.writeString(mSelf);
        dest.writeString(mUkCode);
    }
    public static final Parcelable.Creator<GasStationData> CREATOR = new Parcelable.Creator<GasStationData>() {

        @Override
        public GasStationData createFromParcel(Parcel in) {
            return new GasStationData(in);
        }

        @Override
        public GasStationData[] newArray(int size) {
            return new GasStationData[size];
        }
    };
}
