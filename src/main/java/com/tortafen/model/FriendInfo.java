/*
 * Models one friend's location entry: id, latitude and longitude as floats, a status byte, last
 * update time, nickname, group, optional headshot bytes, an allow flag and a code string. It can
 * be built from a comma-separated record, from parts, or copied from another instance, and
 * getAttrsString writes the first six values back in the same comma order that the string
 * constructor reads.
 */
package com.tortafen.model;

public class FriendInfo 
{
	public static final byte OFFLINE = 0;
	public static final byte ONLINE = 1;
	public static final byte HIDE = 2;
	public static final byte REJECTED = 3;

	private String mFriendID;		
	private float mLat, mLon;		
	private byte mStatus;			
	private long mLastUpdateTime;	
	private String mNickName;		
	private Group mGroup;			
	private byte[] mHeadshot;		
	
	private boolean mIsAllow = false;
	
	private String mSafeCode;
	
	public static enum Group
	{
		SELF, FRIEND, REJECTED;			
	};
	
	/**
	 * Copies the six record values and the group, but not the headshot, allow flag or code, which
	 * stay null, false and null. The nickname is read through getNickName, so a FRIEND with an
	 * empty nickname gets "0" plus its id in the copy.
	 */
	public FriendInfo(final FriendInfo info)
	{
		mFriendID = info.getFriendID();
		mLat = info.getLat();
		mLon = info.getLon();
		mStatus = info.getStatus();
		mLastUpdateTime = info.getLastUpdateTime();
		mNickName = info.getNickName();
		mGroup = info.getGroup();
	}
	
	public FriendInfo(final String info) 
	{
		// Needs at least five comma-separated values, or ArrayIndexOutOfBoundsException is thrown;
		// a nickname with a comma is cut at the first comma. "7,25.03,121.5,1,5000" gives an empty
		// nickname and status ONLINE.
		String[] strArr =  info.split(",");
		mFriendID = strArr[0];
		mLat = Float.parseFloat(strArr[1]);
		mLon = Float.parseFloat(strArr[2]);
		// Parsed as int and then cast, so values beyond byte range wrap; 257 becomes 1.
		mStatus = (byte) Integer.parseInt(strArr[3]);
		mLastUpdateTime = Long.parseLong(strArr[4]);
		if (strArr.length <= 5)
		{
			mNickName = "";
		}
		else
		{
			mNickName = strArr[5];
		}
		// Entries built from a text record always start in the FRIEND group; setGroup changes it.
		mGroup = Group.FRIEND;
	}
	
	public FriendInfo(String friendID,float lat, float lon, byte status, long lastUpdateTime ,String nickName)
	{
		mFriendID = friendID;
		mLat = lat;
		mLon = lon;
		mStatus = status;
		mLastUpdateTime = lastUpdateTime;
		mNickName = nickName;
		mGroup = Group.FRIEND;
	}
	
	public FriendInfo(String friendID,float lat, float lon, byte status, 
			long lastUpdateTime ,String nickName, byte[] headshot)
	{
		mFriendID = friendID;
		mLat = lat;
		mLon = lon;
		mStatus = status;
		mLastUpdateTime = lastUpdateTime;
		mNickName = nickName;
		mGroup = Group.FRIEND;
		mHeadshot = headshot;
	}
	
	/**
	 * Lat and lon are written as floats, so 25.03 is written as 25.03 and parsing this string back
	 * keeps the fraction.
	 */
	public String getAttrsString() 
	{
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(mFriendID).append(",")
					.append(mLat).append(",")
					.append(mLon).append(",")
					.append(mStatus).append(",")
					.append(mLastUpdateTime).append(",")
					.append(mNickName);
		return strBuilder.toString();
	}
	
	public String getFriendID()
	{
		return mFriendID;
	}
	
	public void setFriendID(String friendID)
	{
		mFriendID = friendID;
	}
	
	public float getLat()
	{
		return mLat;
	}

	public void setLat(float lat) 
	{
		this.mLat = lat;
	}

	public float getLon() 
	{
		return mLon;
	}

	public void setLon(float lon) 
	{
		this.mLon = lon;
	}
	
	public byte getStatus() 
	{
		return mStatus;
	}

	public void setStatus(byte status) 
	{
		this.mStatus = status;
	}
	
	public long getLastUpdateTime() 
	{
		return mLastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) 
	{
		this.mLastUpdateTime = lastUpdateTime;
	}
	
	public String getNickName() 
	{
		// Only FRIEND entries with an empty nickname fall back to "0" plus the id, so id 123 gives
		// "0123"; SELF and REJECTED return the stored value even when it is empty. A null nickname
		// on a FRIEND throws here.
		if(mGroup == Group.FRIEND && mNickName.length() == 0)
			return "0" + mFriendID;
		else
			return mNickName;
	}
	
	public void setNickName(String nickName) 
	{
		this.mNickName = nickName;
	}

	public Group getGroup() 
	{
		return mGroup;
	}

	public void setGroup(Group group) 
	{
		this.mGroup = group;
	}
	
	public byte[] getHeadshot() 
	{
		return mHeadshot;
	}

	public void setHeadshot(byte[] headshot) 
	{
		this.mHeadshot = headshot;
	}
	
	public void setIsAllow(boolean isAllow)
	{
		mIsAllow = isAllow;
	}
	
	public boolean getIsAllow()
	{
		return mIsAllow;
	}
	
	public void setSafeCode(String code)
	{
		mSafeCode = code;
	}
	
	public String getSafeCode()
	{
		return mSafeCode;
	}
}
