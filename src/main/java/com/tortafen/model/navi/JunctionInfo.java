/*
 * Parses one comma-separated junction record into a name, a road ID and an optional mileage. The
 * road ID is decoded from a four-character code by GetRoadIDByAscii, and mileage stays -1 when
 * absent, which haveMileage reports as false.
 */
package com.tortafen.model.navi;

public class JunctionInfo {
	
	String mJunctionName;
	String mSectionID;	//交流道碼
	int mRoadID = 0;
	int mMileage;		//交流道所在里程(公尺)	
	double mX;
	double mY;
	
	private static final int MIN_VAILD_SIZE = 4;
	private static final int FULL_DATA_SIZE = 6;
	
	public JunctionInfo(){
		
	}
	
	/**
	 * 解析從交流道資料檔中取出來的資料
	 * @param line
	 */
	public JunctionInfo(String line) {
		mMileage = -1;
		String[] segment = line.split(",");
		// With fewer than four fields every field keeps its default. Field 3 must hold at least
		// four characters or charAt throws.
		if (segment != null && segment.length >= MIN_VAILD_SIZE) {
			mJunctionName = segment[0];
			mRoadID = GetRoadIDByAscii(segment[3], 0);
			// Mileage is read only when there are exactly six fields; a non-numeric field 5 makes
			// parseInt throw NumberFormatException.
			if(segment.length == FULL_DATA_SIZE)
				mMileage = Integer.parseInt(segment[5]); 
		}
	}
	
	/** 把資料的 ASCII code 轉成 int
	 * @param str : "070A","07v1"..... 
	 * @return return int  
	 */
	public static int GetRoadIDByAscii(String str, int offset) {
		int id = 0;		
		int ascii_1 = 0;
	    // For each of four characters, id shifts left 6 bits and adds 0-9 for digits, 10-35 for
	    // A-Z or 36-61 for a-z; any other character adds 0. "070A" gives ((7*64)+0)*64+10 = 28682.
	    for(int i = 0; i < 4; i++ )
	    {
	    	ascii_1 = (int)  str.charAt(i+offset); 
 
	        //如果是0～9,或者是A～Z,如果是a～z   
	    	id = id <<= 6 ;
	        if( ascii_1 >= 48 && ascii_1 <= 57 )
	        {
	        	id = id + ascii_1 - 48 ;

	        }
	        else if( ascii_1 >= 65 && ascii_1 <= 90)
	        {
	        	id = id + ascii_1 - 65 + 10 ;
	        }
	        else if( ascii_1 >= 97 && ascii_1 <= 122)
	        {
			id = id + ascii_1 - 97 + 10 + 26;
	        }
	    }
	     return id;
	}
	
	public String getJunctionName() {
		return mJunctionName;
	}
	
	public int getMileage() {
		return mMileage;
	}
	
	public int getRoadID() {
		return mRoadID;
	}
	
	public String getSectionID() {
		return mSectionID;
	}
	
	public double getX() {
		return mX;
	}
	
	public double getY() {
		return mY;
	}
	
	public boolean haveMileage() {
		if(this.mMileage < 0)
			return false;
		return true;
	}
	
}
