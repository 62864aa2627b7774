/*
 * Helpers that hand screen size, map resolution scale and dpi to the navigation engine over AIDL,
 * and fetch the audio service.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.Display;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.navi.NaviEngine;
import com.tortafen.service.EngineAidl;
import com.tortafen.service.EngineCommnadCallback;

public class ApplicationHelper {
	public static void initEngine(EngineAidl engineAidl, 
			Activity local, EngineCommnadCallback.Stub engineCmdCallback){
		try {
			DisplayMetrics mDm = UtilityApi.getDisplayMetrics(local);
			Display mDisplay = local.getWindowManager().getDefaultDisplay();

			int width = mDm.widthPixels;
			int height = mDm.heightPixels;

			int scale = NaviEngine.Map.setResolution(local, mDisplay);
			float density = NaviEngine.getMetricsDpi(local);

			// Pixel size, scale and density go in one init call before the process id and command
			// callback are registered; a RemoteException at any step skips the remaining ones and
			// is only printed.
			engineAidl.init(width, height, scale, density);
			engineAidl.setAppProcessId(android.os.Process.myPid());
			engineAidl.setSoftMobileCallback(engineCmdCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public static AudioManager getAudioManager(Context ctx){
		return (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
	}
}
