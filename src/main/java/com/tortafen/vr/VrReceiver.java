/*
 * A broadcast receiver whose onReceive body is empty, so every broadcast delivered to it has no
 * effect.
 */
package com.tortafen.vr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VrReceiver extends BroadcastReceiver{
	
	private final String RECEIVE_START_VR = "com.tortafen.naviking3d.BROADCAST_START_VR";

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
