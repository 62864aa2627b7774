/*
 * Holds one special point of interest as a set of text fields plus an integer number and integer
 * coordinates. The two filled constructors differ only in whether a road id is given, and the
 * empty one leaves everything at defaults. The three category constants are declared here but not
 * read anywhere in this class.
 */
package com.tortafen.jni;

/*
 * public class SPOIData 使用SPOINtvEngine.GetSPOIInfoById()之後，存放轉換的值
 */
public class SPOIData 
{
	public static final int 	SPOI_LANDMARK	= 1;
	public static final int 	SPOI_FOOD 		= 2;
	public static final int 	SPOI_LIVING 	= 3;
	
	public String Name;				//商家名稱
	public String SubBranch;		//分行
	public String address;			//地址
	public String tel; 				//電話號碼
	public String internet; 		//網址
	public String POI_NO;			//POI編號
	public String Introduction; 	//簡介
	public String Recommend; 		//推薦品項
	public String Story; 			//歷史典故
	public String Bus_Time;			//營業時間
	public String price; 			//價格
	public int SPOI_NO; 			//特殊POI編號
	/**
	 * Unlike the double coordinates in LocationInfo, these are ints, so any scaling is fixed by
	 * whatever fills them, not here.
	 */
	public int Lat; 				//緯度
	public int Lon; 				//經度
	
	/**
	 * Holds -1 after the 14-argument constructor and 0 after the empty one, so 0 does not reliably
	 * mean that a road id was supplied.
	 */
	public int Road_id;				//Road id
	
	public SPOIData(String _Name, String _SubBranch, String _address, 
			String _tel, String _internet, String _POI_NO, String _Introduction, 
			String _Recommend, String _Story, String _Bus_Time, String _price, 
			int _SPOI_NO, int _Lat, int _Lon)
	{
		Name = _Name;
		SubBranch = _SubBranch;
		address = _address;
		tel = _tel;
		internet = _internet;
		POI_NO = _POI_NO;
		Introduction = _Introduction;
		Recommend = _Recommend;
		Story = _Story;
		Bus_Time = _Bus_Time;
		price = _price;
		SPOI_NO = _SPOI_NO;
		Lat = _Lat;
		Lon = _Lon;
		
		// No road id was passed, so -1 is stored as the marker for "none" instead of the default
		// 0.
		Road_id = -1;
	}
	
	public SPOIData(String _Name, String _SubBranch, String _address, 
			String _tel, String _internet, String _POI_NO, String _Introduction, 
			String _Recommend, String _Story, String _Bus_Time, String _price, 
			int _SPOI_NO, int _Lat, int _Lon, int _Road_id)
	{
		Name = _Name;
		SubBranch = _SubBranch;
		address = _address;
		tel = _tel;
		internet = _internet;
		POI_NO = _POI_NO;
		Introduction = _Introduction;
		Recommend = _Recommend;
		Story = _Story;
		Bus_Time = _Bus_Time;
		price = _price;
		SPOI_NO = _SPOI_NO;
		Lat = _Lat;
		Lon = _Lon;
		
		// Same field order as the 14-argument constructor, with the road id appended as the last
		// argument.
		Road_id = _Road_id;
	}
	
	/**
	 * Every string stays null and every int stays 0, including Road_id, so the fields must be
	 * filled in before use.
	 */
	public SPOIData()
	{
		
	}
}
