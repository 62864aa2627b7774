/*
 * Decides whether the app may run under the licence scheme of its build, chosen by edition, by
 * whether the device is an N5, and by the numeric app version. hasLicensePermisson reads stored
 * registration results into the shared static bPassCheckLincese and reports it through
 * CheckResultImple. checkPermission starts the matching registration flow; most of these flows
 * launch an activity or a web task that decides the flag later. Paths that cannot register, such
 * as no network or an unlisted version, fall back to checkTrailLicense. That opens the main screen
 * for registered or internal devices and a trial or reminder screen otherwise.
 */
package com.tortafen.utility.auther;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tortafen.CheckLicense;
import com.tortafen.NaviKing;
import com.tortafen.api.model.SamsungDeviceChecker;
import com.tortafen.api.model.XiaoMiDeviceChecker;
import com.tortafen.api.utility.DialogAgent;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.n5.MarketLicenseCheck;
import com.tortafen.n5.ui.scratchcard.UiScratchCardMainActivity;
import com.tortafen.n5.utility.ScratchCardHelper;
import com.tortafen.ui.UI30DaysTrial;
import com.tortafen.ui.UIDeclareActivity;
import com.tortafen.ui.UIRegisterRemind;
import com.tortafen.utility.Cht4GPassAgent;
import com.tortafen.utility.ClientUpdateHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SettingsManager;

public class LicenseHelper {
    /**
     * Shared result of licence evaluation. It is written by the evaluators, setLicenseState,
     * setLicenseSuccess and the launch paths, and read by hasLicensePermisson and
     * isRegisterSuccess.
     */
    public static boolean bPassCheckLincese = false;

    /**
     * Runs exactly one evaluator, trying A5i first, then N5, then 3D, and reports the flag
     * synchronously. For example, a 3D build with version 50 and only the Matsu success stored
     * ends in onSuccess.
     */
    public static void hasLicensePermisson(Context context, CheckResultImple mCheckResultCallback) {
        if (DeviceHelper.Edition.isA5i(context)) {
            hasLicensePermissionA5i(context);
        } else {
            if (DeviceHelper.N5.isNaviKingN5(context)) {
                hasLicensePermissionN5(context);
            } else {
                hasLicensePermission3D(context);
            }
        }
        if (bPassCheckLincese) {
            mCheckResultCallback.onSuccess();
        } else {
            mCheckResultCallback.onFail();
        }
    }

    private static void hasLicensePermissionA5i(Context context) {
        // Overwrites the flag in both directions with the scratch card result.
        bPassCheckLincese = checkSoftMobileAppLicense(context);
    }

    /**
     * This evaluator only ever sets the flag to true. A true left by an earlier call or by
     * setLicenseState stays true even if the stored auth is now gone, and unlisted versions leave
     * the flag unchanged.
     */
    private static void hasLicensePermission3D(Context context) {
        int appVersion = DeviceHelper.getAppVerion(context);
        switch (appVersion) {
            // Google standard edition: QP or Matsu registration
            case 50:
                boolean isMatsuSuccess = SettingsManager.GoogleStdMatsuAuth.getGoogleStdMatsuSuccess(context);
                boolean isGoolgeStdQpSuccess = SettingsManager.GoogleStdQpAuth.getGoogleStdQpSuccess(context);
                // Either stored registration is enough on its own.
                if (isGoolgeStdQpSuccess || isMatsuSuccess) {
                    bPassCheckLincese = true;
                }
                break;
            // Hami editions
            case 10:
            case 20:
            case 220:
                boolean isHamiSuccess = SettingsManager.HamiAuth.getHamiSuccess(context);
                if (isHamiSuccess) {
                    bPassCheckLincese = true;
                }
                break;
        }
    }

    /**
     * Versions 1002, 1003 and 1014 assign the flag directly and can turn it false. Versions 1000
     * and 1006 can only raise it, and any other version leaves it as it was.
     */
    private static void hasLicensePermissionN5(Context context) {
        int appVersion = DeviceHelper.getAppVerion(context);
        switch (appVersion) {
            case 1002:
            case 1003:
                bPassCheckLincese = SettingsManager.HamiAuthN5.getHamiN5Success(context);
                break;
            case 1000:
                if (OfficialN5.License.isRegistered(context)) {
                    bPassCheckLincese = OfficialN5.License.isRegistered(context);
                }
                break;
            case 1006:
                boolean isGoogleStdQpSuccess = Cht4GPassAgent.hasBeenPass4GVaildate(context);
                if (isGoogleStdQpSuccess) {
                    bPassCheckLincese = true;
                }
                break;
            case 1014:
                // The raw result code is mapped to pass/fail by
                // SoftMobileHelper.isCheckResultCodeSuccess.
                int resultCode = SoftMobileHelper.checkSoftMobileAppLicense(context);
                bPassCheckLincese = SoftMobileHelper.isCheckResultCodeSuccess(resultCode);
                break;

        }

    }


    /**
     * Passes when the scratch card registration succeeded and, if a map version is known, that
     * version is within the database limit date. A null or empty map version skips the date test.
     * An exception during the test is only logged, so the pass already granted stands.
     */
    static boolean checkSoftMobileAppLicense(Context context) {
        boolean _bPassCheckLicense = false;
        boolean isSoftMobileAppSuccess = ScratchCardHelper.isScratchCardRegisterSuccess(context);
        if (isSoftMobileAppSuccess) {
            _bPassCheckLicense = true;
            try {
                String mapVersion = ClientUpdateHelper.getMapVersion(context);
                boolean hasMapVerion = (mapVersion != null && !mapVersion.isEmpty()) ? true : false;
                if (hasMapVerion) {
                    boolean inLimitDate = ScratchCardHelper.checkDataBaseLimitDate(context, mapVersion);
                    if (!inLimitDate) {
                        _bPassCheckLicense = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return _bPassCheckLicense;
    }

    /**
     * Direct override used by the launch paths once they have decided the outcome.
     */
    public static void setLicenseState(boolean bPass) {
        bPassCheckLincese = bPass;
    }


    public static void setLicenseSuccess() {
        bPassCheckLincese = true;
    }

    /**
     * The launched activity decides the outcome; nothing is set here.
     */
    static void checkHamiLicense(Context ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, CheckLicense.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * ctx must be an Activity because it is cast for the warning dialog. When the device check
     * fails, nothing further is launched here.
     */
    static void checkSamsungStdLicense(Context ctx) {
        boolean isSamsungDeviceSuccess = SamsungDeviceChecker.check(ctx, DialogAgent.getSamsungWarnningBuilder(((Activity) ctx)));
        if (isSamsungDeviceSuccess) {
            checkTrialLicense(ctx);
        }
    }

    /**
     * An internal device skips registration: the flag is set and the main screen opens. Any other
     * device is sent to the registration reminder.
     */
    static void checkInternalLicense(Context ctx) {
        Class target = UIRegisterRemind.class;
        boolean hasInternalLicense = DeviceHelper.isInternalDevices(ctx);
        if (hasInternalLicense) {
            setLicenseState(true);
            target = NaviKing.class;
        }
        Intent intent = new Intent();
        intent.setClass(ctx, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * True when any of four sources holds: stored Matsu success, the official serial check, stored
     * Hami success, or a version 60 build whose flag is already true. For example, version 60 with
     * a false flag and no stored registrations returns false.
     */
    public static boolean isRegisterSuccess(Context ctx) {
        boolean defaultResult = false;
        boolean hasMatusLicense = SettingsManager.GoogleStdMatsuAuth.getGoogleStdMatsuSuccess(ctx);
        boolean hasOfficialLicense = getOfficialRegisterStatus(ctx);
        boolean hasHamiProLicense = SettingsManager.HamiAuth.getHamiSuccess(ctx);
        // 60 is the Google Pro edition
        boolean isGooglePro = DeviceHelper.getAppVerion(ctx) == 60;

        int hasGoogleProLicense = (isGooglePro && bPassCheckLincese) ? 1 : 0;
        return hasMatusLicense || hasOfficialLicense || hasHamiProLicense || (hasGoogleProLicense!=0);
    }

    /**
     * A checker exception is logged and treated as not registered.
     */
    static boolean getOfficialRegisterStatus(Context ctx) {
        String IMEI = UtilityApi.getHardwareId(ctx);
        boolean authPass = false;
        try {
            authPass = AuthManager.OfficalRegisterChecker.checkAuthIfSerialNumberExist(ctx, IMEI);
        } catch (AuthManager.ParifyErroException e) {
            e.printStackTrace();
        }
        return authPass;
    }

    static void checkTrialLicense(Context ctx) {
        boolean authPass = getOfficialRegisterStatus(ctx);
        // This debug constant forces a pass regardless of the serial check.
        if (DebugHelper.IS_AUTH_PASS_TRUE_FOR_TEST) {
            authPass = true;
        }
        if (authPass) {
            setLicenseState(true);
        }
        // A registered device goes to NaviKing, any other to UI30DaysTrial. NO_HISTORY keeps
        // either screen out of the back stack.
        Class target = authPass ? NaviKing.class : UI30DaysTrial.class;
        Intent intent = new Intent();
        intent.setClass(ctx, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        ctx.startActivity(intent);
    }

    public static void checkScratchCardLicense(Context ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, UiScratchCardMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        ctx.startActivity(intent);
    }

    /**
     * Same launch as the single-argument form, plus reqPage passed as the "LAUNCHER_REQ" extra.
     */
    public static void checkScratchCardLicense(Context ctx, String reqPage) {
        Intent intent = new Intent();
        intent.setClass(ctx, UiScratchCardMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("LAUNCHER_REQ", reqPage);
        ctx.startActivity(intent);
    }

    /**
     * Starts the registration flow for this build, split into N5 and 3D. Only version 50 on 3D
     * uses the two callbacks.
     */
    public static void checkPermission(Context context, GoogleStdQpPermission.QpRegisterImpl googleStdRegisterImpl, MatsuPermission.RegisterImpl matsuRegisterImpl) {
        if (DeviceHelper.N5.isNaviKingN5(context)) {
            checkPermissionN5(context);
        } else {
            checkPermission3D(context, googleStdRegisterImpl, matsuRegisterImpl);
        }
    }

    private static void checkPermission3D(Context context, GoogleStdQpPermission.QpRegisterImpl googleStdRegisterImpl, MatsuPermission.RegisterImpl matsuRegisterImpl) {
        int navikingVersion = DeviceHelper.getAppVerion(context);
        switch (navikingVersion) {
            case 60:
                checkGoogleProLicense(context);
                break;
            case 50:
                checkGoogleStdLicense(context, googleStdRegisterImpl, matsuRegisterImpl);
                break;
            case 10:
            case 220:
            case 20:
                checkHamiLicense(context);
                break;
            case 120:
                checkSamsungStdLicense(context);
                break;
            // Unlisted versions, 1000-range values included, take the trial path.
            default:
                checkTrailLicense(context);
                break;
        }
    }

    private static void checkPermissionN5(Context context) {
        int appVerion = DeviceHelper.getAppVerion(context);
        switch (appVerion) {
            case 1005:
                N5.checkGoogleStdN5License(context);
                break;
            case 1002:
            case 1003:
                N5.checkHamiN5License(context);
                break;
            case 1006:
                N5.checkGoogleProN5License(context);
                break;
            case 1012:
                N5.checkSamsungN5License(context);
                break;
            case 1014:
                LicenseHelper.checkScratchCardLicense(context);
                break;
            case 1013:
                N5.checkXiaoMiN5License(context);
                break;
            // Version 1000 has no case here, so it takes the trial path as well.
            default:
                LicenseHelper.checkTrailLicense(context);
                break;
        }
    }

    static void checkGoogleProLicense(Context ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, MarketLicenseCheck.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * The IS_USING_IMEI_CHECKER debug constant picks the internal-device path over the trial path.
     */
    public static void checkTrailLicense(Context context) {
        if (DebugHelper.IS_USING_IMEI_CHECKER) {
            checkInternalLicense(context);
        } else {
            checkTrialLicense(context);
        }
    }

    /**
     * Network is required. With it, a passed Matsu NFC tag selects Matsu registration, and
     * otherwise QP registration runs with results going to googleStdRegisterImpl. Offline devices
     * fall back to the trial path.
     */
    static void checkGoogleStdLicense(Context context, GoogleStdQpPermission.QpRegisterImpl googleStdRegisterImpl, MatsuPermission.RegisterImpl matsuRegisterImpl) {
        boolean hasNetwork = UtilityApi.isNetworkWorking(context);
        boolean isGetMatsuNfcTagPass = MatsuPermission.getNfcTagAutheticationStatus();
        if (hasNetwork) {
            if (isGetMatsuNfcTagPass) {
                MatsuPermission.executeRegisterTask(context, matsuRegisterImpl);
            } else {
                GoogleStdQpPermission.executeRegisterQpTask(context, googleStdRegisterImpl);
            }
        } else {
            checkTrailLicense(context);
        }
    }

    public static class N5 {
        static void checkHamiN5License(Context ctx) {
            Intent intent = new Intent();
            intent.setClass(ctx, CheckLicenseN5.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }

        static void checkGoogleProN5License(Context ctx) {
            Intent intent = new Intent();
            intent.setClass(ctx, MarketLicenseCheck.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }

        static void checkGoogleStdN5License(final Context context) {
            boolean hasNetwork = UtilityApi.isNetworkWorking(context);
            // Always true, so the task runs only when there is network and a 3G/4G data link.
            boolean isCheckHamiPass = true;
            boolean is3gOr4gDataLink = Cht4GPassAgent.checkIs3G4GDataNetworkStatus(context);
            if (hasNetwork && isCheckHamiPass && is3gOr4gDataLink) {
                // The stored pass success is cleared before the attempt, so a failed attempt
                // leaves none behind.
                SettingsManager.GoogleStdN5HamiPassAuth.clearGoogleStdN5HamiPassSuccess(context);
                Cht4GPassAgent.executeRegisterHamiPassTask(context, new HamiPassRegisterImpl() {

                    // No progress UI is shown for this task.
                    @Override
                    public void showProgressDialog() {

                    }

                    @Override
                    public void hideProgressDialog() {

                    }

                    @Override
                    public void onSuccess() {
                        // Raises the flag and records the pass before opening the declaration
                        // screen.
                        setLicenseState(true);
                        SettingsManager.GoogleStdN5HamiPassAuth.setGoogleStdN5HamiPassSuccess(context);
                        Intent intent = UIDeclareActivity.createIntent(context);
                        context.startActivity(intent);
                        DebugLog.toast(context, DebugLog.CHT_4GPASS, "4G pass success");
                    }

                    @Override
                    public void onFail() {
                        // Goes straight to checkTrialLicense, without the IS_USING_IMEI_CHECKER
                        // choice that checkTrailLicense makes.
                        checkTrialLicense(context);
                    }
                });
            } else {
                checkTrailLicense(context);
            }
        }

        static void checkSamsungN5License(Context ctx) {
            // The check runs with no warning builder. On failure, the warning is shown from ctx
            // cast to Activity.
            if (SamsungDeviceChecker.check(ctx, null)) {
                Intent intent = UIDeclareActivity.createIntent(ctx);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            } else {
                SamsungDeviceChecker.getSamsungWarnningBuilder(((Activity) ctx)).show();
            }
        }

        static void checkXiaoMiN5License(Context ctx) {
            // A passing device sets the flag and opens the main screen directly. Otherwise a
            // warning dialog needs ctx to be an Activity.
            if (XiaoMiDeviceChecker.IsXiaoMiDevice(ctx)) {
                Class target = NaviKing.class;
                bPassCheckLincese = true;
                Intent intent = new Intent();
                intent.setClass(ctx, target);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            } else {
                XiaoMiDeviceChecker.getXiaoWarnningBuilder(((Activity) ctx)).show();
            }
        }

    }

    /**
     * Callback for hasLicensePermisson; exactly one of its methods is called per evaluation.
     */
    public interface CheckResultImple {
        void onSuccess();

        void onFail();
    }

}
