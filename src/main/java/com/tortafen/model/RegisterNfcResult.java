/*
 * Parses an NFC registration reply into the integer status held in the first element's "result"
 * field. The RESULT_* constants name the status values this class defines.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterNfcResult extends WebResultAbstract {
    private final String TAG = "RegisterNfcResult";

    //Nfc status
    public static final int RESULT_ERROR = 0;                   //Result error
    public static final int RESULT_NOT_RELEASED = -1;       //NFC not release
    public static final int RESULT_NOT_ACTIVIATED = -2;     //NFC not activated.
    public static final int RESULT_HAS_BEEN_USED = -3;     //NFC has been used.
    public static final int RESULT_ACTIVATED = 1;           //NFC activated.
    public static final int RESULT_FORMAT_ERROR = -4;         //NFC code format error.
    public static final int RESULT_NOT_EXIST = -5;            //NFC code not exist.

    /**
     * Marks a reply whose "result" is absent or JSON null; it matches none of the RESULT_* values.
     */
    private final int UNINIT = -99;
    int mResultStatus;

    public RegisterNfcResult(String sClientJson) {
        super(sClientJson);
    }

    /**
     * A null result gives false. Success means base result code 1 and does not depend on the NFC
     * status.
     */
    public static boolean isResultCodeSuccess(RegisterNfcResult result)
    {
        return result != null && result.getResultCode() == 1;
    }

    /**
     * A null or empty array returns at once and keeps the current status. A missing or JSON-null
     * "result" sets UNINIT (-99). A non-integer value throws a JSONException, which is printed and
     * leaves the status unchanged.
     */
    @Override
    public void parsingData(JSONArray jsonArray) {

        if(jsonArray == null)
            return;
        if(jsonArray.length() == 0)
            return;

        JSONObject ObjChild = null;
        try {
            ObjChild = jsonArray.getJSONObject(0);
            if(false == ObjChild.isNull("result"))
            {
                mResultStatus = ObjChild.getInt("result");
            }
            else
            {
                mResultStatus = UNINIT;
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    public int getResultStatus(){
        return mResultStatus;
    }

}
