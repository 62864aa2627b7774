/*
 * Carries the details of one file to download: its source, the temp and destination paths,
 * version, size, description and two alternative URLs. It is a Serializable value with public,
 * mutable fields.
 */
package com.tortafen.model.bundle;

import java.io.Serializable;

public class DownloadFileInfo implements Serializable {
	public String mWebsite = "";				// 下載路徑
	public String mTempPath = ""; 				// TEMP 檔案路徑
	public String mDestFolderPath = "";			// 目的資料夾名稱
	public String mUnzipDBFolderPath = "";
	public int mCategory = 0;
	public String mVersion = "";				// 檔案版本號

	public long mSize = 0;						// 檔案大小 
	public String mIntro = "";					// 內容說明敘述
	public String mHighSpeedUrl = "";			// 下載的 URL
	public String mLowSpeedUrl = "";			// 下載的 URL

	/**
	 * True selects mHighSpeedUrl and false selects mLowSpeedUrl; a default-constructed instance
	 * uses false.
	 */
	public boolean mIsHighSpeedUrlType = false;	// 用來判斷是下載 HighSpeed 還是 LowSpeedUrl

	/**
	 * String fields start as "" and numbers as zero, so a default instance has no null fields. The
	 * full constructor stores its arguments exactly as given, including nulls.
	 */
	public DownloadFileInfo() {};

	public DownloadFileInfo(String website, String tempPath, String destFolderPath,
            String unzipDBFolderPath, int category, String version, long size,
	        String intro, String highSpeedUrl, String lowSpeedUrl, boolean isHighSpeedUrlType){
		mWebsite = website;
		mTempPath = tempPath;
		mDestFolderPath = destFolderPath;
		mUnzipDBFolderPath = unzipDBFolderPath;
		mCategory = category;
		mVersion = version;
		mSize = size;
		mIntro = intro;
		mHighSpeedUrl = highSpeedUrl;
		mLowSpeedUrl = lowSpeedUrl;
		mIsHighSpeedUrlType = isHighSpeedUrlType;
	}
}
