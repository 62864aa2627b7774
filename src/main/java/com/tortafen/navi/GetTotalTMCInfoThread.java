/*
 * Runs a background looper thread that fetches traffic data for the current route's road IDs from
 * the web, passes the results to a callback and re-queues the fetch every validity period. The
 * same thread also picks the slowest CCTV camera ahead on the route and requests its URL, and
 * looks for major or minor traffic events. Messages posted through sendCommand drive all of this
 * work on a Handler that run() creates. Static fields hold the route-scan progress and are shared
 * by every instance, and mCalculating stops a scan from starting while another is running.
 */
package com.tortafen.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;

import com.tortafen.model.CameraPlusJSONResult;
import com.tortafen.model.json.CameraId;
import com.tortafen.model.json.GetRoadInfo;
import com.tortafen.model.navi.EX_RG_GUIDE_INFO;
import com.tortafen.model.tmc.CMS;
import com.tortafen.model.tmc.DT_AccidentProne;
import com.tortafen.model.tmc.DT_CityCMS;
import com.tortafen.model.tmc.DT_CityEvent;
import com.tortafen.model.tmc.GetCCTVByRoadID;
import com.tortafen.model.tmc.ViewRoadSpeed;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.tmc.TmcEventManager;
import com.tortafen.web.WebAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import kr.co.citus.engine.struct.RG_GUIDE_INFO;

public class GetTotalTMCInfoThread extends Thread {


	/**
	 * The validity period is 15000 ms when the debug check is open and 300000 ms otherwise.
	 */
	public static final int TMC_VALID_TIME = DebugHelper.checkOpen() ? 15000 : 300000;
	/**
	 * One second shorter than the validity period. The delayed fetch is queued TMC_VALID_TIME
	 * after mUpdateTime is stamped, so DIFF_TIME is then at least 300000, which is above 299000,
	 * and the fetch is not skipped.
	 */
	public static final int TMC_VALID_TIME_IN_RANGE = (TMC_VALID_TIME) - 1000;
	
	/**
	 * The fake debug speed steps through 0, 15, …, 105 and then wraps back to 0.
	 */
	static int mFakeSpeedIfDebug = 0;

	public static final int DELAY_TIME_NONE = 0;
	/**
	 * When no camera has been found yet on a normal road, the camera scan stops once the distance
	 * term computed from NaviEngine is greater than this value.
	 */
	public static final int CHECK_CAMERA_DISTANCE = 5000;
	public static final int MSG_NONE = 0x0000;
	public static final int MSG_QUIT = 0x0001;
	public static final int MSG_GET_TMC_DATA = 0x0002;
	public static final int MSG_GET_TMC_DATA_BY_REROUTE = 0x0003;
	public static final int MSG_CALC_CAMERA_TO_SHOW = 0x0005;
	public static final int MSG_CALC_TMC_EVENT_TO_SHOW = 0x0006;
	public static final String TAG = "CCTV";
	/**
	 * Index of the last route part that was scanned. A value of -1 means the next valid part will
	 * trigger a scan.
	 */
	private static int mLastRoadIdx = -1;
	/**
	 * Index in the raw route list where the last scan stopped. When it equals the list size, the
	 * list has been fully scanned.
	 */
	private static int mLastFindEndPart = -1;
	private static int mLastFindEndRoadIdx = -1;
	/**
	 * Re-entry guard for calculateCCTVDisplay. Every return path in that method resets it.
	 */
	private static boolean mCalculating = false;

	private Handler mHandler;
	private Context mCtx;
	private FetchTmcDataCallBack mFetchTmcCallBack;


	/**
	 * A value of 0 means no fetch has happened yet, or a refresh was forced. Either way, the next
	 * fetch skips the freshness check.
	 */
	private long mUpdateTime = 0;
	/**
	 * The route element that holds the currently chosen camera.
	 */
	private EX_RG_GUIDE_INFO mCurrCCTVRoadInfo = null;

	boolean mIsCctvOpen=true;
	/**
	 * When false, getTmcFromWeb sends a constant literal as the city-event update time.
	 */
	boolean mIsTmcEventOpen=true;

	public GetTotalTMCInfoThread(Context ctx, FetchTmcDataCallBack roadIdCallBack)
	{
		Time tmNow = new Time();
		tmNow.setToNow();
		// The thread name includes the hour, minute and second at which the thread was created.
		String threadName = String.format("GetCameraInfoThread-%d-%d-%d", tmNow.hour,tmNow.minute,tmNow.second);
		this.setName(threadName);
		mFetchTmcCallBack = roadIdCallBack;
		mCtx = ctx;
	}

	public void updateCallback(FetchTmcDataCallBack roadIdCallBack) {
		mFetchTmcCallBack = roadIdCallBack;
	}

	@Override
	public void run() 
	{
		// prepare() must come before the Handler is created so the Handler binds to this thread's
		// queue. Without it, new Handler() throws.
		Looper.prepare();
		mHandler = new Handler()
		{
			public void handleMessage(Message msg) 
			{
				switch (msg.what)
				{
					case MSG_QUIT:
						quit();
						break;

					// After a reroute, the stored update time is cleared so that the queued fetch
					// is not skipped as still fresh.
					case MSG_GET_TMC_DATA_BY_REROUTE:
						resetUpdateTime();
						sendCommand(MSG_GET_TMC_DATA, DELAY_TIME_NONE);
						break;

					case MSG_GET_TMC_DATA:
						getTmcData();
						break;

					case MSG_CALC_CAMERA_TO_SHOW:
						calculateCCTVDisplay();
						break;

					case MSG_CALC_TMC_EVENT_TO_SHOW:
						calculateTmcEventDisplay();
						break;

					default:
						break;
				}
			}
		};

		setPriority(Thread.MIN_PRIORITY);
		// The first fetch is queued right away. loop() blocks until quit() stops the looper.
		sendCommand(MSG_GET_TMC_DATA, DELAY_TIME_NONE);
		Looper.loop();
	}

	/**
	 * Skips the request when the last fetch is still within the validity period. If the callback
	 * reports a pause, the thread quits. Otherwise it fetches the data, hands it to the callback,
	 * stamps the time and queues the next fetch.
	 */
	synchronized void getTmcData()
	{	
		DebugHelper.debugLog(TAG, "GetCameraInfoThread getTmcData...");

		// When mUpdateTime is 0 the difference is meaningless, but the && below tests mUpdateTime
		// != 0 first, so it is never used.
		int DIFF_TIME = (int) (System.currentTimeMillis() - mUpdateTime);
		boolean isNotPause = !mFetchTmcCallBack.isPause();
		boolean isTimeNotValidate = mUpdateTime != 0 && DIFF_TIME <= TMC_VALID_TIME_IN_RANGE;

		// An extra request that arrives early is dropped without being re-queued. The delayed
		// request from the last fetch keeps the cycle going.
		if(!isTimeNotValidate) 
		{

			if(isNotPause)
			{
				final int[] intRoadIdList = mFetchTmcCallBack.getPathManagerRoadIds();
				CMS tmcData = getTmcFromWeb(mCtx, intRoadIdList, mIsTmcEventOpen);

				HashMap<Integer, ViewRoadSpeed> viewRoadSpeeds = null;
				ArrayList<GetCCTVByRoadID> cctvByRoadIDs = null;
				HashMap<Integer, DT_AccidentProne> accidentPrones = null;
				HashMap<Integer, DT_CityCMS> cityCMSs = null;
				HashMap<Integer, DT_CityEvent> cityEvents = null;

				// If the web call returns null, the callback still runs, with all five collections
				// set to null.
				if (tmcData != null) {
					viewRoadSpeeds = tmcData.getRoadSpeed();
					cctvByRoadIDs = tmcData.getCCTVByRoadId();
					accidentPrones = tmcData.getAccidentProne();
					cityCMSs = tmcData.getCityCMS();
					cityEvents = tmcData.getCityEvent();
				} else {
					DebugHelper.debugLog(TAG, "GetCameraInfoThread - Fetching Data...,tmcdata == null" );
				}

				// With null speeds, the keySet call inside throws, and the exception is caught
				// there.
				setFakeTmcSpeedIfDebugOn(viewRoadSpeeds);
				mFetchTmcCallBack.getTmcDataDone(viewRoadSpeeds, cctvByRoadIDs, accidentPrones, cityCMSs, cityEvents);
				// The time is stamped after the callback, so the validity period is measured from
				// when delivery finished.
				mUpdateTime = System.currentTimeMillis();

                boolean bQuit = false;
				if (bQuit) {
                    DebugHelper.debugLog(TAG, "GetCameraInfoThread QUIT - IsAbort = true");
                    sendCommand(MSG_QUIT, DELAY_TIME_NONE);
                } else {
                    DebugHelper.debugLog(TAG, "GetCameraInfoThread MSG_GET_CAMERA_ID - Send Dealy to get info");
                    sendCommand(MSG_GET_TMC_DATA, TMC_VALID_TIME);
                }
			}
			else 
			{
				// A pause ends the thread. After this, hasQuit returns true and sendCommand does
				// nothing.
				DebugHelper.debugLog(TAG, "GetCameraInfoThread getTmcData MSG-QUIT  ");
				quit();
			}
		}
	}

	private void setFakeTmcSpeedIfDebugOn(HashMap<Integer, ViewRoadSpeed> viewRoadSpeeds) {
		if(DebugHelper.IS_FAKE_TMC_SPEED_ADDED_IN_EACH_UPDATE)
		{
			try{
			
				Set<Integer> viewRoadSets = viewRoadSpeeds.keySet();

				for(Integer key : viewRoadSets)
				{
					ViewRoadSpeed viewSpeed = viewRoadSpeeds.get(key);
					viewSpeed.updateSpeed(mFakeSpeedIfDebug);
				}
				
				// For example, 105 + 15 = 120, which is at least 110, so the next round uses 0.
				mFakeSpeedIfDebug += 15;
				if(mFakeSpeedIfDebug >= 110) 
				{
					mFakeSpeedIfDebug = 0;
				}
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Overload that always requests city events.
	 */
	public static CMS getTmcFromWeb(Context ctx, int[] intRoadIdList) {
		return getTmcFromWeb(ctx, intRoadIdList, true);
	}

	public static CMS getTmcFromWeb(Context ctx, int[] intRoadIdList, boolean isTmcEventOpen) {
		// The note and accident fields both use the update time from getUpdateTimeByFutureTime.
		final String NOTE_UDT = CMS.getUpdateTimeByFutureTime(ctx);
		final String ACC_UDT = CMS.getUpdateTimeByFutureTime(ctx);
		final String DT_CITY_UDT = isTmcEventOpen ? CMS.getUpdateTime(ctx) : "2099-01-11";
		return WebAgent.getRoadInfo(ctx, new GetRoadInfo(intRoadIdList, NOTE_UDT, ACC_UDT, DT_CITY_UDT));
	}

	/**
	 * create a message and send
	 * @param msgWhat message to send
	 * @param delaytime delay to send message
	 */
	public void sendCommand(int msgWhat, int delaytime)
	{
		try
		{
			DebugHelper.debugLog(TAG, "sendCommand:" + msgWhat + ",delayTime:" + delaytime);
			// Before run() creates the Handler, or after quit() clears it, mHandler is null. The
			// NullPointerException is caught, and the message is lost.
			Message msgSend = mHandler.obtainMessage(msgWhat);
			mHandler.sendMessageDelayed(msgSend, delaytime);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * quit the message looper
	 */
	private void quit()
	{
		DebugHelper.debugLog(TAG, "GetCameraInfoThread MSG-QUIT");
		// The looper stops after the current message. Clearing the Handler makes hasQuit return
		// true.
		mHandler.getLooper().quit();
		mHandler = null;
	}

	/**
	 * check if we have already quit
	 * @return is quit?
	 */
	public boolean hasQuit()
	{
		return (mHandler == null);
	}

	public void resetUpdateTime()
	{
		mUpdateTime = 0;
	}

	/**
	 * Runs when the route part changes. It scans the raw route ahead for the camera with the
	 * lowest known TMC speed, stops early on highways or beyond CHECK_CAMERA_DISTANCE, and reports
	 * the camera's URL to the callback.
	 */
	private void calculateCCTVDisplay()
	{
		DebugHelper.debugLog(TAG, "GetCameraInfoThread - calculateCCTVDisplay");
		
		int ipart = EngineApi.RG_GetCurrentPart();
		
		// Moving past the last scanned part stops the camera and resets all scan state. After a
		// reset, mLastRoadIdx is -1, so any part from 0 up triggers this.
		if(ipart > mLastRoadIdx)
		{
			ClearCCTVDisplay();
			mCurrCCTVRoadInfo = null;
		}

		// While the camera manager says not to check, the camera is force-stopped only when a
		// camera is chosen and the current part is no greater than that camera's mPartNum. No new
		// scan runs in either case.
		if(CctvManager.wontCheckIfShowingCctv()) 
		{
			if(!(mCurrCCTVRoadInfo == null || ipart > mCurrCCTVRoadInfo.mPartNum)) 
			{
				DebugHelper.debugLog(CctvManager.TAG, "forceStopCCTV()");
				CctvManager.forceStopCCTV();
				mCurrCCTVRoadInfo = null;
			}
			
			return;
		}
		
		if(mCalculating)
		{
			return;
		}
		
		mCalculating = true; 
		ArrayList<EX_RG_GUIDE_INFO> rawGuideInfoList = PathManager.getRawRouteList();
		
		if(rawGuideInfoList == null)
		{
			mCalculating = false;
			return;
		}
		
		// The list has already been scanned to its end, so there is nothing left to search.
		if(mLastFindEndPart == rawGuideInfoList.size())
		{
			mCalculating = false;
			return;
		}
			
		if(mCurrCCTVRoadInfo != null)
		{
			// While total distance minus the chosen camera road's part length minus the distance
			// passed is still positive, the current pick is kept.
			int Dist = NaviEngine.getTotalDistance() - (int)NaviEngine.getPartLength(mCurrCCTVRoadInfo) - NaviEngine.getPassDistance();

			if(Dist > 0)
			{
				mCalculating = false;
				return;
			}
			else
			{
				mCurrCCTVRoadInfo = null;
			}
		}
		
		int currentPart = -1;
		int startIdx = -1;
		RG_GUIDE_INFO info = new RG_GUIDE_INFO();
		GetCCTVByRoadID psSlowest = null;
		EX_RG_GUIDE_INFO currRawRoadInfo = null;
		EX_RG_GUIDE_INFO nextRawRoadInfo = null;
		
		// A scan runs only when the part has changed and the engine fills in guide info for that
		// part.
		if(ipart >= 0 && mLastRoadIdx != ipart && EngineApi.RG_GetGuideInfo(ipart, info, true, true))
		{	
			mLastRoadIdx = ipart;

			// Finds the first raw route entry whose road ID matches the engine's current road.
			for(int i = 0; i < rawGuideInfoList.size(); i++)
			{
				currRawRoadInfo = rawGuideInfoList.get(i);
				if(currentPart < 0 && info.kwt_RoadId == currRawRoadInfo.kwt_RoadId)
				{
					currentPart = i;
					break;
				}
			}
			
			if(currentPart < 0)
			{
				mCalculating = false;
				return;
			}
			else if(currRawRoadInfo.kwt_kind > 2) // normal road
			{
				//find next started point
				startIdx = currentPart + 1;
				// A kwt_kind greater than 2 marks a normal road, and 2 or less marks a highway.
				boolean isHighway = false;
				
				// The scan resumes from where the previous scan ended, if that point is ahead. If
				// the entry there is a highway, the scan stops.
				if(mLastFindEndPart > 0 && mLastFindEndPart > startIdx && mLastFindEndPart < rawGuideInfoList.size())
				{
					startIdx = mLastFindEndPart;
					DebugHelper.debugLog(CctvManager.TAG, "startIdx = mLastFindEndPart :" + mLastFindEndPart);

					nextRawRoadInfo = rawGuideInfoList.get(startIdx);
					if(nextRawRoadInfo.kwt_kind <= 2)
					{
						DebugHelper.debugLog(CctvManager.TAG, "isHighway, return");
						mCalculating = false;
						return;
					}

				}

				// Keeps the slowest camera that has a known speed. For example, speeds of 40 and
				// then 25 pick 25, while 40 and then -1 keep 40. A candidate with speed -1 is
				// replaced by any camera with a known speed.
				for(int k = startIdx; k < rawGuideInfoList.size(); k++)
				{
					nextRawRoadInfo = rawGuideInfoList.get(k);
					mLastFindEndPart = k;
					
					if(nextRawRoadInfo.kwt_kind <= 2)
					{
						isHighway = true;
					}

					if(nextRawRoadInfo.hasCCTVData())
					{
						for(GetCCTVByRoadID cctvInfo : nextRawRoadInfo.getCCTVDatas())
						{
							cctvInfo.setSpeed(nextRawRoadInfo.getTMCRoadSpeed());
							if(cctvInfo.getCameraId() >= 0 && (psSlowest == null || (psSlowest != null && cctvInfo.getSpeed() >= 0 && (psSlowest.getSpeed() == -1 || cctvInfo.getSpeed() < psSlowest.getSpeed()))))
							{
								psSlowest = cctvInfo;
								mCurrCCTVRoadInfo = nextRawRoadInfo;
								// Moves the recorded end point one past the element with the
								// chosen camera.
								mLastFindEndPart++;
							}
						}
					}
					
					// Stops at an in-route element once a camera has been found or a highway has
					// been reached.
					if ( nextRawRoadInfo.mInRouteList  && ( psSlowest != null || isHighway ) )
					{
						break;
					}

					final int Dist = NaviEngine.getTotalDistance() - (int)NaviEngine.getPartLength(nextRawRoadInfo) - NaviEngine.getPassDistance();
					if(psSlowest == null && Dist > CHECK_CAMERA_DISTANCE && !isHighway)
					{
						break;
					}
				}

				// Reaching the last element sets the end point to the list size. The size check
				// above then blocks further scans until a reset.
				if(mLastFindEndPart == (rawGuideInfoList.size() - 1))
				{
					mLastFindEndPart = mLastFindEndPart + 1;
				}
			}
			else //Find highway
			{
				//check if currInfo in interchange
				boolean isInInterchange = false;

				// Inside an interchange, the first in-route highway entry is passed over, and the
				// scan starts after the second one.
				if(currRawRoadInfo.kwt_kind == 2 && !currRawRoadInfo.mInRouteList)
				{
					isInInterchange = true;
				}
				
				for(int i = currentPart + 1; i < rawGuideInfoList.size(); i++)
				{
					final EX_RG_GUIDE_INFO exInfo = rawGuideInfoList.get(i);
					if(exInfo.mInRouteList && exInfo.kwt_kind <= 2)
					{
						if(!isInInterchange)
						{
							// If no such entry exists, startIdx stays -1. The k >= 0 test then
							// skips only that first pass, so the scan begins at index 0.
							startIdx = i+1;
							break;
						}
						else
						{
							isInInterchange = false;
						}
					}
				}
				
				boolean isHighway = true;
				for(int k = startIdx; k < rawGuideInfoList.size(); k++)
				{
					if( k >= 0 )
					{
						nextRawRoadInfo = rawGuideInfoList.get(k);
						if(nextRawRoadInfo.kwt_kind > 2)
						{
							isHighway = false;
							// Leaving the highway records the end point at the first normal-road
							// element.
							mLastFindEndPart = k;
						}
	
						if(nextRawRoadInfo.hasCCTVData())
						{
							for(GetCCTVByRoadID cctvInfo : nextRawRoadInfo.getCCTVDatas())
							{
								cctvInfo.setSpeed(nextRawRoadInfo.getTMCRoadSpeed());
								if((cctvInfo.getCameraId() >= 0) && (psSlowest == null || (psSlowest != null && cctvInfo.getSpeed() >= 0 && (psSlowest.getSpeed() == -1 || cctvInfo.getSpeed() < psSlowest.getSpeed()))))
								{
									psSlowest = cctvInfo;
									mCurrCCTVRoadInfo = nextRawRoadInfo;
								}
							}
						}
	
						// Stops at an in-route highway element, or at an in-route element once a
						// camera has been found after leaving the highway.
						if ( nextRawRoadInfo.mInRouteList && ( nextRawRoadInfo.kwt_kind <= 2 || ( psSlowest != null && !isHighway ) ) )
						{
							break;
						}
	
						//On a normal road with no CCTV found yet, stop beyond the check distance.
						if(!isHighway && psSlowest == null)
						{
							final int Dist = NaviEngine.getTotalDistance() - (int)NaviEngine.getPartLength(nextRawRoadInfo) - NaviEngine.getPassDistance();
	
							if(Dist > CHECK_CAMERA_DISTANCE)
							{
								break;
							}
						}
					}
				}
			}

			// The URL is requested only when a camera was found and the last scanned road differs
			// from the end road of the previous scan. The camera's road must also not be the first
			// or last road of the route.
			if(psSlowest != null && nextRawRoadInfo != null && nextRawRoadInfo.kwt_RoadId != mLastFindEndRoadIdx &&
					(psSlowest.getRoadId() != rawGuideInfoList.get(0).kwt_RoadId && psSlowest.getRoadId() != rawGuideInfoList.get(rawGuideInfoList.size()-1).kwt_RoadId))
			{
				try
				{
					DebugHelper.debugLog(CctvManager.TAG, "GetCameraInfoThread - Found Slowest!" + psSlowest.getCameraId() + ",Name:" + psSlowest.getCameraName());
					// A blocking web call made on this thread. A null result raises a
					// NullPointerException, which is caught below.
					final CameraPlusJSONResult cameraUrlResult = getCameraUrlByCameraId(psSlowest);
					mFetchTmcCallBack.onGetCameraUrlDone(psSlowest, cameraUrlResult);
					
					cameraUrlResult.getUrl().isEmpty();
				}
				catch(NullPointerException e)
				{
					e.printStackTrace();
				}
			}
			
			if(nextRawRoadInfo != null)
			{
				// Remembering the end road prevents a repeat URL request for the same stretch.
				mLastFindEndRoadIdx = nextRawRoadInfo.kwt_RoadId;
			}
		}
		
		mCalculating = false;
	}
	
	/**
	 * Checks for major events until they have been checked, then for minor events. Only the first
	 * event found is reported. The route list is locked while the finders read it.
	 */
	private void calculateTmcEventDisplay()
	{
		if(TmcEventManager.wontCheckIfShowingTmcEvent())
		{
			return;
		}
		
		ArrayList<EX_RG_GUIDE_INFO> rawPathList = PathManager.getRawRouteList();
		
		synchronized (rawPathList) {

			if(TmcEventManager.hasNotCheckMajorEvent())
			{
				TmcEventManager.Finder.foundMajorEvent(rawPathList);

				if(TmcEventManager.Finder.hasFoundMajor())
				{
					ArrayList<DT_CityEvent> majorCityEvent = TmcEventManager.Finder.getMajorEvent();
					mFetchTmcCallBack.onFoundTmcEvent(majorCityEvent.get(0));
				}
			}
			else
			{
				TmcEventManager.Finder.foundMinorEvent(rawPathList);

				if(TmcEventManager.Finder.hasFoundMinor())
				{
					ArrayList<DT_CityEvent> minorCityEvent = TmcEventManager.Finder.getMinorEvent();
					mFetchTmcCallBack.onFoundTmcEvent(minorCityEvent.get(0));
				}
			}
		}
	}
	
	/**
	 * Stops the camera and clears the static scan state, so the next scan starts from the route's
	 * beginning.
	 */
	private void ClearCCTVDisplay() 
	{
		CctvManager.forceStopCCTV();

		mLastRoadIdx = -1;
		mLastFindEndPart = -1;
		mLastFindEndRoadIdx = -1;
		mCalculating = false;
	}

	/**
	 * The thread calls all of these methods on itself, not on the caller's thread.
	 */
	public interface FetchTmcDataCallBack
	{
		public void getTmcDataDone(		HashMap<Integer, ViewRoadSpeed> viewRoadSpeeds,
				ArrayList<GetCCTVByRoadID> cctvByRoadIDs,
				HashMap<Integer, DT_AccidentProne> accidentPrones,
				HashMap<Integer, DT_CityCMS> cityCMSs,
				HashMap<Integer, DT_CityEvent> cityEvents);

		public void onGetCameraUrlDone(GetCCTVByRoadID cctvInfo, CameraPlusJSONResult cameraUrlResult);

		public int[] getPathManagerRoadIds();

		public void onFoundTmcEvent(DT_CityEvent minorCityEvent);

		/**
		 * Returning true ends the thread at the next fetch that is not skipped.
		 */
		public boolean isPause();

	}


	private CameraPlusJSONResult getCameraUrlByCameraId(GetCCTVByRoadID getCCTVByRoadID) 
	{
		CameraId webCameraId = new CameraId(String.valueOf(getCCTVByRoadID.getCameraId()));
		return WebAgent.getCameraUrlById(mCtx, webCameraId);
	}

	/**
	 * mIsTmcEventOpen takes effect at the next fetch.
	 */
	public void setUpdateStatus(boolean isCctvOpen, boolean isTmcEventOpen) {
		mIsCctvOpen = isCctvOpen;
		mIsTmcEventOpen = isTmcEventOpen;
	}
}
