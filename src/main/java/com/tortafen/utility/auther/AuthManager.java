/*
 * Decides whether navigation may start for the running app variant, whose code comes from
 * DeviceHelper.getAppVerion, and then launches it. For variant codes 20, 220, 1002 and 1013,
 * checkNavigationPermission works out the remaining trial days from a stored server date and
 * expiry date. It then starts navigation, shows a reminder first, opens the registration screen,
 * or shows an expiry or connection message. Every other code goes straight to starNavi. Stored
 * registration and trial values are Base64-decoded through AuthEncode on read, and
 * calculatorRemainDays turns a date pair into a day count. Nested classes hold the serial-number
 * checks, the reminder flags and the per-variant dialog strings.
 */
package com.tortafen.utility.auther;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.jni.HashKey;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.navi.UIVerifyNaviPermission;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.DialogAgent;
import com.tortafen.utility.NavikingTracking;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.utility.encode.AuthEncode;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AuthManager {

    private static final String TAG = "AuthManager";

    /**
     * Slot indices for a two-element result: slot 0 holds the pass flag and slot 1 the remaining
     * days. The fields are static but not final.
     */
    public static class CheckNaviResult {
        public static int RESULT_SIZE = 2;
        public static int NAVI_PASS = 0;
        public static int REMAIN_DAY = 1;

    }

    /**
     * Slot indices for a three-element result holding the check status, the server time and the
     * expiry time.
     */
    public static class CommonTrailDayResult {
        public static int RESULT_SIZE = 3;
        public static int CHECK_STATUS_INDEX = 0;
        public static int SERVER_TIME_INDEX = 1;
        public static int EXPIRED_TIME_INDEX = 2;
    }

    /**
     * doSimulate selects demo guidance, and currentRouteIndex is the candidate route to keep. The
     * platform name is computed only for the debug log written after the branch.
     */
    public static void checkNavigationPermission(final Context ctx, final boolean doSimulate, final int currentRouteIndex) {

        final int navikingVersion = DeviceHelper.getAppVerion(ctx);
        final String navikingVersin = getPlatformName(ctx);

        // Only these four variant codes go through the trial-day check; any other code starts
        // navigation with no check.
        switch (navikingVersion) {

            case 20:
            case 220:
            case 1002:
            case 1013:

                checkHamiTrialReaminDay(ctx, doSimulate, currentRouteIndex);
                break;

            default:
                starNavi(ctx, doSimulate, currentRouteIndex);
                break;
        }

        DebugHelper.debugLog(TAG, navikingVersin);
    }

    /**
     * Maps the variant code to a display label and logs it. Code 1005 reads a stored flag to
     * choose between two labels. Unknown codes fall back to the two DeviceHelper checks, in that
     * order, and otherwise to an empty string.
     */
    public static String getPlatformName(Context ctx) {

        String platForm;
        int version = DeviceHelper.getAppVerion(ctx);
        switch (version) {
            case 10:
                platForm = "Hami Pro";
                break;
            case 60:
                platForm = "Google Pro";
                break;
            case 50:
                platForm = "Google Std";
                break;
            case 20:
                platForm = "Hami Std";
                break;
            case 220:
                platForm = "Hami Std 60天體驗版 ";
                break;
            case 100:
                platForm = "標準版";
                break;
            case 0:
                platForm = "官網版";
                break;
            case 90:
                platForm = "SAMSUNG Pro";
                break;
            case 120:
                platForm = "SAMSUNG Std";
                break;
            case 1000:
                platForm = "官網版";
                break;
            case 1003:
                platForm = "Hami Pro";
                break;
            case 1002:
                platForm = "Hami Std";
                break;
            case 1013:
                platForm = "小米特仕版";
                break;
            case 1005:

                boolean isPassHamiAuth = SettingsManager.GoogleStdN5HamiPassAuth.getGoogleStdN5HamiPassSuccess(ctx);
                platForm = isPassHamiAuth ? "Hami Pass" : "Google Std";

                break;
            case 1006:
                platForm = "Google Pro";

                break;

            case 1012:
                platForm = "SAMSUNG 星河版";

                break;

            default:
                // A build that passes both checks gets the first label, because this test runs
                // first.
                if (DeviceHelper.IsTrywinVersion(ctx)) {
                    platForm = "-Trywin";
                } else if (DeviceHelper.IsPigBearVersion(ctx)) {
                    platForm = "-PB";
                } else {
                    platForm = "";
                }
                break;
        }

        Log.i(TAG, "PlatformName:" + platForm);

        return platForm;
    }

    /**
     * Decides among four outcomes from the remaining trial days. If any days remain and the
     * network works, a TrialPermissonCheck task is started and not waited for. Fewer than 30 days
     * goes through the reminder path, so 12 days may show a dialog while 45 days navigates at
     * once. A result of zero or below includes -1, which means no dates are stored or they failed
     * to parse.
     */
    private static void checkHamiTrialReaminDay(final Context ctx, final boolean doSimulate, final int currentRouteIndex) {

        int remainDays = getRemainTrialDay(ctx);
        if (remainDays > 0) {

            if (Utility.isNetworkWorking(ctx)) {
                new TrialPermissonCheck(ctx, null, false).execute();
            }

            if (remainDays < 30) {

                Hami.showRemindDlgThenGoNavi(ctx, remainDays, doSimulate, currentRouteIndex);
            } else {

                starNavi(ctx, doSimulate, currentRouteIndex);
            }


        } else {

            // Online, an exhausted trial leads to the registration screen. Offline, a stored
            // expiry date shows the expired message; with no expiry date stored, it shows the
            // message that a connection is needed.
            if (Utility.isNetworkWorking(ctx)) {
                startRegisterProcess(ctx, doSimulate, currentRouteIndex);
            } else {

                String expriedDay = SettingsManager.Register.TrialDay.getCommonExpiredTime(ctx);
                if (expriedDay.length() > 0) {
                    DialogAgent.showMsgDlg(ctx, R.string.dlg_title_thanks_for_use, RemindTrialDay.getExpiredRemindStringId(ctx), null, null);
                } else {
                    DialogAgent.showMsgDlg(ctx, R.string.dlg_title_connect_fail, RemindTrialDay.getNeedNetworkConnectString(ctx), null, null);
                }

            }


        }
    }

    private static void startRegisterProcess(Context ctx, boolean doSimulate, int currentRouteIndex) {

        // The intent carries doSimulate and the route index, so the registration screen receives
        // the same routing choice.
        Intent i = UIVerifyNaviPermission.getIntentByRoutingInfo(ctx, UIVerifyNaviPermission.class, doSimulate, currentRouteIndex);
        ctx.startActivity(i);

    }

    /**
     * The map view mode is reloaded before either branch. With b true, demo guidance starts and
     * the map opens with no back stack. Otherwise guidance for routes 0 to 2 is removed except the
     * chosen one, the map opens, and the start and destination are uploaded. For example, index 1
     * removes routes 0 and 2. An index outside 0 to 2 removes all three.
     */
    public static void starNavi(Context ctx, boolean b, int currentRouteIndex) {

        SettingEngine.reloadMapViewMode();

        if (b) {
            NaviEngine.guideDemo();
            Intent intent = MapViewActivity.createIntentNoStack(ctx);
            ctx.startActivity(intent);
        } else {

            for (int i = 0; i < 3; i++) {
                if (i != currentRouteIndex) {
                    EngineApi.RG_GuideRemove(i);
                }
            }

            Intent intent = MapViewActivity.createIntent(ctx);
            ctx.startActivity(intent);

            NavikingTracking.ServerAgent.uploadStartAndDest(ctx);


        }
    }

    /**
     * Prefixes written at the start of the stored registration status. getRegisterStatus tests
     * only for the REGISTERED prefix, so any other stored value reads as not registered.
     */
    public static final String NO_REGISTER = "FALSE";
    public static final String REGISTERED = "KINGWAY";

    /**
     * Uses the registration dates rather than the trial dates. At 30 days or more, navigation
     * starts. From 1 to 29 days, a dialog appears with a navigation runnable on both buttons, so
     * either button proceeds. At zero or below, including -1 when no data exists, only a message
     * is shown.
     */
    private static void checkExpiredInLocalMechanism(Context ctx, boolean b, int guideMode) {


        int remainDays = getQcodeRemainDays(ctx);

        if (remainDays >= 30) {
            starNavi(ctx, b, guideMode);
        } else if (remainDays > 0 && remainDays < 30) {
            DialogAgent.showMsgDlg(ctx, R.string.dlg_title_thanks_for_use, R.string.dlg_msg_remain_day_less_30,
                    getNaviRunnble(ctx, b, guideMode), getNaviRunnble(ctx, b, guideMode));

        } else {
            DialogAgent.showMsgDlg(ctx, R.string.dlg_title_thanks_for_use, R.string.dlg_msg_remain_day_less_0, null, null);
        }

    }

    /**
     * Wraps starNavi with fixed arguments so that dialog buttons can start navigation later.
     */
    static Runnable getNaviRunnble(final Context ctx, final boolean b, final int currentRouteIndex) {
        return new Runnable() {

            @Override
            public void run() {
                starNavi(ctx, b, currentRouteIndex);
            }
        };
    }

    public static boolean isRegisterPass(Context ctx) {


        boolean isPass = getRegisterStatus(ctx);
        return isPass;

    }

    /**
     * registerData[0] is a boolean string and registerData[1] an integer string. Integer.valueOf
     * throws for a non-numeric day count before the flag is even read. Boolean.valueOf is true
     * only for "true", ignoring case. For example, {"true","45"} stores the Base64 form of "45"; a
     * false flag clears the stored value to "".
     */
    public static void saveStdExpiredData(Context ctx, String[] registerData) {

        int is_avaliable_index = 0;
        int remain_day_index = 1;

        int remainDays = Integer.valueOf(registerData[remain_day_index]);
        boolean bPass = Boolean.valueOf(registerData[is_avaliable_index]);
        String strDay = String.valueOf(remainDays);

        if (bPass) {
            SettingsManager.Register.setStdRemainDay(ctx, AuthEncode.encodeBase64(strDay));
        } else {
            SettingsManager.Register.setStdRemainDay(ctx, "");
        }
    }

    /**
     * Reverses saveStdExpiredData. An empty stored value, or one that fails to decode or parse,
     * yields 0 because the exception is swallowed.
     */
    public static int getStdRemianDay(Context ctx) {

        String value = SettingsManager.Register.getStdRemainDay(ctx);
        int day = 0;

        if (value.length() > 0) {
            try {
                String remainday = AuthEncode.decodeBase64(value);
                day = Integer.valueOf(remainday);
            } catch (Exception e) {

            }
        }

        return day;
    }

    public static String getRegisterServerTime(Context ctx) {
        String value = SettingsManager.Register.getRegisterServerTime(ctx);

        // An empty value is returned unchanged, and calculatorRemainDays treats it as missing data
        // (-1).
        if (value.length() > 0) {
            value = AuthEncode.decodeBase64(value);
        }
        return value;
    }

    /**
     * Returns false for a null or empty stored value, and otherwise true only when the decoded
     * text begins with REGISTERED.
     */
    public static boolean getRegisterStatus(Context ctx) {
        String value = SettingsManager.Register.getRegisterStatus(ctx);
        boolean IsRegistered = false;

        if (value != null && value.length() > 0) {
            value = AuthEncode.decodeBase64(value);
            if (value.startsWith(REGISTERED)) {
                IsRegistered = true;
            }
        }

        return IsRegistered;
    }

    public static String getRegisterExpiredTime(Context ctx) {
        String value = SettingsManager.Register.getRegisterExpiredTime(ctx);

        if (value.length() > 0) {
            value = AuthEncode.decodeBase64(value);
        }
        return value;
    }

    public static String getRegisterAuthKey(Context ctx) {
        String value = SettingsManager.Register.getRegisterAuthKey(ctx);

        if (value.length() > 0) {
            value = AuthEncode.decodeBase64(value);
        }
        return value;
    }

    public static String getRegisterPhoneNumber(Context ctx) {
        String value = SettingsManager.Register.getRegisterPhoneNumber(ctx);

        if (value.length() > 0) {
            value = AuthEncode.decodeBase64(value);
        }
        return value;
    }

    public static void setRegisterStatus(Context ctx, boolean bRegisted) {

        // Stores the prefix followed by the decoded auth key and phone number, all encoded again.
        // The key and number must already be stored to be included. They do not affect
        // getRegisterStatus, which checks only the prefix.
        String vaule = (bRegisted ? REGISTERED : NO_REGISTER) + getRegisterAuthKey(ctx) + getRegisterPhoneNumber(ctx);
        SettingsManager.Register.setRegisterStatus(ctx, AuthEncode.encodeBase64(vaule));
    }

    /**
     * Remaining days for the registration dates; it is -1 when either date is missing or
     * unparsable.
     */
    public static int getQcodeRemainDays(Context ctx) {

        String serverTime = getRegisterServerTime(ctx);
        String expiredTime = getRegisterExpiredTime(ctx);

        return calculatorRemainDays(serverTime, expiredTime);

    }

    /**
     * Both strings must be in yyyy/MM/dd form, and each parses to midnight in the default time
     * zone. If either is empty or fails to parse, the result is -1. The day count from now to
     * expiry is truncated toward zero and then increased by 1. It is then capped at the whole days
     * between the server date and expiry. For example, expiry 10.5 days away gives 11, which
     * becomes 7 if the server date is 7 days before expiry. Half a day past expiry still gives 1,
     * and 2.5 days past gives -1.
     */
    public static int calculatorRemainDays(String serverTime, String expiredTime) {
        int remainDay = -1;
        if (serverTime.length() > 0 && expiredTime.length() > 0) {

            DateFormat df = new SimpleDateFormat("yyyy/MM/dd");

            try {
                Date serverDate = df.parse(serverTime);
                Date expiredDate = df.parse(expiredTime);
                Date now = new Date();

                remainDay = (int) ((expiredDate.getTime() - now.getTime()) / (24 * 60 * 60 * 1000)) + 1;

                int deltaServerData = (int) ((expiredDate.getTime() - serverDate.getTime()) / (24 * 60 * 60 * 1000));
                remainDay = (remainDay > deltaServerData) ? deltaServerData : remainDay;

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }//if

        return remainDay;
    }

    /**
     * Same calculation as getQcodeRemainDays, but it reads the trial dates, which are stored
     * Base64-encoded.
     */
    public static int getRemainTrialDay(Context ctx) {

        String serverTime = SettingsManager.Register.TrialDay.getCommonServerTime(ctx);
        String expiredTime = SettingsManager.Register.TrialDay.getCommonExpiredTime(ctx);

        if (serverTime.length() > 0) {
            serverTime = AuthEncode.decodeBase64(serverTime);
        }

        if (expiredTime.length() > 0) {
            expiredTime = AuthEncode.decodeBase64(expiredTime);
        }

        return calculatorRemainDays(serverTime, expiredTime);
    }

    /**
     * State here is static and therefore shared across the process. Once bAuthPass is true, later
     * checks return true without reading storage. mTryCount changes only through increaseTryCount,
     * which callers invoke, and nothing shown resets it.
     */
    public static class OfficalRegisterChecker {

        public static final int TRY_INPUT_MAX_COUNT = 5;

        static int mTryCount = 0;
        static boolean bAuthPass = false;

        /**
         * Returns false without throwing when either stored code is missing or empty. It throws
         * ParifyErroException when the serial's check characters do not match.
         */
        public static boolean checkAuthIfSerialNumberExist(Context ctx, String imei) throws ParifyErroException {

            if (bAuthPass) {
                return true;
            }

            final String serialNumber = SettingsManager.OfficalAuth.getOfficalSerialActiveCode(ctx);
            final String verifyNumber = SettingsManager.OfficalAuth.getOfficalVerifyCode(ctx);

            if(serialNumber == null || serialNumber.isEmpty() || verifyNumber == null || verifyNumber.isEmpty()){
                return false;
            }

            bAuthPass = VerifyChecker.checkstrAuthNumberCorrect(imei, serialNumber, verifyNumber);

            return bAuthPass ;
        }

        public static void increaseTryCount() {

            mTryCount++;
        }

        /**
         * Becomes true after five calls to increaseTryCount.
         */
        public static boolean hasOutOfInputCount() {
            return mTryCount >= TRY_INPUT_MAX_COUNT;
        }


    }

    /**
     * Reminders fall into three bands: 21 to 30, 11 to 20 and 1 to 10 days. Each band has its own
     * stored flag. A reminder shows only while its band's flag is true, and showing it clears the
     * flag, so a band reminds again only after something sets the flag back.
     */
    public static class Hami {

        public static final int NO_REMAIN_DAY = 0;
        public static final int REMAIN_TEN_DAY = 10;
        public static final int REMAIN_TWENTY_DAY = 20;
        public static final int REMAIN_THIRTY_DAY = 30;

        /**
         * For example, 25 days checks the 30-day flag, 15 the 20-day flag and 5 the 10-day flag. A
         * value of 0 or less, or above 30, returns false.
         */
        public static boolean isNeedRemindUserExpired(Context ctx, int days) {
            boolean bRemind = false;

            if (days > REMAIN_TWENTY_DAY && days <= REMAIN_THIRTY_DAY) {
                if (SettingsManager.Register.HamiRemind.isRemainDayLessThan30Day(ctx)) {
                    bRemind = true;
                }
            } else if (days > REMAIN_TEN_DAY && days <= REMAIN_TWENTY_DAY) {
                if (SettingsManager.Register.HamiRemind.isRemainDayLessThan20Day(ctx)) {
                    bRemind = true;
                }

            } else if (days > NO_REMAIN_DAY && days <= REMAIN_TEN_DAY) {
                if (SettingsManager.Register.HamiRemind.isRemainDayLessThan10Day(ctx)) {
                    bRemind = true;
                }

            }

            return bRemind;
        }

        public static void setNeedRemindUserExpired(Context ctx, int days) {


            if (days > REMAIN_TWENTY_DAY && days <= REMAIN_THIRTY_DAY) {
                SettingsManager.Register.HamiRemind.setRemainDayLessThan30Day(ctx, false);
            } else if (days > REMAIN_TEN_DAY && days <= REMAIN_TWENTY_DAY) {
                SettingsManager.Register.HamiRemind.setRemainDayLessThan20Day(ctx, false);
            } else if (days > NO_REMAIN_DAY && days <= REMAIN_TEN_DAY) {
                SettingsManager.Register.HamiRemind.setRemainDayLessThan10Day(ctx, false);
            }
        }

        /**
         * When a reminder is due, its flag is cleared before the dialog shows the day count, and
         * both buttons start navigation. Otherwise navigation starts at once on the calling
         * thread.
         */
        public static void showRemindDlgThenGoNavi(Context ctx, int days, final boolean doSimulate, final int currentRouteIndex) {

            boolean bRemind = isNeedRemindUserExpired(ctx, days);

            if (bRemind) {
                setNeedRemindUserExpired(ctx, days);

                DialogAgent.showMsgDlg(ctx, ctx.getString(R.string.dlg_title_thanks_for_use),
                        ctx.getString(R.string.dlg_msg_hami_one_year_remain_less_than_30day, days),
                        getNaviRunnble(ctx, doSimulate, currentRouteIndex), getNaviRunnble(ctx, doSimulate, currentRouteIndex));
            } else {

                getNaviRunnble(ctx, doSimulate, currentRouteIndex).run();
            }

        }
    }


    /**
     * Thrown by checkCrc when a serial's two check characters do not match.
     */
    public static class ParifyErroException extends Exception {

        public static final String MSG_CHECK_PARIFY_ERROR = "Parify does not correct!";

        private static final long serialVersionUID = 99L;

        //constructor that accepts a message
        public ParifyErroException(String msg) {
            super(msg);
        }
    }


    public static class VerifyChecker {

        /**
         * Removes the check characters from the serial, then compares the remaining six
         * characters' key with verifyNumber. A serial that is not 8 characters long makes checkCrc
         * return null, so the result is false.
         */
        public static boolean checkstrAuthNumberCorrect(String imei, String serialNumber, String verifyNumber) throws ParifyErroException {

            boolean isMatch = doAuthentication(imei, checkCrc(serialNumber), verifyNumber);

            return isMatch;
        }

        public static final byte ERROR_CODE_NON_HEADER = 0;
        public static final byte ERROR_CODE_OK = 1;
        public static final byte ERROR_CODE_HW_KEY_ERROR = 2;
        public static final byte ERROR_CODE_REGISTER_ERROR = 3;
        public static final byte ERROR_CODE_VERSION_ERROR = 4;
        public static final byte ERROR_CODE_DEMO_ERROR = 5;
        public static final byte ERROR_CODE_UNKNOWN_ERROR = 6;


        /**
         * Needs exactly 8 characters, and returns null without throwing otherwise. Character 3
         * must equal ((c0+c2+c5+15)%26)+97 and character 7 must equal ((c1+c4+c6+15)%26)+97, both
         * lowercase letters. For example, "aaauaaau" passes, since 97*3+15 is 306, 306%26 is 20,
         * and 20+97 gives 'u'. It returns characters 0 to 2 and 4 to 6, here "aaaaaaaa" minus the
         * checks, giving "aaaaaa".
         */
        static String checkCrc(String serialNumber) throws ParifyErroException {
            String result = null;

            if (serialNumber != null && serialNumber.length() == 8) {

                char[] charArray = serialNumber.toCharArray();

                int preHalf = ((charArray[0] + charArray[2] + charArray[5] + 15) % 26) + 97;
                int postHalf = ((charArray[1] + charArray[4] + charArray[6] + 15) % 26) + 97;
                boolean isMatch = preHalf == charArray[3] && postHalf == charArray[7];


                if (!isMatch) {
                    throw new ParifyErroException(ParifyErroException.MSG_CHECK_PARIFY_ERROR);
                }

                result = serialNumber.substring(0, 3) + serialNumber.substring(4, 7);
            }
            return result;
        }

        /**
         * True only for an 8-character serial whose check characters match. A mismatch is caught
         * and logged, and yields false.
         */
        public static boolean checkCrcPass(String serialNumber) {


            boolean result = false;
            try {
                result = checkCrc(serialNumber) != null;
            } catch (ParifyErroException e) {

                e.printStackTrace();
            }

            return result;
        }

        /**
         * Any null argument gives false. Otherwise the key computed from imei and the six serial
         * characters must equal verifyNumber, which must also be exactly 6 characters.
         */
        static boolean doAuthentication(String imei, String serialNumber, String verifyNumber) {
            boolean isMatch = false;

            if (imei != null && serialNumber != null && verifyNumber != null) {
                String result = HashKey.GetAuthKey(imei, serialNumber);
                isMatch = verifyNumber.length() == 6 && result.equals(verifyNumber);
            }

            return isMatch;
        }


    }

    /**
     * Takes the second dot-separated part of the version name, and is true when it lies in the
     * range [VER, VER+10). For example, "3.25.1" with VER 20 gives 25, which is true, while VER 30
     * is false. A missing part or a non-numeric part is caught and gives false.
     */
    public static boolean CheckTargetVersion(Context context, int VER){
        try{
            int ver = Integer.parseInt(UtilityApi.AppInfo.getAppVersionName(context).split("\\.")[1]);
            if(ver >= VER && ver < (VER + 10))
                return true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Chooses dialog string resources by variant code: 1002 and 1013 each have their own text, and
     * every other code gets the default.
     */
    public static class RemindTrialDay {
        public static int getFirstUseRemindStringId(Context ctx) {

            int version = DeviceHelper.getAppVerion(ctx);
            int stringId = 0;
            switch (version) {
                case 1002:
                    stringId = R.string.n5_dlg_msg_hami_one_year_register_success;
                    break;

                case 1013:
                    stringId = R.string.n5_dlg_msg_xiao_mi_one_year_register_success;
                    break;

                default:
                    stringId = R.string.dlg_msg_hami_one_year_register_success;
            }

            return stringId;
        }


        public static int getExpiredRemindStringId(Context ctx) {
            int version = DeviceHelper.getAppVerion(ctx);
            int stringId = 0;
            switch (version) {
                case 1002:
                    stringId = R.string.n5_dlg_msg_hami_one_year_overdue;
                    break;
                case 1013:
                    stringId = R.string.n5_dlg_msg_xiao_mi_one_year_overdue;
                    break;

                default:
                    stringId = R.string.dlg_msg_hami_one_year_overdue;
            }
            return stringId;
        }


        public static int getLessThirsthDayRemindStringId(Context ctx) {
            int version = DeviceHelper.getAppVerion(ctx);
            int stringId = 0;
            switch (version) {
                case 1002:
                    stringId = R.string.n5_dlg_msg_hami_one_year_remain_less_than_30day;
                    break;
                case 1013:
                    stringId = R.string.n5_dlg_msg_xiao_mi_one_year_remain_less_than_30day;
                    break;

                default:
                    stringId = R.string.dlg_msg_hami_one_year_remain_less_than_30day;
            }
            return stringId;
        }


        public static int getNeedNetworkConnectString(Context ctx) {
            int navikingVersion = DeviceHelper.getAppVerion(ctx);
            // Code 20 and the default both keep the general message; only 1002 and 1013 switch to
            // the alternate one.
            int msgStringId = R.string.dlg_msg_connect_fail;
            switch (navikingVersion) {
                case 20:
                    msgStringId = R.string.dlg_msg_connect_fail;
                    break;
                case 1002:
                case 1013:
                    msgStringId = R.string.dlg_msg_n5_connect_fail;
                    break;
                default:
                    break;
            }

            return msgStringId;
        }


    }


}
