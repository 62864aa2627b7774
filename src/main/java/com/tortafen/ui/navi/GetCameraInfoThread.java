/*
 * Walks a navigation route one road segment at a time on a background looper thread, asking a web
 * service for the cameras on each segment and merging their IDs, speeds, positions and names into
 * that segment's road list. Each step is one MSG_GET_CAMERA_ID message carrying a path index, and
 * handling it posts the next, so the walk schedules itself from the first message sent in run().
 * Segments fetched less than five minutes ago are skipped without a request. A static semaphore
 * serializes this work across all instances. The callback gets progress, is polled for abort and
 * is told when the looper quits.
 */
package com.tortafen.ui.navi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.navi.CCTV_Speed;
import com.tortafen.navi.PathID_Speed;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.RawRoadInfo;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCameraInfoThread extends Thread {
	
    public final int	MSG_QUIT							= 1;
    public final int	MSG_GET_CAMERA_ID							= 2;
    /**
     * In milliseconds, 300000 is five minutes; it is both the age after which a segment's camera
     * data is fetched again and the delay before polling again once the end of the path is
     * reached.
     */
    public final int	TMC_VALID_TIME						= 300000; 	//5分鐘刷新一次.
    final String 		TAG = "CCTV";	
	
    private CameraInfoCallback m_lisenter;
    private boolean bLogMessage = true;
    private Handler mHandler;
    private int m_StartIdx;	
    /**
     * Static, so it is shared by every instance; it is held from reading the engine's current road
     * index through the segment update, and each branch releases it before or right after posting
     * the next step.
     */
    private static Semaphore smpUpdateCameraInfo = new Semaphore(1, true);

    public GetCameraInfoThread( int startidx ,GetCameraInfoThread.CameraInfoCallback lisenter  ) {
        super();
        Time tmNow = new Time();
        tmNow.setToNow();
		// Built from the construction time, so 14:05:09 gives "GetCameraInfoThread-14-5-9"; two
		// threads made in the same second get the same name.
		String threadName = String.format("GetCameraInfoThread-%d-%d-%d", tmNow.hour, tmNow.minute, tmNow.second );
		setName(threadName);
		m_StartIdx = startidx;
		m_lisenter = lisenter;
    }

    @Override
    public void run() {
       // Must come before the Handler below, because the no-argument Handler binds to this
       // thread's looper.
       Looper.prepare();
       mHandler = new Handler() {
           // 取得訊息後執行的動作
           @Override
           public void handleMessage(Message msg) {
        	   Logi( TAG, "GetCameraInfoThread MSG-" + msg.what );
               switch(msg.what) {
               case MSG_QUIT:
            	   Logi( TAG,"GetCameraInfoThread MSG_QUIT" );
                   if( m_lisenter != null ) m_lisenter.OnThreadEnd();
                   // Ending the loop lets run() return; clearing mHandler makes later Quit() calls
                   // do nothing.
                   mHandler.getLooper().quit();
                   mHandler = null;
                   break;
               case MSG_GET_CAMERA_ID:
                   Logi( TAG, "GetCameraInfoThread MSG_GET_CAMERA_ID" );
                   int NowIdx = msg.arg1;
                   PathManager pManager = NaviKing.pathManager;
                   // Checked before taking the semaphore, so an index past the route's end or an
                   // abort request ends the thread.
                   if (NowIdx >= pManager.getRoutingPathSize()
                		   || (m_lisenter != null && m_lisenter.IsAbort())) {
                   		Quit();
                		break;
                   }
                   //取得路段資訊
                   RawRoadInfo ri = pManager.getRoutingPath().get(NowIdx).roadsInfo;

                   GeoBotWSClient client = new GeoBotWSClient();
                   WebServiceCommand ws = new WebServiceCommand(52);
                   
       				String strRoads = null;
                    smpUpdateCameraInfo.acquireUninterruptibly();
                   int nowRoadIdx   = NaviEngine.GetNowKwRoadIndex();
                   
                   // If navigation has already passed the requested segment, work jumps to the
                   // engine's current one; a message for index 3 while the engine is at 7
                   // processes 7.
                   if( NowIdx < nowRoadIdx ) NowIdx = nowRoadIdx;
                   if( NowIdx < pManager.getRoutingPathSize() ) ri = pManager.getRoutingPath().get(NowIdx).roadsInfo;
                   
                   // Only reachable when the engine index itself is past the end; the delayed
                   // message then fails the range check above and quits.
                   if( NowIdx >= pManager.getRoutingPathSize() ){
                	   SendGetCameraCommand( nowRoadIdx, TMC_VALID_TIME );
                	   smpUpdateCameraInfo.release();
                   }
                   else if (ri == null) { // just in case
                	   SendGetCameraCommand( NowIdx + 1, 0 );
                	   smpUpdateCameraInfo.release();
                   } 
                   else if( (ri.Updatetime == 0) || (System.currentTimeMillis() - ri.Updatetime) > TMC_VALID_TIME ){
                	   //call server 
                	   ArrayList<PathID_Speed> aryRoads = ri.aryID_SpeedLimit;
                	   
                	   if( aryRoads != null && aryRoads.size() != 0 ) {
                           // Joins the road UIDs with commas, so UIDs 101 and 205 give "101,205".
                           for( int i= 0; i < aryRoads.size(); i++ ){
                        	   PathID_Speed ps = aryRoads.get(i);
                        	   if( i == 0 )
                        		   strRoads =String.format("%d",ps.UID);
                        	   else 
                        		   strRoads+=String.format(",%d",ps.UID);

                           }
                	   }
                	   else{
                    	   SendGetCameraCommand( NowIdx + 1, 0 );
                    	   smpUpdateCameraInfo.release();
                    	   // Leaves the switch; the semaphore was released just above.
                    	   break;
                	   }
                	   
                       ws.setCameraRoadIDs(strRoads);    
                       client.setCommand(ws);		
                       client.syncStart();
                       
               		   byte bWsResult = client.getWsResult();   
                       
               		   // Any result other than 1 leaves Updatetime unchanged, so the segment is
               		   // fetched again the next time it is reached.
               		   if(bWsResult == 1){
               			try {
                           String strJSON = ws.getRespString();
                           int cameracount = 0;
	               		
						JSONArray jArr = new JSONArray(strJSON);
	               			// The camera list is read from the "GetCameraByRoadID" array inside
	               			// the first object of the response array.
	               			jArr = jArr.getJSONObject(0).getJSONArray("GetCameraByRoadID");
	                              
	               			for (int i = 0; i < jArr.length(); i++) {
	               				JSONObject jObj = jArr.getJSONObject(i);                           
	               				
			            		int mRoadID = jObj.getInt("RoadID");
			            		int CameraID = jObj.getInt("CameraID");
			            		int Speed = jObj.getInt("Speed");
			            		int Lat = jObj.getInt("Lat");
			            		int Lon = jObj.getInt("Lon");
			            		String strName = jObj.getString("Camera_Name");
	               				Log.i( TAG,"RoadID=" + mRoadID + " CCTVCameraID=" + CameraID + " CurrentSpeed=" + Speed + " Lat=" + Lat + " Lon=" + Lon + " name=" + strName );
			            		 
	               				// Each camera goes to the first road whose UID equals its RoadID;
	               				// cameras with no matching road are dropped.
	               				for(int j= 0; j < aryRoads.size(); j++ ) {
		               				PathID_Speed ps = aryRoads.get(j);
		               				
		               				if( ps.UID == mRoadID )
		               				{
		               					if( ps.m_CCTV == null ){
		               						ps.m_CCTV = new ArrayList<CCTV_Speed>();
		               					}
		               					
		               					// If the loop ends with k equal to the list size, no
		               					// camera had this ID, so it is appended; otherwise only
		               					// its speed is replaced.
		               					int k = 0;
		               					for(; k < ps.m_CCTV.size(); k++ ){
		               						if(ps.m_CCTV.get(k).CCTVCameraID == CameraID )
		               						{
		               							ps.m_CCTV.get(k).CurrentSpeed = Speed;
		               							break;
		               						}
		               					}
		               					if( k >= ps.m_CCTV.size() ) // not update Camera.
		               					{
		               						ps.m_CCTV.add( new CCTV_Speed( CameraID, Speed, Lon, Lat,strName) );
		               					}
		               					++cameracount;
		               					break;
	               					}
	               				}
	               			}
	               			// Set only after the whole response parsed, so a JSONException leaves
	               			// the segment stale.
	               			ri.Updatetime = System.currentTimeMillis();
	               			// Progress is relative to the start index: started at 2 and now at 5
	               			// gives OnUpdate(3).
	               			if( m_lisenter != null ) m_lisenter.OnUpdate( NowIdx - m_StartIdx );
               			} catch (JSONException e) {
							e.printStackTrace();
						}
               		}
	                   // Released before the abort check so that quitting does not leave the
	                   // semaphore held.
	                   smpUpdateCameraInfo.release();
	                   if( m_lisenter != null && m_lisenter.IsAbort() ) {
	                   	Quit();
	                   	break;
	                   }
                       nowRoadIdx   = NaviEngine.GetNowKwRoadIndex();
                       if( NowIdx < pManager.getRoutingPathSize()-1 ){
		                       // Moves to the next segment, or to the engine's index if navigation
		                       // is already ahead of it.
		                       if( NowIdx+1 >= nowRoadIdx ) SendGetCameraCommand( NowIdx + 1, 0 );
		                       else { SendGetCameraCommand( nowRoadIdx, 0 ); }
                       }
                       else if( NowIdx >= pManager.getRoutingPathSize()-1 ){
                		   // After the last segment, waits five minutes and resumes from wherever
                		   // the engine is then.
                		   SendGetCameraCommand( nowRoadIdx,TMC_VALID_TIME  );
                       }
                	   
                   }else{
                		   // Data is still fresh, so progress is reported and the walk moves on
                		   // without a request.
                		   if( m_lisenter != null ) m_lisenter.OnUpdate( NowIdx - m_StartIdx );
                		   SendGetCameraCommand( NowIdx + 1, 0 );
                		   smpUpdateCameraInfo.release();
                   }
                   
            	  
              	   break;
               default:
            	   break;  
               }			
           }    
       };
        //設定低優先權.
        android.os.Process.setThreadPriority(11);
        Logi(TAG,"Send_Get_Camera_Cmd first");
        // Queued before the loop starts and handled once Looper.loop() runs.
        SendGetCameraCommand( m_StartIdx, 0 );
       Looper.loop();
    }

    /**
     * Needs mHandler, so it works only after run() has created it; Dealytime is in milliseconds.
     */
    private void SendGetCameraCommand( int idx, int Dealytime ) {
    	Log.i(TAG,"SendGetCameraCommand");
		Message msgSend = new Message();
	    msgSend.what = MSG_GET_CAMERA_ID;
 	    msgSend.arg1 = idx;           // arg1 ，此參數代表要丟過去的整數，此為 int 型態
 	    msgSend.arg2 = 0;           // arg2 ，此參數代表要丟過去的整數，此為 int 型態
 	    mHandler.sendMessageDelayed(msgSend, Dealytime );      // 將訊息傳送至 Handler      	
    	
    }
    
    private void Logi( String tag, String message ){
    	if( bLogMessage ) Log.i(tag, message);
    }
    
    private void Log( String tag, String message ){
    	if( bLogMessage ) Log.d(tag, message);
    }
    
    /**
     * Can be called from other threads; MSG_QUIT is handled after messages already due ahead of
     * it, and nothing is sent before run() creates the handler or after it has quit.
     */
    public void Quit(){
        if( mHandler != null ){
    	   Logi( TAG,"Send GetCameraInfoThread MSG_QUIT" );
    	   mHandler.sendEmptyMessage(MSG_QUIT);
        }
    }
    
    /**
     * OnUpdate receives the index relative to the start index; IsAbort is checked before and after
     * each request.
     */
    public interface CameraInfoCallback{
    	void OnUpdate( int RoadIdx );
    	void OnThreadEnd();
    	boolean IsAbort();
    }

}
