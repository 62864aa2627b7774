/*
 * Runs a background Looper thread that sends probe data to a web service on timers.
 * MSG_START_UPLOAD repeats every 5 seconds: when GPS is fixed and uploads are not paused it
 * records position, signed road id, speed and map-matched state into a 36-slot cache, and once the
 * cache is full it sends every slot as one string and starts over. MSG_START_UPLOAD_SPEED repeats
 * every 180000 ms and sends the per-road speeds that InsertRoadSpeed adds to a list. Both sides
 * take a semaphore around that list. mHandler exists only after run starts, so Quit before that
 * does nothing.
 */
package com.tortafen.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.json.TmcSpeedUploadInfo;
import com.tortafen.navi.jni.GPSDATA;
import com.tortafen.navi.jni.KWRoutingListNode;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.ui.navi.NaviPaint;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class UploadTMCThread extends Thread {
	public final int MSG_QUIT = 1;
	public final int MSG_START_UPLOAD = 2;
	public final int MSG_START_UPLOAD_SPEED = 3;
	
	/**
	 * At one record per 5-second tick, a full batch spans about 36 × 5 = 180 seconds.
	 */
	private final int STRING_CACHE_SIZE = 36;
	private final int UPLOAD_SPEED_TIME = 180000;  //3분
	
	/**
	 * One cached sample: hex text for position, road and speed, hex text for map state, and the
	 * wall-clock time used for the gaps between samples.
	 */
	class TMCInfo{
		public String strTMCInfo;
		public String strDrawInfo;
		public long InfoTime;
	}
	private TMCInfo[] aryTMCInfo;
	private int InfoIdx;
	
	/**
	 * One traversed road: signed road id, elapsed ticks, computed speed, and the GPS time at
	 * entry.
	 */
	class TMCSpeedInfo{
		public int RoadID;
		public int ElapseTime;
		public int Speed;
		public long GPSTime;
	}
	private ArrayList<TMCSpeedInfo> aryRoadSpeed;

	/**
	 * The road the car is on, as the map engine's guidance screens keep it.
	 */
	public static class NowRoadInfo {
	}
	/**
	 * One permit, fair ordering; used as a lock around aryRoadSpeed.
	 */
	private Semaphore smpRoadSpeed = new Semaphore(1, true);
	
	private Handler mHandler;
	private boolean bPauseUpload = false;
	
	private final NaviManager naviMgr = NaviKing.naviManager;
	protected static final String TAG = "UploadTCMThread";
	public static final boolean DEBUG = DebugHelper.checkOpen();

	/**
	 * Upload record of cached TMC data, sent with this device's id as the demo upload does.
	 */
	public static TmcSpeedUploadInfo createTmcUploadInfo(Context context, String cacheData) {
		return new TmcSpeedUploadInfo(cacheData, UtilityApi.getHardwareId(context));
	}
	
	public UploadTMCThread(){
		super("UploadTMC");
	}
	
	public boolean isPauseUpload() {
		return bPauseUpload;
	}
	
	public void setPauseUpload(boolean pauseUpload) {
		bPauseUpload = pauseUpload;
	}

	@Override
	public void run() {
		Looper.prepare();

		// Created after Looper.prepare, so the handler is bound to this thread and all three
		// messages run here one at a time.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what){
				case MSG_QUIT:{
					Log.i("NaviKing", "UploadTMCThread MSG_QUIT");
					mHandler.getLooper().quit();
					break;
				}
				case MSG_START_UPLOAD:{
					if( LocationEngine.getgpsok() > 0 && !bPauseUpload )
					{
						GPSDATA g = LocationEngine.getGPSDATA();
						// A position of exactly zero on either axis is treated as no fix, and no
						// sample is taken.
						if( g.x != 0.0 && g.y != 0.0 )
						{
							if(InfoIdx < aryTMCInfo.length){
								try {
								
									// add road id
									int roadID = 0;
									
									if( roadID == 0 && naviMgr.g_pCarNaviPaint != null ) {
										if(NaviPaint.strDrawInfo != null) {
											// Kingway road id
											long 	nOneWay = NaviPaint.strDrawInfo.DrawMapInfo.nOneWay;
				
											// A road whose nOneWay is not 1 is negated, the same
											// sign rule InsertRoadSpeed uses. For example, 1234 on
											// a two-way road becomes -1234, which %X prints as
											// FFFFFB2E.
											roadID = (int)NaviPaint.strDrawInfo.DrawMapInfo.nKWRoadID;
											
											if(nOneWay != 1) {
												roadID = -(roadID);
											}
										}
										
									}
									
									// route method
									int nRouteMethod = getUploadTMCRouteMethod();

									if(naviMgr.g_GuideMode != 2 && LocationEngine.g_InTunnelMode)
									{
										// tunnel state does not filter the record
									}

									// If formatting below throws, this time is kept but InfoIdx
									// does not advance, so the slot is written again on a later
									// tick.
									aryTMCInfo[InfoIdx].InfoTime = System.currentTimeMillis();

									// The y and x coordinates are scaled by 1000000 and truncated
									// before hex formatting: 25.5 becomes 25500000, printed as
									// 1851960. Speed is truncated to an int.
									String   strTMCInfo = String.format("%X,%X,%X,%X",
											(int)(g.y * 1000000),
											(int)(g.x * 1000000),
											roadID,
											(int)g.speed);
									aryTMCInfo[InfoIdx].strTMCInfo = strTMCInfo; 
									
									// The cast binds before the multiplication, so each mapped
									// coordinate is truncated first and then multiplied by ten.
									String strDrawInfo = String.format("%X,%X,%X,%X",
											nRouteMethod,
											NaviPaint.strDrawInfo.DrawMapInfo.nNowSpeed, // 車速
											(int)NaviPaint.strDrawInfo.DrawMapInfo.ptCarMappedY * 10, // 車輛投影緯度
											(int)NaviPaint.strDrawInfo.DrawMapInfo.ptCarMappedX * 10); // 車輛投影經度
									aryTMCInfo[InfoIdx].strDrawInfo = strDrawInfo; 

									++InfoIdx;
								
								} catch ( ArrayIndexOutOfBoundsException e ) {
									e.printStackTrace();
								} catch ( OutOfMemoryError e ) {
									e.printStackTrace();
								} catch ( NullPointerException e ) {
									e.printStackTrace();
								}
							}
						}
							
						// Batch format: the first record is "tmc,0,draw", and each later record is
						// ";tmc,<hex seconds since the previous sample>,draw". For example, a
						// 12-second gap gives ",C,". InfoIdx is reset after the send, and old slot
						// contents stay until they are overwritten.
						if( InfoIdx >= STRING_CACHE_SIZE){
							WebServiceCommand cmd = new WebServiceCommand(56);
							
							StringBuilder strAry = new StringBuilder(); 
							strAry.append(aryTMCInfo[0].strTMCInfo + ",0," + aryTMCInfo[0].strDrawInfo);
							for(int i=1;i<aryTMCInfo.length;++i){
								String ms = String.format(",%X,", (aryTMCInfo[i].InfoTime-aryTMCInfo[i-1].InfoTime)/1000 );
								strAry.append(";"+aryTMCInfo[i].strTMCInfo + ms + aryTMCInfo[i].strDrawInfo);
							}
							
							cmd.setTMCArray(strAry.toString());
							
							GeoBotWSClient wclient = new GeoBotWSClient();
							wclient.setCommand(cmd);
							wclient.syncStart();
							InfoIdx = 0;
						}
					}
					
					// Rescheduled on every pass, even when paused or without GPS, so the loop runs
					// until MSG_QUIT.
					mHandler.sendEmptyMessageDelayed(MSG_START_UPLOAD, 5000);
					break;
				}
				case MSG_START_UPLOAD_SPEED:{
					// The lock covers only building the string and clearing the list. The send
					// happens after release, so InsertRoadSpeed is not held up by the network
					// call.
					smpRoadSpeed.acquireUninterruptibly();
					StringBuilder strAry = null;
					if(aryRoadSpeed.size() > 0){
						strAry = new StringBuilder();
						
						TMCSpeedInfo info = aryRoadSpeed.get(0);
						
						Time timeTemp =new Time();
						timeTemp.set(info.GPSTime);
						// Hex road id, speed and elapsed time, then local time as decimal y-m-d
						// h:m:s without zero padding. Time.month counts from 0, hence the +1.
						String timeStr=String.format("%X,%X,%X,%d-%d-%d %d:%d:%d",info.RoadID,info.Speed,info.ElapseTime,timeTemp.year,(timeTemp.month+1),timeTemp.monthDay,timeTemp.hour,timeTemp.minute,timeTemp.second);
						strAry.append(timeStr);
						for(int i=1; i<aryRoadSpeed.size(); ++i){
							info=aryRoadSpeed.get(i);
							timeTemp.set(info.GPSTime);
							timeStr=String.format(";%X,%X,%X,%d-%d-%d %d:%d:%d",info.RoadID,info.Speed,info.ElapseTime,timeTemp.year,(timeTemp.month+1),timeTemp.monthDay,timeTemp.hour,timeTemp.minute,timeTemp.second);
							strAry.append(timeStr);
						}
						aryRoadSpeed.clear();
					}
					smpRoadSpeed.release();
					// Rescheduled before the send, so a slow upload does not push back the next
					// cycle.
					mHandler.sendEmptyMessageDelayed(MSG_START_UPLOAD_SPEED, UPLOAD_SPEED_TIME);
					if(strAry != null && strAry.length() > 0){
						WebServiceCommand cmd = new WebServiceCommand(57);
						cmd.setTMCRoadSpeedArray(strAry.toString());
						GeoBotWSClient wclient = new GeoBotWSClient();
						wclient.setCommand(cmd);
						wclient.syncStart();
						
					}
					break;
				}
				}
			}
		};
		
		// Background priority plus one step less favorable, which is nice value 11.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND+
				android.os.Process.THREAD_PRIORITY_LESS_FAVORABLE);
		// The cache and list are built before the first message is sent and before loop, so
		// handleMessage always finds them.
		aryTMCInfo = new TMCInfo[STRING_CACHE_SIZE];
		InfoIdx = 0;
		for(int i=0;i<aryTMCInfo.length;++i)
			aryTMCInfo[i] = new TMCInfo();
		aryRoadSpeed = new ArrayList<TMCSpeedInfo>();
		
		// The first sample is taken at once; the first speed upload waits the full interval.
		mHandler.sendEmptyMessage(MSG_START_UPLOAD);
		mHandler.sendEmptyMessageDelayed(MSG_START_UPLOAD_SPEED, UPLOAD_SPEED_TIME);
		Looper.loop();
	}
	
	/**
	 * Only runs in guide mode 1. It first checks the route node before the current index (clamped
	 * to 0), then the next node if the road id does not match. Nodes with no positive length are
	 * discarded.
	 */
	public void InsertRoadSpeed(NaviPaint.NowRoadInfo RoadInfo){
		if(NaviKing.naviManager.g_GuideMode==1){
			int CurPathIndex = NaviEngine.GetNowAllRoadIndex() - 1;
			if(CurPathIndex < 0) {
				CurPathIndex = 0;
			}
			if(CurPathIndex >= 0){
				try{
					
					// If the engine returns null here, the NullPointerException is caught below
					// and nothing is recorded.
					KWRoutingListNode kwListNode = NaviEngine.GetKWRoutingList(CurPathIndex, 1)[0];
					
					TMCSpeedInfo info = null;
					
					if(kwListNode == null || kwListNode.nKWRoadID != RoadInfo.RoadID){
						//若curpath不對才抓下一筆
						++CurPathIndex;
						kwListNode = NaviEngine.GetKWRoutingList(CurPathIndex, 1)[0];
						if(kwListNode != null && kwListNode.nKWRoadID == RoadInfo.RoadID){
							if(kwListNode.nRoadLength > 0){
								info = new TMCSpeedInfo();
							}
							//抓不到或是長度為負值丟棄不要
						}
					}
					else{
						if(kwListNode.nRoadLength > 0){
							info = new TMCSpeedInfo();
						}
					}
					
					if(info != null){
						// Same sign rule as the road id in MSG_START_UPLOAD.
						if(kwListNode.nOneWay==1 ){
							info.RoadID = (int)kwListNode.nKWRoadID; 
						}
						else{
							info.RoadID = (int)(-kwListNode.nKWRoadID);
						}
						info.GPSTime = RoadInfo.EnterGPSTime;
						info.ElapseTime = (int)(RoadInfo.LeaveTick - RoadInfo.EnterTick);
						// A zero interval is forced to 1 to avoid division by zero.
						info.ElapseTime = (info.ElapseTime == 0)?1 : info.ElapseTime;
						// Integer math: length 500 over 36000 ticks gives 500*3600/36000 = 50.
						// Results above 150 are not stored.
						info.Speed = (kwListNode.nRoadLength * 3600) / info.ElapseTime;
						if(info.Speed <= 150){
							smpRoadSpeed.acquireUninterruptibly();
							aryRoadSpeed.add(info);
							smpRoadSpeed.release();
						}
					}
				}
				catch(NullPointerException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Quit thread properly.
	 */
	public void Quit(){
		// Queues a final speed upload ahead of MSG_QUIT, so the collected road speeds are sent
		// before the looper stops. Delayed messages still pending do not run after the quit.
		if(null != mHandler) {
			Log.i("NaviKing", "UploadTMCThread Quit");
			mHandler.sendEmptyMessage(MSG_START_UPLOAD_SPEED);
			mHandler.sendEmptyMessage(MSG_QUIT);
		}
	}

	public int getUploadTMCRouteMethod() {
		// Four setting values map to other numbers, and every other setting value maps to 0.
		int nRouteMethod = SettingsManager.getRouteMethodValue();
		
		switch( nRouteMethod ) // map to the server's route method value
		{
		case 300:{
			nRouteMethod = 8;
			break;
		}
		case 400:{
			nRouteMethod = 9;
			break;
		}
		case 3000:{
			nRouteMethod = 5;
			break;
		}
		case 4000:{
			nRouteMethod = 6;
			break;
		}
		default:
			nRouteMethod = 0;
			break;
		}
		
		return nRouteMethod;
	}
}
