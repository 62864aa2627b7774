/*
 * Parses a seventeen-field trip stop into POIData fields plus a free-text note, tolerating empty
 * numeric fields.
 */
package com.tortafen.model;

import android.text.format.Time;

import com.tortafen.utility.DebugHelper;

public class TripPOIData extends POIData {
	private static final boolean DEBUG = DebugHelper.checkOpen();
    private static final String TAG = "TripPOIData";
	
    public String mNotes;
	/**
	 * The implicit super() runs first, so a record of the wrong length returns with POIData's
	 * defaults: image and road -1, createTime the current time. Index 16 holds the note, not a
	 * road id, so road_id stays -1.
	 */
	public TripPOIData(String[] values) throws NumberFormatException{

		if (values.length != 17)
			return;

		poiName = values[0];			
		poiImageId = Integer.parseInt(values[1]);
		poiImageName = values[2];
		poiPhotoPath = values[3];
		categoryName = values[4];
		phoneNumber = values[5];
		location = values[6];
		// Empty coordinate and option fields become 0 instead of throwing; non-empty malformed
		// ones still throw NumberFormatException.
		if(values[7].length() > 0)
			lat = Double.parseDouble(values[7]);
		else
			lat = 0;
		if(values[8].length() > 0)
			lon = Double.parseDouble(values[8]);
		else
			lon = 0;
		bufferString = values[9];
		
		if(values[10].length() > 0)
			bufferIndex = Integer.parseInt(values[10]);
		else
			bufferIndex = 0;
		
		if(values[11].length() > 0)
			basicOption = Integer.parseInt(values[11]);
		else
			basicOption = 0;
		
		if(values[12].length() > 0)
			extraOption = Integer.parseInt(values[12]);
		else
			extraOption = 0;
		region = values[13];
		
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
		
		mNotes = values[16];
	}

}
