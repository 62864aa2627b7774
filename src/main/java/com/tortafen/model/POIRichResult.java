/*
 * Bundles the sub-results for one point of interest from a single combined response. parsingData
 * scans every object in the array and builds the info, detail, photo, review, average-review and
 * CP sections from keys such as "GetPOIInfo". The raw string passed in is kept so that
 * isNotSameData can tell whether a newer response differs from an older one.
 */
package com.tortafen.model;

import com.tortafen.model.webdata.PoiCpInfoResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POIRichResult extends WebResultAbstract {
	
	POIInfoResult mPOIInfo;
	
	POIDetailResult mPOIDetail;
	
	POIPhotoResult mPOIPhoto;
	
	ReviewInfoResult mPOIReviews;
	
	ReviewAvgInfoResult mPOIAvgReviews;
	
	PoiCpInfoResult mPoiCpInfo;

	String mRawJsonData;
	
	public POIRichResult(String rawData) {
		super(rawData);
		mRawJsonData = rawData;
	}
	
	/**
	 * Returns false only when both results and both raw strings are non-null and equal; a null on
	 * either side counts as different.
	 */
	public static boolean isNotSameData(POIRichResult oldPoiDatas, POIRichResult nowPoiDatas) {
		
		if(oldPoiDatas != null && nowPoiDatas != null){
			String oldRawData = oldPoiDatas.getRawData();
			String nowRawData = nowPoiDatas.getRawData();
			if(oldRawData != null && nowRawData!= null){
				if(oldRawData.equals(nowRawData))
					return false;
			}
		}
		
		return true;
	}

	public ReviewAvgInfoResult getPOIAvgReviews() {
		return mPOIAvgReviews;
	}

	public POIDetailResult getPOIDetail() {
		return mPOIDetail;
	}

	public POIInfoResult getPOIInfo() {
		return mPOIInfo;
	}

	public POIPhotoResult getPOIPhoto() {
		return mPOIPhoto;
	}

	public ReviewInfoResult getPOIReviews() {
		return mPOIReviews;
	}

	public PoiCpInfoResult getPoiCpInfo() {
		return mPoiCpInfo;
	}
	
	@Override
	public String getRawData() {
		return mRawJsonData;
	}
	
	@Override
	public void parsingData(JSONArray jsonArrayData) {
		if(jsonArrayData != null) {
			try {
				// Each section is taken from the first element that has its key, and the null
				// checks make later duplicates ignored. optJSONObject gives null for absent or
				// non-object values, so such elements simply skip that section.
				for(int i = 0; i < jsonArrayData.length(); i++) {
					
					JSONObject dataObj = (JSONObject) jsonArrayData.get(i);
					if(mPOIInfo == null) {
						JSONObject poiInfoObj = dataObj.optJSONObject("GetPOIInfo");
						if(poiInfoObj != null) {
							mPOIInfo = new POIInfoResult(poiInfoObj);
						}
					}
					
					if(mPOIDetail == null) {
						JSONObject poiDetailObj = dataObj.optJSONObject("GetPOIDetail");
						if(poiDetailObj != null) {
							mPOIDetail = new POIDetailResult(poiDetailObj);
						}
					}
					
					if(mPOIPhoto == null) {
						JSONObject poiPhotoObj = dataObj.optJSONObject("GetPhotos");
						if(poiPhotoObj != null) {
							mPOIPhoto = new POIPhotoResult(poiPhotoObj);
						}
					}
					
					if(mPOIReviews == null) {
						JSONObject poiReviewsObj = dataObj.optJSONObject("GetReviews");
						if(poiReviewsObj != null) {
							mPOIReviews = new ReviewInfoResult(poiReviewsObj);
						}
					}
					
					if(mPOIAvgReviews == null) {
						JSONObject poiAvgReviewsObj = dataObj.optJSONObject("GetReviewAvgInfo");
						if(poiAvgReviewsObj != null) {
							mPOIAvgReviews = new ReviewAvgInfoResult(poiAvgReviewsObj);
						}
					}
					
					if(mPoiCpInfo == null) {
						JSONObject poiCpJSonObj = dataObj.optJSONObject("GetPOICPInfo");
						if(poiCpJSonObj != null) {
							mPoiCpInfo = new PoiCpInfoResult(poiCpJSonObj);
						}
					} 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
