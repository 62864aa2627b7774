/*
 * Static helpers that drive the native engine by hand. They place start and end marks and send
 * call message 7, change the simulator speed, set the map degree and a target line, and toggle
 * native logging. The degree and log helpers show a toast on the given Activity.
 */
package com.tortafen.navi.jni;

import android.app.Activity;
import android.widget.Toast;

import com.tortafen.navi.MyLocation;

public class NaviJniAgentTest 
{
	private static final String TAG = "NaviJniAgent";
	private static final String TAG2 = "NaviBmpBackAgent2";
	
    public static int debugDeg = 30;
    static boolean bOpenLog = false;
    
    public static void Test_SetPointThenGoRouting() {
		
		MyLocation fromLoc = new MyLocation(
				121.5230963480966,
				25.026338889226874);
		
		MyLocation toLoc = new MyLocation(
				120.984879,
				24.807928);

		// 0 = start point, 1 = end point
		NaviEngine.SetMarkPt(fromLoc,
				0, -1);
		NaviEngine.SetMarkPt(toLoc,
				1, -1);

		// 7 equals NaviJniLib.CM_SET_SIM_START.
		NaviEngine.SetCallMsg(7);
	}
	
	public static void Test_GetPOIIcon(String mIconName) {

	}

    public static void Test_StartEmulator() {
        NaviEngine.SetCallMsg(7);
    }
    
    public static void Test_PostMessage4ShowMapDetail() {

    }
    
    public static void Test_AddSimulatorSpeed() {
        // Code 2 equals NaviJniLib.CM2_SET_SIMSPEED; this overload always sends 150 and a notify
        // code of 0.
        NaviJniLib.SetCallMsg2(2, 150, 0);
    }
    
    public static void Test_AddSimulatorSpeed(int strings) {
        NaviJniLib.SetCallMsg2(2, strings, 0);
    }
    
    public static void Test_SetTargetLinee() {
    	NaviEngine.SetTargetLine((byte)(INaviEngine.ICON_CONST_TYPE_CTRLSHOWCARPOINT));
	}
    
    public static void Test_SetDeg(Activity mActivity, int _debugDeg) {
		
    	NaviEngine.setmapdeg(_debugDeg);
		
		Toast.makeText(mActivity, "Deg:" + _debugDeg, Toast.LENGTH_SHORT).show();
	}
    
    public static void Test_ToggleLogOpen(Activity mActivity) {
		Toast.makeText(mActivity, "Log Open Toggle!", Toast.LENGTH_SHORT).show();
		// Sends the current value before flipping it: with bOpenLog starting false, the first call
		// passes false and the second passes true.
		NaviJniLib.OpenLog(bOpenLog);
		bOpenLog = !bOpenLog;
	}
	
}
