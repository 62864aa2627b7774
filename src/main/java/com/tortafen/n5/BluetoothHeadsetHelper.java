/*
 * Gets the system's headset profile proxy through the default Bluetooth adapter and keeps it in a
 * static field. The service listener sets that field on connect and clears it on disconnect. Every
 * member is static, so this state is shared by all callers.
 */
package com.tortafen.n5;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.tortafen.utility.DebugHelper;

@SuppressWarnings("unused")
public class BluetoothHeadsetHelper 
{
	
	static String TAG = "BluetoothHeadsetHelper";
	
	private static BluetoothAdapter mBluetoothAdapter;
	private static BluetoothHeadset mBluetoothHeadset;
	
	
	public static void setBluetoothHeadsetListener(Context ctx)
	{
	    // The adapter field also works as a once-only guard: after the first call finds an
	    // adapter, later calls return without registering another listener. On a device with no
	    // adapter it stays null, so each call tries again.
	    if ( mBluetoothAdapter == null ) {
	       mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	       if ( mBluetoothAdapter != null ) {
	          mBluetoothAdapter.getProfileProxy(ctx, new BluetoothProfile.ServiceListener() 
	          {
	             @Override
	             public void onServiceConnected(int profile, BluetoothProfile proxy) 
	             {
	                 // The proxy arrives asynchronously, so mBluetoothHeadset stays null until
	                 // this callback has run.
	                 if ( profile == BluetoothProfile.HEADSET ) 
	                 {
	                     mBluetoothHeadset = (BluetoothHeadset ) proxy;
	                 }
	             }

	             @Override
	             public void onServiceDisconnected(int profile) 
	             {
	                if ( profile == BluetoothProfile.HEADSET ) 
	                {
	                   mBluetoothHeadset = null;
	                   
	                   DebugHelper.debugLog(TAG, "BlueToothHeadsetVR-onServiceDisconnected");
	                }
	             }
	          }, BluetoothProfile.HEADSET );
	       }
	    }		
	}
	
	public static boolean hasBluetoothHeadset(Context ctx)
	{
		return false;
	}
	
	public static void startBlueToothHeadsetVR(Context ctx)
	{
	}
	
	public static void stopBluetoothHeadsetVR(Context ctx)
	{
	}	
}
