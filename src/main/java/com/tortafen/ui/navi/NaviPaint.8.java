package com.tortafen.ui.navi;

import android.util.Log;
import com.tortafen.NaviKing;
import com.tortafen.model.navi.DT_CityCMS;
import com.tortafen.model.navi.DT_CityEvent;
import com.tortafen.navi.Path;
import com.tortafen.navi.PathID_Speed;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.utility.DebugHelper;
import java.util.ArrayList;

/**
 * Picks the traffic event or CMS message ahead on the routing path and loads it into m_CMSInfo for
 * display.
 */
public class NaviPaint {
	
	public static int CHECKER_CLEAR = 0;
	public static int CHECKER_START_CHECK = 1;
	public static int CHECKER_HAS_CHECKED =	 0x100;
	
	/**
	 * Static, so every instance shares it. It holds CHECKER_START_CHECK and CHECKER_HAS_CHECKED as
	 * separate bits.
	 */
	static int m_MajorCheckerFlag = CHECKER_CLEAR;
	
	private int m_nEventFlag;
	
	private TMC2Info m_CMSInfo;
	
	ArrayList<DT_CityEvent> mMajorList;
	
	boolean bAppendTMC = false;

	
	/**
	 * True only for types 0 to 6, 29 and 30.
	 */
	boolean findTurn(int type)
	{
		boolean result = false;
		
		switch (type) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 29:
		case 30:
			result = true;
			break;			
		}
		
		return result;
	}
	
	
	/**
	 * Only when DebugHelper.checkOpen() is true: puts a fixed test CMS message on the second item
	 * of the third path. Shorter routes are left unchanged.
	 */
	public void addFakeCityEvent()
	{
		final PathManager pathMgr = NaviKing.pathManager;
		
		boolean bAddFakeCityEvent = DebugHelper.checkOpen();
		
		
		if(bAddFakeCityEvent && bAppendTMC == false)
		{
			for(int i=0;i<pathMgr.getRoutingPath().size();i++)
			{
				Path p = (Path) pathMgr.getRoutingPath().get(i);
				
				for(int j=0;j<p.roadsInfo.aryID_SpeedLimit.size();j++)
				{
					PathID_Speed sp = p.roadsInfo.aryID_SpeedLimit.get(j);
					
					if(i == 2 && j == 1)
					{
						sp.nConnectSlip = 1;	
						String roadName = pathMgr.GetRoutingPathName(i);
						sp.mCityCMS = new DT_CityCMS("33434",roadName,"測試資訊","1928-23-23",23443,234543L,23453L,sp.getUID());
						break;
					}
				}
			}
			
		}
	}
	
	
	public void updateTMCInfo()
	{
		final PathManager pathMgr = NaviKing.pathManager;
		int pathIdx = NaviEngine.GetNowKwRoadIndex();
		int rawPathIdx = NaviEngine.GetNowAllRoadIndex();
		int startIdx = pathIdx;
		int rawIndex = 0;
		boolean bFound = false;
		
		if(m_CMSInfo.isTimeLimit() || pathMgr == null)
			return;
		
		m_CMSInfo.clearType();
		
		// clear the CMS event flags
		m_nEventFlag &= ~0x20000;
		
		m_nEventFlag &= ~0x40000;
		
		if(pathMgr.hasAppendCMSInfo() && (m_MajorCheckerFlag & CHECKER_START_CHECK) > 0
				&& (m_MajorCheckerFlag & CHECKER_HAS_CHECKED) == 0)
		{
			// The flag is marked before scanning, so the major scan runs once per trip even when
			// it finds nothing.
			setMajorHasCheckAtThisTrip("CheckMajorOk");
			this.mMajorList.clear();
			
			int majorDist = 0;
			
			for(int mPathIdx=pathIdx;mPathIdx<pathMgr.getRoutingPathSize();mPathIdx++)
			{
				Path path = (Path) pathMgr.getRoutingPath().get(mPathIdx);
				
				for(PathID_Speed rawPathItem : path.roadsInfo.aryID_SpeedLimit)
				{
					majorDist += rawPathItem.nDistance;
					
					if(rawPathItem.mCityEvent == null)
						continue;
					
					bFound = TMC2Info.isMajorType(rawPathItem.mCityEvent.getType());
					
					if(bFound)
					{
						// Only major events more than 5000 beyond the start of the current road
						// are collected. The first one is shown with bMajorType true. A nearer one
						// ends the scan.
						if(majorDist > 5000)
						{
							if(this.mMajorList.size() == 0)
							{
								this.setCMS(rawPathItem, true);
							}
							
							this.mMajorList.add(rawPathItem.mCityEvent);
						}
						else
						{
							break;
						}
					}
				}
				
				// A major event within 5000 clears bFound, so the nearby search below still runs.
				if(bFound && majorDist <=5000)
				{
					bFound = false;
					
					break;
				}
			}
		}
		
		// This runs only after the major scan has been marked done, and only if that scan left
		// nothing shown.
		if(!bFound && (m_MajorCheckerFlag & CHECKER_HAS_CHECKED) != 0 && !bFound && pathIdx < pathMgr.getRoutingPathSize() )
		{
			Path curPath = (Path) pathMgr.getRoutingPath().get(pathIdx);
			double distance = 0;
			
			this.mMajorList.clear();
			
			PathID_Speed foundRawPath = null;
							
			if(DebugHelper.checkOpen())
			{
				Log.i("CheckCMS", "Start to check CMS...");
				Log.i("CheckCMS", "PathIdx SubPath Count=" + curPath.roadsInfo.aryID_SpeedLimit.size());
				Log.i("CheckCMS", "*CurrentRoadIdx="+pathIdx+" RawID="+rawPathIdx+" roadState="+curPath.roadState +" ConnectSlip=" + curPath.nConnectSlip);
			}

			
			final boolean bCurOnHighway = ((curPath.roadState == 1 || curPath.roadState == 20 || curPath.roadState == 2));
			
			if(DebugHelper.checkOpen())
			{
				Log.i("CheckCMS", "*CurrentOnHighway:"+bCurOnHighway);
			}
			
			while(curPath != null && curPath.roadsInfo != null)
			{
				if(pathIdx == startIdx)
				{
					// Resume after the current raw item. For example, rawPathIdx 12 and RawRoadIdx
					// 10 give (12 + 1) - 10 = 3. Later roads start from item 0.
					rawIndex = (rawPathIdx + 1) - curPath.roadsInfo.RawRoadIdx;
				}
				else
				{
					rawIndex = 0;
				}
				
				if(DebugHelper.checkOpen())
				{
					Log.i("CheckCMS", "**Find rawIndex from:" + rawIndex);
				}
				
				
				// A road with roadState 0 or 3 stops the walk. Otherwise the walk moves road by
				// road until an exit slip is found on a road with roadState 1 or 2.
				if(curPath.roadState == 0 || curPath.roadState == 3)
					break;
				
				if(((curPath.nConnectSlip & 1) != 0) && (curPath.roadState == 1 || curPath.roadState == 2))
				{
					if(DebugHelper.checkOpen())
						Log.i("CheckCMS", "目前道路有出口,開始尋找...");
							
					final ArrayList<PathID_Speed> mRawSet = curPath.roadsInfo.aryID_SpeedLimit;
					
					boolean slipfound = false;
					
					for(int idx=rawIndex;idx>=0 && idx<mRawSet.size();idx++)
					{
						distance += mRawSet.get(idx).nDistance;
						
						if((mRawSet.get(idx).nConnectSlip & 1) != 0)
						{
							// When the slip is the last item, rawIndex keeps its earlier value.
							if(idx < mRawSet.size() - 1)
							{
								rawIndex = idx+1;
							}
							slipfound = true;
							break;
						}
					}
					
					if(slipfound)
					{
						if(DebugHelper.checkOpen())
							Log.i("CheckCMS", "FoundSlip at:"+pathIdx+",RawID="+rawPathIdx);
						
						break;
					}
				}
				
				// When the last road is passed, curPath stays null, so nothing below runs and the
				// method returns.
				curPath = null;
				rawIndex = 0;
				if(pathIdx < pathMgr.getRoutingPathSize())
				{
					if(pathIdx < pathMgr.getRoutingPathSize() - 1)
					{
						curPath = (Path) pathMgr.getRoutingPath().get(++pathIdx);
						
						if(DebugHelper.checkOpen())
						{
							Log.i("CheckCMS", "還沒找到出口,並且現在還是高速公路狀態..繼續往下找...");
						}
					}
				}
			}
			
			if(curPath != null && curPath.roadsInfo != null && curPath.roadsInfo.aryID_SpeedLimit != null)
			{
				
				final ArrayList<PathID_Speed> ary = curPath.roadsInfo.aryID_SpeedLimit;
				
				final boolean bfindSlip = (curPath.roadState == 1 || curPath.roadState == 2 || curPath.roadState == 20 );
				bFound = false;
				
				int i = 0;

				for(i=rawIndex;i>=0 && i<ary.size();i++)
				{
					PathID_Speed ps = ary.get(i);
					
					distance += ps.nDistance;
					
					// Items on the road already shown are skipped, so the same event is not
					// announced again.
					if(m_CMSInfo != null && m_CMSInfo.isSameRoadId(ps.UID) == false)
					{
						if(ps.mCityEvent != null || ps.mCityCMS != null || ps.mAccident != null)
						{
							if(foundRawPath != null)
							{
								// A candidate carrying a CMS message is never replaced. Otherwise
								// a later item with an event or an accident replaces it, but one
								// with only a CMS does not.
								if((ps.mCityEvent != null && foundRawPath.mCityCMS == null) || 
										(ps.mAccident != null && foundRawPath.mCityCMS == null))
								{
									foundRawPath = ps;
								}
							}
							else
							{
								foundRawPath = ps;
							}
						}
					}
					
					if(bfindSlip && (ps.nConnectSlip & 1) != 0)
					{
						break;
					}
				}
				
				// Stop here if a slip was reached on this road or the distance passed 5000.
				// Otherwise continue into the following roads.
				if(bfindSlip && i < ary.size())
					curPath = null;
				else if(distance > 5000)
					curPath = null;
				else if(bFound)
					curPath = null;
		
			}
			
			if(curPath != null && pathIdx+1 < pathMgr.getRoutingPathSize())
			{
				Path nextPath = (Path) pathMgr.getRoutingPath().get(++pathIdx);
				boolean bfindSlip = (nextPath.roadState == 1 || nextPath.roadState == 2 || curPath.roadState == 20 );
				boolean bLeave = false;
				
				while(nextPath != null && nextPath.roadsInfo != null && nextPath.roadsInfo.aryID_SpeedLimit != null)
				{
					final ArrayList<PathID_Speed> ary = nextPath.roadsInfo.aryID_SpeedLimit;
					
					int i = 0;
					
					for(i=0;i<ary.size();i++)
					{
						PathID_Speed ps = ary.get(i);
						distance += ps.nDistance;
						
						// Leave once past 5000, either at a slip or when not looking for a slip.
						if(ps.nConnectSlip != 0 && distance > 5000)
						{
							bLeave = true;
							break;
						}
						else if(bfindSlip == false && distance > 5000)
						{
							bLeave = true;
							break;
						}
						
						if( m_CMSInfo != null && m_CMSInfo.isSameRoadId(ps.UID) == false)
						{
							if(ps.mCityEvent != null || ps.mCityCMS != null || ps.mAccident != null)
							{
								
								if(foundRawPath != null)
								{
									
									if((ps.mCityEvent != null && foundRawPath.mCityCMS == null) || 
											(ps.mAccident != null && foundRawPath.mCityCMS == null))
									{
										
										foundRawPath = ps;
									}
								}
								else
								{
									foundRawPath = ps;
								}
							}
						}
					}
					
					if(bLeave || i < ary.size())
					{
						break;
					}
					
					if(bfindSlip == false && distance > 5000)
					{
						break;
					}
					
					if(pathIdx < pathMgr.getRoutingPathSize() -1)
					{
						nextPath = (Path) pathMgr.getRoutingPath().get(++pathIdx);
						distance += nextPath.distance;
						
						// Once the starting road counts as highway, a later road with roadState 1
						// or 2 makes the search stop at slips.
						if(bCurOnHighway == true && (nextPath.roadState == 1 || nextPath.roadState == 2))
							bfindSlip = true;
						
					}
					else
					{
						nextPath = null;
					}
				}
				
				if(foundRawPath != null)
				{
					setCMS(foundRawPath, false);
				}
			}
			else
			{
				return;
			}
			
		}
	}
	
	
	
	public boolean setCMS(PathID_Speed rawInfo , boolean bMajorType)
	{
		boolean found = false;
		
				
		// Each source present (event, CMS message, accident) calls changeType in that order, with
		// types from the event string, 0 and 10. The warning sound plays once if any was present.
		if(m_CMSInfo.isSameRoadId(rawInfo.UID) == false)
		{
			String roadName;
			
			if(rawInfo.mCityEvent != null)
			{
				int type = TMC2Info.GetTypeByString(rawInfo.mCityEvent.getType());
				
				
				if(rawInfo.mCityEvent.getRoadName().length() > 0)
				{
					roadName = rawInfo.mCityEvent.getRoadName();
				}
				else
				{
					roadName = UICMSList.GetRoadNameWithInit(rawInfo.mCityEvent.getRoadID(), rawInfo.mCityEvent.getCityID(),rawInfo.mCityEvent.getX(),rawInfo.mCityEvent.getY());
				}
				
				m_CMSInfo.changeType(type, rawInfo.UID , roadName , rawInfo.mCityEvent.getContent(), rawInfo.mCityEvent.getY(),rawInfo.mCityEvent.getX(),bMajorType);
				found = true;
			}
			
			if(rawInfo.mCityCMS != null)
			{
				
				if(rawInfo.mCityCMS.getLocation() != null && rawInfo.mCityCMS.getLocation().length() > 0)
				{	
					roadName = rawInfo.mCityCMS.getLocation();
				}
				else
				{	
					roadName = UICMSList.GetRoadNameWithInit(rawInfo.mCityCMS.getRoadId(), rawInfo.mCityCMS.getCityId(), rawInfo.mCityCMS.getX(), rawInfo.mCityCMS.getY());
				}
				
				Log.i("NaviPaint", "FoundExit CMSDataId:" + rawInfo.mCityCMS.getRoadId());
				
				m_CMSInfo.changeType(0, rawInfo.UID , roadName , rawInfo.mCityCMS.getContent(), rawInfo.mCityCMS.getY(), rawInfo.mCityCMS.getX(), bMajorType);
				found = true;
			}
			
			if(rawInfo.mAccident != null)
			{
				
				if(rawInfo.mAccident.getRoadName().length() > 0)
				{
					roadName = rawInfo.mAccident.getRoadName();
				}
				else
				{	
					roadName = UICMSList.GetRoadNameWithInit(rawInfo.mAccident.getRoadID(), rawInfo.mAccident.getCityID(), rawInfo.mAccident.getX(), rawInfo.mAccident.getY());
				}
				
				m_CMSInfo.changeType(10, rawInfo.UID , roadName , rawInfo.mAccident.getContent(), rawInfo.mAccident.getY(), rawInfo.mAccident.getX(), bMajorType);
				found = true;
			}
			
			if(found)
			{
				PlayWarnSound();
			}
		}
		
		
		return found;
		
	}
	
	
	public static void CheckMajorTrafficEvent(boolean bCheck,String fromStr)
	{
		if(bCheck)
			m_MajorCheckerFlag |= CHECKER_START_CHECK;
		else
			m_MajorCheckerFlag &= ~CHECKER_START_CHECK;
	}
	
	public static void ClearMajorFlag(String fromStr)
	{
		m_MajorCheckerFlag = CHECKER_CLEAR;
	}
	
	public static int GetMajorFlag()
	{
		return m_MajorCheckerFlag;
	}
	
	public static void setMajorHasCheckAtThisTrip(String fromStr)
	{
		// This replaces the whole flag, so it also drops CHECKER_START_CHECK. The major scan then
		// stays off until ClearMajorFlag or SetMajorSimiulateAgain re-arms it.
		m_MajorCheckerFlag = CHECKER_HAS_CHECKED;
	}
	
	public static void SetMajorSimiulateAgain(String fromStr)
	{
		ClearMajorFlag("simulate");
		CheckMajorTrafficEvent(true,"simulate");
	}
	
	public static String formatString(int _value1, int _value2) {
	      // Values below 10 get a leading zero: (5, 7) gives "05:07". Larger values are kept as
	      // they are: (123, 4) gives "123:04".
	      String values1 = String.valueOf((_value1 < 10) ? "0" + _value1 : _value1);
	      String values2 = String.valueOf((_value2 < 10) ? "0" + _value2 : _value2);

	      return values1 + ":" + values2;
	  }

	
}
