/*
 * Caches two region lists in static fields: the first-level list from SearchEngine.RegionFilter,
 * and for each first-level entry from position 1 on, its second-level entries keyed by that
 * position. Entry 0 gets no sub-list, and getAllCityName reads its name. readCityList must run
 * before any getter, because the getters dereference the cached fields. Each cache loads only
 * while null, so repeated calls do not fetch again. release empties both so the next readCityList
 * reloads them.
 */
package com.tortafen.utility;

import com.tortafen.navi.SearchEngine;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.citus.engine.struct.NDB_ADMIN_INFO;

public class CitusCitySelectedHelper {
	public static final int REQUEST_CODE_GET_CITY_FITLER = 998;
	
	public static final int SELECTED_ALL_CITY_IDX = -1;	
	public static final int GROUP_ALL_CITY_IDX = 0;
	public static final int CHILD_ALL_REGION_IDX = 0;
	public static final int NON_ALL_CITY_START_INDEX = 1;
	
	
	/**
	 * A position in this list is the key used in mSubCityList and the cityPosition argument of the
	 * getters.
	 */
	static ArrayList<NDB_ADMIN_INFO> mAllCityInfoList;
	static HashMap<Integer, NDB_ADMIN_INFO[]> mSubCityList;

	public static void readCityList(){
		if(mAllCityInfoList == null){
			mAllCityInfoList = SearchEngine.RegionFilter.getRegion1Filter();
		}
				
		if(mSubCityList == null){
			mSubCityList = new HashMap<Integer, NDB_ADMIN_INFO[]>();
			ArrayList<NDB_ADMIN_INFO> subCityList;
		
			// skip 0 index
			for(int i = NON_ALL_CITY_START_INDEX; i < mAllCityInfoList.size(); i++){
				NDB_ADMIN_INFO level1City = mAllCityInfoList.get(i);
				subCityList = SearchEngine.RegionFilter.getRegion2Filter(level1City.admin_idx);
				NDB_ADMIN_INFO[] subCityArray = new NDB_ADMIN_INFO[subCityList.size()];
				subCityList.toArray(subCityArray);
				// The key is the list position i, not the entry's admin_idx.
				mSubCityList.put(i, subCityArray);
			}	
		}
	}
	
	public static ArrayList<NDB_ADMIN_INFO> getAllCityInfoList() {
		return mAllCityInfoList;
	}

	public static HashMap<Integer, NDB_ADMIN_INFO[]> getSubCityList() {
		return mSubCityList;
	}

	public static String[] getAllCityListNameList(){
		String dates[] = new String[mAllCityInfoList.size()];
		for(int i = 0; i < mAllCityInfoList.size(); i++){
			dates[i] = mAllCityInfoList.get(i).admin1_name;
		}
		return dates;
	}
	
	public static String[] getTownListNameListByCityId(int cityPosition){
		// Position 0 or an out-of-range position finds no array, so the next line throws
		// NullPointerException.
		NDB_ADMIN_INFO[] subTownList = getSubCityList().get(new Integer(cityPosition));
		String dates[] = new String[subTownList.length];
		
		for(int i = 0; i < subTownList.length; i++){
			dates[i] = subTownList[i].admin2_name;
		}
		return dates;
	}
	
	public static NDB_ADMIN_INFO getTownAdminInfo(int cityPosition, int townPosition){
		NDB_ADMIN_INFO[] subTownList = getSubCityList().get(new Integer(cityPosition));
		// A townPosition outside the array throws ArrayIndexOutOfBoundsException.
		return subTownList[townPosition];
	}

	public static String getAllCityName() {
		return getAllCityInfoList().get(GROUP_ALL_CITY_IDX).admin1_name;
	}
	
	public static void release() {
		// clear() also empties any list a caller previously obtained from getAllCityInfoList.
		if(mAllCityInfoList != null){
			mAllCityInfoList.clear();
			mAllCityInfoList = null;
		}
		
		if(mSubCityList != null){
			mSubCityList.clear();
			mSubCityList = null;
		}
	}
	
	public static NDB_ADMIN_INFO getCityAdminInfo(int mCityIdx){
		return mAllCityInfoList.get(mCityIdx);
	}
}
