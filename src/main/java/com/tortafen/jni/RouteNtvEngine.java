package com.tortafen.jni;

import android.util.Log;

/*
 * RouteNtvEngine: versions of the map and routing data, read by the native engine.
 */
public class RouteNtvEngine
{
	public native static String GetMapVersion(String path);

	public native static String GetVersionInfoInText(String file);

	static
	{
		try
		{
			Log.i("JNI", "loading GeoBotNtvEngine");
			System.loadLibrary("GeoBotNtvEngine");
		}
		catch (UnsatisfiedLinkError e)
		{
			Log.e("JNI", "Error: can't load libGeoBotNtvEngine.so");
		}
	}
}
