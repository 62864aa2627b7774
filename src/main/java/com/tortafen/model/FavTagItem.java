/*
 * Describes one favorite tag group: a row id, a title and the favorite row ids it holds, parsed
 * from a comma-separated string, plus a localized subtitle that shows how many favorites it
 * contains.
 */
package com.tortafen.model;

import android.content.Context;

import com.tortafen.R;

import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DebugHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class FavTagItem {

	public static final boolean DEBUG = DebugHelper.checkOpen();
	private static final String TAG = "FavTagItem";
	
	public String mTitle = "";
    public ArrayList<String> mFavRawIdList = new ArrayList<String>();
    /**
     * Stays -1 unless the three-argument constructor supplies an id.
     */
    public long mRawId = -1;
	
	public FavTagItem() {
		
	}
	
	/**
	 * 转换的过程会处理 ArrayList 为空时的默认值
	 * @param rawId
	 * @param title
	 * @param rawIdStr 非 JSON 格式的字符串数据
	 */
	public FavTagItem(long rawId, String title, String rawIdStr) {
		mRawId = rawId;
        mTitle = title;
        mFavRawIdList = convertStringToArrayList(rawIdStr);
        printLog(rawIdStr);
	}
	
	private ArrayList<String> convertStringToArrayList(String tagStr) {
        ArrayList<String> myTags = new ArrayList<String>();
        if(tagStr != null && tagStr.length() > 0) {
            // Unlike FavItemN3, brackets are not stripped here; "3,7,9" gives "3", "7" and "9",
            // while null or "" gives an empty list.
            String[] raw = tagStr.split(",");
            if(raw.length > 0 && raw[0].length() > 0) {
                myTags = new ArrayList<String>(Arrays.asList(raw));
                return myTags;
            }
        }
        return myTags;
    }

    void printLog(String rawData) {
    }
	
	public String getListItemSubTitle(Context context) {
		// A null or empty list counts as 0, which is passed as the format argument of the string
		// resource.
		int favCount = (mFavRawIdList != null && mFavRawIdList.size() > 0) ? (mFavRawIdList.size()): 0;
		return context.getString(R.string.total_number_poi_data, favCount);
	}
}
