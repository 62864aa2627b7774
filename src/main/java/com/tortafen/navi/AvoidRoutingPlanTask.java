/*
 * Runs a reroute in the background that honours the current avoidance list, then passes the
 * engine's result code to NaviEngine.doRoutePlanCallback after the base class has hidden the
 * progress dialog. An optional Boolean first parameter turns on demo guidance once the route
 * succeeds.
 */
package com.tortafen.navi;

import android.app.Activity;

import com.tortafen.navi.jni.EngineApi;

import kr.co.citus.engine.wrap.WrapInt;

public class AvoidRoutingPlanTask extends BaseRoutingPlanTask
{
	boolean mIsNaviInDemoMode;
	
	public AvoidRoutingPlanTask(Activity activity)
	{
		super(activity);
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		if(params != null && params.length > 0)
		{
			mIsNaviInDemoMode = (Boolean) params[0];
		}
		return doReRoute();
	}
	
	/**
	 * When the guide mode is 2 the start-position flag for doReRoutePlan is forced to true;
	 * otherwise the engine's auto-start setting is passed.
	 */
	WrapInt doReRoute()
	{
		boolean autoStart = NaviEngine.isAutoStartPos();
		int guideMode = NaviEngine.getGuideMode();
		
		
		int rpIdx = AvoidanceManager.getRpIdx();
		
		WrapInt resultErrorCode;
		
		if(guideMode == 2)
		{
			resultErrorCode = NaviEngine.doReRoutePlan(rpIdx,true,this);
		}
		else
		{
			resultErrorCode = NaviEngine.doReRoutePlan(rpIdx,autoStart,this);
		}
		
		return resultErrorCode;
	}
	
	void removeLastPointThenReroute()
	{
		// remove last point
		EngineApi.avoid_reset();
		AvoidanceManager.removeLastPoint();
		// reimport all avoid point
		AvoidanceManager.appendAllOfCurrentAvoidPoint();
		// reRoutePlan
		doReRoute();
	}

	/**
	 * Replaces the base success handling, so no route or navigation screen is opened here; only
	 * demo guidance and the map view mode are reloaded.
	 */
	@Override
	public void onRoutePlanResultSuccess() {
		if(mIsNaviInDemoMode)
		{
			NaviEngine.guideDemo();
		}
		SettingEngine.reloadMapViewMode();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		WrapInt errorCoe = (WrapInt)result;
		NaviEngine.doRoutePlanCallback(errorCoe, this);
	}
}
