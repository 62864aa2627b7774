/*
 * Parses a JSON array of gas station entries into GasStationData objects keyed by each entry's
 * ukcode. The gasself and gasbusiness arrays of each entry are joined into single strings. Callers
 * read the result either as the map or as a list of its values.
 */
package com.tortafen.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GasStationsByUKsResult extends WebResultAbstract {

    /**
     * Null until parsingData runs, so getGasStationDataMap can return null.
     */
    HashMap<String, GasStationData> mGasStationDataMap;

    public GasStationsByUKsResult(JSONObject jsonData) {
        super(jsonData);
    }
    
    public GasStationsByUKsResult(String jsonFilePath) {
        super(jsonFilePath);
    }

    public ArrayList<GasStationData> getGasStationDataList(){
        ArrayList<GasStationData> gasStationDataList = new ArrayList<GasStationData>();
        // A null or empty map gives an empty list; the order follows HashMap iteration and is not
        // the order of the JSON array.
        if(null != mGasStationDataMap && mGasStationDataMap.size() > 0){
            Iterator<Map.Entry<String, GasStationData>> iterator = mGasStationDataMap.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<String, GasStationData> firstEntry = iterator.next();
                GasStationData value = firstEntry.getValue();
                gasStationDataList.add(value);
            }
        }
        return gasStationDataList;
    }

    public HashMap<String, GasStationData> getGasStationDataMap(){
        return mGasStationDataMap;
    }
    
    @Override
    public void parsingData(JSONArray jsonArray) {
        try {
            // Rebuilt on each call; a JSONException partway stops the loop but keeps the entries
            // parsed before it.
            mGasStationDataMap = new HashMap<String, GasStationData>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // optString returns "" for a missing key, so entries without a ukcode all share
                // the key "", and any repeated key replaces the earlier entry.
                String ucode = jsonObject.optString("ukcode");

                String self = "";
                JSONArray gasSelfArray = jsonObject.optJSONArray("gasself");
                // One element is used as is, and several are joined with "、", so ["A","B","C"]
                // gives "A、B、C"; a missing or empty array leaves "".
                if(null != gasSelfArray && gasSelfArray.length() != 0){
                    if(gasSelfArray.length() == 1){
                        self = gasSelfArray.optString(0);
                    } else {
                        for(int j = 0 ; j < gasSelfArray.length(); j++){
                            if(j == gasSelfArray.length() - 1 ){
                                self += gasSelfArray.optString(j);
                            } else {
                                self += gasSelfArray.optString(j) + "、";
                            }
                        }
                    }
                }

                String business = "";
                JSONArray gasBusinessArray = jsonObject.optJSONArray("gasbusiness");
                if(null != gasBusinessArray && gasBusinessArray.length() != 0){
                    if(gasBusinessArray.length() == 1){
                        business = gasBusinessArray.optString(0);
                    } else {
                        for(int j = 0 ; j < gasBusinessArray.length(); j++){
                            if(j == gasBusinessArray.length() - 1 ){
                                business += gasBusinessArray.optString(j);
                            } else {
                                business += gasBusinessArray.optString(j)+ "、";
                            }
                        }
                    }
                }

                // Only business, self and ukcode are filled; brand, payment, service and type stay
                // null, so getType returns "".
                GasStationData gasstationData = new GasStationData(null,business,null,
                        null,null,self,ucode);
                mGasStationDataMap.put(ucode, gasstationData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
