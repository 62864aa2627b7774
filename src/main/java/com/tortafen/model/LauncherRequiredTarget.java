package com.tortafen.model;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Process-wide static state. Fields start as false or null and keep their values across activities
 * until changed or the process restarts.
 */
public class LauncherRequiredTarget {
	
	/**
	 * For launcher flag saving, marking that whether if opening from launcher
	 */
	public static boolean IS_OPEN_FROM_LAUNCHER;
	
	/**
	 * For default return the where it come from when entering.
	 */
	public static String BACK_PACKAGE_NAME;
	
	/**
	 * For default return the where it come from when entering.
	 */
	public static String BACK_ACTIVITY_NAME;
	
	/**
	 * To check whether it is called by AIDL.
	 * Default is false.
	 */
	public static boolean IS_COME_FROM_AIDL;
	
	/**
	 * Return key for default return the where it come from when entering.
	 */
	public static final String BUNDLE_BACK_PACKAGE_NAME = "backPackageName";
	
	/**
	 * Return key for default return the where it come from when entering.
	 */
	public static final String BUNDLE_BACK_ACTIVITY_NAME = "backActivityName";
	
	/**
	 * Return key for checking it is called by AIDL or not.
	 */
	public static final String BUNDLE_COME_FROM_AIDL = "isComeFromAidl";
	
    /**
     * Holds strong references to every added activity until cleanActivityList runs. ArrayList is
     * unsynchronized, so touch it from one thread only.
     */
    public static ArrayList<Activity> activities = new ArrayList<Activity>();
    
	/**
	 * String of launcher call required target.
	 */
	public static String launcherRequired;	
	
	/**
	 * String of launcher call required extra info.
	 */
	public static String launcherExtraInfo;	
	
	public static final String TARGET_FAVORITE				= "Favorite";
	public static final String TARGET_HISTORY				= "History";
	
	public static final String TARGET_AROUND_FUEL			= "AroundFuel";
	public static final String TARGET_AROUND_PARK			= "AroundPark";
	public static final String TARGET_AROUND_QUICK			= "AroundQuick";
	public static final String TARGET_AROUND_FOOD			= "AroundFood";
	public static final String TARGET_AROUND_TRANSIT		= "AroundTransit";
	public static final String TARGET_CARDEALERS			= "CarDealers";
	public static final String TARGET_MAINTANCE				= "Maintance";
	public static final String TARGET_CARWASH				= "CarWash";
	public static final String TARGET_TOWINGFIELD			= "TowingField";
	public static final String TARGET_CAR_SERVICE			= "CarService";
	
	public static final String TARGET_NAVI_SETTING_HOME		= "NaviSettingHome";
	public static final String TARGET_NAVI_SETTING_COMPANY	= "NaviSettingCompany";
	
	public static final String TARGET_OIL_PRICE				= "OilPrice";
	public static final String TARGET_TOILET				= "Toilet";
	
	public static void addActivityToList(Activity activity){
		// No duplicate check. Adding the same activity twice keeps two entries.
		activities.add(activity);
	}
	
	public static void cleanActivityList() {
		// Only the list and IS_OPEN_FROM_LAUNCHER are reset. The back names, the AIDL flag,
		// launcherRequired and the extra info keep their values.
		activities.clear();
		IS_OPEN_FROM_LAUNCHER = false;
	}
	
	public static String getLauncherRequired(){
		return launcherRequired;
	}
	
	public static void setLauncherRequired(String str){
		launcherRequired = str;
	}
	
	public static String getLauncherExtraInfo(){
		return launcherExtraInfo;
	}
	
	public static void setLauncherExtraInfo(String str){
		launcherExtraInfo = str;
	}

}
