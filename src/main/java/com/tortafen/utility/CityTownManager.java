/*
 * Loads city and town records from the text files CITYLIST and TOWNLIST, which are read as BIG5,
 * into static caches, and answers lookups by numeric code and rewrites free-form addresses. Each
 * cache is filled the first time any lookup finds it empty. Each record's text code is turned into
 * an int, and a town code divided by 100 gives its city code, which links the two tables.
 * RepairAddress relies on both caches and on string-array resources from the current scene
 * activity: it moves the matched city and town names to the front and then strips postal digits
 * through DeleteZip.
 */
package com.tortafen.utility;

import android.app.Activity;

import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.ui.SceneManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class CityTownManager {
	private static final String TAG = "CityTownManager";
	private static final boolean DEBUG = DebugHelper.checkOpen();
	
	/**
	 * Code and display-name pair returned by the list getters; ID holds a town code or a city
	 * code, and 0 for the optional all-cities entry.
	 */
	public static class CityTownName {
		public int ID;
		public String Name;
		
		public CityTownName(int id, String name) {
			ID = id;
			Name = name;
		}
	}
	
	/**
	 * City record: the town fields plus the parsed city code used by the code-based lookups.
	 */
	public static class CityInfo extends TownInfo {
		public int CityCode;
		
		public CityInfo (int ctcode, String name, float lon, float lat) {
			super(name, lon, lat);
			CityCode = ctcode;
		}
	}
	
	public static class TownInfo {
		public String Name;
		public float Lon;
		public float Lat;
		
		public TownInfo() {}
		
		public TownInfo(String name, float lon, float lat) {
			Name = name;
			Lon = lon;
			Lat = lat;
		}
	}

	/**
	 * City records in file order, filled by ReadCityNameList; the lookups scan it in this order,
	 * and RepairAddress keeps the first city in this order that occurs in the address.
	 */
	static ArrayList<CityInfo> listCityList = new ArrayList<CityInfo>();
	/**
	 * Town records keyed by the int parsed from each line's first field; a later line with the
	 * same key replaces the earlier one.
	 */
	static HashMap<Integer, TownInfo> mapTownList = new HashMap<Integer, TownInfo>();
	
	private static void ReadTownNameList() {
		// Each line must hold at least four comma-separated fields: code, name, lon, lat. A short
		// line or a bad float throws an unchecked exception that is not caught here and escapes to
		// the caller. Entries added before that line remain, so later calls see a non-empty map
		// and do not reload.
		if (mapTownList.size() == 0) {
			String path = DataDirectoryHelper.GetNaviKingDataPath() + "TOWNLIST";
			File file = new File(path);
			// If the file is missing, the map stays empty and every later lookup retries the load.
			if (file.exists() && file.isFile() && file.canRead()) {
				
			} else {
				return;
			}

	        BufferedReader reader = null;
			try {
		        InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(path), "BIG5");
				reader = new BufferedReader(inputStreamReader);
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}  
	        
	        try {
	            for (String line = reader.readLine(); line != null; line = reader.readLine()) {     
	            	String[] content = line.split(",");
	            	TownInfo ti = new TownInfo(content[1], Float.parseFloat(content[2]), Float.parseFloat(content[3]));
	            	
	            	char[] code = content[0].toCharArray();
	            	int id = 0;
	            	// Each character first shifts id one decimal place; a digit adds its value, an
	            	// uppercase letter adds its char value, and any other character adds nothing.
	            	// For example, "A01" gives 65, 650, then 6501, so the town's city code is 6501
	            	// / 100 = 65.
	            	for (int i = 0; i < code.length; i++) {
	            		id *= 10;
	            		if (code[i] >= 'A' && code[i] <= 'Z') {
	            			id += code[i];
	            		} else if (code[i] >= '0' && code[i] <= '9') {
	            			id += code[i] - '0';
	            		}
	            	}
	            	
	            	mapTownList.put(id, ti);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				FileUtility.closeQuietly(reader);
			}
		}
	}
	
	
	// 填入縣市代碼，取得該縣市的鄉鎮區/市清單
	public static ArrayList<CityTownName> GetTownList(int Citycode){
		// Reads the map lazily, then keeps every key whose value divided by 100 equals Citycode;
		// an Integer key's hashCode is its int value.
		if (mapTownList.size() == 0) {
			ReadTownNameList();
		}
		int city = 0;
		ArrayList<CityTownName> townList = new ArrayList<CityTownName>();
		Object[] keySet;
		keySet = mapTownList.keySet().toArray();
		
		for (int i = 0; i < keySet.length; i++){
			city = (keySet[i].hashCode()/100); // 鄉鎮代碼除以 100 即為縣市代碼
			if (city == Citycode)
			{
				townList.add(new CityTownName(keySet[i].hashCode(), mapTownList.get(keySet[i].hashCode()).Name));
			}
		}
		
			// The bounds passed are inclusive, so an empty result passes 0 and -1.
			return KwnEngine.qsort(townList, 0, townList.size() - 1); // 排序
	}
	
	public static String GetTownName(int citytowncode) {
		if (mapTownList.size() == 0) {
			ReadTownNameList();
		}
		TownInfo ti = mapTownList.get(citytowncode);
		// A code that is not loaded yields an empty string rather than null.
		return ti != null ? ti.Name : "";		
	}
	
	public static TownInfo GetTownInfoName(int citytowncode) throws NullPointerException {
		if (mapTownList.size() == 0) {
			ReadTownNameList();
		}
		TownInfo ti = mapTownList.get(citytowncode);
		if (ti == null) {
			// Callers must catch this to tell an unknown code from a found one.
			throw new NullPointerException();
		}
		return ti;
	}
	
	static void ReadCityNameList() {
		// Same file layout and code parsing as the town list. Here the parsed value is the city
		// code itself, for example "A" gives 65.
		if (listCityList.size() == 0) {
			String path = DataDirectoryHelper.GetNaviKingDataPath() + "CITYLIST";
			File file = new File(path);
			if (file.exists() && file.isFile() && file.canRead()) {
				
			} else {
				return;
			}
			
	        BufferedReader reader = null;
			try {
		        InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(path), "BIG5");
				reader = new BufferedReader(inputStreamReader);
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}  
	        
	        try {
	            for (String line = reader.readLine(); line != null; line = reader.readLine()) {     
	            	String[] content = line.split(",");
	            	
	            	char[] code = content[0].toCharArray();
	            	int id = 0;
	            	for (int i = 0; i < code.length; i++) {
	            		id *= 10;
	            		if (code[i] >= 'A' && code[i] <= 'Z') {
	            			id += code[i];
	            		} else if (code[i] >= '0' && code[i] <= '9') {
	            			id += code[i] - '0';
	            		}
	            	}	            	
	            	CityInfo ci = new CityInfo(id, content[1], Float.parseFloat(content[2]), Float.parseFloat(content[3]));
	            	listCityList.add(ci);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				FileUtility.closeQuietly(reader);
			}
		}
	}

	// bAddAll 為 true 時，清單最前面加上「全部縣市」
	public static ArrayList<CityTownName> GetCityList(Activity activity, boolean bAddAll)
	{
		// The activity is used only when bAddAll is true, which is why the no-argument overload
		// can pass null.
		ArrayList<CityTownName> cityList = new ArrayList<CityTownName>();
		if (listCityList.size() == 0) {
			ReadCityNameList();
		}
		
		if (bAddAll) {
			String strAll = activity.getString(R.string.info_kw_all_city);
			cityList.add(new CityTownName(0, strAll));
		}
			
		for (int i = 0; i < listCityList.size(); i++) {				
			cityList.add(new CityTownName(listCityList.get(i).CityCode, listCityList.get(i).Name));
		}
		
		return cityList;
	}
	
	// 取得縣市清單
	public static ArrayList<CityTownName> GetCityList()
	{
		return GetCityList(null, false);
	}
	
	// 填入鄉鎮區/市代碼，取得縣市名稱
	public static String GetCityName(int citytowncode)
	{
		if (listCityList.size() == 0) {
			ReadCityNameList();
		}
		// Integer division drops the two town digits, for example 6501 becomes 65; a city code
		// passed directly would not match.
		int citycode = citytowncode / 100;		
		for (int i = 0; i < listCityList.size(); i++){
			if (listCityList.get(i).CityCode == citycode)
			{
				return listCityList.get(i).Name;
			}
		}	
		return ""; 
	}
	
	// 填入鄉鎮區/市代碼，取得縣市資訊
	public static CityInfo GetCityInfo(int citytowncode) throws NullPointerException
	{
		if (listCityList.size() == 0) {
			ReadCityNameList();
		}
		int citycode = citytowncode / 100;		
		for (int i = 0; i < listCityList.size(); i++){
			if (listCityList.get(i).CityCode == citycode)
			{
				return listCityList.get(i);
			}
		}	
		// Thrown when no loaded city has this code, including when CITYLIST could not be read.
		throw new NullPointerException();
	}
	
	//取得 {縣市名稱, 鄉鎮區名稱}
	public static String[] GetCityTownName(int ctcode) {

		// Element 0 is the city name and element 1 is the town name; either is empty when its code
		// is not found.
		ArrayList<String> ctName = new ArrayList<String>();
		ctName.add(GetCityName(ctcode));
		ctName.add(GetTownName(ctcode));
		return ctName.toArray(new String[0]);
	}

	//取得 縣市名稱 + 分隔字串 + 鄉鎮區名稱
	public static String GetCityTownName(int ctcode, String separator) {
		return GetCityName(ctcode) + separator + GetTownName(ctcode);
	}
	
	//將縣市區代碼字串轉為數值代碼
	public static int GetCityTownCode(String strCityTown) {	
	// Unlike the file parsers, every non-digit character adds its char value, not only uppercase
	// letters. Uppercase codes such as "A01" still give the same 6501.
	int ctcode = 0 ;
    char[] strcitytown = strCityTown.toCharArray();
        for (int i = 0; i < strcitytown.length; i++) {
        	ctcode *= 10;
        	if (strcitytown[i] >= '0' && strcitytown[i] <= '9') {
    			ctcode += strcitytown[i] - '0';
    		} else {
    	        ctcode += strcitytown[i];        			    		
    		}
           }
	return ctcode;
	}
	
	//由代碼字串取得 縣市,鄉鎮區 名稱
	public static String GetCityTownName(String strCityTown) {
		return GetCityTownName(strCityTown, ",");
	}
	
	//由代碼字串取得 縣市 + 分隔字串 + 鄉鎮區 名稱
	public static String GetCityTownName(String strCityTown, String separator) {	
		int ctcode = GetCityTownCode(strCityTown);
		return GetCityTownName(ctcode, separator);
	}

	public static String GetLocationName(double x, double y)
	{
		// Scales degrees to millionths and truncates toward zero before the engine maps the point
		// to a city/town code.
		int lx = (int) (x * 1000000);
		int ly = (int) (y * 1000000);
		return GetCityTownName(KwnEngine.getCityCode(lx, ly), ",");
	}
	
	
	
	/**
	 * 以下為分析地址 使用
	 */
	static ArrayList<TownInfo> mapTownList_OnlyName = new ArrayList<TownInfo>();
	/**
	 * Keeps every town row in file order, with no de-duplication by code, so the address matching
	 * can scan names in order. The parsed id is not stored.
	 */
	private static void ReadTownNameList_OnlyName() {
		if (mapTownList_OnlyName.size() == 0) {
			String path = DataDirectoryHelper.GetNaviKingDataPath() + "TOWNLIST";
			File file = new File(path);
			if (file.exists() && file.isFile() && file.canRead()) {
				
			} else {
				return;
			}

	        BufferedReader reader = null;
			try {
		        InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(path), "BIG5");
				reader = new BufferedReader(inputStreamReader);
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}  
	        
	        try {
	            for (String line = reader.readLine(); line != null; line = reader.readLine()) {     
	            	String[] content = line.split(",");
	            	TownInfo ti = new TownInfo(content[1], Float.parseFloat(content[2]), Float.parseFloat(content[3]));
	            	
	            	char[] code = content[0].toCharArray();
	            	int id = 0;
	            	for (int i = 0; i < code.length; i++) {
	            		id *= 10;
	            		if (code[i] >= 'A' && code[i] <= 'Z') {
	            			id += code[i];
	            		} else if (code[i] >= '0' && code[i] <= '9') {
	            			id += code[i] - '0';
	            		}
	            	}		            	
	            	
	            	mapTownList_OnlyName.add(ti);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				FileUtility.closeQuietly(reader);
			}
		}
	}
	
	/**
	 * Returns an empty string when the cleaned text has no character in the CJK range tested by
	 * checkChineseContantName.
	 */
	public static String RepairAddress(String strAddr){
		String mReturnStr = "";
		String resultAddr = KwnEngine.processZipCodeString(strAddr);
		resultAddr = resultAddr.replaceAll("台灣", "");	
		resultAddr = resultAddr.replaceAll("Taiwan", "");	
		resultAddr = resultAddr.replaceAll("taiwan", "");
		
		//check if having chinese content
		if(checkChineseContantName(resultAddr)){
			int mCityIndex = -1;
			String mCityName = "";
			int mTownIndex = -1;
			String mTownName = "";
			
			//get city info
			if (listCityList.size() == 0) {
				ReadCityNameList();
			}
			if (mapTownList_OnlyName.size() == 0) {
				ReadTownNameList_OnlyName();
			}
			
			for (int i = 0; i < listCityList.size(); i++){
				//取地址中第一個找到的縣市
				int mTemp = resultAddr.indexOf(listCityList.get(i).Name);
				// mTemp is -1 when the name is absent, so this keeps the first city in list order
				// that occurs anywhere in the address, not the one that occurs earliest.
				if(mCityIndex < mTemp){
					mCityIndex = mTemp;
					mCityName = listCityList.get(i).Name;
					break;
				}
			}
			
			if(mCityIndex==-1){				
				// The two resource arrays are read as a pair by index, so five_city_new needs at
				// least as many entries as five_city_old. The old name is removed here because the
				// new name is what gets prepended later.
				String[] cityOld = SceneManager.getActivity().getResources().getStringArray(R.array.five_city_old);
				String[] cityNew = SceneManager.getActivity().getResources().getStringArray(R.array.five_city_new);
				for (int i = 0; i < cityOld.length; i++){
					//取第一個找到的舊縣市名，換成新縣市名
					int mTemp = resultAddr.indexOf(cityOld[i]);
					if(mCityIndex < mTemp){
						mCityIndex = mTemp;
						mCityName = cityNew[i];
						resultAddr = resultAddr.replaceAll(cityOld[i], "");
						break;
					}
				}
			}
					

			//get town "區" info				
			Boolean mShortTown=false; //短鄉鎮
			for (int i = 0; i < mapTownList_OnlyName.size(); i++){
				// Names of two characters or fewer are not searched directly; they only set a flag
				// that enables the resource short-town list below.
				if(mapTownList_OnlyName.get(i).Name.length() >2){
					//取地址中第一個找到的鄉鎮
					int mTemp = resultAddr.indexOf(mapTownList_OnlyName.get(i).Name);
					if(mTownIndex < mTemp){
						mTownIndex = mTemp;
						mTownName = mapTownList_OnlyName.get(i).Name;
						break;
					}
				}else{
					mShortTown=true;					
				}
			}
			if(mTownIndex==-1 && mShortTown){
				String[] mShortTownList = SceneManager.getActivity().getResources().getStringArray(R.array.addr_short_town);
				for (int i = 0; i < mShortTownList.length; i++){
					//取地址中第一個找到的短鄉鎮
					int mTemp = resultAddr.indexOf(mShortTownList[i]);
					if(mTownIndex < mTemp){
						mTownIndex = mTemp;
						mTownName = mShortTownList[i];
						break;
					}	
				}
			}
			
			// An old town name matched here is removed from the address, and its last character is
			// replaced by the district character before it is prepended.
			if(mTownIndex==-1){
				String[] townOld = SceneManager.getActivity().getResources().getStringArray(R.array.addr_areas_old_town);
				for (int i = 0; i < townOld.length; i++){
					//取第一個找到的舊鄉鎮名，改為「區」
					int mTemp = resultAddr.indexOf(townOld[i]);
					if(mTownIndex < mTemp){
						mTownIndex = mTemp;
						mTownName = townOld[i];
						resultAddr = resultAddr.replaceAll(mTownName, "");
						mTownName = mTownName.substring(0,mTownName.length()-1)+"區";
						break;
					}
				}
			}
			
			// The town is moved to the front first, and then the city is put before it, so the
			// result reads city, town, then the rest. Each step removes every occurrence of the
			// name before prepending it.
			if(mTownIndex !=-1){
				resultAddr = resultAddr.replaceAll(mTownName, "");
				resultAddr = mTownName+resultAddr;
			}
			
			if(mCityIndex !=-1){
				resultAddr = resultAddr.replaceAll(mCityName, "");
				resultAddr = mCityName+resultAddr;
			}		
			resultAddr = DeleteZip(resultAddr);
			mReturnStr = resultAddr;
		}
		return mReturnStr;
	}

	//先刪除最後一個「號」之後的內容，再刪除鄉鎮區市後面緊接的3碼或2碼數字
	public static String DeleteZip(String strAddr) {

		// Text after the last house-number mark is cut first, so the digit checks below run on the
		// shortened string.
		StringBuilder strNewString = new StringBuilder(strAddr);

		int nIdx = strNewString.lastIndexOf("號");
		// delete all string after "號" with last
		if(nIdx >=0  && nIdx < strNewString.length()-1)
		{
			strNewString = strNewString.delete(nIdx+1, strNewString.length());
		}
		String[] townKey = {"鄉", "鎮", "區", "市"};
		// Only the first occurrence of each key character is checked, in the order shown, with
		// three digits tried before two. For example, with key "區" followed by "100路",
		// substring(idx+1, idx+4) is "100", which is removed. The length test is strict, so digits
		// that end the string are kept.
		for(int i = 0; i < townKey.length; i++)
		{
			int nTownKeyIdx = strNewString.indexOf(townKey[i]);
			// 找到時，若後面緊接3碼數字則刪除
			if(strNewString.length() > (nTownKeyIdx+4) && nTownKeyIdx >= 0 && isDigit(strNewString.substring(nTownKeyIdx+1, nTownKeyIdx+4)))
			{
				strNewString = strNewString.replace(nTownKeyIdx+1, nTownKeyIdx+4, "");
			}
			
			nTownKeyIdx = strNewString.indexOf(townKey[i]);
			// 找到時，若後面緊接2碼數字則刪除
			if(strNewString.length() > (nTownKeyIdx+3) && nTownKeyIdx >= 0 && isDigit(strNewString.substring(nTownKeyIdx+1, nTownKeyIdx+3)))
			{
				strNewString = strNewString.replace(nTownKeyIdx+1, nTownKeyIdx+3, "");
			}
		}
		return strNewString.toString();
	}

	//Check whether string is digit
	public static Boolean isDigit(String str)
	{
		// An empty string returns true, because the loop never runs.
		Boolean mFlag = true;
		for(int i = 0; i < str.length(); i++)
		{
			if(str.charAt(i) >= '0' && str.charAt(i) <= '9')
			{
				
			}
			else
			{
				mFlag = false;
				break;
			}
		}
		return mFlag;
	}
	
	//check if having chinese content
    public static boolean checkChineseContantName(String ITEM_NAME){    	
    	// Returns true at the first character in the range 0x4E00 to 0x9FBB, part of the CJK
    	// Unified Ideographs block; a null or empty name gives false.
    	boolean result = false;
    	if(ITEM_NAME!=null){
    		int len = ITEM_NAME.length();
    		int i=0;
    		while(i<len){    			
    			char item = ITEM_NAME.charAt(i);
				if(item>=0x4E00 && item<=0x9FBB){
					return true;
				}
				i+=1;
    		}
    		return result;
		}else{
			return result;
		}
	}
	
}
