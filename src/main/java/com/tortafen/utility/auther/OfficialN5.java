/*
 * Decides whether a registration stored on the device is valid, using the hardware id and a stored
 * serial and verify number, and can recheck it with a web service. checkOfficialCopyRight starts
 * the recheck only when four conditions hold: the network works, the version code matches, License
 * reports the install as registered, and a stored flag says no check has run yet.
 * recheckSerialNumer rebuilds the 8-character serial from the stored 6-character number and sends
 * it with the hardware id. Depending on the reply, it clears the stored registration or saves the
 * outcome of the local check. VerifyChecker compares a verify number with a native hash of the
 * hardware id and serial. RegisterChecker keeps a cached pass and an input-attempt count in static
 * fields.
 */
package com.tortafen.utility.auther;

import android.content.Context;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.BaseValueAddedWebAsyncTask;
import com.tortafen.jni.HashKey;
import com.tortafen.model.webdata.response.CheckDeviceActiveStateWebResult;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.web.WebAgent;

import java.util.concurrent.Executors;

public class OfficialN5 {

    // ---------------------------------------------------------------------------------------------
    public static void checkOfficialCopyRight(Context context) {
        boolean isNetworkWorking = UtilityApi.isNetworkWorking(context);
        // Only a version code of exactly 1000 passes; any other code skips the recheck.
        boolean isOfficialVersion = (DeviceHelper.getAppVerion(context) == 1000) ? true : false;
        boolean hasNotChecked = !SettingsManager.RegisterN5.hasCheckedCopyRight(context);
        boolean isRegister = License.isRegistered(context);

        DebugLog.logD(DEBUG, TAG, "checkOfficialCopyRight(), isRegister: " + isRegister + ", hasNotChecked: " + hasNotChecked + ", isOfficialVersion: " + isOfficialVersion);

        // If any one condition is false, the server is never contacted and nothing in settings
        // changes.
        if (isNetworkWorking && isOfficialVersion && isRegister && hasNotChecked) {
            recheckSerialNumer(context);
        }
    }

    public static void recheckSerialNumer(Context ctx) {
        // The two fields below are set when this anonymous task is constructed, on the calling
        // thread, so the serial sent is the one stored at call time.
        new BaseValueAddedWebAsyncTask<Object, Object, CheckDeviceActiveStateWebResult>(ctx) {
            String imei = UtilityApi.getHardwareId(ctx);
            // getRecoverySerialNumber adds the two check letters back to a 6-character number; a
            // number of any other length is passed through unchanged.
            String serialNumber = VerifyChecker.getRecoverySerialNumber(SettingsManager.RegisterN5.getRegisterAuthNumber(ctx));

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected CheckDeviceActiveStateWebResult doInBackground(
                    Object... params) {
                // Runs on a thread of the cached pool created below, not on the calling thread.
                CheckDeviceActiveStateWebResult checkDeviceActiveResult = WebAgent.Auth.checkDeviceActiveState(ctx, serialNumber, imei);
                return checkDeviceActiveResult;
            }

            @Override
            protected void onPostExecute(CheckDeviceActiveStateWebResult result) {
                super.onPostExecute(result);
                handeler(result);
            }

            // Acts only on a non-null result with code 1; a null result or any other code leaves
            // the registration and the flag unchanged. A verify number of "4" clears the
            // registration and then still goes through the hash check. That check needs exactly 6
            // characters, so "4" always stores false.
            void handeler(CheckDeviceActiveStateWebResult result) {
                if (result != null) {
                    if (result.getResultCode() == 1) {
                        // "4" means the device is no longer active
                        if (result.getVerifyNumber() != null && result.getVerifyNumber().equals("4")) {
                            unRegister();
                        }
                        if (result.getVerifyNumber() != null) {
                            boolean bPass = VerifyChecker.checkstrAuthNumberCorrect(imei, SettingsManager.RegisterN5.getRegisterAuthNumber(ctx), result.getVerifyNumber());
                            SettingsManager.RegisterN5.setCheckedCopyRight(ctx, bPass);

                        }
                    }
                }
            }

            void unRegister() {
                DebugLog.logD(DEBUG, TAG, "unRegister Official N5 info");
                // Overwrites both groups of stored registration values with empty strings.
                SettingsManager.RegisterN5.setRegisterInfo1(ctx, "", "", "");
                SettingsManager.RegisterN5.setRegisterInfo2(ctx, "", "", "");
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }


    public static final boolean DEBUG = DebugLog.OFFICIAL_N5;
    public static final String TAG = "OfficialN5";

    public static class RegisterChecker {
        public static final int AUTN_NUMBER_LENGTH = 8;
        public static final int TRY_INPUT_MAX_COUNT = 5;

        /**
         * Static, so the count is shared process-wide and kept until the process ends;
         * hasOutOfInputCount reports true from the fifth increment on.
         */
        static int mTryCount = 0;
        /**
         * Caches only a pass: once it is true, later calls return true without reading settings
         * again, while a false result is recomputed on every call.
         */
        static boolean bAuthPass = false;

        // Strips the two check letters from an 8-character number when both are valid
        public static String getAuthNum6(String strAuthNumber) {
            String strAuthNum6 = strAuthNumber;
            // Any other length, or a check-letter mismatch, returns the input unchanged; a null
            // input throws when length() is called.
            if (strAuthNumber.length() == 8) {

                char[] charArray = strAuthNumber.toCharArray();
                // Example: for "abcidefr", 'a'+'b'+'c' = 294, 294 % 26 = 8, and 8 + 'a' gives 'i';
                // 'd'+'e'+'f' = 303, 303 % 26 = 17, giving 'r'. Both letters match, so the method
                // returns "abcdef".
                int c1 = ((charArray[0] + charArray[1] + charArray[2]) % 26) + 'a';
                int c2 = ((charArray[4] + charArray[5] + charArray[6]) % 26) + 'a';

                if (c1 == charArray[3] && c2 == charArray[7]) {
                    strAuthNum6 = strAuthNumber.substring(0, 3) + strAuthNumber.substring(4, 7);
                }
            }
            return strAuthNum6;
        }


        public static boolean checkAuthIfSerialNumberExist(Context ctx, String imei) throws AuthManager.ParifyErroException {
            if (!bAuthPass) {
                String serialNumber = SettingsManager.RegisterN5.getRegisterAuthNumber(ctx);
                String verifyNumber = SettingsManager.RegisterN5.getRegisterVerifyNumber(ctx);
                // If either stored value is null or empty, the method returns false without
                // touching the cache.
                if (serialNumber != null && !serialNumber.isEmpty() && verifyNumber != null && !verifyNumber.isEmpty()) {
                    bAuthPass = VerifyChecker.checkstrAuthNumberCorrect(imei, serialNumber, verifyNumber);
                } else {
                    return false;
                }
            }
            return bAuthPass;
        }

        public static void increaseTryCount() {
            mTryCount++;
        }

        public static boolean hasOutOfInputCount() {
            return mTryCount >= TRY_INPUT_MAX_COUNT;
        }
    }

    public static class VerifyChecker {
        public static boolean checkstrAuthNumberCorrect(String imei, String serialNumber, String verifyNumber) {
            boolean isMatch = doAuthentication(imei, serialNumber, verifyNumber);
            return isMatch;
        }

        /**
         * Matches only when all three inputs are non-null, verifyNumber is exactly 6 characters
         * long and it equals the native key computed from the hardware id and serial.
         */
        static boolean doAuthentication(String imei, String serialNumber, String verifyNumber) {
            boolean isMatch = false;
            if (imei != null && serialNumber != null && verifyNumber != null) {
                String result = HashKey.GetAuthKey(imei, serialNumber);

                if (verifyNumber.length() == 6) {
                    if (result.equals(verifyNumber)) {
                        isMatch = true;
                    } else {
                        isMatch = false;
                    }
                }
            }

            return isMatch;
        }

        public static final byte ERROR_CODE_NON_HEADER = 0x00;
        public static final byte ERROR_CODE_OK = 0x01;
        public static final byte ERROR_CODE_HW_KEY_ERROR = 0x02;
        public static final byte ERROR_CODE_REGISTER_ERROR = 0x03;
        public static final byte ERROR_CODE_VERSION_ERROR = 0x04;
        public static final byte ERROR_CODE_DEMO_ERROR = 0x05;
        public static final byte ERROR_CODE_UNKNOWN_ERROR = 0x06;

        // Re-inserts the two check letters into a 6-character number
        public static String getRecoverySerialNumber(String strAuthNumber) {
            if (strAuthNumber.length() == 6) {
                Character.toString('r');
                char[] charArray = strAuthNumber.toCharArray();
                // Inverse of getAuthNum6. Example: "abcdef" gets 'i' after index 2 and 'r' at the
                // end, which gives "abcidefr".
                int c1 = ((charArray[0] + charArray[1] + charArray[2]) % 26) + 'a';
                int c2 = ((charArray[3] + charArray[4] + charArray[5]) % 26) + 'a';

                String preCheckSun = String.valueOf((char) c1);
                String postCheckSun = String.valueOf((char) c2);

                String oriString = strAuthNumber.substring(0, 3) + preCheckSun + strAuthNumber.substring(3, 6) + postCheckSun;
                strAuthNumber = oriString;
            }
            return strAuthNumber;
        }

    }


    public static class License {
        public static boolean isRegistered(Context context) {


            String imei = UtilityApi.getHardwareId(context);
            String serialNumber = SettingsManager.RegisterN5.getRegisterAuthNumber(context);
            String verifyNumber = SettingsManager.RegisterN5.getRegisterVerifyNumber(context);
            // Computed on every call, unlike the cache in RegisterChecker; if either stored value
            // is null or empty, the result is false without calling the hash.
            boolean isRegister = (serialNumber != null && !serialNumber.isEmpty() && verifyNumber != null && !verifyNumber.isEmpty()) ? VerifyChecker.checkstrAuthNumberCorrect(imei, serialNumber, verifyNumber) : false;

            return isRegister;
        }

    }

}
