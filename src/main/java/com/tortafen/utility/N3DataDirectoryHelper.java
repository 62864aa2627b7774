/*
 * Finds the favorite data directory under NaviKingUserData on removable or primary storage and
 * caches its path in a static field. isFindN3FavDataFile must run first, because
 * getN3NaviKingUserDataPath only returns the value it cached.
 */
package com.tortafen.utility;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class N3DataDirectoryHelper
{
	public static final String TAG = "N3DataDirectoryHelper";
	public static final boolean DEBUG = DebugLog.N3_DATA_DIRECTORY_HELPER;
	
	/*
	 * spec: NaviKingUserData in sdcard
	 */
	public static final String NAVIKING_USER_DATAPATH = "/NaviKingUserData/";
	
	/*
	 * example: /NaviKingUserData/favorite
	 */
	public static final String NAVIKING_FAVORITE = "favorite";
	
	public static String n3FavoriteDataPath = "";
	
	public static boolean isFindN3FavDataFile(Context ctx)
	{
		String[] sdCardPaths = StoragePathHelper.getSDCardList(ctx);
		boolean isFindData = false; 
		
		// The first SD card path whose favorite directory exists wins, and the loop stops there.
		// After each miss the path is reset to "".
		for(String sdpath : sdCardPaths)
		{
			n3FavoriteDataPath = sdpath + NAVIKING_USER_DATAPATH + NAVIKING_FAVORITE;
			File f = new File(n3FavoriteDataPath);
			
			DebugLog.logD(DEBUG, TAG, "current path: " + n3FavoriteDataPath);
			
			if(f.exists())
			{
				isFindData = true;
				break;
			}
			else
			{
				isFindData = false;
				n3FavoriteDataPath = "";
			}
		}
		
		// Falls back to primary external storage only when no SD card path matched.
		if(!isFindData)
		{
			String externalSorageDirPath = Environment.getExternalStorageDirectory().getPath();
			
			n3FavoriteDataPath = externalSorageDirPath + NAVIKING_USER_DATAPATH + NAVIKING_FAVORITE;
			File f = new File(n3FavoriteDataPath);
			
			DebugLog.logD(DEBUG, TAG, "last findout path: " + n3FavoriteDataPath);
			
			if(f.exists())
			{
				isFindData = true;
			}
			else
			{
				isFindData = false;
				n3FavoriteDataPath = "";
			}
		}
		
		return isFindData;
	}
	
	/**
	 * ctx is not used. The result only changes when isFindN3FavDataFile runs again.
	 */
	public static String getN3NaviKingUserDataPath(Context ctx)
	{
		return n3FavoriteDataPath;
	}
}
