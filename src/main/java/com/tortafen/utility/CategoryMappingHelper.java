/*
 * Maps POI category ids and names using data files and version checks. GetCategoryMappingID
 * translates an old category id to a new one, but only when the map database is new enough and a
 * mapping file exists; the mapping table is parsed once and cached in categoryMap. GetCatogoryMap
 * loads two space-separated BIG5 name tables once, and GetCatogoryName builds "main>sub" labels
 * from them. CheckUpdateCatogoryIcon uses those labels to detect POIs whose stored category name
 * is stale, refreshes them from the native engine, and writes every row back through the favorite
 * or history adapter.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.RouteNtvEngine;
import com.tortafen.model.POIData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class CategoryMappingHelper
{
	public static final String TAG = "CategoryMappingHelper";
	
	private static final int BASE_SOFT_VER = 46;
	private static final long BASE_DB_VER = 20110027;
	private static final int OLD_ARRAY_DB_INDEX = 0;
	private static final int NEW_ARRAY_DB_INDEX = 1;
	
	public static final String CATEGORY_ID_GOVERMENT = "10";
	public static final String CATEGORY_ID_BUS_STATION = "0801";
	public static final String CATEGORY_ID_AIRPORT = "0806";
	public static final String CATEGORY_ID_AIRPORT_DOMESTIC = "080601";
	public static final String CATEGORY_ID_TRAIN_STATION_ENTRANCE = "0810";
	public static final String CATEGORY_ID_ALL_HIGHWAY_BUS_STATION = "080301";
	
	//ParkingCategory
	public static final String CATEGORY_ID_PARKING = "0816";
	static String NEW_CATEGORY_ID_PARKING = null; 
	
	public static final String CATEGORY_ID_SPEED_CAMERA = "0836";
	public static final String CATEGORY_ID_CCTV = "0838";
	
	public static final String CATEGORY_ID_FREEWAY_INTERCHANGE = "083701";
	public static final String CATEGORY_ID_EXPRESSWAY_INTERCHANGE = "083705";
	
	public static final String CATEGORY_ID_GEO_NAMES = "083501";
	public static final String CATEGORY_ID_COUNTIES = "083502";
	public static final String CATEGORY_ID_TOWNS = "083503";
	public static final String CATEGORY_ID_VILLAGE = "083504";
	
	public static final String CATEGORY_ID_MOVIE = "1104";
	public static final String CATEGORY_ID_MOVIE_THEATER = "110401";
	public static final String CATEGORY_ID_MIRAMAR_CINEMAS = "110402";
	public static final String CATEGORY_ID_VIESHOW_CINEMAS = "110403";
	static String NEW_CATEID_MOVIE_THEATER = null;
	static String NEW_CATEID_MIRAMAR_CINEMAS = null;
	static String NEW_CATEID_VIESHOW_CINEMAS = null;
	
	/**
	 * @param activity Activity
	 * @param categoryID String
	 * @return 新的對應類別ID
	 */
	public static String GetCategoryMappingID(Activity activity, String categoryID)
	{
	    //category_mapping_table path in NaviKingData
	    final String SDCARD_FILE_PATH = DataDirectoryHelper.GetNaviKingDataPath() + "category_mapping_table";
	    
	    //Check [soft version] and [NaviDB version] 
	    long userSoftVersion = 0;
	    // If the package lookup fails, userSoftVersion stays 0, so the software counts as old.
	    try {
	    	PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
	    	userSoftVersion = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}	    
		boolean bNewVersionSoft = userSoftVersion >= BASE_SOFT_VER;
		boolean bNewDBVersion = IsNewDBVersion();		
		boolean bMappingFile = new File(SDCARD_FILE_PATH).exists();
		
		if( DebugHelper.checkOpen())
		{
			Log.v(TAG, "QueryCategory:" + categoryID );
			Log.v(TAG, "NewVersionSoft:" + bNewVersionSoft );
			Log.v(TAG, "NewDBVersion:" + bNewDBVersion );
			Log.v(TAG, "MappingFileExist:" + bMappingFile );
		}
	    
		// The mapping is used only when both the database version check and the existence check
		// pass; otherwise the id is returned unchanged.
		if( !(bNewDBVersion && bMappingFile) )
		{
			// Using original category ID
			return categoryID;
		}
				
		// The table is parsed on the first call that gets past the version check and is reused
		// afterwards. The existence check above looks under the data path, while the table itself
		// is read from the app assets.
		if( categoryMap == null ){	   
		
		    categoryMap = new HashMap<String, String>();
		
		    //parse category_mapping_table
		    String[] oldCategory = null;
		    String[] newCategory = null;
		    
			BufferedReader br = null;
			try {
				//get category_mapping_table from assets
				InputStream is = activity.getAssets().open("category_mapping_table");	        
		    	String readLine = null;	    	    	
		    	br = new BufferedReader(new InputStreamReader(is));
		    	//Read File Line By Line
		        br.ready();
		        readLine = br.readLine();
		        int i = 0;
				while (readLine != null)   
				{
					if( i == OLD_ARRAY_DB_INDEX )
					{
						oldCategory = readLine.split("\\,");
					}else if(i == NEW_ARRAY_DB_INDEX){
						newCategory = readLine.split("\\,");
					}
					
				   	readLine = br.readLine();
				   	++i;
				}
				//Close the input stream
				br.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			finally
			{
				FileUtility.closeQuietly(br);
			}
			
			for(int i = 0 ; i < oldCategory.length ; ++ i)
			{
				categoryMap.put(oldCategory[i], newCategory[i]);
			}
		}
		
		String result = null;
		// Ids missing from the table pass through unchanged.
		if( categoryMap.containsKey(categoryID))
		{
			result = categoryMap.get(categoryID);
		}else{
			result = categoryID;
		}
		if( DebugHelper.checkOpen())
		{
			Log.v(TAG, "Result QueryCategory:" + result );
		}
		return result;	
	}

	public static boolean IsNewDBVersion()
	{
		Log.v(TAG, "IsNewDBVersion" );
		boolean NewDBVersion = false;
		try{
			String db_ver = RouteNtvEngine.GetMapVersion(DataDirectoryHelper.GetNaviKingDataPath());
			// A version string that fails Long.parseLong, including null, is treated as old.
			NewDBVersion = (Long.parseLong(db_ver) >= BASE_DB_VER );
		}catch(NumberFormatException nfe)
		{
			nfe.printStackTrace();
		    NewDBVersion = false;
		}
		return NewDBVersion;
	}
	
	//判斷是否為電影院類別
	public static boolean CheckMoviesFilter(Activity act, String poiKind)
	{
		Log.v(TAG, "CheckMoviesFilter" );
		// The three cached ids are filled with the fixed theater ids whenever any of them is null.
		if( NEW_CATEID_MOVIE_THEATER == null || NEW_CATEID_MIRAMAR_CINEMAS == null || NEW_CATEID_VIESHOW_CINEMAS == null )
		{
			NEW_CATEID_MOVIE_THEATER = CATEGORY_ID_MOVIE_THEATER;
			NEW_CATEID_MIRAMAR_CINEMAS = CATEGORY_ID_MIRAMAR_CINEMAS;
			NEW_CATEID_VIESHOW_CINEMAS = CATEGORY_ID_VIESHOW_CINEMAS;
		}		
		// compareTo(...) == 0 is an exact string match, so the method is true only when poiKind
		// equals one of the three ids.
		return (poiKind.compareTo(NEW_CATEID_MOVIE_THEATER) == 0 ||
				poiKind.compareTo(NEW_CATEID_MIRAMAR_CINEMAS) == 0 ||
				poiKind.compareTo(NEW_CATEID_VIESHOW_CINEMAS) == 0 );
	}
	
	public static String GetParkingCateID(Activity act)
	{
		// Lazily defaults to the fixed parking id; once set, the cached value is returned.
		if( NEW_CATEGORY_ID_PARKING == null )
		{
			NEW_CATEGORY_ID_PARKING = CATEGORY_ID_PARKING;
		}
		return NEW_CATEGORY_ID_PARKING;
	}
	
	private static HashMap<String, String> mCatogoryMap; 
	private static HashMap<String, String> mMainCatogoryMap; 
	// 對應表
	private static HashMap<String, String> categoryMap = null; 
	
	public static void GetCatogoryMap() 
	{ 
		Log.v(TAG,"GetCatogoryMap");
		String readLine = null; 
		// Each map is created before its file is read, so a missing or unreadable file leaves an
		// empty or partial map that is not loaded again.
		if(mCatogoryMap == null) 
		{ 
			mCatogoryMap  = new HashMap<String, String>(); 
			File filePath = new File(DataDirectoryHelper.GetNaviKingDataPath()+"Category");
			BufferedReader br = null;
			try {
				InputStreamReader read = new InputStreamReader(new FileInputStream(filePath),"BIG5");
				br = new BufferedReader(read); 
				br.ready(); 
				readLine = br.readLine(); 
				while (readLine != null)   
				{ 
					// Lines are split on single spaces and only the first two tokens are kept as
					// key and value; lines with fewer tokens are skipped.
					String[] readData = readLine.split(" ");
					if (readData.length < 2) { readLine = br.readLine(); continue; }
					String key = readData[0];
					String value = readData[1];
					mCatogoryMap.put(key,value);
				   	readLine = br.readLine(); 
				} 
				br.close();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				FileUtility.closeQuietly(br);
			}
		}
		if(mMainCatogoryMap == null) 
		{ 
			mMainCatogoryMap  = new HashMap<String, String>(); 
			File filePath = new File(DataDirectoryHelper.GetNaviKingDataPath()+"MainCategory");
			BufferedReader br = null;
			try {
				InputStreamReader read = new InputStreamReader(new FileInputStream(filePath),"BIG5");
				br = new BufferedReader(read); 
				br.ready(); 
				readLine = br.readLine(); 
				while (readLine != null)   
				{ 
					String[] readData = readLine.split(" ");
					if (readData.length < 2) { readLine = br.readLine(); continue; }
					String key = readData[0];
					String value = readData[1];
					mMainCatogoryMap.put(key,value);
				   	readLine = br.readLine(); 
				} 
				br.close();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				FileUtility.closeQuietly(br);
			}
		} 
	}
	
	/**
	 * Normalizes the code to six characters and looks up its first two characters in the main map
	 * and its first four in the sub map. For example, "81601" becomes "081601", giving keys "08"
	 * and "0816".
	 */
	public static String GetCatogoryName(String IsOriginalCategory) 
	{ 
		// 補0 
		if(IsOriginalCategory.length() == 5)
		{
			if(!IsOriginalCategory.substring(0, 1).equals("n"))
			{
				IsOriginalCategory = "0" + IsOriginalCategory;
			}
		}
		
		// 去除開頭的B
		if(IsOriginalCategory.length() == 7)
		{
			if(IsOriginalCategory.substring(0, 1).equals("B"))
			{
				IsOriginalCategory = IsOriginalCategory.substring(1, 7);
			}
		}
		
		GetCatogoryMap(); 
		String result="";
		try{
			String catoMainName = mMainCatogoryMap.get(IsOriginalCategory.substring(0, 2)); 
			String catoName = mCatogoryMap.get(IsOriginalCategory.substring(0, 4)); 
			// A missing key becomes the text "null" in the label; a code shorter than four
			// characters makes substring throw, and the method then returns an empty string.
			result= catoMainName+">"+catoName;
		}catch(Exception e)
		{
			e.printStackTrace();			
		}
		return result;
	} 
	
	//檢查由FavListData,HistListData輸入的POIData,
	//進行更新類別Icon,記得更新資料庫
	public static void CheckUpdateCatogoryIcon(Object DBAdapter, ArrayList<Long> rowList, ArrayList<POIData> poiList) 
	{
		Log.v("CategoryMappingHelper", "CheckUpdateCatogoryIcon");
		
		boolean bModify = false;
		for(POIData _poiData : poiList)
		{
			String ubcode = _poiData.bufferString;
			String catoID = _poiData.poiImageName;
			int poiId = _poiData.poiImageId;
		    try{
				// A POI is checked when its image id is not positive, or when it has a ubcode or a
				// category id.
				if( poiId <= 0 ||  ubcode.length() > 0 || catoID.length() > 0 )
				{
					String catoName = GetCatogoryName(catoID);
					// When the stored name no longer contains the freshly built label, the POI is
					// marked modified even if the native lookup below finds no branch.
					if( !_poiData.categoryName.contains(catoName) )
					{
						//POI名稱不一致,表示Category有更新,更新Icon(含資料庫)
						bModify = true;
		    			KwnBranch kwnBranch = KwnEngine.GetPOIBranchByUbcode(ubcode);
		    			if(kwnBranch != null)
		    			{
			    			_poiData.poiImageName = Integer.toString(kwnBranch.category);
			    			catoName = GetCatogoryName(Integer.toString(kwnBranch.category));
			    			_poiData.categoryName = catoName;
		    			}
					}
				}
			}catch(Exception e)
			{
			    e.printStackTrace();
			}
		}
		
		//更新資料庫
		if( bModify ) 
		{ 
			// The adapter is opened, used and closed only if it is a FavoriteDBAdapter or a
			// HistoryListDBAdapter; any other type leaves the database untouched.
			if( DBAdapter instanceof FavoriteDBAdapter )
			{
				((FavoriteDBAdapter)DBAdapter).open(); 
			}else if(DBAdapter instanceof HistoryListDBAdapter)
			{
				((HistoryListDBAdapter)DBAdapter).open();
			}
			
			// Every row is written back once anything changed, not just the modified ones, pairing
			// rowList.get(i) with poiList.get(i), so rowList needs at least as many entries as
			// poiList.
			int len = poiList.size();
			for(int i = 0 ; i < len ; ++ i) 
			{ 
				if( DBAdapter instanceof FavoriteDBAdapter )
				{
					((FavoriteDBAdapter)DBAdapter).updateEntry(rowList.get(i), poiList.get(i)); 
				}else if(DBAdapter instanceof HistoryListDBAdapter)
				{
					((HistoryListDBAdapter)DBAdapter).updateEntry(rowList.get(i), poiList.get(i));
				}
		    } 
			
			if( DBAdapter instanceof FavoriteDBAdapter )
			{
				((FavoriteDBAdapter)DBAdapter).close(); 
			}else if(DBAdapter instanceof HistoryListDBAdapter)
			{
				((HistoryListDBAdapter)DBAdapter).close();
			}			
		}
	}
}
