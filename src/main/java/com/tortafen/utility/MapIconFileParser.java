/*
 * Reads the MapIconDisplay file from the folder given by
 * DataDirectoryHelper.getNaviIconCatgoryFolder and finds the icon IDs for one category key. Each
 * line has its spaces removed and is split on commas into category, name, key, default value and
 * then one or more "P"-prefixed IDs. getSingleGatgoryIdListByKey rereads the whole file on every
 * call and turns the matching row's trailing fields into ints.
 */
package com.tortafen.utility;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 解析地圖單獨圖示檔案，由Key值取得一個POI類別完整的圖示編號
 * 
 *
 */
public class MapIconFileParser {
	
	private static final String TAG = "MapIconFileParser";
	
	private static final int INDEX_CATGORY = 0;
	private static final int INDEX_CATGORY_NAME = 1;
	private static final int INDEX_CATGORY_KEY = 2;
	private static final int INDEX_CATGORY_DEFAUTL_VALUE = 3;

	/**
	 * That is five fields: the four fixed columns plus at least one ID.
	 */
	private static final int MIN_VAILD_SIZE = INDEX_CATGORY_DEFAUTL_VALUE + 1 + 1;
	
	private static final String FILE_MAP_ICON_DIPSLAY = "MapIconDisplay";

	public static int[] getSingleGatgoryIdListByKey(Context ctx, String catgoryKey){
		int[] mapIdMapping = null;
		
		ArrayList<String[]> allCatgoryList = getAllCatgoyIconList(ctx);
		if(allCatgoryList == null || allCatgoryList.size() == 0){
			return null;
		}
		else{
			// There is no break, so when several rows share the key the last one wins; no match
			// returns null.
			for(int i = 0; i < allCatgoryList.size(); i++){
				String[] catgoryArray = allCatgoryList.get(i);
				if(	catgoryArray[INDEX_CATGORY_KEY] != null &&
					catgoryArray[INDEX_CATGORY_KEY].equals(catgoryKey))
				{
					mapIdMapping = parseIdFromCatgoryList(catgoryArray);
				}
			}
		}
		return mapIdMapping; 
	}

	private static int[] parseIdFromCatgoryList(String catgoryList[]){
		
		int[] parseMapID = null;
	
		if(catgoryList != null && catgoryList.length > INDEX_CATGORY_DEFAUTL_VALUE){
			// Example: "1,A,k,0,P12,P34" has 6 fields, so 6 - 3 - 1 = 2 IDs, giving {12, 34}; a
			// field that is not a number after removing "P" throws an uncaught
			// NumberFormatException.
			int vailidLengh = catgoryList.length - INDEX_CATGORY_DEFAUTL_VALUE - 1;
			parseMapID = new int[vailidLengh];

			for(int i = 4, j = 0; i < catgoryList.length; i++, j++){
				String mapID = catgoryList[i].replace("P", "");
				parseMapID[j] = Integer.valueOf(mapID);
			}
		}
		return parseMapID;
	}
	
	
	//<separate function for multiple category search>
	public static ArrayList<String[]> getAllCatgoyIconList(Context ctx){
		
		String navIconFileName = DataDirectoryHelper.getNaviIconCatgoryFolder(ctx);	
		navIconFileName += FILE_MAP_ICON_DIPSLAY;
		
		ArrayList<String[]> catgoryList = new ArrayList<String[]>();
		
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(navIconFileName), "Unicode"));
			String sLine = in.readLine();
				
			while (sLine != null) {
				sLine = sLine.replace(" ", "");
				String[] sList = sLine.split(",");
				if(sList != null && sList.length >= MIN_VAILD_SIZE)
				{
					catgoryList.add(sList);
				}
					
				sLine = in.readLine();
			}
			
		} catch (IOException e) {
			// A missing or unreadable file is only logged, so the caller gets an empty list or the
			// rows read so far, never null.
			if(DebugHelper.checkOpen()){
				Log.d(TAG, "cant find 'MapIconDisplay' file");
			}
		} finally {
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					// ignore close failure
				}
			}
		}
		
		return catgoryList;
	}
}
