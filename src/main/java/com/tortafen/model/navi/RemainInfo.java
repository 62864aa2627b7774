/*
 * Builds title/value text pairs for a trip info field from the navigation engine's remaining-route
 * data, with static helpers that format arrival time, remaining time and distance.
 * createByTypeAndGuideMode settles the field type, queries the engine, then wraps the localized
 * title and formatted value in a pair that has no setters.
 */
package com.tortafen.model.navi;

import android.content.Context;

import com.tortafen.R;
import com.tortafen.navi.jni.EngineApi;

import com.tortafen.utility.FormalString;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kr.co.citus.engine.struct.RG_REMAIN_INFO;

public class RemainInfo {

	private String mTitle;
	private String mValue;
	
	public RemainInfo(String title, String value)
	{
		this.mTitle = title;
		this.mValue = value;
	}
	
	public static RemainInfo createByTypeAndGuideMode(Context context, int infoType)
	{
		RemainInfo info;
		String title;
		String value;
		
		if(!EngineApi.RG_IsAble()){
			//在非導航模式下，永遠都不顯示等待時間，改用設計目的表示該欄位為時間。
			infoType = TripPanel.CURRENT_TIME;  
		}
		
		// The engine is queried for every type, including CURRENT_TIME, whose branch ignores the
		// result.
		RG_REMAIN_INFO remainInfo = new RG_REMAIN_INFO();
		EngineApi.RG_GetRemainInfo(remainInfo);
		
		switch (infoType) 
		{
			case TripPanel.ARRIVAL_TIME:
				title = context.getString(R.string.arrived_time);
				value = RemainInfo.getArrivelTime(remainInfo);
				break;
				
			case TripPanel.REMAIN_TIME:
				title = context.getString(R.string.remain_time);
				value = RemainInfo.getRemainTime(remainInfo);
				break;				
				
			case TripPanel.CURRENT_TIME:
				title = context.getString(R.string.current_time);
				Date date = Calendar.getInstance().getTime();
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				value = format.format(date);
				break;
				
			// REMAIN_DISTANCE and any unknown type land here and yield an empty title and value.
			default:
				title = "";
				value = "";
				break;
		}
		
		info = new RemainInfo(title, value);
		return info;
	}
	
	public String getTitle()
	{
		return this.mTitle;
	}
	
	public String getValue()
	{
		return this.mValue;
	}
	
	public static String getArrivelTime(RG_REMAIN_INFO info)
	{
		// etaTime / 10000 gives hours and the next two decimal places give minutes: 143025 yields
		// "14:30", and the seconds are dropped.
		return String.format("%02d:%02d", info.etaTime / 10000, (info.etaTime / 100) % 100);
	}
	
	public static String getRemainDistance(RG_REMAIN_INFO info)
	{
		return FormalString.convertEngineDistanceToKwDistance(info.dist);
	}
	
	public static String getRemainDistance() 
	{
		RG_REMAIN_INFO info = new RG_REMAIN_INFO();
		EngineApi.RG_GetRemainInfo(info);
		return getRemainDistance(info);
	}
	
	public static String getRemainTime(RG_REMAIN_INFO info)
	{
		// info.time is used as minutes as it stands, so 45 becomes "45分".
		int remainMinute = info.time;
		return remainMinute + "分";
	}
}
