/*
 * Holds one received location message: deletion marker, IMSI, sender phone number, latitude,
 * longitude, message text and receive time. print writes the seven values one per line in that
 * order and ends with an **End** line. The String[] constructor reads the same seven values in the
 * same order, so a printed record split into lines can be rebuilt.
 */
package com.tortafen.model;

  public class GeoMsgFileData {
	  	private String mSenderPhoneNum;
	    private float mLat, mLon;
	    private String mMsg;
	    private long mReceiveTime;
	    private String mIMSI;
	    private int mIsDeleted;

	    public GeoMsgFileData()
	    {
	    	mIsDeleted = 0;
	    	mSenderPhoneNum = null;
	    	mLat = 0;
	    	mLon = 0;
	    	mMsg = null;
	    	mReceiveTime = 0;
	    	mIMSI = null;
	    }
	    
	    public GeoMsgFileData(int isDeleted, String _IMSI, String senderPhoneNum, float lat,
	                      float lon, String msg, long receiveTime) {
	    	mIsDeleted = isDeleted;
	        mSenderPhoneNum = senderPhoneNum;
	        mLat = lat;
	        mLon = lon;
	        mMsg = msg;
	        mReceiveTime = receiveTime;
	        mIMSI = _IMSI;
	    }

	    public GeoMsgFileData(String[] data) throws NumberFormatException
	    {
	    	 // An array that is not exactly seven long leaves every field at zero or null and
	    	 // raises no error. A bad number throws NumberFormatException, and by then the fields
	    	 // before it may already be set.
	    	 if(data.length == 7)
	         {
	    		 mIsDeleted = Integer.parseInt(data[0]);
	             mIMSI = data[1];
	             mSenderPhoneNum = data[2];
	             mLat = Float.parseFloat(data[3]);
	             mLon = Float.parseFloat(data[4]);
	             mMsg = data[5];
	             mReceiveTime = Long.parseLong(data[6]);
	         }
	     }
	    
	    public String print()
	    {
	    	StringBuilder sb = new StringBuilder();
	    	// Null strings are written as empty lines, so reading them back gives "" rather than
	    	// null.
	    	sb.append(mIsDeleted).append("\n")
	    	  .append((mIMSI!=null)?mIMSI:"").append("\n")
	    	  .append((mSenderPhoneNum!=null)?mSenderPhoneNum:"").append("\n")
	    	  .append(mLat).append("\n")
	    	  .append(mLon).append("\n")
	    	  .append((mMsg!=null)?mMsg.toString():"").append("\n")
	    	  .append(mReceiveTime).append("\n")
	    	  .append("**End**").append("\n");
	    	
	    	return sb.toString();
	    }
	    
	    public String getIMSI()
	    {
	    	return mIMSI;
	    }
	    
	    public void setIMSI(String _IMSI)
	    {
	    	mIMSI = _IMSI;
	    }
	    
	    public int getIsDeleted() 
	    {
	        return mIsDeleted;
	    }

	    public void setIsDeleted(int deleted) 
	    {
	    	this.mIsDeleted = deleted;
	    }
	    
	    public String getSenderPhoneNum() 
	    {
	        return mSenderPhoneNum;
	    }

	    public void setSenderPhoneNum(String num) 
	    {
	        this.mSenderPhoneNum = num;
	    }
	    
	    public String getMsg() 
	    {
	        return mMsg;
	    }

	    public void setMsg(String msg) 
	    {
	        this.mMsg = msg;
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

	    public long getReceiveTime() 
	    {
	        return mReceiveTime;
	    }

	    public void setReceiveTime(long time) 
	    {
	        this.mReceiveTime = time;
	    }
	}
