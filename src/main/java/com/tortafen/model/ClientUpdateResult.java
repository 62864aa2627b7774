/*
 * Parses a client-update JSON response. parsingData reads the first object of the array and, when
 * a ClientUpdate array is present, uses that array's first element instead. It gathers the
 * NaviKingUpdate and VRUpdate entries as DBVersionResult items into one shared list. Callers then
 * take subsets of that list by numeric category: app 1, map 0 and VR 7. The coupon flag comes from
 * CheckNewCPInfo.
 */
package com.tortafen.model;

import com.tortafen.utility.download.DBVersionResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientUpdateResult extends WebResultAbstract {
    
    /**
     * These are the values CheckNewCPInfo can take; hasNewCoupon treats any value other than 1 as
     * meaning there is no new coupon.
     */
    static final int HAS_NO_COUPON = 0; 
    static final int HAS_NEW_COUPON = 1;
    /**
     * Holds the entries of both NaviKingUpdate and VRUpdate, which getCategory later separates by
     * category. It is null until parsingData runs, and each parse replaces it with a new list.
     */
    ArrayList<DBVersionResult> mNaviKingUpdates;
    
    GetSPOINew mGetSPOINew;
    
	int mCheckHasNewCpInfo;
	String mRawJsonData;
    
    public ClientUpdateResult(String s) {
        super(s);
        mRawJsonData = s;
    }
    /**
     * Returns null rather than an empty list, so callers must check for null even after a parse
     * that succeeded.
     */
    public ArrayList<DBVersionResult> getAllNaviKingUpdates() {
    	if (mNaviKingUpdates != null && mNaviKingUpdates.size() > 0)
    		return mNaviKingUpdates;
    	return null;
    }
    
    public ArrayList<DBVersionResult> getAppUpdateResult() {
    	return getCategory(mNaviKingUpdates, 1);
    }

    /**
     * Returns null only when list is null, which means parsing never ran. Otherwise it returns a
     * new list, possibly empty, that skips null entries.
     */
    ArrayList<DBVersionResult> getCategory(ArrayList<DBVersionResult> list, int category) {
    	if (list != null) {
	    	ArrayList<DBVersionResult> appUpdateList = new ArrayList<DBVersionResult>();
	    	for(DBVersionResult fileInfo : list) {
	    		if (fileInfo == null)
	    			continue;
	    		if (fileInfo.getCategory() == category)
	    			appUpdateList.add(fileInfo);
	    	}
	    	return appUpdateList;
    	}
    	return null;
    }

	public ArrayList<DBVersionResult> getMapUpdateResult() {
		return getCategory(mNaviKingUpdates, 0);
	}

	public ArrayList<DBVersionResult> getVRUpdateResult() {
		return getCategory(mNaviKingUpdates, 7);
	}

    @Override
    public void parsingData(JSONArray result) {
        JSONObject obj;
        try {
            obj = result.getJSONObject(0);
            JSONObject objItem;
            
			// isNull is true both for a missing key and for a JSON null, so either case falls back
			// to the top-level object.
			if (!obj.isNull("ClientUpdate")) {
				objItem = obj.getJSONArray("ClientUpdate").getJSONObject(0);
			} else {
				objItem = obj;
			}

            mNaviKingUpdates = new ArrayList<DBVersionResult>();
            if(!objItem.isNull("NaviKingUpdate") ) {
            	JSONArray jsonArray = objItem.getJSONArray("NaviKingUpdate");
            	for(int i = 0, nSize = jsonArray.length(); i < nSize; i++) {
            		JSONObject jobjTemp = (JSONObject) jsonArray.get(0);
            		if(jobjTemp.length() != 0)
            			mNaviKingUpdates.add(new DBVersionResult((JSONObject) jsonArray.get(i)));
            	}
            }
            if(!objItem.isNull("VRUpdate")) {
            	JSONArray jsonArray = objItem.getJSONArray("VRUpdate");
            	for(int i = 0, nSize = jsonArray.length(); i < nSize; i++) {
            		JSONObject jobjTemp = (JSONObject) jsonArray.get(0);
            		if(jobjTemp.length() != 0)
            			mNaviKingUpdates.add(new DBVersionResult((JSONObject) jsonArray.get(i)));
            	}
            }
            if (!objItem.isNull("GetSPOINew")) {
            	mGetSPOINew = new GetSPOINew(objItem.getJSONObject("GetSPOINew"));
            }
            
            // Read from the outer obj rather than objItem, so this flag is not looked for inside
            // ClientUpdate. When the key is absent the value is 0.
            mCheckHasNewCpInfo = obj.optInt("CheckNewCPInfo", 0);
        } catch (JSONException e) {
            // Entries parsed before the failure stay in the list. For example, NaviKingUpdate
            // items are kept when VRUpdate is malformed.
            e.printStackTrace();
        }
    }
    

	public boolean hasNewCoupon() {
		return mCheckHasNewCpInfo == HAS_NEW_COUPON;
	}
	/**
	 * True for a null or zero-length response string, whatever parsing produced.
	 */
	public boolean isRawDataEmpty() {
		return mRawJsonData == null || mRawJsonData.length() == 0; 
	}
	
	class VRUpdate 
	{
		public VRUpdate(JSONObject obj) {
			
		}
	}
	
	class GetSPOINew
	{
		public GetSPOINew(JSONObject obj) {
			
		}
		
	}
}
