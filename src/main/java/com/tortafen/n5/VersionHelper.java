/*
 * Tells build variants apart by comparing the running app's own package name and versionName
 * against fixed package and version-prefix constants. Each method looks up PackageInfo for
 * ctx.getPackageName(); a NameNotFoundException is printed and the method returns false. Several
 * constants share one package name, so the version name alone separates those variants. Some
 * checks also split it on dots, require at least four parts and read the second part as a number.
 */
package com.tortafen.n5;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

public class VersionHelper {

	/**
	 * Same package as N3_OFFICIAL_PACKAGENAME, so the two variants differ only in their version
	 * names.
	 */
	public static final String N3_HAMI_PRO_PACKAGENAME = "com.tortafen";
	public static final String N3_HAMI_PRO_PREFIXED_VERSIONNAME = "2.1";
	
	public static final String N3_HAMI_ONE_YEAR_PACKAGENAME = "com.tortafen.hami.std";
	public static final String N3_HAMI_ONE_YEAR_VERSIONNAME = "2.2";
	
	public static final String N3_OFFICIAL_PACKAGENAME = "com.tortafen";
	public static final String N3_OFFICIAL_PREFIXED_VERSIONNAME = "2.";
	
	/**
	 * _3D_HAMI_PRO, OFFICIAL_3D and _3D_OBU all share this package name; only the version checks
	 * separate them.
	 */
	public static final String _3D_HAMI_PRO_PACKAGENAME = "com.tortafen.naviking3d";
	public static final String _3D_HAMI_PRO_PREFIXED_VERSIONNAME = "2.1";
	
	public static final String _3D_HAMI_ONE_YEAR_PACKAGENAME = "com.tortafen.naviking3d.std";
	public static final String _3D_HAMI_ONE_YEAR_VERSIONNAME = "2.2";

	public static final String N3_GOOGLE_PRO_PACKAGENAME = "com.tortafen.naviking";
	public static final String N3_GOOGLE_PRO_PREFIXED_VERSIONNAME = "2.6";
	
	public static final String OFFICIAL_3D_PACKAGENAME = "com.tortafen.naviking3d";
	
	public static final String _3D_OBU_PACKAGENAME = "com.tortafen.naviking3d";
	public static final String _3D_OBU_CAR_PREFIXED_VERSIONNAME = "2.605";
	public static final String _3D_OBU_PHONE_PREFIXED_VERSIONNAME = "2.606";

	public static boolean is3DOfficial ( Context ctx ) {
		boolean isN3Officieal = false;
        PackageInfo pInfo;
		try {
			pInfo = ctx.getPackageManager().getPackageInfo ( ctx.getPackageName(), 0);
			String versionName = pInfo.versionName;
			String[] splitVersion = versionName.split( "\\." );

			if ( ctx.getPackageName().equals(OFFICIAL_3D_PACKAGENAME) &&
				versionName != null && splitVersion.length >= 4 ) {
								
				isN3Officieal = Integer.valueOf( splitVersion[1]) <= 5;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return isN3Officieal;
	}
	
	public static boolean isN3Official ( Context ctx ) {
		boolean isN3Officieal = false;
        PackageInfo pInfo;
		try {
			pInfo = ctx.getPackageManager().getPackageInfo ( ctx.getPackageName(), 0);
			String versionName = pInfo.versionName;
			String[] splitVersion = versionName.split( "\\." );

			if ( ctx.getPackageName().equals(N3_OFFICIAL_PACKAGENAME) &&
				versionName != null && splitVersion.length >= 4 ) {
								
				isN3Officieal = Integer.valueOf( splitVersion[1]) <= 5;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return isN3Officieal;
	}
	
	public static boolean isN3GooglePro ( Context ctx ) {
		boolean isN3GooglePro = false;
        PackageInfo pInfo;
		try {
			pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			String versionName = pInfo.versionName;
			// A bare prefix test with no part count: 2.6.1 and 2.60.0 both pass.
			isN3GooglePro = ctx.getPackageName().equals(N3_GOOGLE_PRO_PACKAGENAME)
					&& versionName.startsWith(N3_GOOGLE_PRO_PREFIXED_VERSIONNAME);
		} catch ( NameNotFoundException e) {
			e.printStackTrace();
		}
		return isN3GooglePro;
	}
	
	public static boolean isN3HamiPro ( Context ctx ) {
		boolean isHamiPro = false;
		PackageInfo pInfo;
		try {
			pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			String versionName = pInfo.versionName;
			String[] splitVersion = versionName.split( "\\." );
			if ( ctx.getPackageName().equals(N3_HAMI_PRO_PACKAGENAME)
					&& versionName.startsWith(N3_HAMI_PRO_PREFIXED_VERSIONNAME)
					&& versionName != null && splitVersion.length >= 4 ) {
					isHamiPro = Integer.valueOf( splitVersion[1]) < 20 &&
						Integer.valueOf( splitVersion [1]) >= 10;
			}
		} catch ( NameNotFoundException e) {
			e.printStackTrace();
		}
		return isHamiPro;
	}
	
	public static boolean isN3HamiOneYear( Context ctx ) {
		boolean isHamiPro = false;
		PackageInfo pInfo;
		try {
			pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			String versionName = pInfo.versionName;
			// Plain prefix test against its own package: 2.2.4 passes, 2.1.4 does not.
			isHamiPro = ctx.getPackageName().equals(N3_HAMI_ONE_YEAR_PACKAGENAME)
					&& versionName.startsWith(N3_HAMI_ONE_YEAR_VERSIONNAME);
		} catch ( NameNotFoundException e) {
			e.printStackTrace();
		}
		return isHamiPro;
	}
	
	public static boolean is3DHamiPro ( Context ctx ) {
		boolean isHamiPro = false;
		PackageInfo pInfo;
		try {
			pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			String versionName = pInfo.versionName;
			// Prefix test only, without the four-part requirement used by is3DOfficial.
			isHamiPro = ctx.getPackageName().equals(_3D_HAMI_PRO_PACKAGENAME)
					&& versionName.startsWith(_3D_HAMI_PRO_PREFIXED_VERSIONNAME);
		} catch ( NameNotFoundException e) {
			e.printStackTrace();
		}
		return isHamiPro;	
	}

	public static boolean is3DHamiOneYear( Context ctx ) {
		boolean isHamiPro = false;
		PackageInfo pInfo;
		try {
			pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			String versionName = pInfo.versionName;
			isHamiPro = ctx.getPackageName().equals(_3D_HAMI_ONE_YEAR_PACKAGENAME)
					&& versionName.startsWith(_3D_HAMI_ONE_YEAR_VERSIONNAME);
		} catch ( NameNotFoundException e) {
			e.printStackTrace();
		}
		return isHamiPro;
	}
	
	public static boolean isOBUCarVersion ( Context ctx ) {
		boolean isOBUCarVersion = false;
		PackageInfo pInfo;
		try {
			pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			String versionName = pInfo.versionName;
			String[] splitVersion = versionName.split( "\\." );
			isOBUCarVersion = ctx.getPackageName().equals(_3D_OBU_PACKAGENAME)
					&& versionName.startsWith(_3D_OBU_CAR_PREFIXED_VERSIONNAME)
					&& versionName != null && splitVersion.length >= 4 ;
		} catch ( NameNotFoundException e) {
			e.printStackTrace();
		}
		return isOBUCarVersion;	
	}
	
	public static boolean isOBUPhoneVersion ( Context ctx ) {
		boolean isOBUPhoneVersion = false;
		PackageInfo pInfo;
		try {
			pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			String versionName = pInfo.versionName;
			String[] splitVersion = versionName.split( "\\." );
			isOBUPhoneVersion = ctx.getPackageName().equals(_3D_OBU_PACKAGENAME)
					&& versionName.startsWith(_3D_OBU_PHONE_PREFIXED_VERSIONNAME)
					&& versionName != null && splitVersion.length >= 4 ;
		} catch ( NameNotFoundException e) {
			e.printStackTrace();
		}
		return isOBUPhoneVersion;	
	}	
}
