/*
 * Holds one navigation draw frame as plain public fields, grouped into non-static inner classes
 * that the constructors create through the enclosing instance. Each constructor fills one slice of
 * the frame: one indexed next-road entry, the upcoming junction entry, map and speed data,
 * remaining-route data, lane guidance, or everything at once. Any part a constructor does not
 * create stays null, and nothing here checks the values. Readers must therefore know which
 * constructor built an instance before they touch DrawMapInfo, DrawNaviInfo or the next-road
 * entries.
 */
package com.tortafen.navi.jni;

/**
 * Snapshot of one navigation draw frame: map state, guidance state and the navigation mode. Each
 * partial constructor allocates the parts it fills; only the full constructor allocates both parts
 * and all four next-road entries.
 */
public class StrDrawInfo {

	/**
	 * Map-side values: road identity and names, the CCD flag with its distance and speed, current
	 * speed, heading, scale and the car's mapped position. Because the class is not static, it can
	 * only be created with an enclosing StrDrawInfo, which the constructors supply implicitly.
	 */
	public class StrDrawMapInfo
	{
		public String KWCityID;
		public String wsRoadName;
		public String wsFullName;
		public String wsCenterPoi;

		public boolean bCCD;
		public byte nSpeedLimit;
		public long CCDDis;
		public long CCDSpeed;
		public short nNowSpeed;
		public long nDirectionAngle;
		
		public long nScaleValue;
		public long nKWRoadID;
		public long nOneWay;
		public long nRoadClass;			
		/**
		 * These four fields are set only by the full constructor; the map-only constructor leaves
		 * them at 0.
		 */
		public long ptCarMappedX;
		public long ptCarMappedY;
		public long nRoadAngle;
		public long nFxiedToRoad;
		
		public double dKiloName;
		
	};
	
	/**
	 * One next-road entry; the three list slots and ShowNextRoadData all use this type.
	 */
	public class StrShowNextRoadInfo
	{
		public short nIconType; // 道路左邊之路標顯示
		public short nReserve; // 預留
		public String wsRoadName; // 道路名稱
		public long nDistance; // 預測距離，若為零表示立即轉向
		public long nKwRoadID;

		@Override
		public String toString(){
			return "iconType:" + nIconType + ",nReserve:" + nReserve +",wsRoadName:" + wsRoadName + ",nDistance:" + nDistance;
		}
	};
	
	/**
	 * Lane guidance; the two arrays are kept exactly as the constructors receive them.
	 */
	public class StrNowLaneGuideInfo
	{
		public long LaneCount; // 車道數
		public byte[] bLight; // 車道提示色 0:黑, 1:綠, 2:紅
		public byte[] LightNum; // 車道提示方向
	};

	public class StrDrawNaviInfo
	{
		public   StrShowNextRoadInfo ShowNextRoadList1; // 下一連續路
		public   StrShowNextRoadInfo ShowNextRoadList2; // 下二連續路
		public   StrShowNextRoadInfo ShowNextRoadList3; // 下三連續路
		
		public   StrShowNextRoadInfo ShowNextRoadData; // 將顯示之下個路口資訊
		/**
		 * Created together with every StrDrawNaviInfo, so the lane and full constructors can write
		 * into it directly, unlike the four next-road entries, which stay null until a constructor
		 * allocates them.
		 */
		public StrNowLaneGuideInfo LaneGuideInfo = new StrNowLaneGuideInfo();

		public long      lNextRoadCount; // 預測已離開之道路數量, 道路資訊於Map_GetShowNextRoadList取得, 此值為負值
		
		public long      nDisToTarget; // 剩餘距離 -KM
		public long      nTimeToTarget; // 剩餘時間 -MIN
		public long      nRealCrossID; // 最近路口 KWRoadID
		public long      nRealCrossdDis; // 最近路口距離 -M
		public String wsRealCrossdName; // 最近路口之名稱
		public long      nPassNum; // 將經過數 KWRoadID

	};

	
	/**
	 * Only the full constructor assigns this, so every other constructor leaves it at 0.
	 */
	public long nNAVIMODE; // 0: CAR.MOTOR NAVI 1: pedway navi 2:bike navi

	/**
	 * Created only by the map constructor and the full constructor; in every other case it is
	 * null.
	 */
	public StrDrawMapInfo DrawMapInfo;

	/**
	 * Null after the int[] and map constructors; every other constructor creates it.
	 */
	public StrDrawNaviInfo DrawNaviInfo;
	
	private static final String TAG = "StrDrawInfo";
	
	/**
	 * Set only by the int[] constructor, which stores the caller's array itself rather than a
	 * copy.
	 */
	int[] nArray0;
	
	/**
	 * Leaves DrawMapInfo and DrawNaviInfo null.
	 */
	public StrDrawInfo(int[] nArray){
		nArray0 = nArray;
	};
	
	/**
	 * Allocates the three list entries but not ShowNextRoadData, which stays null; nKwRoadID is
	 * never set here and stays 0.
	 */
	public StrDrawInfo(
			short nIconType, short nReserve, String wsRoadName, long nDistance, int n){
		
		DrawNaviInfo = new StrDrawNaviInfo();
		DrawNaviInfo.ShowNextRoadList1 = new StrShowNextRoadInfo();
		DrawNaviInfo.ShowNextRoadList2 = new StrShowNextRoadInfo();
		DrawNaviInfo.ShowNextRoadList3 = new StrShowNextRoadInfo();
		if(n == 1){
			DrawNaviInfo.ShowNextRoadList1.nIconType =nIconType;
			DrawNaviInfo.ShowNextRoadList1.nReserve=nReserve;  
			DrawNaviInfo.ShowNextRoadList1.wsRoadName=wsRoadName;
			DrawNaviInfo.ShowNextRoadList1.nDistance=nDistance;
		}//if
		
		// Only n == 2 fills ShowNextRoadList2; any n other than 2, such as 3, takes the else
		// branch and fills ShowNextRoadList3.
		if(n == 2){
			DrawNaviInfo.ShowNextRoadList2.nIconType =nIconType;
			DrawNaviInfo.ShowNextRoadList2.nReserve=nReserve;  
			DrawNaviInfo.ShowNextRoadList2.wsRoadName=wsRoadName;
			DrawNaviInfo.ShowNextRoadList2.nDistance=nDistance;
		}else{
			DrawNaviInfo.ShowNextRoadList3.nIconType =nIconType;
			DrawNaviInfo.ShowNextRoadList3.nReserve=nReserve;  
			DrawNaviInfo.ShowNextRoadList3.wsRoadName=wsRoadName;
			DrawNaviInfo.ShowNextRoadList3.nDistance=nDistance;
		}//if
	}
	
	/**
	 * Fills only the upcoming junction entry; the three list entries and DrawMapInfo stay null.
	 */
	public StrDrawInfo
	(short nIconType, short nReserve, String wsRoadName, long nDistance
	 )
		{
			
			DrawNaviInfo = new StrDrawNaviInfo();
			DrawNaviInfo.ShowNextRoadData = new StrShowNextRoadInfo();
			DrawNaviInfo.ShowNextRoadData.nIconType =nIconType;
			DrawNaviInfo.ShowNextRoadData.nReserve=nReserve;
			DrawNaviInfo.ShowNextRoadData.wsRoadName=wsRoadName;
			DrawNaviInfo.ShowNextRoadData.nDistance=nDistance;
			
		}
	
	/**
	 * DrawNaviInfo stays null here, and nNAVIMODE and the mapped-position fields stay 0.
	 */
	public StrDrawInfo
	(boolean bCCD, byte nSpeedLimit, long CCDDis, long CCDSpeed,
	 short nNowSpeed, long nDirectionAngle, long nScaleValue, long nKWRoadID,
	 long nOneWay, long nRoadClass, String KWCityID, String wsRoadName,
	 String wsCityTown, String wsFullName, String wsCenterPoi, double dKiloName
	 )
		{
			
			DrawMapInfo = new StrDrawMapInfo();
			DrawMapInfo.bCCD=bCCD;
			DrawMapInfo.nSpeedLimit=nSpeedLimit;
			DrawMapInfo.CCDDis=CCDDis;
			DrawMapInfo.CCDSpeed=CCDSpeed;
			DrawMapInfo.nNowSpeed=nNowSpeed;
			DrawMapInfo.nDirectionAngle=nDirectionAngle;
			
			DrawMapInfo.nScaleValue=nScaleValue;
			DrawMapInfo.nKWRoadID=nKWRoadID;
			DrawMapInfo.nOneWay=nOneWay;
			DrawMapInfo.nRoadClass=nRoadClass;		
			DrawMapInfo.KWCityID=KWCityID;
			DrawMapInfo.wsRoadName=wsRoadName;
			DrawMapInfo.wsFullName=wsFullName;
			DrawMapInfo.wsCenterPoi=wsCenterPoi;
			
			DrawMapInfo.dKiloName=dKiloName;
			
		}
	
	/**
	 * Fills only the route totals and nearest-junction values; all four next-road entries stay
	 * null.
	 */
	public StrDrawInfo
	(String ws3DPName, long lNextRoadCount, long nDisToTarget, long nTimeToTarget,
	 long nRealCrossID, long nRealCrossdDis, String RealCrossdName, long nPassNum
	 )
		{
			
			DrawNaviInfo = new StrDrawNaviInfo();
			DrawNaviInfo.lNextRoadCount=lNextRoadCount;
			DrawNaviInfo.nDisToTarget=nDisToTarget;
			DrawNaviInfo.nTimeToTarget=nTimeToTarget;
			DrawNaviInfo.nRealCrossID=nRealCrossID;
			DrawNaviInfo.nRealCrossdDis=nRealCrossdDis;
			DrawNaviInfo.wsRealCrossdName=RealCrossdName;
			DrawNaviInfo.nPassNum = nPassNum;
			
		}
	
	/**
	 * LaneGuideInfo already exists inside the new StrDrawNaviInfo; the arrays are stored by
	 * reference, so later writes to the caller's arrays show through.
	 */
	public StrDrawInfo
	(long LaneCount, byte[] bLight, byte[] LightNum
	 )
		{
			DrawNaviInfo = new StrDrawNaviInfo();
			DrawNaviInfo.LaneGuideInfo.LaneCount = LaneCount;
			DrawNaviInfo.LaneGuideInfo.bLight = bLight;
			DrawNaviInfo.LaneGuideInfo.LightNum = LightNum;
			
		}
	
	/**
	 * Parameter groups suffixed 21, 22 and 23 go to ShowNextRoadList1, 2 and 3, and the group
	 * suffixed 20 goes to ShowNextRoadData; the trailing four values fill map fields that no other
	 * constructor sets.
	 */
	public StrDrawInfo(
	long nNAVIMODE,	boolean bCCD, byte nSpeedLimit, long CCDDis,
 	long CCDSpeed, short nNowSpeed, long nDirectionAngle, long nScaleValue,
	long nKWRoadID,long nOneWay, long nRoadClass, String KWCityID,
	String wsRoadName, String wsFullName, String wsCenterPoi,
	long LaneCount, byte[] bLight, byte[] LightNum,
	short nIconType21, short nReserve21, String wsRoadName21, long nDistance21, long nKWRoadID21,
	short nIconType22, short nReserve22, String wsRoadName22, long nDistance22, long nKWRoadID22,
	short nIconType23, short nReserve23, String wsRoadName23, long nDistance23, long nKWRoadID23,
	short nIconType20, short nReserve20, String wsRoadName20, long nDistance20, long nKWRoadID20,
	long lNextRoadCount, long nDisToTarget, long nTimeToTarget, long nRealCrossID,
 	long nRealCrossdDis, String RealCrossdName, long nPassNum, double dKiloName,
 	long ptCarMappedX, long ptCarMappedY, long nFxiedToRoad, long nRoadAngle
)//StrDrawInfo
{
	this.nNAVIMODE = nNAVIMODE;
	// Every part must be allocated before the field writes below, or the first write into a
	// missing part throws a NullPointerException.
	DrawMapInfo = new StrDrawMapInfo();
	DrawNaviInfo = new StrDrawNaviInfo();
	DrawNaviInfo.ShowNextRoadList1 = new StrShowNextRoadInfo();
	DrawNaviInfo.ShowNextRoadList2 = new StrShowNextRoadInfo();
	DrawNaviInfo.ShowNextRoadList3 = new StrShowNextRoadInfo();
	DrawNaviInfo.ShowNextRoadData = new StrShowNextRoadInfo();
	
	DrawMapInfo.bCCD = bCCD;
	DrawMapInfo.nSpeedLimit = nSpeedLimit;
	DrawMapInfo.CCDDis = CCDDis;
	DrawMapInfo.CCDSpeed = CCDSpeed;
	DrawMapInfo.nNowSpeed = nNowSpeed;
	DrawMapInfo.nDirectionAngle = nDirectionAngle;
	DrawMapInfo.nScaleValue = nScaleValue;
	DrawMapInfo.nKWRoadID = nKWRoadID;
	DrawMapInfo.nOneWay = nOneWay;
	DrawMapInfo.nRoadClass = nRoadClass;
	DrawMapInfo.KWCityID = KWCityID;
	DrawMapInfo.wsRoadName = wsRoadName;
	DrawMapInfo.wsFullName = wsFullName;
	DrawMapInfo.wsCenterPoi = wsCenterPoi;
	DrawMapInfo.dKiloName = dKiloName;
	
	DrawNaviInfo.ShowNextRoadList1.nIconType = nIconType21;
	DrawNaviInfo.ShowNextRoadList1.nReserve = nReserve21;
	DrawNaviInfo.ShowNextRoadList1.wsRoadName = wsRoadName21;
	DrawNaviInfo.ShowNextRoadList1.nDistance = nDistance21;
	DrawNaviInfo.ShowNextRoadList1.nKwRoadID = nKWRoadID21;
	
	DrawNaviInfo.ShowNextRoadList2.nIconType = nIconType22;
	DrawNaviInfo.ShowNextRoadList2.nReserve = nReserve22;
	DrawNaviInfo.ShowNextRoadList2.wsRoadName = wsRoadName22; 
	DrawNaviInfo.ShowNextRoadList2.nDistance = nDistance22;
	DrawNaviInfo.ShowNextRoadList2.nKwRoadID = nKWRoadID22;
	
	DrawNaviInfo.ShowNextRoadList3.nIconType = nIconType23;
	DrawNaviInfo.ShowNextRoadList3.nReserve = nReserve23;
	DrawNaviInfo.ShowNextRoadList3.wsRoadName = wsRoadName23;
	DrawNaviInfo.ShowNextRoadList3.nDistance = nDistance23;
	DrawNaviInfo.ShowNextRoadList3.nKwRoadID = nKWRoadID23;
	
	DrawNaviInfo.ShowNextRoadData.nIconType = nIconType20; 
	DrawNaviInfo.ShowNextRoadData.nReserve = nReserve20; 
	DrawNaviInfo.ShowNextRoadData.wsRoadName = wsRoadName20;
	DrawNaviInfo.ShowNextRoadData.nDistance = nDistance20;
	DrawNaviInfo.ShowNextRoadData.nKwRoadID = nKWRoadID20; 
	
	DrawNaviInfo.LaneGuideInfo.LaneCount = LaneCount;
	DrawNaviInfo.LaneGuideInfo.bLight = bLight; 
	DrawNaviInfo.LaneGuideInfo.LightNum = LightNum; 
				
	DrawNaviInfo.lNextRoadCount = lNextRoadCount;
	DrawNaviInfo.nDisToTarget = nDisToTarget;
	DrawNaviInfo.nTimeToTarget = nTimeToTarget;
	DrawNaviInfo.nRealCrossID = nRealCrossID;
	DrawNaviInfo.nRealCrossdDis = nRealCrossdDis;
	DrawNaviInfo.wsRealCrossdName = RealCrossdName;
	DrawNaviInfo.nPassNum = nPassNum;
	
	DrawMapInfo.ptCarMappedX = ptCarMappedX;
	DrawMapInfo.ptCarMappedY = ptCarMappedY;
	DrawMapInfo.nFxiedToRoad = nFxiedToRoad;
	DrawMapInfo.nRoadAngle = nRoadAngle;
}//StrDrawInfo


	
}
