package com.tortafen.vr.hci;

import java.util.List;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

public class Utility {

	private static final String TAG = "Hci_Utility";

	/**
	 * Returns false only when the named package is installed and is non-system or an updated
	 * system app; a package not found at all still returns true.
	 */
	public static boolean isSystemApp(Context ctx, String pkgName) {
		// using flag to check is system app or not
		boolean bSysApp = true;
		// Retrieve all known applications.
		List<PackageInfo> apps = ctx.getPackageManager()
				.getInstalledPackages(0);
		// Loop through apps
		for (PackageInfo pkg : apps) {
			// A non-system or updated system package with the given name
			// means the app is not a system app.
			if ((pkg.applicationInfo.flags & pkg.applicationInfo.FLAG_SYSTEM) <= 0) {
				DebugHelper.debugLog(TAG, "NON SYSTEM APP:" + pkg.packageName);
				if (pkgName.equals(pkg.packageName)) {
					bSysApp = false;
					break;
				}

			}
			if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
				// It was a system app and an update flag is set.
				DebugHelper.debugLog(TAG, "UPDATE SYSTEM APP:" + pkg.packageName);
				if (pkgName.equals(pkg.packageName)) {
					bSysApp = false;
					break;
				}
			}		
		}
		return bSysApp;
	}
}
