/*
 * Links a road to a note over a period, reading road id, note id, and start and end time strings
 * from JSON; every key is required.
 */
package com.tortafen.model.tmc;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteRoad {

    int mRoadID = 0;
    int mNoteID = 0;
    String mSTIME = "1999-01-01 01:01:01";
    String mETIME = "1999-01-01 01:01:01";

    public NoteRoad(JSONObject json) throws JSONException{

        mRoadID = json.getInt("RoadID");
        mSTIME = json.getString("STIME");
        mETIME = json.getString("ETIME");
        mNoteID = json.getInt("NoteID");
    }
}
