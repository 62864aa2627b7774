/*
 * Parses a web result into a pass code and message, or builds one locally from an error code and a
 * code. Both values live in static fields, so every instance shares them and the last parse or
 * initWithLocalData call wins.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassCodeResult extends WebResultAbstract{
    static String mPassCode;
    static String mMsg;

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getPassCode() {
        return mPassCode;
    }

    public PassCodeResult(String sClientJson) {
        super(sClientJson);
    }

    /**
     * Only the first array element is read. A key that is absent or JSON null leaves the shared
     * field unchanged, and a JSONException is printed and swallowed.
     */
    @Override
    public void parsingData(JSONArray jsonArray) {
        JSONObject ObjChild = null;
        try {
            ObjChild = jsonArray.getJSONObject(0);

            if (false == ObjChild.isNull("code"))
            {
                mPassCode = ObjChild.getString("code");
            }
            if(false == ObjChild.isNull("msg"))
            {
                mMsg = ObjChild.getString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initWithLocalData(int iErrorCode,String iPassCode)
    {
        this.mErrorCode = iErrorCode;
        mPassCode = iPassCode;
        mMsg = "";
    }
    /**
     * Hands the base class a fixed minimal JSON reply. initWithLocalData then overwrites the error
     * code, pass code and message, whatever that parse set.
     */
    public PassCodeResult(int iErrorCode,String iPassCode) {
        super("{\"output_code\":1,\"output_data\":[{\"code\":\"\"}]}");
        initWithLocalData(iErrorCode, iPassCode);
    }
}
