/*
 * Reads one camera record from a web response and exposes its URL, image, type and record time.
 * The record is the first entry of the GetCameraPlusJSON array in the first output element.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraPlusJSONResult extends WebResultAbstract {

    String mUrl;        //圖片網址
    String mImage;      //抓拍的圖片

    int mType;          //CameraPlus類型
    String mRecordTime; //開始錄影時間

    public CameraPlusJSONResult(String json) {
        super(json);
    }

    public CameraPlusJSONResult(JSONObject json) {
        super(json);
    }

    @Override
    protected void init() {
        mType = -1;
        mRecordTime = "";
    }

    @Override
    public void parsingData(JSONArray jsonArray) {

        try {
            JSONArray array = jsonArray.getJSONObject(0).getJSONArray("GetCameraPlusJSON");
            JSONObject jsonObj = array.getJSONObject(0);

            // Fields are read in order, and a missing key throws, so every field after it keeps
            // its earlier value.
            mUrl = jsonObj.getString("DC_Url");
            mImage = jsonObj.getString("DC_Image");
            mType = jsonObj.getInt("DC_Type");
            mRecordTime = jsonObj.getString("DC_RecordTime");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getUrl() {
        return mUrl;
    }

    public String getImage() {
        return mImage;
    }

    public int getType() {
        return mType;
    }

    public String getRecordTime() {
        return mRecordTime;
    }

}
