/*
 * Wraps the engine's search API to list kind categories on three levels and to run a search by
 * kind codes around a point. The three list methods each open the search database with type 6,
 * take a child count, and fill a new NDB_KIND_INFO for each index. Entries the engine flags
 * through NDB_Kind_IsNotUsed are dropped. getKindListByKindCode first runs
 * dbOpenNSearchByKindCode, which opens, resets parameters, sets the radius, adds kinds and starts
 * the search. It then reads the results from the engine, so that search must come before any
 * result is read.
 */
package com.tortafen.navi;

import com.tortafen.navi.jni.EngineApi;

import java.util.ArrayList;

import kr.co.citus.engine.struct.IPOINT;
import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;

public class KindSearch {

	public static ArrayList<NDB_KIND_INFO> getKind1List()
    {
    	 EngineApi.Search.NDB_Open(6);
         
         // The top level is counted as the children of index -1, but each entry is read by its
         // flat index i through NDB_Kind_GetInfo, not as a child of -1.
         int kindNum = EngineApi.Search.NDB_Kind_GetChildNum(-1);
         ArrayList<NDB_KIND_INFO> kindList = new ArrayList<NDB_KIND_INFO>();
         for(int i =0;i<kindNum;i++)
         {
             NDB_KIND_INFO info = new NDB_KIND_INFO();
             EngineApi.Search.NDB_Kind_GetInfo(i, info);
             if(!EngineApi.Search.NDB_Kind_IsNotUsed(info.kind_code))
             {
                 kindList.add(info);
             }
         }    	
         
         return kindList;
    }
    
    
    /**
     * Passes straight through to the engine, turning a kind code into the engine index that the
     * child calls take.
     */
    public static int NDB_Kind_FindByCode(int m_kind2Code)
	{
    	return EngineApi.Search.NDB_Kind_FindByCode(m_kind2Code);
	}
    
    public static ArrayList<NDB_KIND_INFO> getKind2List(int m_kind1_code)
    {
    	
    	EngineApi.Search.NDB_Open(6);
        // The level-1 code must become an engine index before its children can be counted or read.
        // The loop runs from 1 to n and passes kind2_idx-1, so child positions 0 to n-1 are read.
        int kindCovertIdx = EngineApi.Search.NDB_Kind_FindByCode(m_kind1_code);
        int kind2Num = EngineApi.Search.NDB_Kind_GetChildNum(kindCovertIdx);
        ArrayList<NDB_KIND_INFO> kindList = new ArrayList<NDB_KIND_INFO>();
        for(int kind2_idx =1;kind2_idx <= kind2Num;kind2_idx ++)
        {
            NDB_KIND_INFO kindInfoRef = new NDB_KIND_INFO();
            EngineApi.Search.NDB_Kind_GetChildInfo(kindCovertIdx, kind2_idx-1, kindInfoRef);
            if(!EngineApi.Search.NDB_Kind_IsNotUsed(kindInfoRef.kind_code))
            {
            	kindList.add(kindInfoRef);
            }
        }	
    	
        return kindList;
    }
    
    /**
     * Works the same way as getKind2List one level lower, starting from a level-2 code.
     */
    public static ArrayList<NDB_KIND_INFO> getKind3List(int m_kind2Code)
    {
         EngineApi.Search.NDB_Open(6);
         int kind2Idx = EngineApi.Search.NDB_Kind_FindByCode(m_kind2Code);
         int kind3Num = EngineApi.Search.NDB_Kind_GetChildNum(kind2Idx);
         ArrayList<NDB_KIND_INFO> kindList = new ArrayList<NDB_KIND_INFO>();
         for(int i = 1;i<=kind3Num;i++)
         {
             NDB_KIND_INFO info = new NDB_KIND_INFO();
             EngineApi.Search.NDB_Kind_GetChildInfo(kind2Idx, i-1, info);
             if(!EngineApi.Search.NDB_Kind_IsNotUsed(info.kind_code))
             {	             
            	 kindList.add(info);
             }
         }
    	
    	
        return kindList;
    }
    
	/**
	 * Latitude -1 asks for a search around the car, and the three-argument overload turns the
	 * distance limit on.
	 */
	static void dbOpenNSearchByKindCode(int[] m_kindcodes) { dbOpenNSearchByKindCode(m_kindcodes, -1, -1); }
	
	static void dbOpenNSearchByKindCode(int[] m_kindcodes, int projectLat, int projectLon) 
	{
		dbOpenNSearchByKindCode(m_kindcodes, projectLat, projectLon, true);
	}
	
	/**
	 * 以kind code為條件搜尋
	 * @param m_kindcodes 要顯示哪些等級的kind code
	 * @param projectLat 搜尋中心點座標，代入-1時以目前汽車座標為中心
	 * @param projectLon 搜尋中心點座標
	 * @param setLimitDistance 是否考慮地理距離
	 */
	static void dbOpenNSearchByKindCode(int[] m_kindcodes, int projectLat, int projectLon, boolean setLimitDistance) 
	{

		// Only projectLat is tested for -1. If the car position is null, the -1/-1 pair itself
		// becomes the search center.
		boolean bSearchByNearCar = false;
		if(projectLat == -1)
		{
			bSearchByNearCar = true;
		}
		
		IPOINT carPos = EngineApi.Search.SYS_GetCarPos_ForSearch();

		// The same type value goes to NDB_Open and to NDB_SearchStart, so opening and searching
		// stay in step.
		int NDB_OPEN_TYPE = 6;
		if(setLimitDistance)
		{
			//距離
			NDB_OPEN_TYPE = 8;
		}
		
		int queryLat = projectLat;
		int queryLon = projectLon;
		
		if(bSearchByNearCar && carPos != null)
		//代入目前汽車座標
		{
			// carPos.x goes into the latitude and carPos.y into the longitude.
			queryLat = carPos.x;
			queryLon = carPos.y;
		}

		EngineApi.Search.NDB_Open(NDB_OPEN_TYPE);
		EngineApi.Search.NDB_Param_Reset();

		//如果沒有設定limit距離
		//就把radius設為0(不考慮距離)
		EngineApi.Search.NDB_Param_SetRadius(queryLat, queryLon, setLimitDistance ? 20000:0);
		// At most 200 codes are read. Entries equal to -1 are skipped, and a code the engine does
		// not find (index -1) adds no kind.
		for (int i = 0; i < m_kindcodes.length && i < 200; i++) {
			if (m_kindcodes[i] != -1) {
				int citusKindIndex = EngineApi.Search
						.NDB_Kind_FindByCode(m_kindcodes[i]);
				if(citusKindIndex != -1)
				EngineApi.Search.NDB_Param_AddKind(citusKindIndex);
			}
		}
		EngineApi.Search.NDB_SearchStart(NDB_OPEN_TYPE, 200, 1);
		EngineApi.Search.NDB_Result_SetType(0);
	}
	
	/**
	 * Uses the same cap of 200 that the search start asks for.
	 */
	public static ArrayList<NDB_RESULT> getKindListByKindCode(int[] m_kindcodes,int projectlat,int projectlon) {
		return getKindListByKindCode(m_kindcodes, projectlat, projectlon, 200);
	}
	
	
	
	public static ArrayList<NDB_RESULT> getKindListByKindCode(int[] m_kindcodes,int projectlat,int projectlon, int maxKindCount) {
		// kind code 60201 不限制距離搜尋
		if (m_kindcodes != null && m_kindcodes.length > 0 && m_kindcodes[0] == 60201) {
			dbOpenNSearchByKindCode(m_kindcodes, projectlat, projectlon, false);
		} else {
			dbOpenNSearchByKindCode(m_kindcodes, projectlat, projectlon);
		}
		
		
		ArrayList<NDB_RESULT> resultList = new  ArrayList<NDB_RESULT>();
		

		// The count comes from the engine state left by the search above. The loop stops at the
		// smaller of count and maxKindCount; for example, 350 hits with the default 200 yield 200
		// items.
		int search_count = EngineApi.Search.NDB_Result_GetCount();
		for (int i = 0; i < search_count && i<maxKindCount; i++) {
			NDB_RESULT res = new NDB_RESULT();
			EngineApi.Search.NDB_Result_GetItem(i, res);
			// Every returned item has its db_type overwritten with 7, whatever the engine filled
			// in.
			res.db_type = 7;
			resultList.add(res);
		}
		
		return resultList;
	}
	

}
