/*
 * Holds one saved point of interest as public fields and converts it to and from a line-per-field
 * text record. The string-array constructor reads fields by position and print writes them back in
 * the same order, so the two must change together; print also adds the road id as a seventeenth
 * line and a closing marker line. Timestamps default to the current time when a record has none.
 */
package com.tortafen.model;

import android.text.format.Time;

public class POIData {
	public String poiName;
	public int poiImageId;
	public String poiImageName;
	public String poiPhotoPath;
	public String categoryName;
	public String phoneNumber;
	public String location;
	public double lat;
	public double lon;
	public String bufferString;
	public int bufferIndex;
	public int basicOption;
	public int extraOption;
	public String region;
	public long createTime;
	public int useFrequency;
	public int spareInt;
	
	
	/**
	 * Sets the defaults a new record relies on: -1 for no image and no road, zero options and
	 * counts, an empty photo path, and the current time in milliseconds as createTime.
	 */
	public POIData() {
		poiImageId = -1;
		basicOption = 0;
		extraOption = 0;
		lat =0;
		lon =0;
		Time time = new Time();
		time.setToNow();
		createTime = time.toMillis(true);
		useFrequency = 0;
		poiPhotoPath = "";
		createTimeIndex = 0;
		road_id = -1;
	}
	
	
/**
 * Expects 16 or 17 fields; any other length returns at once, leaving every field at its Java
 * default (null, 0, 0.0), so road_id and createTime are then 0. A non-numeric or empty value in a
 * numeric slot throws NumberFormatException.
 */
public POIData(String[] values) throws NumberFormatException{
		
		if (values.length != 16 && values.length != 17)
			return;
		
		poiName = values[0];			
		poiImageId = Integer.parseInt(values[1]);
		poiImageName = values[2];
		poiPhotoPath = values[3];
		categoryName = values[4];
		phoneNumber = values[5];
		location = values[6];
		lat = Double.parseDouble(values[7]);
		lon = Double.parseDouble(values[8]);
		bufferString = values[9];
		bufferIndex = Integer.parseInt(values[10]);
		basicOption = Integer.parseInt(values[11]);
		extraOption = Integer.parseInt(values[12]);
		region = values[13];
		
		//To old version that do not have createTime and useFreqency
		if(values[14] == null || values[14].length()<=0 ){
			Time time = new Time();
			time.setToNow();
			createTime = time.toMillis(true);
			useFrequency = 0;
		}
		else{
			createTime = Long.parseLong(values[14]);
			useFrequency = Integer.parseInt(values[15]);
		}
		
		createTimeIndex = 0;
		
		// 16-field records carry no road id
		if(values.length > 16 && values[16] != null)
			road_id = Integer.parseInt(values[16]);
		else
			road_id = -1;
	}
	/**
	 * Emits 17 newline-terminated fields in constructor index order, then **End**; null strings
	 * print as empty lines, so they read back as "" rather than null.
	 */
	public String print(){
		String text="";
		text = text + (poiName != null ? poiName : "") + "\n";
		text = text + poiImageId + "\n";
		text = text + (poiImageName != null ? poiImageName : "") + "\n";
		text = text + (poiPhotoPath != null ? poiPhotoPath : "") + "\n";
		text = text + (categoryName != null ? categoryName : "") + "\n";
		text = text + (phoneNumber != null ? phoneNumber : "") + "\n";
		text = text + (location  != null ? location : "") + "\n";
		text = text + lat + "\n";
		text = text + lon + "\n";
		text = text + (bufferString != null ? bufferString : "") + "\n";
		text = text + bufferIndex + "\n";
		text = text + basicOption + "\n";
		text = text + extraOption + "\n";
		text = text + (region != null ? region : "") + "\n";
		text = text + createTime + "\n";
		text = text + useFrequency + "\n";
		text = text + road_id + "\n";
		
		text = text + "**End**" + "\n";
				
		return text;
	}
	
	public int createTimeIndex;
	public int road_id; 

}
