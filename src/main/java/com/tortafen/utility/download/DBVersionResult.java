/*
 * Holds one version-check entry for a downloadable item: its version, download address, size,
 * category code, intro text and high- and low-speed addresses. It is filled either by the full
 * constructor or from a JSON object whose keys "Version", "Website", "Size", "Cate", "Intro",
 * "Website_LowSpeed" and "Website_HighSpeed" map onto the fields. The string getters return each
 * value through UtilityApi.adjustNull.
 */
package com.tortafen.utility.download;

import com.tortafen.api.utility.UtilityApi;

import org.json.JSONException;
import org.json.JSONObject;

public class DBVersionResult {

	/**
	 * Category codes compared against mCatogory; DownloadManager tests UPDATE_CATE_VR to tell
	 * whether the current download is a VR file.
	 */
	public static final int UPDATE_CATE_MAP = 0;
	public static final int UPDATE_CATE_APP = 1;
	public static final int UPDATE_CATE_VR = 7;
	public static final int UPDATE_CATE_FOOTVIEW = 10;
	public static final int UPDATE_CATE_FOOTVIEW_VR = 11;
	
	public String mVersion;
	public String mWebsite;
	public long mSize;
	
	public int mCatogory;
	public String mIntro;
	public String mHighSpeedUrl;
	public String mlowSpeedUrl;
	
	public DBVersionResult() {}
	
	public DBVersionResult(String url,int category,String version,long size,String intro,
			String highSpeedUrl,String lowSpeedUrl) {
		this.mWebsite = url;
		this.mCatogory = category;
		this.mVersion = version;
		this.mSize = size;
		this.mIntro = intro;
		this.mHighSpeedUrl = highSpeedUrl;
		this.mlowSpeedUrl = lowSpeedUrl;
		
	}
	
	/**
	 * Each key is read only when present and non-null, so a missing key leaves its field at the
	 * default (null or 0). The two speed addresses are the exception and become "" instead. A
	 * JSONException from a wrongly typed value is caught and printed, so fields read before it
	 * keep their values and later ones stay unset. For example, a non-numeric "Size" leaves
	 * mVersion and mWebsite set but mCatogory, mIntro and both speed addresses unset.
	 */
	public DBVersionResult(JSONObject jsonVertion) {
		try {
			if (jsonVertion != null) {
				if ( jsonVertion.isNull("Version")==false ) {
					mVersion = jsonVertion.getString("Version");
				}

				if ( jsonVertion.isNull("Website")==false ) {
					mWebsite = jsonVertion.getString("Website");
				}
				
				if ( jsonVertion.isNull("Size")==false ) {
					// Size is read as a long into the long field.
					mSize = jsonVertion.getLong("Size");
				}
				
				if ( jsonVertion.isNull("Cate")==false ) {
					mCatogory = jsonVertion.getInt("Cate");
				}
				
				if ( jsonVertion.isNull("Intro")==false ) {
					mIntro = jsonVertion.getString("Intro");
				}
				
				if ( jsonVertion.isNull("Website_LowSpeed")==false ) {
					mlowSpeedUrl = jsonVertion.getString("Website_LowSpeed");
				}else{
					mlowSpeedUrl = "";
				}
				
				if ( jsonVertion.isNull("Website_HighSpeed")==false ) {
					mHighSpeedUrl = jsonVertion.getString("Website_HighSpeed");
				}else{
					mHighSpeedUrl = "";
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public String getVersion() {
		return UtilityApi.adjustNull(mVersion);
	}


	/**
	 * Lets a caller replace the address after parsing; DownloadManager.download reads mWebsite
	 * directly to start the transfer.
	 */
	public void setWebsite(String newWebSite) {
		this.mWebsite = newWebSite;
	}
	public String getWebsite() {
		return UtilityApi.adjustNull(mWebsite);
	}

	public long getSize() {
		return mSize;
	}
	
	
	public int getCategory() {
		return mCatogory;
	}

	public String getIntro() {
		return UtilityApi.adjustNull(mIntro);
	}

	public String getHighSpeedUrl() {
		return UtilityApi.adjustNull(mHighSpeedUrl);
	}
	
	public String getLowSpeedUrl() {
		return UtilityApi.adjustNull(mlowSpeedUrl);
	}
}
