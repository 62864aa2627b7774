/*
 * Handles navigation engine messages: it stores new draw info and refreshes the car paint,
 * repaints the map, forwards the current city/town and tips to the map's parent UI controller, and
 * acts on routing states. A routing result either goes to NaviManager or, when routing fails with
 * detour points set in guide mode 1 or 2, leads to dropping the last detour point. The static
 * flags bReRouting and bRoutingFailed and the per-instance pass-point index carry state from one
 * routing message to the next.
 */
package com.tortafen.navi;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.navi.jni.INaviEngine;
import com.tortafen.navi.jni.StrDrawInfo;
import com.tortafen.receiver.apkCaller;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIDebugList;
import com.tortafen.ui.navi.GetTotalTMCInfoThread;
import com.tortafen.ui.navi.MyMapView;
import com.tortafen.ui.navi.NaviPaint;
import com.tortafen.utility.DeviceHelper;

public class NaviHandler extends Handler 
{
	private static final String TAG = "NaviHandler";
	/**
	 * Steps of m_nPassPointIdx, advanced on each pass-point arrival and reset to START by each
	 * routing result handed to NaviManager.
	 */
	static final int ROUTING_PASS_POINT_START = 0;	
	static final int ROUTING_PASS_POINT1 = 1;
	static final int ROUTING_PASS_POINT2 = 2;
	static final int ROUTING_PASS_POINT3 = 3;
	public static final int ROUTING_PASS_POINT_END = 10;	
	int m_nPassPointIdx = ROUTING_PASS_POINT_START;
	private MyMapView mapView;
	private NaviManager naviMgr;
	
	/**
	 * naviMgr is captured once here, while several branches read NaviKing.naviManager afresh on
	 * each message.
	 */
	public NaviHandler(MyMapView mapView) {
		this.mapView = mapView;
		this.naviMgr = NaviKing.naviManager;
	}

	/**
	 * Set on a reroute notice or a detour retry, passed to getRoutingResultCallBack and then
	 * cleared; stop-route also clears it.
	 */
	static boolean bReRouting = false;
	/**
	 * Cleared when routing starts and set when a routing result reports failure.
	 */
	public static boolean bRoutingFailed = false;
	/**
	 * Posts the text to NaviKing as message 34; the String copy throws NullPointerException for a
	 * null str.
	 */
	public static void showTextOnUiThread( String str )
	{
		Message _msg = new Message();
		_msg.what = 34;
		_msg.obj = new String( str );
		NaviKing.postMessage( _msg );
	}
	
	public void handleMessage(Message msg) 
	{
		super.handleMessage(msg);
		switch (msg.what) 
		{
			case INaviEngine.AM_UPDATE_DRAW_INFO:
			{				
				NaviPaint.strDrawInfo = (StrDrawInfo) msg.obj;
				NaviPaint naviPaint = NaviKing.naviManager.g_pCarNaviPaint;
			
				// Draw info is always stored above, but the car paint is refreshed only when it
				// exists and g_NaviStatus is 0.
				if( naviPaint != null && NaviKing.naviManager.g_NaviStatus == 0)
				{
					naviPaint.UpdateDrawInfo();
				}
				if( MyLocationManager.m_GyroMode == 'D' )
				{
					MyLocationManager.calibrateGyrobyMap();
				}
				break;
			}			
			case INaviEngine.AM_PAINT:
				mapView.invalidate();
				break;

			case INaviEngine.AM_NOWCITYTOWN:
				// Acts only while the navi view is attached.
				if(NaviKing.getNaviView().getParent() != null)
				{
					Message message = Message.obtain();
					// On the first map creation, message 24 is posted to the map view once, and
					// the flag is cleared.
					if( mapView.g_bMapFirstCreate == true )
					{
						mapView.g_bMapFirstCreate = false;
						message.what = 24;
						message.arg2 = 0;
						message.arg1 = 0;
						mapView.postMessage(message);
					}
					int uiNumber = mapView.getParentUIControl();
					// Forwards the city/town object as message 25 only when the map has a parent
					// UI controller number above 0.
					if( uiNumber > 0 )
					{
						UIControl uiObj = SceneManager.getController(uiNumber);
						message.what = 25;
						message.obj = msg.obj;
						uiObj.postMessage(message);
					}
				}
				break;
				
			case INaviEngine.AM_ROUTE:
				Log.i(TAG, "get AM_ROUTE");
				handleRouting(msg);
				break;
							
			case INaviEngine.AM_TIP:
				Log.v(TAG, "AM_TIP");
				// Tips are shown in guide mode 0, or in navi status 1 when guidance is off;
				// otherwise the message is dropped.
				boolean showTip = naviMgr.g_GuideMode == 0
				|| (naviMgr.g_NaviStatus == 1 && !naviMgr.g_NaviGuide);
				if (!showTip)
					break;
				int uiNumber = mapView.getParentUIControl();
				if (uiNumber > 0)
				{
					UIControl	uiObj = SceneManager.getController(uiNumber);
					Message message = new Message();
					message.what = 26;
					message.obj = msg.obj;
					uiObj.postMessage(message);				
				}
				break;
				
			default:
				break;			
		}
	}

	private void handleRouting(Message msg) 
	{
		int n_RouteState = msg.arg1;
		Log.i(TAG, "handleRouting:" + n_RouteState + "," + msg.arg2);
		
		switch( n_RouteState )
		{
			case INaviEngine.ROUTING_CALLBACKK_STATE_ROUTING:
				Log.i(TAG, "get AM_ROUTE:Start Routing...");						
				apkCaller.SendStatusMessage( 3 );
				bRoutingFailed = false;
				break;
				
			case INaviEngine.ROUTING_CALLBACKK_STATE_OK:
			case INaviEngine.ROUTING_CALLBACKK_STATE_ROUTEFAIL:
				if (NaviKing.naviManager == null)
					break;

				boolean nRetDetour = false;
				if (NaviKing.pathManager != null 
					&& NaviKing.pathManager.g_DetourPointList != null)
					nRetDetour = (NaviKing.pathManager.g_DetourPointList.size() > 0 ) ? true:false;
				Log.i(TAG, "Rerouting:"+ bReRouting );
				Log.i(TAG, "GuideMode:"+ naviMgr.g_GuideMode );
				Log.i(TAG, "RetourSize:"+ nRetDetour );
				// Example: with two detour points set, a failure in guide mode 2 removes the last
				// one and sets bReRouting, and this result is not passed to NaviManager.
				if( nRetDetour &&  n_RouteState == INaviEngine.ROUTING_CALLBACKK_STATE_ROUTEFAIL && 
					(naviMgr.g_GuideMode == 1 || naviMgr.g_GuideMode == 2))
				{
					Log.i(TAG, "ReRouting failed,remove last detour point and retry..." );
					bReRouting = true;
					int nLast = NaviKing.pathManager.RemoveLastDetourPoint();
					if (nLast > 0)
					{
						Log.d("NaviHandler" , "RemoveLastDetourPoint() > 0");
						showTextOnUiThread("迴避點規畫失敗...");
					}
				}
				else
				{
					Log.i(TAG, "Get routing result.., call NaviManager" );
					m_nPassPointIdx = ROUTING_PASS_POINT_START;
					PathManager.g_bRefreashRoutingPath = true;
					NaviKing.naviManager.getRoutingResultCallBack(n_RouteState, bReRouting);
					bReRouting = false;
				}
				
				// Runs for both success and failure, whichever branch was taken.
				GetTotalTMCInfoThread.reset();
				
				if (n_RouteState == INaviEngine.ROUTING_CALLBACKK_STATE_OK)
					NaviPaint.CheckMajorTrafficEvent(true , "RoutingOK" );
				else
					bRoutingFailed = true;
				break;
				
			case INaviEngine.ROUTING_CALLBACKK_STATE_STOPROUTE:
				Log.i(TAG, "get AM_ROUTE:Stop Routing..." );
				
				NaviPaint.ClearMajorFlag("StopRoute");
				bReRouting = false;
				break;
				
			case INaviEngine.ROUTING_CALLBACKK_STATE_REROUTE:
				Log.i(TAG, "get AM_ROUTE:Retouting..." );
				bReRouting = true;
				// Pauses TMC uploading during rerouting when the upload thread exists.
				if (NaviKing.naviManager != null && NaviKing.naviManager.threadUploadTMC != null)
					NaviKing.naviManager.threadUploadTMC.setPauseUpload(true);
				GetTotalTMCInfoThread.reset();
				NaviPaint.ClearMajorFlag("Rerouting..");
				break;
			case INaviEngine.ROUTING_CALLBACKK_STATE_ARRIVEPASSNODE:
			case INaviEngine.ROUTING_CALLBACKK_STATE_ARRIVETARGET:
				Log.i(TAG, "get AM_ROUTE:Arrive pass node..." );
				if (n_RouteState == INaviEngine.ROUTING_CALLBACKK_STATE_ARRIVETARGET && NaviKing.naviManager != null
						&& NaviKing.naviManager.g_pCarNaviPaint != null)
				{
					NaviKing.naviManager.g_pCarNaviPaint.OnArriveTarget();
				}
				
				// Each pass point (state 5) steps the index START, 1, 2, then END; the arrival at
				// the destination (state 6) sets END.
				if (n_RouteState == INaviEngine.ROUTING_CALLBACKK_STATE_ARRIVETARGET)
					m_nPassPointIdx = ROUTING_PASS_POINT_END;
				else if (m_nPassPointIdx == ROUTING_PASS_POINT_START)
					m_nPassPointIdx = ROUTING_PASS_POINT1;				
				else if (m_nPassPointIdx == ROUTING_PASS_POINT1)
					m_nPassPointIdx = ROUTING_PASS_POINT2;
				else if (m_nPassPointIdx == ROUTING_PASS_POINT2)
					m_nPassPointIdx = ROUTING_PASS_POINT_END;

				// Only guide mode 1 forwards the state and pass-point index to the map view, as
				// message 1.
				if (naviMgr.g_GuideMode == 1)
				{
					Message message = Message.obtain();
					message.what = 1;
					message.arg1 = n_RouteState;
					message.arg2 = m_nPassPointIdx;
					mapView.postMessage(message);
				}


				// Example: three pass-point arrivals give indexes 1, 2, then 10, sending status 7,
				// then 8, then nothing.
				if (n_RouteState == 5)
				{
					if (m_nPassPointIdx == ROUTING_PASS_POINT1)
					{
						apkCaller.SendStatusMessage( 7 );
					}
					else if (m_nPassPointIdx == ROUTING_PASS_POINT2)
					{
						apkCaller.SendStatusMessage( 8 );
					}
				}
				else if (n_RouteState == 6 )
				{
					apkCaller.SendStatusMessage( 6 );
					// Returns to the calling activity only when g_NaviStatus is non-zero, the
					// guide mode is not 2, the app was called and the caller app is installed, and
					// the DeviceHelper version check passes.
					if (NaviKing.naviManager != null && NaviKing.naviManager.g_NaviStatus != 0 && NaviKing.naviManager.g_GuideMode != 2
							&& apkCaller.CheckBeenCalled() && apkCaller.HasInstallCHTCaller(NaviKing.getInstance()) 
								&& DeviceHelper.IsChtITSVersion( NaviKing.getInstance() ))
						apkCaller.BackToCallerActivity(NaviKing.getInstance());
					Log.i(TAG, "Current Target Count:" + UIDebugList.CCTV_CAMER_COUNT );
					// The camera count is logged and reset to 0 on each destination arrival.
					UIDebugList.CCTV_CAMER_COUNT = 0;
				}	
				break;
				
			default:
				break;
		}
	}
}
