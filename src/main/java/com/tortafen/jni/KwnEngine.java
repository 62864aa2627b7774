/*
 * Wraps a native search library for points of interest (POI), roads and input-method words, which
 * is loaded when the class is first used. The native side keeps result lists between calls: a find
 * call fills a list and returns its size, getN and getNth calls read it by index, and clear calls
 * empty it. The Java helpers call engineInit to open the data files, then clear, find and copy the
 * results into Java objects. Around this sit address-string normalizers, city and town lookups
 * through CityTownManager, an icon decoder that builds bitmaps from 16-bit pixel data, a rough
 * distance formatter and a quicksort of city or town lists by ID.
 */
package com.tortafen.jni;

import android.graphics.Bitmap;
import android.util.Log;

import com.tortafen.R;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;

import java.util.ArrayList;
import java.util.Locale;

public class KwnEngine{

	public static final String TAG = "KwnEngine";

	public static final int POI_DIST = 15000;
	public static final int POI_MOVIE_DIST = 50000;
	/**
	 * Same scale as the degrees-to-integer conversion in the city and town lookups below, where
	 * 121.5 degrees becomes 121500000.
	 */
	public static final int KW_CONV = 1000000;
	/**
	 * Upper bound on the branches GetPoiFindBranches collects across all matched names.
	 */
	public static final int MAX_GET_DATA = 70;
	public static final int MAX_GET_SUGGESTION_DATA = 30;
	public static final int MAX_GET_HANDWRITE_DATA = 14;
	/**
	 * Three MiB (3,145,728 bytes), which engineInit passes as both the cache limit and the warning
	 * limit.
	 */
	public static final int MAX_CACHE = 1024*1024*3;
	/**
	 * Masks for the 5-6-5 bit red, green and blue fields of the 16-bit icon pixels decoded in
	 * getEngineBmp.
	 */
	public static final int RED_MASK = 0xf800;
	public static final int GREEN_MASK = 0x07e0;
	public static final int BLUE_MASK = 0x001f;

	/**
	 * CheckAddressRules accepts any string of ADDR_LENGTH_LEAST - 1 characters, that is 6, or
	 * more.
	 */
	public static final int ADDR_LENGTH_LEAST = 7;
	public static final String TOWN_NAME_SP = "那瑪夏區";
	/**
	 * A three-character city followed by the four-character TOWN_NAME_SP, as
	 * CheckSpecialTownNameExist tests.
	 */
	public static final int CITY_TOWN_COUNT_SP = 7;
	public static final int SHOWADDRRXY_NO_RESULT = 0;
	public static final int SHOWADDRRXY_NO_DATA = 2;
	public static final int SHOWADDRXY1_R0_CAN_NOT_LOCATE = 0;
	public static final int SHOWADDRXY1_R2_TOWN_NOT_ENOUGH = 2;
	public static final int SHOWADDRXY1_R3_ROADNAME_NOT_ENOUGH = 3;
	public static final int SHOWADDRXY1_R4_LESS_THAN = 4;
	public static final int SHOWADDRXY1_R5_BIGGER_THAN = 5;
	public static final int SHOWADDRXY1_R6 = 6;
	public static final int SHOWADDRXY1_R7 = 7;
	public static final int SHOWADDRXY1_R8 = 8;
	public static final int SHOWADDRXY1_R9_CORRECT_LOCATE = 9; // 座標精準點
	
	/**
	 * Road class codes, running from 6 to 15.
	 */
	public static class RoadClass
	{
		public static final int ROAD_CLASS_UNKNOW = 6;
		public static final int ROAD_CLASS_BICYCLE = 7;
		public static final int ROAD_CLASS_SLOWWAY = 8;
		public static final int ROAD_CLASS_NORMALWAY = 9;
		public static final int ROAD_CLASS_COUNTRY_HIGHWAY = 10;
		public static final int ROAD_CLASS_PREFECTURAL_HIGHWAY = 11;
		public static final int ROAD_CLASS_PROVINCIAL_HIGHWAY = 12;
		public static final int ROAD_CLASS_INTERCHANGE = 13;
		public static final int ROAD_CLASS_SPEEDWAY = 14;
		public static final int ROAD_CLASS_HIGHWAY = 15;
	};

	static {
		// Every native method below depends on this library being loaded.
		try {
			System.loadLibrary( "TortafenKWN" );
		} catch(Exception e) {
			Log.e(TAG, "Load TortafenKWN-jni.so failed");
		}
	}

	public static void ShutDown(){		
		Log.i(TAG, "ShutDown");
		shutdown();
	}

	/**
	 * The Java helpers below read each result list right after the find call that filled it, and
	 * clear the list before searching.
	 */
	public static native void init(String poi_database_filename,
			String road_database_filename,
			String misc_database_filename);

	public static native void cacheSetting(int maxCachedSize,int maxWarningSize);

	public static native KwnRoadName roadGetNthName(int index);
	public static native KwnBranch poiGetNthBranch(int index);

	public static native void enableErrorOutput();

	public static native void disableErrorOutput();

	public static native String poiGetNthSuggestion(int index);
	
	public static native int poiGetNNames();
	
	public static native KwnPoiName poiGetNthName(int index);
	
	public static native int poiFindBranchesByPhone(String kwn_str);
	
	public static native int poiGetNBranches();
	
	public static native KwnBranch poiFindBranchByUbcode(String ubcode);
	
	public static native void poiClearNames();

	public static native String  roadGetNthSuggestion(int index);

	public static native void roadClearPosition();

	public static native KwnIntersection roadGetNthIntersection(int index);

	public static native int imeGetNWords();

	/**
	 * Private; it is reached only through GetRoadFindPositionV2AtOnce, which initializes the
	 * engine and clears the previous position first.
	 */
	private static native KwnPosition roadFindPositionV2(String name, int city_id, String house_no);

	public static native int roadFindNames(String name, boolean exact, int city_id, int longitude, int latitude);

	public static native void roadClearNames();

	public static native String imeGetNthWord(int index);

	public static native int roadFindSuggestions(String name, boolean exact, int city_id, int out_subpoi_opt,int category_bitmap);

	public static native KwnPosition roadFindPosition(String name, int city_id, String house_no,
                                                      String keyword_at, String end_ch, String radius, String min_dist,
                                                      String side_result_count, String is_addrtype);

	public static native int poiGetNSuggestions();

	public static native int roadFindIntersections(String name_1, int name_1_id, int name_2_id, int city_id);

	public static native int roadGetNSuggestions();

	public static native KwnPosition roadFindPositionV3(String text);

	public static native int poiFindNames(String name, boolean exact, boolean phonetic, int city_id,
                                              String category, int longitude, int latitude, int precision, int max_result, int fuzzy_name);
	
	public static native void poiClearBranches();

	public static native void poiClearSuggestions();

	public static native int imeFindFilteredWords(String name, String alias,
                                                  int subpoi_opt, String category, int longitude, int latitude,
                                                  int precision, int max_result, int start_index);

	public static native int roadGetNIntersections();

	public static native void roadClearIntersections();

	public static native int poiFindBranches(String name, boolean exact, int city_id, String category,
			int longitude, int latitude, int precision, int max_result, int subpoiBitMask);

	public static native int poiFindSuggestions(String name, boolean exact, boolean phonetic,
			int city_id, String category, int longitude, int latitude, int precision,
			int max_result, int subpoiBitMask);

	public static native int roadGetNNames();

	public static native void roadClearSuggestions();

	public static native void imeClearWords();

	public static native int imeFindWords(String text, int pinyin, int with_max_line);

	static native int getCitycodeFromPosition(int longitude, int latitude);

	static public int getCityCode(int longitude, int latitude){
		int cityCode = 0;
		cityCode = KwnEngine.getCitycodeFromPosition(longitude, latitude);	
		// fall back to the city code of the nearest branch
		if( cityCode == 0 ){						
			// Empty keyword, any city, precision 500 and at most one result; the first branch's
			// city code is used, and 0 is returned if no branch is found.
			int sugg_result = poiFindBranches("",false,0,"",longitude, latitude, 500, 1, 0);
			if( sugg_result > 0 ){
				KwnBranch _kwnBrach = KwnEngine.poiGetNthBranch(0);
				if( _kwnBrach != null )
					cityCode = _kwnBrach.citycode;
			}
		}
		
		if( DebugHelper.checkOpen() )
			Log.i(TAG,"getCityCode->"+cityCode);
		
		return cityCode;
	}

	public static int getCityCodeAtOnce(int longitude, int latitude){
		// Opens the data files first, so this can be called without any prior setup.
		KwnEngine.engineInit();
		return KwnEngine.getCityCode(longitude, latitude);
	}

	public static KwnPosition GetRoadFindPositionV2AtOnce(String addr, int city, String neighborhood){
		KwnEngine.engineInit();
		KwnEngine.roadClearPosition();
		return KwnEngine.roadFindPositionV2(addr, city, neighborhood);
	}
	
	static public Bitmap getEngineBmp(String iconId){	
		
		Bitmap bm=null;

		if( DebugHelper.checkOpen() ) 
			Log.v(TAG, "getEngineBmp filename = "+iconId);
		
		// Returns null when iconId is null or shorter than two characters.
		if( iconId != null && iconId.length() >=2){
			
			// A five-character ID not starting with n gets a leading 0, so 12345 becomes 012345; a
			// seven-character ID starting with B loses the B.
			if( iconId.length() == 5 && !iconId.substring(0,1).equals("n") )
				iconId = "0"+iconId;

			
			if( iconId.length() == 7 && iconId.substring(0,1).equals("B") )
				iconId = iconId.substring(1, 7);
				
			
			// Falls back from the full ID to its first four characters, then to its first two,
			// then to the 00 icon.
			short iconData[] = NaviEngine.GetPoiIcon(iconId);
			if( iconData == null && iconId.length() > 4 ){
				iconId = iconId.substring(0,4);
				iconData = NaviEngine.GetPoiIcon(iconId);	
			}
			
			if( iconData == null && iconId.length() > 2 ){			
				iconData = NaviEngine.GetPoiIcon(iconId.substring(0,2));
			}
			
			if( iconData == null )
				iconData = NaviEngine.GetPoiIcon("00");
			// As read here, element 0 is the width, element 1 the height and element 2 the color
			// shown as transparent; the remaining values are RGB565 pixels.
			int[] pix = new int[iconData.length-3];
			for(int i = 3; i < iconData.length; i++) {
				if(iconData[i] != iconData[2]) {
					// Each field is shifted to the top of an 8-bit channel: 0xF800 gives red 0xF8
					// with green and blue 0, so the pixel becomes opaque 0xFFF80000.
					int red =   (iconData[i] & RED_MASK) >> 8;
					int green = (iconData[i] & GREEN_MASK) >> 3;
					int blue =  (iconData[i] & BLUE_MASK) << 3; 
					pix[i-3] = 0xff << 24 | red << 16 | green << 8 | blue;
				} else {
					pix[i-3] = 0x0; // transparent
				}
			}
			// The stride equals the width because rows are packed without padding.
			bm = Bitmap.createBitmap(pix, 0, iconData[0], iconData[0], iconData[1], Bitmap.Config.ARGB_8888);
		}
		
		return bm;
	}	

	//Delete text after the house number and replace Chinese numbers before it with arabic numbers
	static public String ProcessAddressString(String str, boolean bCheckHouseType,boolean needZipCode){
	
		// Index Num stands for digit Num+1, so 五 at index 4 becomes '5'; 十 and 零 are not in the
		// table, so they end the conversion.
		char[] NumCh ={'一','二','三','四','五','六','七','八','九'};
		int Num;
		
		// Turns the variant 臺 into 台 and a hyphen into 之 before the position-based checks.
		if ( str.contains("臺") ){
			str = str.replace("臺", "台");
		}
		
		if ( str.contains("-") ){
			str = str.replace("-", "之");
		}
		
		// Example: 台北市中山路3段五六號2樓 becomes 台北市中山路三段56號 when needZipCode is false.
		StringBuilder strNewString = new StringBuilder(str);

		//Check "段"
		int sIdx = strNewString.lastIndexOf( "段");
		// Only a 段 after index 6 is checked, and only the single character just before it is
		// converted, when it is a digit from 1 to 9.
		if( sIdx > 6 ){			
			String sectionTemp = strNewString.substring(sIdx-1, sIdx);
			
			if( sectionTemp.charAt(0) < ':' && sectionTemp.charAt(0) > 0x30 ){
				sectionTemp = getChineseNum(Integer.valueOf(sectionTemp));
				strNewString.replace(sIdx-1, sIdx, sectionTemp);
			}
		}					
		
		//Check "號"
		int nIdx = strNewString.lastIndexOf("號");
		if( nIdx >= 0 ){
			// Text after the last 號 is deleted; nIdx stays valid because only characters after it
			// are removed.
			if( nIdx < strNewString.length() - 1 )//check the lastchar
				strNewString = strNewString.delete(nIdx+1, strNewString.length());				
					
			// Walks left from 號, turning Chinese digits into ASCII digits, and stops at the first
			// other character.
			for( int i = nIdx-1 ; i >= 0;i-- ){			
				char chTemp = strNewString.charAt(i);			
				for( Num=0 ; Num < 9;Num++ ){				
				
					if( chTemp == NumCh[Num] ){
						strNewString.setCharAt(i, (char)(Num+0x31) );
						break;
					}
				}
				// stop at the first character that is not a Chinese number
				if( Num == 9 )
					break;
			}
		}
									
		// if null "號" then strNewString = strNewString + "1號"        	
		if( bCheckHouseType && (nIdx == -1)  )		
			strNewString = strNewString.append("1號");	

		// Leading digits are stripped only after all the other edits.
		return needZipCode ? processZipCodeString(strNewString.toString()):strNewString.toString();
	}	
	
	public static String ReplacedAddressCityTownName(String mAddress){
		
		String spSrc = "三民鄉"; 	// replaced by TOWN_NAME_SP
		String spNew = TOWN_NAME_SP;
		
		boolean bSpecial = false;
		boolean bFound = false;

		// get five-city array
		String[] cityOld = SceneManager.getActivity().getResources().getStringArray(R.array.five_city_old);
		String[] cityNew = SceneManager.getActivity().getResources().getStringArray(R.array.five_city_new);

		// Assumes the address has at least three characters, and treats those three as the city.
		String addCitySrc = mAddress.substring(0, 3);
		String addCityNew = ""; 
		int i;

		try {
			for(i=0;i<cityOld.length;i++){
				if(cityOld[i].equals(addCitySrc)){
					addCityNew = cityNew[i];
					bFound = true;
					// For the city at index 3 of five_city_new, 三民鄉 becomes TOWN_NAME_SP and the
					// district rewrite is skipped.
					if(addCityNew.equals(cityNew[3]) && mAddress.contains(spSrc)){
						mAddress = mAddress.replace(spSrc, spNew);
						bSpecial = true;
					}
					break;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			bFound = false;
			e.printStackTrace();
		} catch (NullPointerException e) {
			bFound = false;
			e.printStackTrace();
		}

		// check five city districts
		if(bFound){

			// get five-city districts
			String[] zones = SceneManager.getActivity().getResources().getStringArray(R.array.old_zone);
			String replaceZone = "區"; 

			if(!bSpecial){
				int zIndexStart = 3;
				int zIndexLast;
				int max_length = mAddress.length();

				// The first old_zone entry found anywhere in the address is replaced by 區 within
				// the span from index 3 through the first character of that match; the city prefix
				// is then swapped.
				for(String s : zones){
					if((zIndexLast=mAddress.indexOf(s)) < max_length && zIndexLast>=0){
						String subCity = mAddress.substring(zIndexStart, zIndexLast+1);
						String subCityNew = subCity.replace(s, replaceZone);
						mAddress = mAddress.replace(subCity, subCityNew);
						break;
					}
				}
			}
			mAddress = mAddress.replace(addCitySrc, addCityNew);
		}

		return mAddress;

	}

	/**
	 * Handles 0 to 99: 23 gives 二十三, 10 gives 十, 15 gives 十五 and 0 gives an empty string.
	 */
	public static String getChineseNum(int num){
		String output_str = "";
		if (num/10 == 1)
			output_str = "十";
		else if (num/10 == 2)
			output_str = "二十";
		else if (num/10 == 3)
			output_str = "三十";
		else if (num/10 == 4)
			output_str = "四十";
		else if (num/10 == 5)
			output_str = "五十";
		else if (num/10 == 6)
			output_str = "六十";
		else if (num/10 == 7)
			output_str = "七十";
		else if (num/10 == 8)
			output_str = "八十";
		else if (num/10 == 9)
			output_str = "九十";
		
		if (num%10 == 1)
			output_str += "一";
		else if (num%10 == 2)
			output_str += "二";
		else if (num%10 == 3)
			output_str += "三";
		else if (num%10 == 4)
			output_str += "四";
		else if (num%10 == 5)
			output_str += "五";
		else if (num%10 == 6)
			output_str += "六";
		else if (num%10 == 7)
			output_str += "七";
		else if (num%10 == 8)
			output_str += "八";
		else if (num%10 == 9)
			output_str += "九";
		else
			output_str = output_str;
		
		return output_str;
	}
	
	// strip the leading digits (zip code)
	public static String processZipCodeString(String searchAddr){
        boolean isIntensifier = true;
        String intensifier = "";
        int lastIndex=0;
        int totalLen=0;
        // Grows a prefix while it still parses as an int and returns the text from the first
        // character that breaks it, so 100台北市 yields 台北市; an all-digit input yields an empty
        // string.
        for(lastIndex=0,totalLen=searchAddr.length(); lastIndex < totalLen && isIntensifier;lastIndex++){
        	intensifier = searchAddr.substring(0, lastIndex+1);
            try {
                Integer.parseInt(intensifier);
            }catch (NumberFormatException e){
            	isIntensifier = false;
            	intensifier = searchAddr.substring(lastIndex, totalLen);
            	return intensifier;
            }                        
        }               
        return searchAddr.substring(lastIndex, totalLen);
	}
	
	// check "區", "鄉", "鎮" or "市" at the end
	public static boolean CheckContainTownChar(String mAddress){
		
		boolean result = false;
		int len = mAddress.length();

		// Only lengths from 5 to 7 can pass.
		if(len==5 || len==6 || len==7){
			String[] lastWords = {"區", "鄉", "鎮", "市"};
			for(String temp : lastWords){
				if(mAddress.endsWith(temp))
				{
					result = true;
					break;
				}
			}
		}

		return result;
	}

	// check city only
	public static boolean CheckCityOnlyRule(String mAddress){
		return ((mAddress.length()==3) && (mAddress.endsWith("市") || 
				  								mAddress.endsWith("縣")));
	}

	// accept town names, city-only names or addresses of at least 6 characters
	public static boolean CheckAddressRules(String mAddress){
		boolean bTownRule, bCityRule, bCityOnlyRule;						 	
		boolean result = false;		

		int len = mAddress.length();
		// Lengths 0 to 2 and 4 are rejected at once; 3 passes only as a bare city name, 5 only
		// with a town suffix, and 6 or more always.
		if(len == 4 || len < 3)
			return result;

		bTownRule = CheckContainTownChar(mAddress);
		bCityOnlyRule = CheckCityOnlyRule(mAddress);
		bCityRule = ((len>=(ADDR_LENGTH_LEAST-1)));

		if(bTownRule || bCityRule || bCityOnlyRule)
			result = true;

		return result;
	}
	
	/**
	 * getCityCodeAtOnce, GetRoadFindPositionV2AtOnce and the POI branch helpers call this before
	 * searching.
	 */
	public static void engineInit(){
		KwnEngine.init(DataDirectoryHelper.GetNaviKingDataPath() + "poi.dat",
				DataDirectoryHelper.GetNaviKingDataPath() + "road.dat",
				DataDirectoryHelper.GetNaviKingDataPath() + "misc.dat");
		KwnEngine.cacheSetting(MAX_CACHE, MAX_CACHE);
	}
	
	/**
	 * Resolves the city from the first three characters and the town from the rest; a
	 * NullPointerException in either lookup gives null, and an unmatched town leaves townId at 0.
	 */
	public static KwnPosition FindTownXYFromCityTownName(String addr){
		
		KwnPosition locr = new KwnPosition();
		String cityName = addr.substring(0, 3);
		int townId=0;
		
		
		locr = FindCityXYFromCityName(cityName);
		if (locr == null)
			return null;

		String townName = addr.substring(3 ,addr.length());
		// citycode holds the city value times 100, so dividing by 100 gives back what
		// GetCityTownCode returned for the city.
		ArrayList<CityTownManager.CityTownName> mTownList = CityTownManager.GetTownList(locr.citycode / 100);
		
				
		for(int i=0; i<mTownList.size(); i++){
			if(mTownList.get(i).Name.equals(townName)){
				townId = mTownList.get(i).ID;
				break;
			}
		}	
		
		try {
			locr.citycode = CityTownManager.GetCityTownCode(Integer.toString(townId));
			CityTownManager.TownInfo temp = CityTownManager.GetCityInfo(locr.citycode);
			// TownInfo degrees are scaled by 1,000,000 and truncated, so 121.5 becomes 121500000.
			locr.latitude = (int) (temp.Lat * 1000000);
			locr.longitude = (int) (temp.Lon * 1000000);
		} catch (NullPointerException e) {
			e.printStackTrace();
			locr = null;
		}

		return locr;
	}

	public static KwnPosition FindCityXYFromCityName(String addr){
		
		KwnPosition locr = new KwnPosition();
		String cityName = addr.substring(0, 3);
		int cityId = 0;

		ArrayList<CityTownManager.CityTownName> mCityList = CityTownManager.GetCityList();

		for(int i=0; i<mCityList.size(); i++){
			if(mCityList.get(i).Name.equals(cityName)){
				cityId = mCityList.get(i).ID;
				break;
			}
		}

		try {
			// A city value of 12 is stored as 1200; FindTownXYFromCityTownName divides it back by
			// 100.
			locr.citycode = CityTownManager.GetCityTownCode(Integer.toString(cityId)) * 100;
			CityTownManager.TownInfo temp = CityTownManager.GetCityInfo(locr.citycode);
			locr.latitude = (int) (temp.Lat * 1000000);
			locr.longitude = (int) (temp.Lon * 1000000);
		} catch (NullPointerException e) {
			e.printStackTrace();
			locr = null;
		}
		
		return locr;
	}
	
	/**
	 * Returns the town ID, not a city code, or 0 for short input, no match or any exception;
	 * commas are removed first, so the comma-joined names from GetCityTownNameFromPosition can be
	 * passed in.
	 */
	public static int FindCityTownCode(String addr) {
		if (addr==null || (addr.length() <= 1))
			return 0;

		String citytownName, cityName, townName;
		int cityId = 0;
		int townId = 0;

		try {
			citytownName = addr.replaceAll(",", "");
			cityName = citytownName.substring(0, 3);
			townName = citytownName.substring(3, citytownName.length());
			ArrayList<CityTownManager.CityTownName> mCityList = CityTownManager.GetCityList();

			for (int i = 0; i < mCityList.size(); i++) {
				if (mCityList.get(i).Name.equals(cityName)) {
					cityId = mCityList.get(i).ID;
					break;
				}
			}
			ArrayList<CityTownManager.CityTownName> mTownList = CityTownManager.GetTownList(cityId);
							
			for (int i = 0; i < mTownList.size(); i++) {
				if (mTownList.get(i).Name.equals(townName)) {
					townId = mTownList.get(i).ID;
					break;
				}							
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return townId;
	}
	
	public static boolean CheckSpecialTownNameExist(String addr){
		
		return ((addr.length() == CITY_TOWN_COUNT_SP) && (addr.endsWith(TOWN_NAME_SP)));

	}

	/**
	 * Clears the branch list before the single lookup by ubcode.
	 */
	public static KwnBranch GetPOIBranchByUbcode(String poi_id){
		KwnEngine.engineInit();
		KwnEngine.poiClearBranches();
		return KwnEngine.poiFindBranchByUbcode(poi_id);
	}

	public static KwnBranch[] GetPOIBranchByPhoneAtOnce(String _phoneNumber){
		KwnEngine.engineInit();
		KwnEngine.poiClearBranches();
		// The count sets the array size and each branch is read back by index; a count of 0 gives
		// an empty array.
		int ret = KwnEngine.poiFindBranchesByPhone(_phoneNumber);
		KwnBranch[] searchResults = new KwnBranch[ret];
		for(int i=0; i<ret; i++){
			searchResults[i] = KwnEngine.poiGetNthBranch(i);
		}
		return searchResults;
	}
	
	public static String getDistByXY(double _longti, double _lati, int mode){
		// Uses LocationEngine.currPos as the start point.
		double mCurrentLon = LocationEngine.currPos.Lon;
		double mCurrentLat = LocationEngine.currPos.Lat;
		return getDistByXY(mCurrentLon,mCurrentLat,_longti, _lati, mode);
	}

	public static String getDistByXY(double mCurrentLon, double mCurrentLat, double _longti, double _lati, int mode) {

		// Adds the longitude and latitude differences in degrees and scales by 111.12, about
		// kilometres per degree: differences of 0.01 and 0.02 give 3.3336, printed as 3.33, while
		// results of 100 or more keep one decimal.
		double _result = (Math.abs(mCurrentLon-_longti)+
				Math.abs(mCurrentLat-_lati))*(111.12);

		String disStr = "";

			if(_result >= 100)
				disStr = String.format(Locale.US, "%4.1f",_result);
			else
				disStr = String.format(Locale.US, "%4.2f",_result);

		return disStr;
	}

	public static String GetCityTownNameFromPosition(int longtitude, int latitude){
		// Gets the city code for the position and joins the city and town names with a comma.
		int mCityCode = getCityCodeAtOnce(longtitude, latitude);
		
		return CityTownManager.GetCityTownName(mCityCode, ",");
	}

	public static String GetCityTownNameFromPositionAtOnce(int longtitude, int latitude){
		return null;
	}


    public static KwnBranch[] GetPoiFindBranches(String _keyword, boolean _has_qp, boolean _whitespace_is_wildcard, int _citycode, String _category, int _longitude, int _latitude, int _radius_m, int _limit, int _offset){
    	
    	// Searches in two stages: first the names that match the keyword, then an exact branch
    	// search for each name, keeping at most MAX_GET_DATA branches in all.
    	KwnEngine.engineInit();
		KwnEngine.poiClearBranches();
	  	
	  	KwnEngine.poiClearNames();
	  	
	  	KwnBranch[] searchResults;
	  	
	  	int poiFindNamesCount=0;
	  	int searchResultsTempCount=0;
	  	
	  	//search poi names
	  	poiFindNamesCount = KwnEngine.poiFindNames(_keyword, _has_qp, _whitespace_is_wildcard, _citycode, _category, _longitude, _latitude, _radius_m, _limit,0);
	  	
	  	ArrayList<KwnBranch> searchResultsTemp = new ArrayList<KwnBranch>();
	  	
	  	KwnPoiName[] PoiFindNamesResults = new KwnPoiName[poiFindNamesCount];
	  	
	  	// Branches are copied inside the loop because the next poiFindBranches call fills the
	  	// branch list again.
	  	for( int i=0; i<poiFindNamesCount; i++ ){
	  		PoiFindNamesResults[i] = KwnEngine.poiGetNthName(i);
	  		//search poi branch
	  		int searchBranchesResultsCount = KwnEngine.poiFindBranches(PoiFindNamesResults[i].name, true, _citycode, _category, _longitude, _latitude, _radius_m, _limit, 0);
	  		for( int j=0; j<searchBranchesResultsCount; j++ ) {
	  			searchResultsTemp.add(KwnEngine.poiGetNthBranch(j));
	  			searchResultsTempCount++;
			  	if( searchResultsTempCount == MAX_GET_DATA )
			  		break;
			}			
			// Also breaks the outer loop at the cap, so 40 branches from the first name and 30
			// from the second end the search at 70.
			if( searchResultsTempCount == MAX_GET_DATA )
				break;
	  	}
	  	
	  	searchResults = new KwnBranch[searchResultsTempCount];
	  	for( int k=0; k<searchResultsTempCount; k++ ) {
	  		searchResults[k]=searchResultsTemp.get(k);
	  		
			 // Branch coordinates are degrees times 1,000,000; the formatted distance from the
			 // current position is parsed back into a number.
			 String str = getDistByXY(searchResults[k].longitude/1E06, searchResults[k].latitude/1E06, 2);
			 // 轉換距離字串為數值
			searchResults[k].distance = Double.parseDouble(str);
			
	  	}
		
		return searchResults;
    }

	/**
	 * Sorts in place by ascending ID over the inclusive range from start to end and returns the
	 * same list.
	 */
	public static ArrayList<CityTownManager.CityTownName> qsort(ArrayList<CityTownManager.CityTownName> list, int start, int end) {        
        if(start < end) {
        	int pivotIndex = partition(list,start,end);
            qsort(list,start,pivotIndex-1);
            qsort(list,pivotIndex+1,end);
        }   

        return list;        
    }

	/**
	 * Exchanges the ID and Name values of the two objects instead of their list slots, so each
	 * position keeps its own object.
	 */
	private static void swap(ArrayList<CityTownManager.CityTownName> list, int i, int j){        
            int ID = list.get(i).ID;
            String Name = list.get(i).Name;
            list.get(i).ID = list.get(j).ID;
            list.get(i).Name = list.get(j).Name;
            list.get(j).ID = ID;
            list.get(j).Name = Name;
    }
    
	/**
	 * Lomuto partition with the last element's ID as pivot: IDs 3,1,2 become 1,2,3 and index 1 is
	 * returned.
	 */
	private static int partition(ArrayList<CityTownManager.CityTownName> list, int start, int end) {      
            int point=list.get(end).ID;            
            int index = start;
            for(int i = start;i<end;i++) {        	   
                if(list.get(i).ID-point <= 0) {                	
                    swap(list,index++,i);
                }
            }        
            swap(list,index,end);
            return index;
        }	

	/**
	 * Called by ShutDown after logging.
	 */
	public static native void shutdown();

}
