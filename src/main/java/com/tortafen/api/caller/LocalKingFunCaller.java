/*
 * Each public call gets the companion app's launch intent from createIntent, adds the extras of
 * its function, and passes it to start. createIntent throws NotInstalledException when the package
 * gives no launch intent. start turns ActivityNotFoundException into ApiException. useCoupon
 * checks the member login before it builds any intent.
 */
package com.tortafen.api.caller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.tortafen.api.exception.ApiException;
import com.tortafen.api.exception.LoginRequiredException;
import com.tortafen.api.exception.NotInstalledException;
import com.tortafen.api.exception.VersionNotSupportException;
import com.tortafen.utility.MemberHelper;

/**
 * Opens the POI error report, the POI review and the coupon use of the companion app.
 */
public class LocalKingFunCaller {

    public static final String PACKAGE_NAME = "com.tortafen.localkingfun.tw";

    public static void goToPoiErrorReport(Activity activity, String poiId, String appName, String mapVersion)
            throws ApiException, NotInstalledException, VersionNotSupportException {
        // The "function" extra picks the screen the companion app opens, and "poi_id" names the
        // place.
        Intent intent = createIntent(activity, "poi_error_report", poiId);
        // Only the error report sends app_name and map_version along with the POI id.
        intent.putExtra("app_name", appName);
        intent.putExtra("map_version", mapVersion);
        start(activity, intent);
    }

    public static void goToPoiReview(Activity activity, String poiId)
            throws ApiException, NotInstalledException, VersionNotSupportException {
        start(activity, createIntent(activity, "poi_review", poiId));
    }

    /** Coupons are used by logged-in members only. */
    public static void useCoupon(Activity activity, String cpid)
            throws ApiException, NotInstalledException, LoginRequiredException {
        // The login is checked before createIntent, so a logged-out member gets
        // LoginRequiredException even when the companion app is not installed.
        if (!MemberHelper.isLoginLocalMember(activity)) {
            throw new LoginRequiredException();
        }
        // A coupon has no place, so "poi_id" is put with a null value and only "cpid" carries the
        // request.
        Intent intent = createIntent(activity, "use_coupon", null);
        intent.putExtra("cpid", cpid);
        start(activity, intent);
    }

    private static Intent createIntent(Activity activity, String function, String poiId) throws NotInstalledException {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and both cases end in NotInstalledException.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME);
        if (intent == null) {
            throw new NotInstalledException(PACKAGE_NAME);
        }
        intent.putExtra("function", function);
        intent.putExtra("poi_id", poiId);
        return intent;
    }

    private static void start(Activity activity, Intent intent) throws ApiException {
        try {
            // The launch intent can still fail to start, and that failure is rethrown as
            // ApiException with the original cause.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new ApiException(e);
        }
    }
}
