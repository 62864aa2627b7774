/*
 * Started service that takes command intents, identified by a fixed set of actions and a CMD_Type
 * extra, and routes them into NaviKing. onStart passes each intent to onReceive and then stops the
 * service. Login status commands are stored directly, and every other command must first pass
 * canGotReceiver. A command then goes to apkCaller, launches NaviKing, or, depending on the
 * NaviKingIsOn preference, acts on the running navigation manager.
 */
package com.tortafen.receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.NaviManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.ITSUtitls;
import com.tortafen.utility.SettingsManager;

public class apkReceiver extends Service {
	
	/**
	 * Action strings onReceive accepts; each must match exactly.
	 */
	public static final String ACTION_CALLER_SHE = "S.H.E";
	public static final String ACTION_CALLER_HTC = "HTC";
	public static final String ACTION_CALLER_ETEN = "ETEN";
	public static final String ACTION_CALLER_MIO = "MIO";
	public static final String ACTION_CALLER_NAVIKING = "NAVIKING_CALLER";

	/**
	 * Called from onStart with the service itself as context. Any exception is printed and ends
	 * handling of that command.
	 */
	public void onReceive(Context context, Intent intent){
		try {	
			
			// 只接受特定的Intent
			if (intent == null || intent.getAction() == null
					|| !(intent.getAction().equals(ACTION_CALLER_SHE)
							|| intent.getAction().equals(ACTION_CALLER_HTC)
							|| intent.getAction().equals(ACTION_CALLER_ETEN)
							|| intent.getAction().equals( ACTION_CALLER_MIO ) 
					        || intent.getAction().equals( ACTION_CALLER_NAVIKING )) )
				return;
			
			//如果程式已經開啟了，我們要把訊息直接送給現在的程式:)
			boolean naviKingIsOn = context.getSharedPreferences("NaviKing", Context.MODE_PRIVATE).getBoolean("NaviKingIsOn", false) ;
			
			Intent NaviKingIntent;
			Bundle bunde = intent.getExtras();
			// Copy of the incoming intent, keeping its action and extras, used where the command
			// is passed on to another component.
			NaviKingIntent = new Intent( intent );
			
			if( bunde == null )
				return;
	
			String CMD_TYPE = bunde.getString("CMD_Type");
						
			if(CMD_TYPE == null)
				return;
			
			// Login status is stored before the version check, so it is accepted even when
			// canGotReceiver would refuse. A stored status of 2 later makes that check pass.
			if( CMD_TYPE.equals("SetLoginStatus") )
			{
				int status = bunde.getInt("INT_LoginStatus");
				ITSUtitls.SetLoginStatus(context, status);
			}
			else
			{			
				//檢查 version
				if( canGotReceiver(context) == false )
					return;
					
				if( CMD_TYPE.equals("Point2GetNearByCate") ) 
				{
					// The incoming intent itself is retargeted and sent to apkCaller.
					intent.setClass( context, apkCaller.class );
					context.startService( intent );
				}
				else if (CMD_TYPE.equals("STR_LauchNaviKing"))
				{
					NaviKingIntent.setClass(context,NaviKing.class);
					// NEW_TASK is required to start an activity from a service context.
					NaviKingIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK) ;
					context.startActivity(NaviKingIntent);
				}
				else
				{
					//for NaviKing cancel nvaiguind
					boolean cmdFormGetRoadInfo = CMD_TYPE!=null && CMD_TYPE.equals("GetRoadInfo");
					boolean cmdCanecl = CMD_TYPE!=null && CMD_TYPE.equals("CancelNaviGuide");
					boolean cmdCloseNaviKingAPP = CMD_TYPE!=null && CMD_TYPE.equals("CloseNaviKingAPP");
					
				
					
					if( naviKingIsOn )
					{
						if(cmdFormGetRoadInfo)
							apkCaller.SendMessageRoadInfo(context);
						else if( cmdCanecl || cmdCloseNaviKingAPP)
						{
							// The static manager is used directly, relying on the NaviKingIsOn
							// preference to mean NaviKing is running. Routing stops and the
							// manager returns to free navigation with guidance on, then the main
							// navigation dialog layout is shown.
							NaviManager naviMgr = NaviKing.naviManager;
							naviMgr.StopRouting(true);
							naviMgr.setNaviStatus(0);
				    		
				    		naviMgr.setFreeNavi(true);
							naviMgr.setNaviType( 1 );
							naviMgr.setGuideMode(1); 		
				    		naviMgr.setNaviGuide( true );
				    		
							SceneManager.setUIView(R.layout.navi_main_dialog);
				    		
			    			
			    			if( cmdCloseNaviKingAPP )
			    			{
			    				// getInstance may return null; the process is closed only when an
			    				// instance exists.
			    				NaviKing naviking =(NaviKing) NaviKing.getInstance();
			    				if( naviking != null )
			    					naviking.closeSystemGPSAndProcess(true);
			    			}
				    		
				    		
						}
						else
	                	{	                   
							// Any other command goes to apkCaller, and NaviKing is brought forward
							// with a plain intent carrying no extras.
							NaviKingIntent.setClass(context, apkCaller.class);
							context.startService(NaviKingIntent);
							
							context.startActivity( new Intent()
							.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK )
							.setClass( context, NaviKing.class ));
							
						}
					}
					else
					{    //NaviKing Not Alive.					
						// Without a running NaviKing, road info, cancel and close commands are
						// dropped. The rest launch NaviKing with the command plus isapkCaller true
						// and naviKingIsOn false.
						if( !cmdFormGetRoadInfo && !cmdCanecl && !cmdCloseNaviKingAPP) 
						{
							NaviKingIntent.setClass(context, NaviKing.class);
							NaviKingIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK) ;
							NaviKingIntent.putExtra("isapkCaller", true) ;
							NaviKingIntent.putExtra("naviKingIsOn", false) ;
							context.startActivity(NaviKingIntent);
						}
					}//else
				}//else
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);		
		Log.i(apkCaller.TAG, "apkReceiver onStart()");
		
		if( intent == null )
			stopSelf();
		else
			onReceive(this, intent);
		stopSelf(startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(apkCaller.TAG, "apkReceiver onBind()");
		return null;
	}
	
	
	/**
	 * Passes when the login status is 2, when CheckVersion(3) and CheckHamiVerPassed both pass, or
	 * when CheckVersion(0) passes, which IsWifi_OBU_PND_VersionSet forces to true. For example,
	 * status 2 with both version checks failing still returns true.
	 */
	public boolean canGotReceiver( Context context )
	{
		boolean bRet = false;
		
		boolean bMicroVer = AuthManager.CheckVersion( 3 ) && SettingsManager.CheckHamiVerPassed( context );
		
		boolean bNormalVer = AuthManager.CheckVersion( 0 );
		boolean bIsWifi = DeviceHelper.IsWifi_OBU_PND_VersionSet(context);
	
		if( bIsWifi )
			bNormalVer = true;
	
		int status = ITSUtitls.GetLoginStatus(context);
		
		if( status == 2 || bMicroVer || bNormalVer )
			bRet = true;
			
	
		return bRet;
	}
}
