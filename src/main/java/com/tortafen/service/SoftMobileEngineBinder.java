/*
 * Exposes a navigation engine to other processes through one lazily created AIDL stub, whose
 * methods forward to this class's static helpers with the service's application context. A route
 * request first checks the app license and whether a companion app is installed. It then builds a
 * target point and plans the route on a new thread, reporting success or an error code through the
 * caller's remote callback. Remaining time, distance and arrival time are read fresh from the
 * engine on each call, while odometer calls go to a shared distance manager. Timer setup runs
 * engine init before the timer handler, task and timer are created.
 */
package com.tortafen.service;

import android.content.Context;
import android.location.Location;
import android.os.RemoteException;

import com.tortafen.model.TargetPoint;
import com.tortafen.model.navi.RemainInfo;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.NaviRouteResultCallback;
import com.tortafen.navi.RoutingPlanCode;
import com.tortafen.utility.auther.SoftMobileHelper;
import com.tortafen.utility.navi.CalculateDriveDistanceManager;

import kr.co.citus.engine.citus_api;
import kr.co.citus.engine.struct.RG_REMAIN_INFO;
import kr.co.citus.engine.wrap.WrapString;

public class SoftMobileEngineBinder
{
	/**
	 * Once set, later getInstance calls return this same stub even when given a different service,
	 * so its methods keep working through the first service captured below.
	 */
	private static SoftMobileEngineAidl.Stub mBinderSingleton;
	
	protected static SoftMobileEngineAidl.Stub getInstance(EngineService engineService)
	{
		if(mBinderSingleton != null)
			return mBinderSingleton;
		// The anonymous stub captures engineService, so every remote call uses that service's
		// application context and state.
		mBinderSingleton = new SoftMobileEngineAidl.Stub()
		{
            // Returns true once the request is handed to a background thread, not when the route
            // is ready; the plan result arrives later through routePlanCallBack.
            public boolean naviToByCar(String szTargetName
            	, float wgsTargetLat
            	, float wgsTargetLon
                , int routeMethodOfRouteOption
                , boolean bAvoidCost
                , kr.co.citus.engine.wrap.WrapString errorMessage
                , RoutePlanCallBack routePlanCallBack
                ) throws RemoteException
            {
            	return SoftMobileEngineBinder.naviToByCar(
            			engineService.getApplicationContext()
            			, szTargetName
            			, wgsTargetLat
            			, wgsTargetLon
            			, routeMethodOfRouteOption
            			, bAvoidCost
            			, errorMessage
            			, routePlanCallBack
            			);
            }
            public boolean naviToByMoto(String szTargetName
                	, float wgsTargetLat
                	, float wgsTargetLon            	
            		, int routeMethodOfRouteOption
            		, WrapString errorMessage
            		, RoutePlanCallBack routePlanCallBack) throws RemoteException
            		{

                return SoftMobileEngineBinder.naviToByMoto(
                		engineService.getApplicationContext()
                		, szTargetName
                		, wgsTargetLat
                		, wgsTargetLon
                		, routeMethodOfRouteOption
                		, errorMessage
                		, routePlanCallBack
                		);
            } 
			public String getRemainingTime() throws RemoteException
			{
				return SoftMobileEngineBinder.getRemainingTime(engineService.getApplicationContext());
			}
			public String getRemainingDistance() throws RemoteException
			{
				return SoftMobileEngineBinder.getRemainingDistance(engineService.getApplicationContext());
			}
			public String getArrivalTime() throws RemoteException
			{
				return SoftMobileEngineBinder.getArrivalTime(engineService.getApplicationContext());
			}
			public String getAccumulatedMeter() throws RemoteException
			{
				return SoftMobileEngineBinder.getAccumulatedMeter(engineService.getApplicationContext());
			}
			public boolean setCalculatorDriveDistance(boolean isCalculate) throws RemoteException
			{
				return SoftMobileEngineBinder.setCalculatorDriveDistance(engineService.getApplicationContext(), isCalculate);
			}
			public boolean cleanAccumulatedMeter() throws RemoteException 
			{
				return SoftMobileEngineBinder.cleanAccumulatedMeter(engineService.getApplicationContext());
			}
			
			public boolean hasInit() throws RemoteException
			{
				return EngineService.isInit();
			}
			public void stopEngineService() throws RemoteException
			{

			}
			
			public void setNowTimeProcDown() throws RemoteException
			{
				EngineTimer.setIsNowTimeProc(false);
			}
			
			// These four methods return fixed route-method codes: 0, 1, 4 and 5, in the order
			// listed.
			public int getRouteMethodOptionBestPath() throws RemoteException
			{
				return 0;
			}
			public int getRouteMethodOptionShorterPath() throws RemoteException
			{
				return 1;
			}
			public int getRouteMethodOptionNH1First() throws RemoteException
			{
				return 4;
			}
			public int getRouteMethodOptionNH2First() throws RemoteException
			{
				return 5;
			}
			public void sendSoftMobileCallback() throws RemoteException
			{
				engineService.callCommandCallback();
			}
			// A null location is dropped, so the service is never given one.
			public void GPS_Android_SetInfo(Location location) throws RemoteException
			{
				if( location != null)
				{
					engineService.setGpsAndroidInfo(location);
				}
			}
			// Kills the recorded app process only when its id is not -1, then clears the stored
			// id.
			public void stopApp()
			{
				int pid = engineService.getAppProcessId();
				if(engineService.getAppProcessId() != -1)
				{
					android.os.Process.killProcess(pid);
					engineService.clearAppProcessId();
				}
			}
			public void clearHandler() throws RemoteException 
			{
				EngineTimer.clearHandlerTimer();
			}
			// The engine is initialized with width, height, dpi and density first, and the handler
			// is set before the timer task and timer are created.
			public void initSetTimerHandler(
					int width
					, int height
					, int dpi
					, float fCanvasMetricDesity
					, EngineUpdateTimerCallback handler
					) throws RemoteException
					{
				engineService.init(width
						, height
						, dpi
						, fCanvasMetricDesity
						);
				EngineTimer.setTimerHandler(handler);
				EngineTimer.createTimerTask();
				EngineTimer.createTimer();
			}
		};
		return mBinderSingleton;
	}
    
	/**
	 * Reports whether a stub exists yet without creating one.
	 */
	static protected boolean hasInstance()
	{
		return mBinderSingleton != null;
	}
	
	/**
	 * Returns the raw license check code, which callers interpret with
	 * SoftMobileHelper.isCheckResultCodeSuccess.
	 */
	public static int checkSoftMobileAvaliabe(Context context)
	{
		return SoftMobileHelper.checkSoftMobileAppLicense(context);
	}
	
	/**
	 * Returns at once. Route planning runs on its own new thread, so callers learn the outcome
	 * only through routePlanCallBack, which may be null.
	 */
	static protected void naviToByVehicleIndex(final Context context
			, final String szTargetName
			 , float wgsTargetLat
			 , float wgsTargetLon
			 , final int vehicleIndexOfRouteOption
			 , int routeMethodOfRouteOption
			 , final boolean bAvoidCost
			 , final RoutePlanCallBack routePlanCallBack
			)
	{
		final TargetPoint targetPoint = new TargetPoint(wgsTargetLat, wgsTargetLon, szTargetName);
		// Avoiding costs forces route method 0 whatever was asked: bAvoidCost true with option 4
		// plans with 0, while false keeps 4.
		final int routeMethodOfRouteOptionInner = bAvoidCost ? 0 : routeMethodOfRouteOption;
		Runnable runRequestRoutePlan = new Runnable()
		{
			public void run()
			{
				NaviEngine.RemoteCaller.naviTo(
						context
						, targetPoint
						, szTargetName
						, vehicleIndexOfRouteOption
						, routeMethodOfRouteOptionInner
						, bAvoidCost
						, new NaviRouteResultCallback() {
							
							public void onRoutePlanResultSuccess()
							{		
								try {
									// The caller may pass no callback. A RemoteException from the
									// client is only logged, so the planning thread ends normally.
									if( null != routePlanCallBack)
										routePlanCallBack.onRoutePlanResultSuccess();
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
							
							public void onRoutePlanResultFail(RoutingPlanCode routingPlanCode)
							{
								try {
									if( null != routePlanCallBack)
										routePlanCallBack.onRoutePlanResultFail(routingPlanCode.getErrorCode());
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
				);
			}
		};
		new Thread(runRequestRoutePlan).start();
	}
	/**
	 * On a failed license check it fills errorMessage and returns false. When the license passes
	 * but neither the main nor the test companion app exists, it also returns false and leaves
	 * errorMessage unchanged.
	 */
	static protected boolean naviToByCar(Context context
			, String szTargetName
			 , float wgsTargetLat
			 , float wgsTargetLon
             , int routeMethodOfRouteOption
             , boolean bAvoidCost
             , kr.co.citus.engine.wrap.WrapString errorMessage
             , RoutePlanCallBack routePlanCallBack
            ) throws RemoteException
    {
		final int carIndex = 0;
		int checkResultCode = checkSoftMobileAvaliabe(context);
		if(!SoftMobileHelper.isCheckResultCodeSuccess(checkResultCode))
		{
			errorMessage.value = SoftMobileHelper.getErrorMessage(context, checkResultCode);
			return false;
		}else if(SoftMobileHelper.isSoftMobileExist(context) || SoftMobileHelper.isSoftMobileTestAppExist(context))
		{
			naviToByVehicleIndex(
					context
					, szTargetName
					 , wgsTargetLat
					 , wgsTargetLon
		             , carIndex
		             , routeMethodOfRouteOption
		             , bAvoidCost
		             , routePlanCallBack
		            );

			return true;
		}
		return false;
    }
	static protected boolean naviToByMoto(Context context, String szTargetName
        	, float wgsTargetLat
        	, float wgsTargetLon            	
			, int routeMethodOfRouteOption
			, WrapString errorMessage
			, RoutePlanCallBack routePlanCallBack) throws RemoteException
    {
		// Uses vehicle index 2 and always passes false for avoid-cost, so the requested route
		// method reaches the engine unchanged.
		final int MOTO_INDEX = 2;
		boolean bRet = false;
		int checkResultCode = checkSoftMobileAvaliabe(context);
		if(!SoftMobileHelper.isCheckResultCodeSuccess(checkResultCode))
			errorMessage.value = SoftMobileHelper.getErrorMessage(context, checkResultCode);
		else if(SoftMobileHelper.isSoftMobileExist(context) || SoftMobileHelper.isSoftMobileTestAppExist(context))
		{
			naviToByVehicleIndex(
					context
					, szTargetName
					 , wgsTargetLat
					 , wgsTargetLon
		             , MOTO_INDEX
		             , routeMethodOfRouteOption
		             , false
		             , routePlanCallBack
		            );
			bRet = true;
		}
		return bRet;
    }
    
	static protected String getRemainingTime(Context context) throws RemoteException
	{
		// The "Error" string is returned if the engine read or formatting throws a
		// NullPointerException; other runtime exceptions propagate to the caller.
		String szRemainTime = "Error";
		try
		{
			// A new struct on each call, filled in place by the engine, so the value reflects the
			// current guidance state.
			RG_REMAIN_INFO remainInfo = new RG_REMAIN_INFO();
			citus_api.RG_GetRemainInfo(remainInfo);
			szRemainTime = RemainInfo.getRemainTime(remainInfo);
		}catch(NullPointerException npe)
		{
			npe.printStackTrace();
		}
		return szRemainTime;
	}
	
	static protected String getRemainingDistance(Context context) throws RemoteException
	{
		// Follows the same read as getRemainingTime but formats the remaining distance, falling
		// back to "Error" on a NullPointerException.
		String szRemainDist = "Error";
		try
		{
			RG_REMAIN_INFO remainInfo = new RG_REMAIN_INFO();
			citus_api.RG_GetRemainInfo(remainInfo);
			szRemainDist = RemainInfo.getRemainDistance(remainInfo);
		}catch(NullPointerException npe)
		{
			npe.printStackTrace();
		}
		return szRemainDist;
	}
	
	static protected String getArrivalTime(Context context) throws RemoteException
	{
		// Same fresh read again, formatted as the arrival time.
		String szNaviArrivalTime = "Error";
		try
		{
			RG_REMAIN_INFO remainInfo = new RG_REMAIN_INFO();
			citus_api.RG_GetRemainInfo(remainInfo);
			szNaviArrivalTime = RemainInfo.getArrivelTime(remainInfo);
		}catch(NullPointerException npe)
		{
			npe.printStackTrace();
		}
		return szNaviArrivalTime;
	}
	
	static protected String getAccumulatedMeter(Context context) throws RemoteException
	{
		// The string comes from the shared distance manager, not from the engine's remaining info.
		return CalculateDriveDistanceManager.getAccumulatedMeterString();
	}
	static protected boolean setCalculatorDriveDistance(Context context, boolean isCalculate) throws RemoteException
	{
		// True starts accumulating driven distance and false stops it; the method reports true
		// either way.
		if(isCalculate)
			CalculateDriveDistanceManager.startCalculateAccumulatedMeter();
		else
			CalculateDriveDistanceManager.stopCalculateAccumulatedMeter();
		return true;
	}
	static protected boolean cleanAccumulatedMeter(Context context) throws RemoteException
	{
		// Resets the shared accumulator and reports true unconditionally.
		CalculateDriveDistanceManager.cleanAccumulatedMeter();
		return true;
	}
}
