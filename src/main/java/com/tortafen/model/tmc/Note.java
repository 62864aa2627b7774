/*
 * Holds one note read from JSON: its id, text and update time string. All three keys are required,
 * and a missing one throws JSONException.
 */
package com.tortafen.model.tmc;

import org.json.JSONException;
import org.json.JSONObject;

public class Note {

    int mNoteID = 0;
    String mNote = "";
    String mUpdateTime = "1999-01-01 01:01:01";

    public Note(JSONObject json) throws JSONException {

        mNoteID = json.getInt("NoteID");
        mNote = json.getString("Note");
        mUpdateTime = json.getString("UpdateTime");
    }

    public int getNoteId() {
        return mNoteID;
    }

    public String getNote() {
        return mNote;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }
}
