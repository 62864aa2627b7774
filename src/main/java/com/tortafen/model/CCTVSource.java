/*
 * Holds one camera record cut out of a JSON-like text reply by plain marker search instead of a
 * JSON parser: parseData takes the URL, Base64 image, type and record time from between fixed key
 * markers and fills the public fields, and toString prints them.
 */
package com.tortafen.model;

public class CCTVSource {
	// CCTV Url Data Pattern
	private static String dtCameraUrlPattern = "[{\"DC_Url\":\"";
	private static String dtImage = "\",\"DC_Image\":\"";
	private static String dcType = "\",\"DC_Type\":";
	private static String dcRecordTime = ",\"DC_RecordTime\":";
	private static String dcEnding = "}]}]";
	
	// CCTV型態
	public static int CCTV_ROAD_NORMAL = 0;
	public static int CCTV_ROAD_HIGHWAY = 1;
	
	// 攝影機網址, Base64格式圖片, 類型, 記錄時間
	public String url,baseImage,timeData;
	public int type;
	
	public CCTVSource(){
	}
	
	/**
	 * The data format
	 * [{"DC_Url": "...","DC_Image": "/9j/4AAQSkZ......ZRRRRf//Z","DC_Type": 0,"DC_RecordTime": 1384307705}]}] 
	 * @param strData
	 * @return true with the parse data
	 * @throws NullPointerException
	 */
	public boolean parseData(String strData) throws NullPointerException{
		boolean result = false;
		int nStart, nEnd;
		
		try {
			// Each field runs from the end of its key marker to the start of the next one, and
			// each search starts where the previous field ended, so the keys must come in this
			// order.
			nStart = strData.indexOf(dtCameraUrlPattern) + dtCameraUrlPattern.length();
			nEnd = strData.indexOf(dtImage, nStart);
			String tURL = strData.substring(nStart, nEnd);
			
			nStart = strData.indexOf(dtImage, nEnd) + dtImage.length();
			nEnd = strData.indexOf(dcType, nStart);
			String tIMG = strData.substring(nStart, nEnd);
			
			nStart = strData.indexOf(dcType, nEnd) + dcType.length();
			nEnd = strData.indexOf(dcRecordTime, nStart);
			String tType = strData.substring(nStart, nEnd);
			
			// The time is the text up to the closing brackets, e.g. 1384307705 before }]}], and it
			// is kept as a string.
			nStart = strData.indexOf(dcRecordTime, nEnd) + dcRecordTime.length();
			nEnd = strData.indexOf(dcEnding, nStart);
			String tTime = strData.substring(nStart, nEnd);
			
			// Fields are set only after every cut and the integer parse succeed, so a failure
			// leaves the earlier values in place and returns false.
			this.url = tURL;
			this.type = Integer.parseInt(tType);
			this.baseImage = tIMG;
			this.timeData = tTime;
			
			result = true;
		} catch (NullPointerException e){
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	public String toString(){
		return "URL:"+ url +"\nType:"+ type +"\nTime:"+ timeData +"\nIMG"+ baseImage;
	}
}
