/*
 * Tracks one request made to a named phone number: when it was sent, whether and when it was
 * confirmed, and a position. Status starts at NO_RESPOND in the shortest constructor, and
 * setConfirmed moves it to CONFIRMED together with the response time.
 */
package com.tortafen.model;

public class SmsHistory {
	
	public final static int NO_RESPOND = 0;
	public final static int CONFIRMED = 1;
	
	private String mName;
	private String mPhone;
	private long mRequestTime;
	private long mResponseTime;
	private int mStatus;
	private Position mPosition;
	/**
	 * mIndex stays 0 unless the eight-argument constructor or setIndex assigns it.
	 */
	private int mIndex;
	
	public SmsHistory(String name, String phone, long reqTime) {
		mName = name;
		mPhone = phone;
		mRequestTime = reqTime;
		mResponseTime = 0;
		mStatus = NO_RESPOND;
		mPosition = new Position(0.0f, 0.0f);
	}
	
	public SmsHistory(String name, String phone, long reqTime, long resTime, int status) {
		mName = name;
		mPhone = phone;
		mRequestTime = reqTime;
		mResponseTime = resTime;
		mStatus = status;
		mPosition = new Position(0.0f, 0.0f);
	}
	
	public SmsHistory(int idx, String name, String phone, long reqTime, long resTime, int status, float lat, float lon) {
		mIndex = idx;
		mName = name;
		mPhone = phone;
		mRequestTime = reqTime;
		mResponseTime = resTime;
		mStatus = status;
		mPosition = new Position(lat, lon);
	}
	
	public void setConfirmed(long responseTime) {
		mStatus = CONFIRMED;
		mResponseTime = responseTime;
	}
	
	public int getIndex() {
		return mIndex;
	}
	
	public void setIndex(int idx) {
		mIndex = idx;
	}

	public String getName() {
		return mName;
	}
		
	public String getPhone() {
		return mPhone;
	}
	
	public int getStatus() {
		return mStatus;
	}
	
	public void setStatus(int status) {
		mStatus = status;
	}
	
	public long getRequestTime() {
		return mRequestTime;
	}
	
	public void setRequestTime(long reqTime) {
		mRequestTime = reqTime;
	}
	
	public long getResponseTime() {
		return mResponseTime;
	}
	
	public void setResponseTime(long resTime) {
		mResponseTime = resTime;
	}
	
	public Position getPosition() {
		return mPosition;
	}
	
	/**
	 * Copies only Lat and Lon into the object this instance already owns, leaving its PosType and
	 * Updatetime unchanged; getPosition returns that same object, so callers can modify it in
	 * place.
	 */
	public void setPosition(Position position) {
		mPosition.Lat = position.Lat;
		mPosition.Lon = position.Lon;
	}

}
