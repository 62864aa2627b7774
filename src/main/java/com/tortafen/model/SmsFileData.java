/*
 * Represents one stored record of a sender number, place name, address, phone, float coordinates,
 * a TYPE_ code, a deleted flag and a receive time. It converts to and from a nine-line text record
 * through the string-array constructor and print, which share field order, so a change to one
 * needs the same change to the other.
 */
package com.tortafen.model;

public class SmsFileData {
	/**
	 * Type codes are 1, 4, 5 and 6; the default mDataType of 0 matches none of them.
	 */
	public final static int TYPE_POI_SHARE = 1;
	public final static int TYPE_LOCATION_QUERY = 4;
	public final static int TYPE_ADDRESS_QUERY = 5;
	public final static int TYPE_PHONE_QUERY = 6;
	
	private int mIsDeleted = 0;
	private String mSenderPhoneNum = null;
	private String mPoiName = null;
	private String mPoiAddress = null;
	private String mPoiPhone = null;
	private float mLat = 0f;
	private float mLon = 0f;
	private int mDataType = 0;
	private long mReceiveTime = 0;
	
	public SmsFileData(){
		
	}
	
	public SmsFileData(int isDeleted, String senderPhoneNumber, String poiName, String poiAddr, String poiPhone, float lat, float lon, int type, long receiveTime){
		mIsDeleted = isDeleted;
		mSenderPhoneNum = senderPhoneNumber;
		mPoiName = poiName;
		mPoiAddress = poiAddr;
		mPoiPhone = poiPhone;
		mLat = lat;
		mLon = lon;
		mDataType = type;
		mReceiveTime = receiveTime;
	}
	
	public SmsFileData(String[] values) throws NumberFormatException{
		
		// Any length other than nine returns with the field defaults kept: flag 0, strings null,
		// coordinates 0 and time 0. A malformed number throws NumberFormatException, and an empty
		// string in a numeric slot throws as well.
		if (values.length != 9)
			return;
		
		mIsDeleted = Integer.parseInt(values[0]);	
		mSenderPhoneNum = values[1];			
		mPoiName = values[2];
		mPoiAddress = values[3];
		mPoiPhone = values[4];
		mLat = Float.parseFloat(values[5]);
		mLon = Float.parseFloat(values[6]);
		mDataType = Integer.parseInt(values[7]);	
		mReceiveTime = Long.parseLong(values[8]);
	}
	
	/**
	 * Writes the nine fields in constructor order, one per line, then **End**; a null string
	 * becomes an empty line and so reads back as "" instead of null.
	 */
	public String print(){
		String text="";
		text = text + mIsDeleted + "\n";
		text = text + (mSenderPhoneNum != null ? mSenderPhoneNum : "") + "\n";
		text = text + (mPoiName != null ? mPoiName : "") + "\n";
		text = text + (mPoiAddress != null ? mPoiAddress : "") + "\n";
		text = text + (mPoiPhone != null ? mPoiPhone : "") + "\n";
		text = text + mLat + "\n";
		text = text + mLon + "\n";
		text = text + mDataType + "\n";
		text = text + mReceiveTime + "\n";		
		
		text = text + "**End**" + "\n";
				
		return text;
	}
	
	public int getIsDeleted() {
		return mIsDeleted;
	}
	
	public void setIsDeleted(int isDeleted) {
		mIsDeleted = isDeleted;
	}
	
	public String getSenderPhoneNum() {
		return mSenderPhoneNum;
	}
	
	public void setSenderPhoneNum(String senderPhoneNumber) {
		mSenderPhoneNum = senderPhoneNumber;
	}
	
	public String getPoiName() {
		return mPoiName;
	}
	
	public void setPoiName(String poiName) {
		mPoiName = poiName;
	}
		
	public String getPoiAddress() {
		return mPoiAddress;
	}
	
	public void setPoiAddress(String poiAddr) {
		mPoiAddress = poiAddr;
	}
			
	public String getPoiPhone() {
		return mPoiPhone;
	}
	
	public void setPoiPhone(String poiPhone) {
		mPoiPhone = poiPhone;
	}
					
	public float getLat() {
		return mLat;
	}
	
	public void setLat(float lat) {
		mLat = lat;
	}
						
	public float getLon() {
		return mLon;
	}
	
	public void setLon(float lon) {
		mLon = lon;
	}
							
	public int getDataType() {
		return mDataType;
	}
	
	public void setDataType(int type) {
		mDataType = type;
	}
		
	public long getReceiveTime() {
		return mReceiveTime;
	}
	
	public void setReceiveTime(long receiveTime) {
		mReceiveTime = receiveTime;
	}

}
