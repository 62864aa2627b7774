/*
 * Holds in-memory static flags recording whether a version check has run and whether a newer app,
 * general database, VR database or map database was found. Setters only raise flags, while the
 * clean methods and clearVersionFlag lower them; all start false when the class loads. The nested
 * Coupon class keeps its own pair of flags. getMapVersion reads the installed map version through
 * the native engine.
 */
package com.tortafen.utility;

import android.content.Context;

import com.tortafen.jni.RouteNtvEngine;

public class ClientUpdateHelper {
	static boolean mHasNewVRVersionDatabase = false;
	static boolean mHasNewMapVersionDatabase = false;
	static boolean mHasNewVersionDatabase = false;
	static boolean mHasNewVersionApp = false;
	static boolean mHasChecked = false;
	
	public static String getMapVersion(Context ctx){
		// The path comes from DataDirectoryHelper for this context, and the native RouteNtvEngine
		// reads the version from it.
		String mapDataPath = DataDirectoryHelper.getMapVerPath(ctx);
		return RouteNtvEngine.GetMapVersion(mapDataPath);
	}
	
	public static void setNewAppVersion(){
		mHasNewVersionApp = true;
	}
	
	public static boolean hasNewAppVersion(){
		return mHasNewVersionApp;
	}
	
	public static void setNewDatabaseVersion(){
		mHasNewVersionDatabase = true;
	}
	
	public static void setNewVRDatabaseVersion(){
		mHasNewVRVersionDatabase = true;
	}
	public static boolean hasNewVRDatabaseVersion(){
		return mHasNewVRVersionDatabase;
	}
	public static void cleanNewVRDatabaseVersion(){
		mHasNewVRVersionDatabase = false;
	}
	
	public static void setNewMapDatabaseVersion(){
		mHasNewMapVersionDatabase = true;
	}
	public static boolean hasNewMapDatabaseVersion(){
		return mHasNewMapVersionDatabase;
	}
	public static void cleanNewMapDatabaseVersion(){
		mHasNewMapVersionDatabase = false;
	}
	
	public static boolean hasNewDatabaseVersion(){
		// True if any of the three database flags is set, so clearing only the VR or map flag can
		// leave this true.
		return mHasNewVersionDatabase || mHasNewVRVersionDatabase || mHasNewMapVersionDatabase;
	}
	
	public static void setChecked(){
		mHasChecked = true;
	}
	
	public static boolean hasBeenCheck(){
		return mHasChecked;
	}
	
	/**
	 * Resets all five top-level flags, including mHasChecked, and leaves the Coupon flags
	 * untouched.
	 */
	public static void clearVersionFlag(){
		mHasNewVersionDatabase = false;
		mHasNewVersionApp = false;
		mHasChecked = false;
		mHasNewVRVersionDatabase = false;
		mHasNewMapVersionDatabase = false;
	}
	
	public static class Coupon{
		static boolean mCouponHasNewCouponData = false;
		static boolean mCouponHasChecked = false;
		
		/**
		 * Unlike the outer setters, passing false here also clears the flag.
		 */
		public static void setNewCouponData(boolean flag){
			mCouponHasNewCouponData = flag;
		}
		
		public static boolean hasNewCouponData(){
			return mCouponHasNewCouponData ;
		}
		
		/**
		 * No method here clears this flag, so once set it stays true while the class is loaded.
		 */
		public static void setHasBeenChecked(){
			mCouponHasChecked = true;
		}
		
		public static boolean getHasBeenCheck(){
			return mCouponHasChecked;
		}
	}
}
