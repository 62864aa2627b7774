/*
 * Maps a recognized voice command phrase to an app action: most phrases open a screen, and six
 * synonymous phrases cancel navigation and return to the map. Phrases are compared by exact
 * equality, so text with extra spaces or extra words matches nothing and the call does nothing.
 */
package com.tortafen.vr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.info.UIInfoAroundQuick;
import com.tortafen.ui.info.UIInfoFav;
import com.tortafen.ui.info.UIInfoHistory;
import com.tortafen.ui.info.UiInfoPoiSearch;
import com.tortafen.ui.info.UiKmptRouteSelectedActivity;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.trip.UiTripMain;

public class ActionManager
{
	/**
	 * Each phrase is checked in its own if block; since the phrases are distinct, at most one
	 * branch runs. result must not be null.
	 */
	public void executeAction(Context context, String result)
	{
		if (result.equals("導航地圖"))
		{
			context.startActivity(new Intent(context, MapViewActivity.class));
		}
		
		if (result.equals("即時路況"))
		{
	    	context.startActivity(new Intent(context, UiKmptRouteSelectedActivity.class));
		}
		
		if (result.equals("我的周邊"))
		{
	    	context.startActivity(new Intent(context, UIInfoAroundQuick.class));
		}
		
		if (result.equals("取消導航") || result.equals("停止導航") 
				|| result.equals("結束導航") || result.equals("導航停止")
				|| result.equals("導航結束") || result.equals("導航取消"))
		{
			executeCancelNavi(context);
		}
		
		if (result.equals("我的最愛"))
		{
			context.startActivity(new Intent(context, UIInfoFav.class));
		}
		
		if (result.equals("查詢記錄"))
		{
			context.startActivity(new Intent(context, UIInfoHistory.class));
		}
		
		if (result.equals("關鍵字"))
		{
			// The search-intent helpers take an Activity, so these two phrases need context to be
			// an Activity or the cast throws.
			context.startActivity(UiInfoPoiSearch.getIntetnForSearchPoi((Activity)context));
		}
		
		if (result.equals("路段地址"))
		{
			context.startActivity(UiInfoPoiSearch.getIntetnForSearchAddress((Activity)context));
		}
		
		if (result.equals("我的行程"))
		{
			context.startActivity(new Intent(context, UiTripMain.class));
		}
	}

	/**
	 * Clears the route, the navigation targets and the simulation targets before reloading the map
	 * view mode, then opens the map screen so the user sees the cleared state.
	 */
	protected void executeCancelNavi(Context context)
	{
		// stop the engine's navigation when it is currently navigating
		if (EngineApi.ApiProxy_getInteger(10, 0) == 1)
		{
			EngineApi.ApiProxy_execute(16);
		}
		
		NaviEngine.stopRouting();
    	NaviEngine.getNaviTargetManger().clearAllPosition();
    	NaviEngine.getSimulatetargetManager().clearAllPosition();
    	SettingEngine.reloadMapViewMode();		
		
    	context.startActivity(MapViewActivity.createIntent(context));
	}
}
