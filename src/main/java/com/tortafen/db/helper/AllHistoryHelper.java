/*
 * Keeps a history of places in an AllHistoryDBAdapter store: it accepts either a FavItemN3 or an
 * NDB_RESULT search result, and it reads, counts and deletes the stored entries. Each public
 * operation except getCurrentRowKeyIdList wraps its adapter calls in open() and close(), so
 * callers do not manage the connection. An add first removes any stored entry with the same name
 * and then inserts the new one, so a place saved again replaces its older record.
 */
package com.tortafen.db.helper;

import android.content.Context;

import com.tortafen.db.AllHistoryDBAdapter;
import com.tortafen.model.FavItemN3;
import com.tortafen.model.NDB_RESULT_MIX;
import com.tortafen.navi.SearchEngine;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_RESULT;

public class AllHistoryHelper <T extends AllHistoryDBAdapter> {
	
	static final String TAG = "AllHistoryHelper";
	static final boolean DEBUG = DebugLog.HISTORY;
	
	/**
	 * Held as the base adapter type; the class's T only constrains what the constructor accepts.
	 */
	AllHistoryDBAdapter mDbAdapter;
	Context mCtx;
	
	public AllHistoryHelper(Context ctx, T dbAdapter) {
		
		mCtx = ctx;
		mDbAdapter = dbAdapter;
	}
	
	
	
	/**
	 * A null obj is logged and then matches neither instanceof test, so nothing is stored; objects
	 * of other types are ignored silently. poi_type is used only for NDB_RESULT input.
	 */
	public void addToHistoryWithType(Object obj, int poi_type) {
		
		if (obj == null) 
			DebugHelper.debugLog(TAG, "addToHistory() is fail, data is null");
		
		if (obj instanceof FavItemN3) {
			
			DebugLog.logD(DEBUG, TAG, "addToHistory(): add favorite data");
			
			addToHistoryWithFavData((FavItemN3)obj);
			
		} else if (obj instanceof NDB_RESULT) {
			
			DebugLog.logD(DEBUG, TAG, "addToHistory(): add ndb result");
			addToHistoryWithNdbResultAndFavType((NDB_RESULT)obj, poi_type);
					
		}
	}
	
	private void addToHistoryWithFavData(FavItemN3 favItem) {
		
		try {
			mDbAdapter.open();
			boolean isExist = mDbAdapter.isFavItemExist(favItem.poiName);
			if(isExist){
				mDbAdapter.removeEntryByName(favItem.poiName);
			}
			mDbAdapter.insertEntryFromFavItemN3(favItem);
			mDbAdapter.close();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void addToHistoryWithNdbResultAndFavType(NDB_RESULT ndbResult, int category_id) {
		
		if(ndbResult != null){
			try {
				mDbAdapter.open();
				// The engine result is converted to NDB_RESULT_MIX first, because the mix's name
				// is the key for the duplicate check and removal.
				NDB_RESULT_MIX ndbResultMix = SearchEngine.getMixByNDBResult(ndbResult);
				boolean isExist = mDbAdapter.isFavItemExist(ndbResultMix.name);
				if(isExist){
					mDbAdapter.removeEntryByName(ndbResultMix.name);
				}
				mDbAdapter.insertEntryFromNdbMixResultAndPoiType(ndbResultMix, category_id);
				mDbAdapter.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}
	
	public ArrayList<FavItemN3> getAllHistoryResult() {
		
		mDbAdapter.open();
		ArrayList<FavItemN3> historyAllDataList = mDbAdapter.getAllFavItemN3();
		mDbAdapter.close();
		return historyAllDataList;
	}
	
	public ArrayList<Long> getCurrentRowKeyIdList(){
		
		return mDbAdapter.getAllFavItemRowIdKeyList();
	}
	
	public int getHistoryCount() {
		
		mDbAdapter.open();
		int count = mDbAdapter.getCount();
		mDbAdapter.close();
		return count;
	}
	
	public void deleteAllHistory() {
		
		mDbAdapter.open();
		mDbAdapter.removeAllEntries();
		mDbAdapter.close();
	}
	
	/**
	 * True when getHistoryCount() returns 1 or more, which opens and closes the adapter itself.
	 */
	public boolean isHistoryExist(){
		
		int count = getHistoryCount();
		return count > 0;
	}


	public void deleteMutile(ArrayList<Long> removeIdList) {

		mDbAdapter.open();
		for (Long removeItemKeyId : removeIdList) {
			mDbAdapter.removeEntry(removeItemKeyId);
		}
		mDbAdapter.close();
	}


}
