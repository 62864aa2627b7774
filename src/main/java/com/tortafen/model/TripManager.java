/*
 * Loads saved trip plans from an XML file into TripData objects, each holding a list of TripDay
 * entries. readXML streams the file with a pull parser, starting a plan and its day list on a plan
 * start tag and a day on a days start tag, then adding each finished day and plan to its parent on
 * the matching end tag.
 */
package com.tortafen.model;

import android.app.Activity;

import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.TripManager.TripData;
import com.tortafen.utility.TripManager.TripDay;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TripManager {
	private static final boolean DEBUG = DebugHelper.checkOpen();
	private static final String TAG = "TripListSource";
	
	/**
	 * XNAME_PLAN and XNAME_DAYS name elements; the other three name attributes read from the plan
	 * element.
	 */
	public static final String XNAME_UPDATETIME	= "updatetime";
	public static final String XNAME_PLANID		= "planid";
	public static final String XNAME_PLANNAME	= "planname";
	public static final String XNAME_DAYS		= "days";
	public static final String XNAME_PLAN		= "plan";
	
	public String url;
	public int type;
	public String baseImage;
	public String timeData;
	
	public static ArrayList<TripData> readXML(Activity activity, String UserId) {		
		ArrayList<TripData> _tripDataList;
		
		// A missing file yields null rather than an empty list, so callers must tell "no file"
		// apart from "no plans".
		File tripDataFile = new File(DataDirectoryHelper.GetNaviKingUserDataPath() + "tripData.data");
        if(!tripDataFile.exists()){
        	_tripDataList = null;
        }
        else{
        	_tripDataList = new ArrayList<TripData>();
			
		    FileInputStream is = null;
		    ArrayList<TripDay> _tripDayLists = null;
		    ArrayList<TripPOIData> _poiLists = null;
		    TripData _tripData = null;
		    TripDay _tripDay = null;
		    XmlPullParser xpp;		    
			try {
			    is = new FileInputStream(tripDataFile);
	            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	            factory.setNamespaceAware(true);
	            xpp = factory.newPullParser();
	            xpp.setInput(is, null);
	            
	            int eventType = xpp.getEventType();
	            while (eventType != XmlPullParser.END_DOCUMENT) {
	                // getName is null for text and other non-tag events, so it is compared only
	                // inside the start-tag and end-tag branches.
	                String xmlTagName = xpp.getName();
	                
	    			if (eventType == XmlPullParser.START_TAG) {
		    			if (xmlTagName.equals(XNAME_PLAN)) {	
		    				String planid = xpp.getAttributeValue(null, XNAME_PLANID);
		    				String planname = xpp.getAttributeValue(null, XNAME_PLANNAME);
		    				String planedit = xpp.getAttributeValue(null, XNAME_UPDATETIME);
		    				
		    				// A fresh day list per plan keeps days of one plan out of the next;
		    				// days elements must sit inside a plan, since their end tag adds to
		    				// this list.
		    				_tripDayLists = new ArrayList<TripDay>(); 
		    				_tripData = new TripData(UserId,planid,planname,planedit,"","");
		    			} else if (xmlTagName.equals(XNAME_DAYS)) {
		    				_tripDay = new TripDay();
		    			}
	    			} else if (eventType == XmlPullParser.END_TAG) {
						if (xmlTagName.equals(XNAME_DAYS)) {
							_tripDay.setPOILists(_poiLists);
							_tripDayLists.add(_tripDay);
						}
						else if (xmlTagName.equals(XNAME_PLAN)) {
							_tripData.setTripDayLists(_tripDayLists);
							_tripDataList.add(_tripData);						
						}
					}
	                eventType = xpp.next();
	            }	            
	            is.close();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}			
		}
		return _tripDataList;
	}
}
