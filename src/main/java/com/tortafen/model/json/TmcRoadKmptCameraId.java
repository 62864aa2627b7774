/*
 * Builds a request whose "input_datas" array holds one object with the camera id as "Camera_ID".
 * The id is sent as text, not as a JSON number. If a JSONException occurs, it is printed and null
 * is returned.
 */
package com.tortafen.model.json;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Id: TMC_ROAD_KMPT_By_ID<br>
 * Function: [路況現況] 透過路名取得車速偵測站或流量調查站資料<br>
 * Parameter(s): Camera ID <br>
 * 
 * 
 **/
public class TmcRoadKmptCameraId extends WebPostImpl {

    int mCameraId;

    public TmcRoadKmptCameraId(int cameraId) {

        mCameraId = cameraId;
    }

    /**
     * Renders the int id as decimal text, for example 42 becomes "42" and -7 becomes "-7".
     */
    private String getCameraStringId() {

        String strCameraId = "-1";
        try {

            strCameraId = String.valueOf(mCameraId);

        } catch (NumberFormatException e) {

            e.printStackTrace();
        }

        return strCameraId;
    }

    @Override
    public String getJSONResult() {

        JSONStringer jSONStringer;
        String strResult = null;

        try {

            jSONStringer = new JSONStringer();
            jSONStringer.object();

            jSONStringer.key("input_code").value(mPassCode);
            jSONStringer.key("input_datas").array();

            jSONStringer.object();
            // Written as a string value, so the JSON holds "Camera_ID":"42", not 42.
            jSONStringer.key("Camera_ID").value(getCameraStringId());
            jSONStringer.endObject();

            jSONStringer.endArray();
            jSONStringer.endObject();

            strResult = jSONStringer.toString();
        } catch (JSONException e) {

            e.printStackTrace();
        }

        return strResult;
    }
}
