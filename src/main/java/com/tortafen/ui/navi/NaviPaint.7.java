package com.tortafen.ui.navi;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.SystemClock;
import android.util.Log;
import com.tortafen.NaviKing;
import com.tortafen.model.Position;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.Path;
import com.tortafen.navi.PathID_Speed;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.navi.jni.StrDrawInfo;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;
import java.util.ArrayList;

public class NaviPaint {
	/**
	 * One next-road candidate, used while sorting slots 1..3.
	 */
	class NextRoadInfo
	{
		public NextRoadInfo(String roadName, long distance, int speed, int turn)
		{
			wsRoadName = roadName;
			nDistance = distance;
			nSpeedColor = speed;
			nNextTurn = turn;
		}
		
		public String wsRoadName;
		public long nDistance;
		public int nSpeedColor;
		public int nNextTurn;
	}
	
	/**
	 * Static copies for readers outside this instance. They change only when a new value arrives.
	 */
	static String mStrNowRegionForCaller = "";
	static String mStrNowRoadForCaller = "";
	static int mCurrentRoadClassForCaller = 0;
	
	public String m_strNowRoad;
	public String m_strNowRegion;
	private int	m_CCTVTMCType;
	private int	m_nSpeedPic;
	
	private static int m_nCurrentSpeed;
	private static int m_nSpeedLimit;			// 速限值
	public static StrDrawInfo strDrawInfo;
	
	private boolean bNextRoadUsing;
	
	private final NaviManager naviMgr;
	
	private int m_nEventFlag;
	private int m_nLastEventFlag;
	
	private int m_pnNextDist[];
	private int m_nNextRoadCount;
	private int m_nNextDistCount;
	private int m_nVRDist;
	private String m_strVRName;
	private String m_strTurnLane;
	private int	m_nVRPic;
	private int m_nDestTime;
	private int m_nDestDist;
	private int m_nDestInfoType;
	private int m_nVRStartDist;
	private int m_nLineCheck;
	private boolean	m_bVRStart;
	private int m_nDisplayMode;
	private int m_nCMSDisplayType;
	private int m_nCMSSwitchType;
	private int m_nCameraDist;
	private int m_nCameraSpeedLimit;
	
	private ArrayList<String> m_lstRoadLane;
	private int m_nPrevVRValue;
	
	private int m_nInfoCheck;
	private Bitmap m_bmVRPic;
	private int m_VRPicID;
	private int m_nRealPic;
	private CCTVTMCThread.CCTVInfo m_CCTV;
	private int m_nDisplayCheck;
	
	private TMC2Info m_CMSInfo;
	String lastKWCityId;
	
	int[] m_pnNextTurn;
	private String[] m_pstrNextRoad;
	private int[] m_pNextRoadColor;

	public NowRoadInfo m_NowRoad;
	
	int nSpeed;
	int nDegree;
	
	double m_Kilo;
	
	public void UpdateDrawInfo()
	{
		if ( NaviPaintHelper.OPEN_LOG )
			Log.i("NaviPaint", "UpdateDrawInfo()");
		
		if ( strDrawInfo == null )
			return;

		/*
		 *  Get Settings
		 */
		m_nDisplayMode = SettingsManager.getDisplayMode();
		m_nDestInfoType = SettingsManager.getTravelDetial();
		m_nLineCheck = SettingsManager.getLineCheck();
		m_nSpeedPic 	=	SettingsManager.getSpeedPic();
		m_nDisplayCheck = SettingsManager.getDisplayCheck();
		m_nRealPic = SettingsManager.getRealPic();
		m_nInfoCheck = SettingsManager.getInfoCheck();
		m_nCMSDisplayType = SettingsManager.getNaviEventTMC();
		m_nCMSSwitchType = SettingsManager.getNaviTMC();
		m_CCTVTMCType = SettingsManager.getNaviCCTVTMC();
		
		// The flags below are OR'ed onto whatever state ClearEvent leaves.
		ClearEvent();
		
		long nNAVIMODE = strDrawInfo.nNAVIMODE;
		
		StrDrawInfo.StrDrawNaviInfo naviInfo = strDrawInfo.DrawNaviInfo;
		StrDrawInfo.StrDrawMapInfo mapInfo = strDrawInfo.DrawMapInfo;
		
		m_Kilo = mapInfo.dKiloName;
		long dwDegree = mapInfo.nDirectionAngle;
		// 0 = East
		dwDegree = 90- dwDegree + 360;
		nDegree = (int)dwDegree;
		nDegree %= 360;
		nSpeed = mapInfo.nNowSpeed;
		
		m_nEventFlag |= 0x1;
		
		if ( NaviPaintHelper.OPEN_VR_SMALL_PIC )
		{
			m_nVRDist = 450;
			m_nVRStartDist = m_nVRDist;
			if ( NaviPaintHelper.OPEN_VR_BIG_PIC )
			{
				m_nVRDist = 200;
				m_nVRStartDist = m_nVRDist;
			}
			m_nEventFlag |= 0x800;
			m_nVRPic = 3003401;
			m_VRPicID =3003401;
		}
		
		if ( mapInfo.bCCD)
		{
			if ( m_nSpeedPic == 1 )
			{   
				// Camera distance and limit are set only when the speed picture setting is 1.
				m_nCameraDist = (int)mapInfo.CCDDis;
				m_nCameraSpeedLimit = (int)mapInfo.CCDSpeed;
				m_nEventFlag |= 0x100;
			}
		}
		
		if ( isNotNullEmpty(mapInfo.wsRoadName))
		{
			m_strNowRoad = mapInfo.wsRoadName;
			
			// lastKWCityId must be non-null here. The region name is looked up only when the city
			// ID changes.
			if ( (mapInfo.KWCityID != null) && !lastKWCityId.equals(mapInfo.KWCityID))
			{
				lastKWCityId = mapInfo.KWCityID;
				m_strNowRegion = CityTownManager.GetCityTownName(lastKWCityId);
				mStrNowRegionForCaller = m_strNowRegion; 
			}
		}
		
		{
			m_nSpeedLimit = mapInfo.nSpeedLimit;
			m_nCurrentSpeed = mapInfo.nNowSpeed;
			
			/*=========================== 是否顯示警告 ===========================*/
			if (m_nCurrentSpeed > m_nSpeedLimit)
			{
				m_nEventFlag |= 0x200;

			}
		}
		
		if ( nNAVIMODE == 1 )
		{
			/*=========================== Get Next Road Count ===========================*/
			if (m_nInfoCheck == 1)
				m_nNextDistCount = (int)naviInfo.lNextRoadCount;
			else
				m_nNextDistCount = 1;	
			
			/*=========================== Get Next 4 Road Info ===========================*/
			if (isNotNullEmpty(naviInfo.ShowNextRoadData.wsRoadName) && naviInfo.ShowNextRoadData.wsRoadName.length()> 1)
			{	
				m_nNextRoadCount = (int)naviInfo.lNextRoadCount;				
				m_pstrNextRoad[0] = naviInfo.ShowNextRoadData.wsRoadName;
				m_pstrNextRoad[1] = naviInfo.ShowNextRoadList1.wsRoadName;
				m_pstrNextRoad[2] = naviInfo.ShowNextRoadList2.wsRoadName;
				m_pstrNextRoad[3] = naviInfo.ShowNextRoadList3.wsRoadName;
				m_pnNextDist[0] = (int)naviInfo.ShowNextRoadData.nDistance;
				m_pnNextDist[1] = (int)naviInfo.ShowNextRoadList1.nDistance;
				m_pnNextDist[2] = (int)naviInfo.ShowNextRoadList2.nDistance;
				m_pnNextDist[3] = (int)naviInfo.ShowNextRoadList3.nDistance;
				m_pnNextTurn[0] = PathManager.GetWayType(naviInfo.ShowNextRoadData.nIconType);
				m_pnNextTurn[1] = naviInfo.ShowNextRoadList1.nIconType;
				m_pnNextTurn[2] = naviInfo.ShowNextRoadList2.nIconType;
				m_pnNextTurn[3] = naviInfo.ShowNextRoadList3.nIconType;
				
				for ( int nIndex = 0; nIndex <= 3; nIndex ++ )
				{
					m_pNextRoadColor[nIndex] = -1;
				}
				// Look up the speed color of each next road on the routing path
				if ( NaviKing.pathManager != null )
				{
					for ( int nIndex = 0; nIndex<= 3; nIndex++ )
					{
						int iIndex = NaviEngine.GetNowKwRoadIndex();
						if ( DebugHelper.DEBUG )
							Log.i("FindRoadSpeed","Found Index:"+ nIndex);
						ArrayList<Path> routPath = NaviKing.pathManager.getRoutingPath();
						if ( routPath != null )
						{
							boolean bFind = false;
							// The search starts at the current road index, so roads already passed
							// are never matched. IDs are compared by absolute value. A road that
							// is not found keeps color -1.
							for ( int i = iIndex; i < routPath.size(); i++ )
							{
								Path path = routPath.get(i);
								if ( DebugHelper.DEBUG )
								{	
								}
								if ( path.roadsInfo != null && path.roadsInfo.aryID_SpeedLimit != null )
								{
									for ( PathID_Speed psd : path.roadsInfo.aryID_SpeedLimit )
									{
										if ( DebugHelper.DEBUG )
											Log.i("FindRoadSpeed","--current id:"+ psd.getUID());
										switch ( nIndex )
										{
										case 0:
											if ( Math.abs(psd.getUID()) == Math.abs(naviInfo.ShowNextRoadData.nKwRoadID))
												bFind = true;
									
											break;
										case 1:
											if ( Math.abs(psd.getUID()) == Math.abs(naviInfo.ShowNextRoadList1.nKwRoadID))
												bFind = true;
									
											break;
										case 2:
											if ( Math.abs(psd.getUID()) == Math.abs(naviInfo.ShowNextRoadList2.nKwRoadID))
												bFind = true;
									
											break;
										case 3:
											if ( Math.abs(psd.getUID()) == Math.abs(naviInfo.ShowNextRoadList3.nKwRoadID))
												bFind = true;
									
											break;
										}
										if ( bFind )
										{
											m_pNextRoadColor[nIndex] = RoutingPathDialog.fetchSpeedColor(psd.nTMCSpeed, psd.SpeedLimit, path.roadState);
											if ( DebugHelper.DEBUG )
												Log.i("FindRoadSpeed","Found Road Speed["+nIndex + "]:"+m_pNextRoadColor[nIndex] +"Speed:"+psd.nTMCSpeed + ",SpeedLimit"+ psd.SpeedLimit + ",State:"+ path.roadState + ",KWID:"+psd.UID);
											break;
										}
									}
									if ( bFind )
										break;
								}
							}
						}
					}
				}
				
				/*=========================== Adjust Next Road Info Data ===========================*/
				
				// 條件二：目前以GPS所示現在位置，與各點的距離，不可小於首點。
				// 條件三：只會選擇最近的下一點。
				if ( !bNextRoadUsing )
				{
					if ( DebugHelper.checkOpen() )
						printCurrentRoadList("RawData");
					//------------------------------------------------------------------
					// Classify Them
					//------------------------------------------------------------------
					ArrayList<NextRoadInfo> mNextRoadList = new ArrayList<NextRoadInfo>();
					ArrayList<NextRoadInfo> mNextRoadTurnList = new ArrayList<NextRoadInfo>();
					
					for (int i = 1; i <= 3; i++)
					{

						// Slots 1..3 still hold the engine's raw icon codes and are classified
						// here. Slot 0 was already converted to a way type above.
						int nType = PathManager.GetWayType(m_pnNextTurn[i]);
						
						switch (nType) {
							case 0:
							case 29:
							case 30:
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
								// Only points beyond the first one
								if (m_pnNextDist[i] - m_pnNextDist[0] > 0)
								{
									mNextRoadList.add(new NextRoadInfo(
											m_pstrNextRoad[i],
											m_pnNextDist[i],
											m_pNextRoadColor[i],
											m_pnNextTurn[i]));
								}
								break;
							case 31:
							case 32:
							case 33:
							{
								mNextRoadTurnList.add(new NextRoadInfo(
										m_pstrNextRoad[i],
										m_pnNextDist[i],
										m_pNextRoadColor[i],
										m_pnNextTurn[i]));
							}
							break;
						}
					}
					
					/*=========================== Reset Some Road Information ===========================*/
					for (int i = 1; i <= 3; i++)
					{
						m_pstrNextRoad[i] = "";
						m_pnNextTurn[i] = 0;
						m_pnNextDist[i] = 0;
						m_pNextRoadColor[i] = -1;
					}
					
					//------------------------------------------------------------------
					// Prepare Data
					// First list: nearest one at position 1
					// Second list: positions 2~3
					//------------------------------------------------------------------

					// At Least One Candidate
					if (mNextRoadList.size() >= 1)
					{

						for (NextRoadInfo info : mNextRoadList)
						{
							// Keeps the nearest straight-type candidate in slot 1. On equal
							// distances the earlier one stays.
							if ( info.nDistance < m_pnNextDist[1] || m_pstrNextRoad[1].length() == 0 )
							{
								m_pstrNextRoad[1] = info.wsRoadName;
								m_pnNextTurn[1] = info.nNextTurn;
								m_pnNextDist[1] = (int)info.nDistance;
								m_pNextRoadColor[1] = info.nSpeedColor;
							}
						}
					}

					// Two or more turn-type points fill slots 2 and 3, and any beyond slot 3 are
					// ignored. A single one goes to slot 3 and leaves slot 2 empty.
					if (mNextRoadTurnList.size() > 1)
					{
						// More than one, fill from #2
						int nInputPosition = 2;
						for (NextRoadInfo info : mNextRoadTurnList)
						{
							if (nInputPosition <= 3)
							{
								m_pstrNextRoad[nInputPosition] = info.wsRoadName;
								m_pnNextTurn[nInputPosition] = info.nNextTurn;
								m_pnNextDist[nInputPosition] = (int)info.nDistance;
								m_pNextRoadColor[nInputPosition] = info.nSpeedColor;
							}
							nInputPosition++;
						}
					}
					else if (mNextRoadTurnList.size() == 1)
					{
						// Only one, use #3
						m_pstrNextRoad[3] = mNextRoadTurnList.get(0).wsRoadName;
						m_pnNextTurn[3] = mNextRoadTurnList.get(0).nNextTurn;
						m_pnNextDist[3] = (int)mNextRoadTurnList.get(0).nDistance;
						m_pNextRoadColor[3] = mNextRoadTurnList.get(0).nSpeedColor;
					}
					if ( DebugHelper.checkOpen() )
						printCurrentRoadList("After");
				}
				m_nEventFlag |= 0x2;
				m_nEventFlag |= 0x8;
				m_nEventFlag |= 0x4;
				
				boolean	bShowNextTrun = true;
				// Route method 4000 still builds the lane string but never raises the lane flag
				// 0x10.
				if ( SettingsManager.getRouteMethodValue() == 4000 )
					bShowNextTrun = false;
				
				int nLaneCount = (int)naviInfo.LaneGuideInfo.LaneCount;
				//選則要顯示車道模式。
				if (nLaneCount > 0)
				{
					if (m_nLineCheck == 1)
					{
						byte[] byteLightOn = naviInfo.LaneGuideInfo.bLight;
						byte[] byteLightNum = naviInfo.LaneGuideInfo.LightNum;
						StringBuilder	sb = new StringBuilder(nLaneCount);
						char data;
						for (int i = 0; i < nLaneCount; i++)
						{
							// Each lane becomes one character: its LightNum plus 'a' when lit,
							// plus '0' when not. So lane number 2 lit is 'c' and unlit is '2'.
							// bLight and LightNum must each hold at least LaneCount entries.
							data = (char) byteLightNum[i];
							
							if (byteLightOn[i] == 1)
								data += 97; // 'a'
							else
								data += 48; // '0'
							
							sb.append(data);
						}
						m_strTurnLane = sb.toString();
						
						if ( bShowNextTrun )
							m_nEventFlag |= 0x10;
					}	
				}	
			}
			
			int nRealCrossID = (int)naviInfo.nRealCrossID;
			int nRealCrossdDis = (int)naviInfo.nRealCrossdDis;
				
			if (nRealCrossID != 0 && nRealCrossdDis != 0)
			{
				if (m_nRealPic == 1)
				{
					m_strVRName = naviInfo.wsRealCrossdName;
					
					// A new crossing ID releases the previous bitmap before another is loaded.
					if (m_VRPicID != nRealCrossID)
					{
						m_VRPicID = nRealCrossID;
						// Different Pic ID, Remove Old 
						if ( m_bmVRPic != null )
						{
							m_bmVRPic.recycle();
							m_bmVRPic = null;
						}
					}
						
					if (m_nPrevVRValue == nRealCrossID)
						m_bVRStart = false;
					else
						m_bVRStart = true;
						
					m_nPrevVRValue = nRealCrossdDis;
					
					m_nVRDist = (int)nRealCrossdDis;
					
					if (m_bVRStart)
						m_nVRStartDist = m_nVRDist; 
						
					m_nEventFlag |= 0x800;
					m_nEventFlag |= 0x1000;
				}
			}	

			/*=========================== 是否有距離/時間資訊顯示 ===========================*/
			m_nDestTime = (int)naviInfo.nTimeToTarget;
			m_nDestDist = (int)naviInfo.nDisToTarget;

			if (m_nDestTime > 0 || m_nDestDist > 0)
			{
				m_nEventFlag |= 0x40;
				m_nEventFlag |= 0x20;
			}

			String m_str1stRoadLane = strDrawInfo.DrawMapInfo.wsFullName;
			if ( NaviPaintHelper.OPEN_1ST_LANE_HINT )
				m_str1stRoadLane = "新竹科園交流道|新竹科學園區&竹北";
			
			boolean bRoadLane = false;
				// The '|' must come after at least one character. A name that starts with '|'
				// shows no lane hint.
				if (m_str1stRoadLane != null && (!m_str1stRoadLane.equals("")) && m_str1stRoadLane.indexOf("|")>0)
				{
					bRoadLane = true;
					
				}
				

				if (bRoadLane && m_nDisplayCheck == 1)
				{
					m_nEventFlag |= 0x80;
					mStrNowRoadForCaller = m_strNowRoad;
					
					// Format: <千里西路&平鎮路|千里西路&文小路|千里西路&文化路>
					int index = 0;
					index = m_str1stRoadLane.indexOf("|");

					// The cut keeps the leading '|', so the first name is later taken from
					// position 1. For "X|A&B&C", strLane is "|A&B&C" and the list ends as [A, B,
					// C].
					m_str1stRoadLane = m_str1stRoadLane.substring(index, m_str1stRoadLane.length());
					String strLane = m_str1stRoadLane;
					
					index = strLane.indexOf("&");
					String strLane2;
					strLane2 = null;
					if (index >= 0)  // -1 when "&" is not found
					{
						strLane2 = m_str1stRoadLane.substring(index + 1); 
					}
									
					// With no '&' after the '|', m_lstRoadLane is left exactly as the previous
					// update left it.
					if (strLane2 != null)
					{
						if (m_lstRoadLane == null)
							m_lstRoadLane = new ArrayList<String>();
						else
							m_lstRoadLane.clear();
						
						m_lstRoadLane.add(new String(strLane.substring(1, index)));
						index = strLane2.indexOf("&");
						if ( index >= 0 )
						{
							String tempStrLane2 = strLane2.substring(index + 1);
							while (index >= 0 && tempStrLane2 != null)
							{
								m_lstRoadLane.add(new String(strLane2.substring(0, index)));
								strLane2 = tempStrLane2.substring(0);
								index = strLane2.indexOf("&");
								if (index >= 0)
									tempStrLane2 = strLane2.substring(index + 1);
							}
							// Add the last Road
							m_lstRoadLane.add(new String(strLane2));
						}
						else
							m_lstRoadLane.add(new String(strLane2));
					}
				}		
			
			/*=========================== Update Road Info For Other Use ===========================*/
			int iRoadClass = (int)mapInfo.nRoadClass;
			// Classes 0..2 map to 1 and class 4 to 2. Everything else, class 3 included, maps to
			// 3.
			switch (iRoadClass) {
				case 0:
				case 1:
				case 2:
					mCurrentRoadClassForCaller = 1;
					break;
				case 4:
					mCurrentRoadClassForCaller = 2;
					break;
				default:
					mCurrentRoadClassForCaller = 3;
					break;
			}
			
			
			/*
			 * 更新目前所在路段
			 */
			int NowRoadID = (int)mapInfo.nKWRoadID;
			if ( NowRoadID != m_NowRoad.RoadID )
			{
				int rawPathIdx = NaviEngine.GetNowAllRoadIndex();
				int rawSize = NaviEngine.GetRoutingListSize();
				// RoadID 0 means no road yet, so nothing is timed or uploaded. A road speed is
				// queued only when the path index is neither 0 nor the list size.
				if ( m_NowRoad.RoadID != 0 )	// Leaving the previous road
				{
					m_NowRoad.LeaveTick = SystemClock.elapsedRealtime();
					if ( naviMgr.threadUploadTMC != null && naviMgr.threadUploadTMC.isPauseUpload() == false &&
							rawPathIdx != 0 && rawPathIdx != rawSize )
					{
						naviMgr.threadUploadTMC.InsertRoadSpeed(m_NowRoad);
					}
				}
				m_NowRoad.RoadID = NowRoadID;
				m_NowRoad.EnterTick = SystemClock.elapsedRealtime();
				Position pos = LocationEngine.currPos;
				Location lastLoc = LocationEngine.getLastLoc();
				if ( lastLoc != null && pos.PosType == 1 )
				{
					// Moves the last GPS fix time forward by the wall-clock time since the
					// position update. A fix at T that was applied 400 ms ago gives T+400.
					m_NowRoad.EnterGPSTime = lastLoc.getTime() + (System.currentTimeMillis() - pos.Updatetime);
				}
				else
					m_NowRoad.EnterGPSTime = System.currentTimeMillis();
			}
		}
		
		boolean bTMCEnable = (m_nCMSSwitchType ==1?true:false);
		if ( RoutingPathDialog.SupportCCTV() && RoutingPathDialog.SupportCCTVTMC() )
		{
		}
	

		/*=========================== 抓出是否要顯示CMS or CCTV ===========================*/
		if ( m_nCMSDisplayType == 1 && bTMCEnable)
		{
			m_nEventFlag |= 0x20000;
			// XOR with all ones builds a mask that clears only this bit. The two CMS display bits
			// 0x20000 and 0x40000 are never left set together.
			m_nEventFlag &= (0xFFFFFFFF ^ 0x40000);
		}
		else if ( m_nCMSDisplayType == 2 && bTMCEnable)
		{
			m_nEventFlag &= (0xFFFFFFFF ^ 0x20000);
			m_nEventFlag |= 0x40000;
		}
		else
		{
			m_nEventFlag &= (0xFFFFFFFF ^ 0x20000);
			m_nEventFlag &= (0xFFFFFFFF ^ 0x40000);
		}
		int count = NaviEngine.GetKWRoutingListSize();
		boolean bClear = false;
		// With no routing list the CMS state is always cleared.
		if ( count > 0 )
		{
			if((m_nEventFlag & 0x20000)!=0 ||
			   (m_nEventFlag & 0x40000)!=0)
			{	
				updateTMCInfo();
				if ( m_CMSInfo != null )
				{
					if ( m_CMSInfo.updateDistance() == false )
					{
						bClear = true;
					}
					else
						bClear = false;
				}
			}
		}
		else
			bClear = true;
				
		// clearType is reached whenever the routing list is empty, so m_CMSInfo has to be set by
		// then.
		if ( bClear  )
		{
			m_CMSInfo.clearType();
			m_nEventFlag &= (0xFFFFFFFF ^ 0x20000);
			m_nEventFlag &= (0xFFFFFFFF ^ 0x40000);
		}
		
		// These debug switches run after the real settings and override them.
		if ( NaviPaintHelper.OPEN_CMS )
		{
			
			m_nEventFlag |= 0x20000;
			m_CMSInfo.changeType(2, 111L, "羅斯福路二..." ,
					"\u9053\u8def\u64c1\u64e0,\u9ad8\u5de5\u5c40\u516c\u544a\u98b1\u98a8\u5373\u5c07\u5230\u4f86\uff0c\u5c46\u6642\u8eca\u8f1b\u53ef\u4ee5\u505c\u5728\u9ad8\u901f\u516c\u8def\u4e0a\u9762\uff0c\u656c\u8acb\u6089\u77e5\uff0c\u524d\u65b9\u6709\u843d\u77f3\u574d\u65b9\uff0c\u8acb\u6ce8\u610f\u53f3\u65b9\u4f86\u8eca\u4e26\u4e14\u5c0f\u5fc3\u8eca\u8f1b\u649e\u64ca",0L,0L,false);
		}
		
		if ( NaviPaintHelper.OPEN_SPEED_LIMIT_HINT )
		{
			m_nEventFlag |= 0x100;
			m_nCameraDist = 300;
			m_nCameraSpeedLimit = 90;
		}
		
		if ( NaviPaintHelper.OPEN_CMS_LITE )
		{
			m_nEventFlag |= 0x40000;
			m_CMSInfo.changeType(0, 111L, "羅斯福路二段100號" ,
					"\u9053\u8def\u64c1\u64e0,\u9ad8\u5de5\u5c40\u516c\u544a\u98b1\u98a8\u5373\u5c07\u5230\u4f86\uff0c\u5c46\u6642\u8eca\u8f1b\u53ef\u4ee5\u505c\u5728\u9ad8\u901f\u516c\u8def\u4e0a\u9762\uff0c\u656c\u8acb\u6089\u77e5\uff0c\u524d\u65b9\u6709\u843d\u77f3\u574d\u65b9\uff0c\u8acb\u6ce8\u610f\u53f3\u65b9\u4f86\u8eca\u4e26\u4e14\u5c0f\u5fc3\u8eca\u8f1b\u649e\u64ca", 0L, 0L, false);
		}
		
		
		// A VR picture or full CMS display that arrives while last update's 0x10000 bit was set
		// clears that bit. It also resets the CCTV first-appear time so its timing starts over.
		if ( ((m_nEventFlag & 0x800) !=0 || (m_nEventFlag & 0x20000) !=0) &&
			 (m_nLastEventFlag & 0x10000) !=0 )
		{
			if ( m_CCTV != null && m_CCTV.FirstAppearTime > 0 )
				m_CCTV.FirstAppearTime = -1;
			m_nEventFlag &= (0xFFFFFFFF ^ 0x10000);
		}
		// The VR picture always wins over the full CMS display in the same update.
		if ( (m_nEventFlag & 0x800) !=0 )
			m_nEventFlag &= (0xFFFFFFFF ^ 0x20000);
	}
		
}
