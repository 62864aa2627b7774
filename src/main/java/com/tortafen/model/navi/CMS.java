/*
 * Parses one road-information service response into typed lists: road speeds, cameras by road,
 * city CMS entries, notes, note-to-road time windows, city events and accident-prone entries. The
 * constructor reads only the first object of a JSON array and fills each list from the array under
 * the matching key, one inner-class record per element. The getters then hand back those same
 * lists. Because the records are inner classes, each one holds a reference to the CMS that built
 * it.
 */
package com.tortafen.model.navi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMS {

	private static final String TAG = "CMS";

	/**
	 * Starting value of the inner records' time fields until the JSON constructors overwrite them.
	 */
	public static final String DEFAULT_TIME = "1999-01-01 01:01:01";

	/**
	 * Each list is created in the constructor, so none is null once construction succeeds.
	 */
	ArrayList<View_RoadSpeed> mList_RoadSpeed;
	ArrayList<GetCCTVByRoadID> mList_GetCCTVByRoadID;
	ArrayList<DT_CityCMS> mList_DT_CityCMS;
	ArrayList<Note> mList_Note;
	ArrayList<Note_Road> mList_Note_Road;
	ArrayList<DT_CityEvent> mList_DT_CityEvent;
	ArrayList<DT_AccidentProne> mList_DT_AccidentProne;
	
	// for demo use only
	static public final String DEMO_STRING="[{" +
			"\"View_RoadSpeed\": " +
			"[{\"RoadID\": 107989,\"Speed\": 40},{\"RoadID\": 1403060,\"Speed\": 51}]," +
			"\"GetCCTVByRoadID\": " +
			"[{\"RoadID\": 107989,\"CameraID\": 10005,\"Lat\": 25024481,\"Lon\": 121490864,\"Camera_Name\": \"環快光復橋(5)\"},{\"RoadID\": 1403060,\"CameraID\": 10007,\"Lat\": 25022064,\"Lon\": 121516587,\"Camera_Name\": \"水快中正橋(7)\"}]," +
			"\"DT_CityCMS\": " +
			"[{\"DC_CMSID\": \"XRKQZ60\",\"DC_Location\": \"(P)樂群一路上，環山抽水站前花圃上\",\"DC_Content\": \"熄滅中......\",\"DC_UpdateTime\": \"2013-03-29 17:46:36\",\"DC_CityID\": 1,\"DC_px\": 121563339,\"DC_py\": 25076269,\"DC_RoadID\": 572969}," +
			"{\"DC_CMSID\": \"XTLN800\",\"DC_Location\": \"(易肇事)北安路往北　北安路621巷\",\"DC_Content\": \"自動資訊顯示:堤頂大道順暢、往至善路順暢\",\"DC_UpdateTime\": \"2013-03-29 17:46:36\",\"DC_CityID\": 1,\"DC_px\": 121549041,\"DC_py\": 25082733,\"DC_RoadID\": 407084}]," +
			"\"Note\": " +
			"[{\"NoteID\": 1,\"Note\": \"管制時間:102年2月24日0時起至102年3月10日24時止，平日自14時起，假日自10時起，均至24時止。\",\"UpdateTime\": \"2013-03-26 17:15:12\"}]," +
			"\"Note_Road\": [{\"RoadID\": 828540,\"STIME\": \"2013-02-24 10:00:00\",\"ETIME\": \"2013-02-24 23:59:00\",\"NoteID\": 1}," +
			"{\"RoadID\": 774788,\"STIME\": \"2013-02-24 10:00:00\",\"ETIME\": \"2013-02-24 23:59:00\",\"NoteID\": 1}]," +
			"\"DT_CityEvent\": " +
			"[{\"DC_Content\": \" 楊梅--三義 正常\",\"DC_CityID\": 0,\"DC_px\": 121164560,\"DC_py\": 24909952,\"DC_eType\": \"正常 \",\"DC_RoadID\": 1023817,\"DC_HappenTime\": \"2013-04-01 15:02:00\",\"DC_UpdateTime\": \"2013-04-01 15:02:00\"}," +
			"{\"DC_Content\": \" 過龍井 中線 4車/ 追撞\",\"DC_CityID\": 0,\"DC_px\": 120487496,\"DC_py\": 23529250,\"DC_eType\": \"事故 \",\"DC_RoadID\": 1015600,\"DC_HappenTime\": \"2013-04-01 15:08:00\",\"DC_UpdateTime\": \"2013-04-01 15:08:00\"}]," +
			"\"DT_AccidentProne\": " +
			"[{\"DC_Content\": \"易肇事路段\",\"DC_CityID\": 1,\"DC_px\": 121536592,\"DC_py\": 25052029,\"DC_eType\": \"易肇事\",\"RoadID\": 4918,\"DC_HappenTime\": \"2013-04-01 16:54:57\",\"DC_UpdateTime\": \"2013-04-01 16:54:57\"}," +
			"{\"DC_Content\": \"易肇事路段\",\"DC_CityID\": 1,\"DC_px\": 121512597,\"DC_py\": 25035319,\"DC_eType\": \"易肇事\",\"RoadID\": 7191,\"DC_HappenTime\": \"2013-04-01 16:54:57\",\"DC_UpdateTime\": \"2013-04-01 16:54:57\"}]" +
			"}]";
	
	/**
	 * Parses the text as a JSON array and delegates; malformed text fails with a JSONException
	 * from the array constructor.
	 */
	public CMS(String strJsonArray) throws JSONException {
		this(new JSONArray(strJsonArray));
	}

	public CMS(JSONArray jsonArray) throws JSONException {
		// An empty array passes this check but fails below, because getJSONObject(0) throws when
		// index 0 is absent.
		if (jsonArray == null) {
			throw new JSONException(
					"Json that catch string from service is null");
		}
		JSONObject returnObject = jsonArray.getJSONObject(0);
		
		// getJSONArray throws if a key is missing or is not an array, so every section from
		// View_RoadSpeed through DT_CityEvent must be present, even if empty. One bad element in
		// any section aborts the whole construction, and no partial CMS is returned.
		JSONArray jArrayTemp = returnObject.getJSONArray("View_RoadSpeed");
		mList_RoadSpeed = new ArrayList<View_RoadSpeed>();
		// Elements are appended in array order; the demo data gives two entries, for road IDs
		// 107989 and 1403060.
		for(int i=0; i<jArrayTemp.length(); i++)
		mList_RoadSpeed.add(new View_RoadSpeed(jArrayTemp.getJSONObject(i)));

		jArrayTemp = returnObject.getJSONArray("GetCCTVByRoadID");
		mList_GetCCTVByRoadID = new ArrayList<GetCCTVByRoadID>();
		for(int i=0; i<jArrayTemp.length(); i++)
		mList_GetCCTVByRoadID.add(new GetCCTVByRoadID(jArrayTemp.getJSONObject(i)));

		jArrayTemp = returnObject.getJSONArray("DT_CityCMS");
		mList_DT_CityCMS = new ArrayList<DT_CityCMS>();
		for(int i=0; i<jArrayTemp.length(); i++)
		mList_DT_CityCMS.add(new DT_CityCMS(jArrayTemp.getJSONObject(i)));

		jArrayTemp = returnObject.getJSONArray("Note");
		mList_Note = new ArrayList<Note>();
		for(int i=0; i<jArrayTemp.length(); i++)
		mList_Note.add(new Note(jArrayTemp.getJSONObject(i)));

		jArrayTemp = returnObject.getJSONArray("Note_Road");
		mList_Note_Road = new ArrayList<Note_Road>();
		for(int i=0; i<jArrayTemp.length(); i++)
		mList_Note_Road.add(new Note_Road(jArrayTemp.getJSONObject(i)));
		
		jArrayTemp = returnObject.getJSONArray("DT_CityEvent");
		mList_DT_CityEvent = new ArrayList<DT_CityEvent>();
		for(int i=0; i<jArrayTemp.length(); i++)
		mList_DT_CityEvent.add(new DT_CityEvent(jArrayTemp.getJSONObject(i)));
		
		// DT_AccidentProne is not read from the response; the list stays empty.
		mList_DT_AccidentProne = new ArrayList<DT_AccidentProne>();
	}
	
	
	/**
	 * Builds a debug summary of list sizes, one per line, for four sections only; with the demo
	 * data the counts are 2, 2, 2 and 1.
	 */
	public String getResult(){
		String returnString="";
		
		returnString += "RoadSpeed:"+mList_RoadSpeed.size()+ "\n";
		returnString += "mList_GetCCTVByRoadID:"+mList_GetCCTVByRoadID.size()+ "\n";
		returnString += "mList_DT_CityCMS:"+mList_DT_CityCMS.size()+ "\n";
		returnString += "mList_Note:"+mList_Note.size()+ "\n";
		
		return returnString;
	}
	/**
	 * Builds a CMS from the built-in demo string; on a parse error it prints the stack trace and
	 * returns null, so callers must check for null.
	 */
	public static CMS test_GetCMS() {
		CMS cms = null;
		try {
			cms = new CMS(DEMO_STRING);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return cms;
	}
	
	
	
	/**
	 * Each getter returns the internal list itself, not a copy, so changes made by one caller are
	 * seen by this CMS and by every other caller.
	 */
	public ArrayList<Note> getNoteData() {
		return mList_Note;
	}

	public ArrayList<Note_Road> getNote_RoadData() {
		return mList_Note_Road;
	}
	
	public ArrayList<DT_AccidentProne> getAccidentProne() {
		return mList_DT_AccidentProne;
	}

	public ArrayList<DT_CityEvent> getCityEvent() {
		return mList_DT_CityEvent;
	}

	public ArrayList<View_RoadSpeed> getRoadSpeed() {
		return mList_RoadSpeed;
	}

	public ArrayList<GetCCTVByRoadID> getCCTVByRoadId() {
		return mList_GetCCTVByRoadID;
	}
	
	public ArrayList<DT_CityCMS> getCityCMS() {
		return mList_DT_CityCMS;
	}
	
	/**
	 * Time window for a road that shares its NoteID key with Note entries; it has no getters, so
	 * its fields are reachable only from package code.
	 */
	public class Note_Road {
		int mRoadID = 0;
		String mSTIME = DEFAULT_TIME;
		String mETIME = DEFAULT_TIME;
		int mNoteID = 0;
		

		/**
		 * Start and end times are kept as the raw strings, not parsed; all four keys are required.
		 */
		public Note_Road(JSONObject js) throws JSONException {
			mRoadID = js.getInt("RoadID");
			mSTIME = js.getString("STIME");
			mETIME = js.getString("ETIME");
			mNoteID = js.getInt("NoteID");
		}
	}
	
	public class Note {
		int mNoteID = 0;
		String mNote = "";
		String mUpdateTime = DEFAULT_TIME;
		
		public Note(JSONObject js) throws JSONException {
			mNoteID = js.getInt("NoteID");
			mNote = js.getString("Note");
			mUpdateTime= js.getString("UpdateTime");
		}
		
		public int getNoteId(){
			return mNoteID;
		}
		public String getNote(){
			return mNote;
		}
		public String getUpdateTime(){
			return mUpdateTime;
		}
	}
	
	public class GetCCTVByRoadID {
		int mRoadId = 0;
		int mCameraId = 0;
		long mLat = 0;
		long mLon = 0;
		String mCameraName = "";
		/**
		 * Public and mutable; the response carries no speed for cameras, so it stays 0 until
		 * setSpeed or a direct assignment sets it.
		 */
		public int mSpeed = 0;

		
		public GetCCTVByRoadID(JSONObject jsObject) throws JSONException {
			mRoadId = jsObject.getInt("RoadID");
			mCameraId = jsObject.getInt("CameraID");
			// Coordinates are stored as long integers exactly as sent, with no scaling.
			mLat = jsObject.getLong("Lat");
			mLon = jsObject.getLong("Lon");
			mCameraName = jsObject.getString("Camera_Name");
			mSpeed = 0;
		}
		
		public int getRoadId(){
			return mRoadId;
		}
		public int getCameraId(){
			return mCameraId;
		}
		public long getLat(){
			return mLat;
		}
		public long getLon(){
			return mLon;
		}
		public String getCameraName(){
			return mCameraName;
		}
		public void setSpeed(int speed){
			mSpeed = speed;
		}

	}

	public class View_RoadSpeed {
		int mRoadId = 0;
		int mSpeed = 0;
		
		/**
		 * Builds a record without JSON; as an inner class it still needs an enclosing instance,
		 * written cms.new View_RoadSpeed(id, speed) outside CMS.
		 */
		public View_RoadSpeed (int ROAD_ID, int SPEED){
			mRoadId = ROAD_ID;
			mSpeed = SPEED;
		}
		public View_RoadSpeed(JSONObject jsObject) throws JSONException {
			mRoadId = jsObject.getInt("RoadID");
			mSpeed = jsObject.getInt("Speed");
		}
		public int getRoadId(){
			return mRoadId;
		}
		public int getSpeed(){
			return mSpeed;
		}
	}

}
