/*
 * Decides whether an incoming NFC intent proves a valid tag, then records and registers that tag.
 * The tag is valid when the tag id and checksum in the intent URI's query match the first 16 hex
 * digits of an MD5 over a fixed key plus the id, and only app-version codes 0, 10, 50 and 60 pass.
 * The parsed id and checksum stay in static fields; executeRegisterTask sends them to the web
 * service and setRegisterSuccess saves them, so a parse must come first. getIntent sets the static
 * authentication and go-home flags and picks which screen to launch. executeCheckLicenseTask sends
 * the saved values again and clears stored success when the server answers status -3.
 */
package com.tortafen.utility.auther;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.BaseValueAddedWebAsyncTask;
import com.tortafen.model.RegisterNfcResult;
import com.tortafen.model.json.RegisterNFCInfo;
import com.tortafen.navi.NaviEngine;
import com.tortafen.ui.UIDeclareActivity;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.settings.HomeOrOffice;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.web.WebAgent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executors;

public class MatsuPermission {

    static final String TAG = "MatsuLicenseHelper";
    /**
     * True only when the license log switch is on and DebugHelper.checkOpen() allows it; the task
     * callbacks use it to decide whether their debug toasts show.
     */
    static final boolean DEBUG = DebugLog.MATSU_LICENSE && DebugHelper.checkOpen();
    static final String MATSU_ENCODE_KEY = "<matsu-encode-key>";
    static final String NFC_INTENT = "android.nfc.action.NDEF_DISCOVERED";
    /**
     * An MD5 hex string has 32 characters, and only its first 16, upper-cased, are compared with
     * the tag's checksum.
     */
    static final int COMPARE_LENGTH = 16;

    static final int NFC_TAG_ID_INDEX = 0;
    static final int NFC_TAG_CHECKSUM_INDEX = 1;

    /**
     * Process-wide static flags that the setters and getters below read and write; nothing here
     * persists them.
     */
    private static boolean mHasNfcTagAuthetication = false;
    private static boolean mNeedNaviToHome = false;

    /**
     * Hold the last parsed query from isVaildData, and are read later by executeRegisterTask and
     * setRegisterSuccess; they stay empty until a query containing '&' has been parsed.
     */
    private static String mNfcTagCheckSun = "";
    private static String mNfcTagId = "";

    public static boolean checkMatsuLicenseIfNfcTagCalled(Context ctx, Intent data) {
        boolean isNCFTagCalled;
        final boolean isGoogleStd = DeviceHelper.getAppVerion(ctx) == 50;
        final boolean isOfficial = DeviceHelper.getAppVerion(ctx) == 0;
        final boolean isHamiPro = DeviceHelper.getAppVerion(ctx) == 10;
        final boolean isGooglePro = DeviceHelper.getAppVerion(ctx) == 60;

        // Every DeviceHelper.getAppVerion call above asks again for the same value; the tag passes
        // only for version codes 50, 0, 10 or 60.
        final boolean isVersionPass = isGoogleStd || isOfficial || isHamiPro || isGooglePro;

        // Runs before the version test is combined, so the static tag fields are refreshed even
        // when the version does not pass.
        final boolean isVaildMatsuNfcTag = isVaildMatsuNfcTag(data);
        if(isVersionPass && isVaildMatsuNfcTag) {
            isNCFTagCalled = true;
            // Only ever sets the flag to true; a failed check leaves any earlier true value in
            // place.
            setNfcTagAutheticationStatus(true);
        } else {
            isNCFTagCalled = false;
        }

        DebugLog.logD(DebugLog.MATSU_LICENSE, TAG, "isNfcTagCall :" + isNCFTagCalled);
        return isNCFTagCalled;
    }

    public static boolean isVaildMatsuNfcTag(Intent intent) {
        final boolean hasIntent = intent != null;
        final boolean isNfcIntent =
                hasIntent && intent.getAction()!= null && intent.getAction().equals(NFC_INTENT);
        boolean isVaildNFCData = false;

        DebugLog.logD(DebugLog.MATSU_LICENSE, TAG, "is NFC Intent :" + isNfcIntent);

        if(hasIntent && isNfcIntent) {
            final Uri uri = intent.getData();
            isVaildNFCData = isVaildData(uri);
            DebugLog.logD(DebugLog.MATSU_LICENSE, TAG, "is Vaild NFC Data :" + isVaildNFCData);
        }

        return isVaildNFCData;
    }

    public static boolean isVaildData(Uri uri){
        boolean isVaildData = false;

        if(uri == null) {
            Log.d(TAG, "getIntent().getData() is null");
        } else {
            // The encoded form is used, so a checksum with percent-escapes is compared in its
            // escaped form.
            final String query = uri.getEncodedQuery();
            // Query holds "<tagId>&<checksum>"
            if(query != null && query.contains("&")) {
                // "id&sum" splits into the id at index 0 and the checksum at index 1; any further
                // parts are ignored.
                final String[] args = query.split("&");
                mNfcTagId = args[NFC_TAG_ID_INDEX];
                mNfcTagCheckSun = args[NFC_TAG_CHECKSUM_INDEX];
                // The fields are assigned before validation, so a tag that fails still replaces
                // the stored id and checksum.
                isVaildData = validateChecksum(mNfcTagId, mNfcTagCheckSun);
            }
        }

        return isVaildData;
    }

    private static boolean validateChecksum(String nfcId, String checkSum){
        boolean isVaild = false;

        if (nfcId != null && checkSum != null) {

            DebugLog.logD(DebugLog.MATSU_LICENSE, TAG, "nfcId: " + nfcId);
            DebugLog.logD(DebugLog.MATSU_LICENSE, TAG, "checkSum: " + checkSum);

            // For example, a digest that starts "1a2b3c4d5e6f7081..." gives compareString
            // "1A2B3C4D5E6F7081", and the match is case-sensitive, so the tag checksum must be
            // upper-case hex.
            final String md5 = getCheckSum(nfcId);
            final String compareString = getCampareFormatString(md5);
            isVaild = compareString.equals(checkSum);

            DebugLog.logD(DebugLog.MATSU_LICENSE, TAG, "compareString: " + compareString);
            DebugLog.logD(DebugLog.MATSU_LICENSE, TAG, "isVaild: " + isVaild);
        }

        return isVaild;
    }

    private static String getCampareFormatString(String oriString) {
        // Returns "" when the input is null or shorter than 16 characters.
        if(oriString != null && oriString.length() >= COMPARE_LENGTH) {
            return oriString.substring(0, COMPARE_LENGTH).toUpperCase();
        }
        return "";
    }

    private static String getCheckSum(String nfcId) {
        String checkSum = "";
        // getBytes() uses the platform default charset.
        final String seed = MATSU_ENCODE_KEY + nfcId;
        try
        {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(seed.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte element : messageDigest)
            {
                // Masking with 0xFF stops negative bytes from sign-extending; byte -1 becomes
                // "ff", and byte 10 becomes "a", which the loop pads to "0a".
                String h = Integer.toHexString(0xFF & element);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            checkSum = hexString.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            // If MD5 is unavailable, the method returns an empty string.
            e.printStackTrace();
        }
        return checkSum;
    }

    public static void setNaviToHomeStatus(boolean setNaviToHmoe) {
        mNeedNaviToHome = setNaviToHmoe;
    }

    public static boolean getNaviToHomeStatus() {
        return mNeedNaviToHome;
    }

    public static void setNfcTagAutheticationStatus(boolean hasPass) {
       mHasNfcTagAuthetication = hasPass;

    }

    public static boolean getNfcTagAutheticationStatus() {
        return mHasNfcTagAuthetication;
    }

    private static boolean isUiHomeOnTop(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Reads only the most recent task and matches "UIHome" anywhere in its top activity's
        // class name.
        ActivityManager.RunningTaskInfo ar = am.getRunningTasks(1).get(0);
        ComponentName cn = ar.topActivity;

        DebugLog.logD(DebugLog.MATSU_LICENSE, TAG, "cn.getClassName():" + cn.getClassName());
        return cn.getClassName().contains("UIHome");
    }

    /**
     * Marks the tag as authenticated and chooses the launch intent. If the device is not
     * registered, it restarts NaviKing and adds new-task and reset flags only once the engine UI
     * is ready. If it is registered, it opens UIHome, or the declaration screen if that has not
     * been shown; a saved home clears the current targets and sets the go-home flag, otherwise a
     * toast says the home location is not yet set.
     */
    public static Intent getIntent(Context ctx) {
        final boolean hasRegistered = LicenseHelper.isRegisterSuccess(ctx);
        final boolean isEngineReady = NaviEngine.isCitusUIInitOK();
        final boolean hasSettingHome = isHomeExist(ctx);
        final boolean hasShowedDeclard = SettingsManager.hasShowedDeclare(ctx);
        // Only logged; it does not affect which intent is chosen.
        final boolean isUiHomeOnTop = isUiHomeOnTop(ctx);

        // Set unconditionally, before any branch.
        setNfcTagAutheticationStatus(true);
        Intent intent = getRestartIntent(ctx);

        DebugLog.logD(DebugLog.MATSU_LICENSE, TAG, "hasRegistered :" + hasRegistered
                + "\nisEngineReady :" + isEngineReady
                + "\nhasSettingHome :" + hasSettingHome
                + "\nhasShowedDeclard :" + hasShowedDeclard
                + "\nisUiHomeOnTop:" + isUiHomeOnTop);

        if(!hasRegistered) {
            setNaviToHomeStatus(false);
            if(isEngineReady) {
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else {
            intent = getHomeIntent(ctx);
            if(!hasShowedDeclard) {
                DebugLog.logD(DebugLog.MATSU_LICENSE, TAG, "getDeclareIntent");
                // Replaces the home intent, but the go-home handling below still runs.
                intent = getDeclareIntent(ctx);
            }
            if(hasSettingHome) {
                cleanCurrentDestination(ctx);
                setNaviToHomeStatus(true);
            } else {
                Toast.makeText(ctx, "尚未設定家的位置", Toast.LENGTH_SHORT).show();
            }
        }

        return intent;
    }

    public interface RegisterImpl {

        void showProgressDialog();
        void hideProgressDialog();
        void onSuccess();
        void onFail();
    }

    /**
     * onPreExecute calls showProgressDialog on the UI thread, the web request runs in the
     * background, and onPostExecute calls exactly one of onSuccess or onFail. It sends the static
     * tag fields, so a tag must have been parsed first.
     */
    public static void executeRegisterTask(final Context context, final RegisterImpl matsuRegisterImpl){

        new BaseValueAddedWebAsyncTask<String, Void, RegisterNfcResult>(context) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                matsuRegisterImpl.showProgressDialog();
            }

            @Override
            protected RegisterNfcResult doInBackground(String... params) {
                return getResultFromWeb();
            }

            RegisterNfcResult getResultFromWeb() {
                final String deviceId = UtilityApi.getHardwareId(context);

                // The request sends an empty string as the first argument, then the tag id,
                // checksum and hardware id.
                final RegisterNFCInfo nfcInfo = new RegisterNFCInfo("", mNfcTagId, mNfcTagCheckSun, deviceId);

                final RegisterNfcResult result = WebAgent.Permission.RegisterNFC(context, nfcInfo);
                return result;
            }

            @Override
            protected void onPostExecute(RegisterNfcResult result) {
                super.onPostExecute(result);

                boolean isRegisterSuccess = false;
                // Success needs both result code 1 and status 1; a null result counts as failure.
                if(result != null && result.getResultCode() == 1 && result.getResultStatus() == 1)
                {
                    isRegisterSuccess = true;
                }

                if(isRegisterSuccess) {
                    DebugLog.toast(context, DEBUG, "Register NFC success");
                    matsuRegisterImpl.onSuccess();
                } else {
                    DebugLog.toast(context, DEBUG, "Register NFC fail");
                    matsuRegisterImpl.onFail();
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Unlike executeRegisterTask, this reads the id and checksum saved by setRegisterSuccess, not
     * the static fields.
     */
    public static void executeCheckLicenseTask(final Context context){
        new BaseValueAddedWebAsyncTask<String, Void, RegisterNfcResult>(context) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected RegisterNfcResult doInBackground(String... params) {
                return getResultFromWeb();
            }

            RegisterNfcResult getResultFromWeb() {
                final String deviceId = UtilityApi.getHardwareId(context);

                final String nfcId = SettingsManager.GoogleStdMatsuAuth.getNfcTagId(context);
                final String checkSum = SettingsManager.GoogleStdMatsuAuth.getNfcCheckSum(context);

                final RegisterNFCInfo nfcInfo = new RegisterNFCInfo("", nfcId, checkSum, deviceId);
                final RegisterNfcResult result = WebAgent.Permission.RegisterNFC(context, nfcInfo);
                return result;
            }

            @Override
            protected void onPostExecute(RegisterNfcResult result) {
                super.onPostExecute(result);
                // Stored success is cleared only for result code 1 with status -3; any other
                // reply, including null, leaves it unchanged.
                if(result != null && result.getResultCode() == 1) {

                    DebugLog.toast(context, DEBUG, "result.getResultStatus():" + result.getResultStatus());
                    if (result.getResultStatus() == -3) {
                        SettingsManager.GoogleStdMatsuAuth.clearGoogleStdMatsuSuccess(context);
                        DebugLog.toast(context, DEBUG, "Clear MATSU permission ,getResultStatus" + result.getResultStatus());
                    }
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Saves whatever the last parse left in the static fields, together with the success mark.
     */
    public static void setRegisterSuccess(Context context) {
        DebugHelper.debugLog(TAG, "setSuccess");
        SettingsManager.GoogleStdMatsuAuth.setGoogleStdMatsuSuccess(context);
        SettingsManager.GoogleStdMatsuAuth.setNfcCheckSum(context, mNfcTagCheckSun);
        SettingsManager.GoogleStdMatsuAuth.setNfcTagId(context, mNfcTagId);
    }

    public static boolean checnNeedNaviToHome(Context ctx) {
        HomeOrOffice homeInfo = SettingsManager.getHomeInfo(ctx);

        final boolean bHomeAddressNotEmpty = !homeInfo.isEmpty();
        // True only when the go-home flag is set and a home address exists.
        return !mNeedNaviToHome || !bHomeAddressNotEmpty ? false : true;
    }

    private static Intent getDeclareIntent(Context ctx) {
        Intent intent = UIDeclareActivity.createIntent(ctx);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static Intent getRestartIntent(Context ctx) {
        Intent intent = new Intent(ctx, NaviKing.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }

    private static Intent getHomeIntent(Context ctx) {
        Intent intent = new Intent(ctx, UIHome.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Skipped silently when the network is not working.
     */
    public static void executeCheckMatsuVersionLicense(Context ctx) {
        if(UtilityApi.isNetworkWorking(ctx)) {
            executeCheckLicenseTask(ctx);
        }
    }

    public static boolean isHomeExist(Context ctx){
        HomeOrOffice homeInfo = SettingsManager.getHomeInfo(ctx);
        return !homeInfo.isEmpty();
    }

    /**
     * Clears both the navigation targets and the simulation targets.
     */
    public static void cleanCurrentDestination(Context ctx) {
        NaviEngine.getNaviTargetManger().clearAllPosition();
        NaviEngine.getSimulatetargetManager().clearAllPosition();
    }
}
