/*
 * One entry of a point-of-interest list, holding a numeric id, coordinates, a number and a
 * distance, plus four text fields unpacked from a single string.
 */
package com.tortafen.jni;

/*
 * public class SPOIList SPOINtvEngine使用ReadSPOIData()取得資料
 */
public class SPOIList 
{
	public int 	Id;
	public int 	lat;
	public int 	lon;
	public int 	SPOI_NO;
	public double 	distance;
	public String 	Name;
	public String 	SPOIID;
	public String 	City;
	public String 	Town;
	
	public SPOIList() {
		
	}
	
	public SPOIList(int _Id, int _lat, int _lon, int _SPOI_NO, double _distance, String _stringData)
	{
		Id = _Id;
		lat = _lat;
		lon = _lon;
		SPOI_NO = _SPOI_NO;
		distance = _distance;
		// For example, "A\nB\nC\nD" sets Name to A, SPOIID to B, City to C and Town to D.
		String[] stringData = _stringData.split("\n");
		// With any other part count all four strings stay null; split drops trailing empty parts,
		// so an empty Town also leaves them null.
		if(stringData.length == 4)
		{
			Name = stringData[0];
			SPOIID = stringData[1];
			City = stringData[2];
			Town = stringData[3];
		}
	}
	
	
}
