/*
 * Asks a web service for this install's trial period and saves the server time and expiry time
 * from the reply. onPreExecute shows an optional progress dialog and may increase a try counter.
 * doInBackground picks the service call and request type from the app version code. onPostExecute
 * dismisses the dialog, then either saves both times Base64-encoded and calls OnSuccess, or calls
 * OnFail.
 */
package com.tortafen.utility.auther;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.BaseValueAddedWebAsyncTask;
import com.tortafen.model.RegisterResult;
import com.tortafen.model.json.AuthInfo;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.TrialPermissonCallBack;
import com.tortafen.utility.Utility;
import com.tortafen.utility.encode.AuthEncode;
import com.tortafen.web.WebAgent;

public class TrialPermissonCheck extends BaseValueAddedWebAsyncTask<Object, Object, RegisterResult> {

    Context mContext;
    TrialPermissonCallBack mTrialPermissonCallBack;

    /**
     * Positions, within the comma-separated reply, of the server time and the expiry time, taken
     * from AuthManager's constants.
     */
    int server_time_index = AuthManager.CommonTrailDayResult.SERVER_TIME_INDEX;
    int expired_time_index = AuthManager.CommonTrailDayResult.EXPIRED_TIME_INDEX;

    boolean bUseProgressDlg;
    ProgressDialog mProgressDlg;

    /**
     * When the reply code is not 1, onPostExecute casts mContext to Activity for a toast, so a
     * non-Activity context would fail there.
     */
    public TrialPermissonCheck(Context ctx, TrialPermissonCallBack trialPermissonCallBack, boolean useProgressDlg) {
        super(ctx);
        mContext = ctx;
        mTrialPermissonCallBack = trialPermissonCallBack;
        bUseProgressDlg = useProgressDlg;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog();
        addConfrimCount();
    }


    @Override
    protected RegisterResult doInBackground(Object... params) {

        String deviceId = UtilityApi.getHardwareId(mContext);
        // The default request sends only the hardware id; versions 1000 and 1005 send their own
        // array instead.
        String[] paras = {deviceId};

        int navikingVersion = DeviceHelper.getAppVerion(mContext);


        return getTrialResult(navikingVersion, paras);
    }

    @Override
    protected void onPostExecute(RegisterResult result) {
        super.onPostExecute(result);

        if (bUseProgressDlg) {
            mProgressDlg.dismiss();
        }

        // Code 1 passes the message on to saveTrailDaysDate, which can still fail on a malformed
        // message; every other code calls OnFail and shows a no-connection toast.
        switch (result.getResultCode()) {
            case 1:
                saveTrailDaysDate(mContext, result.getResultMsg());
                break;
            default:
                mTrialPermissonCallBack.OnFail();
                Utility.showToast((Activity) mContext, R.string.not_connect_internet);
                break;
        }
    }

    private boolean isResultMsgVaild(String resultMsg) {
        boolean isVaild = false;
        if (resultMsg != null) {
            // String.split drops trailing empty fields, so a trailing comma does not add a field
            // to the count.
            String[] expiredData = resultMsg.split(",");
            if ((expiredData != null) && expiredData.length == AuthManager.CommonTrailDayResult.RESULT_SIZE) {
                isVaild = true;
            }
        }

        return isVaild;
    }

    /**
     * Saves both times Base64-encoded. The callback may be null here, and in that case neither the
     * callback nor the debug toast runs.
     */
    private void saveTrailDaysDate(Context ctx, String resultMsg) {
        if (isResultMsgVaild(resultMsg)) {
            String[] expiredData = resultMsg.split(",");
            SettingsManager.Register.TrialDay.setCommonServerTime(ctx, AuthEncode.encodeBase64(expiredData[server_time_index]));
            SettingsManager.Register.TrialDay.setCommonExpiredTime(ctx, AuthEncode.encodeBase64(expiredData[expired_time_index]));

            if (mTrialPermissonCallBack != null) {
                mTrialPermissonCallBack.OnSuccess();
            }
        } else {
            if (mTrialPermissonCallBack != null) {
                mTrialPermissonCallBack.OnFail();
                DebugLog.toast(mContext, true, "resultMsg:" + resultMsg);
            }
        }
    }


    /**
     * A dialog is built once and reused if the task shows it again; setCancelable(false) stops the
     * back key from closing it.
     */
    protected void showProgressDialog() {
        if (bUseProgressDlg) {
            if (mProgressDlg == null) {
                mProgressDlg = Utility.buildProgressDialogAndSetCancelIfDismiss(mContext, R.string.dlg_title_register, R.string.progress_dialog_authing, this);
            }
            mProgressDlg.setCancelable(false);
            mProgressDlg.show();
        }
    }

    /**
     * Each listed version code uses its own service call and AuthInfo type number; any code not
     * listed takes the default branch.
     */
    RegisterResult getTrialResult(int navikingVersion, String[] paras) {
        RegisterResult result;
        switch (navikingVersion) {
            case 20:
                result = getHamiOneYearTrailResult(paras);
                break;
            case 220:
                result = getHami60DayTrailResult(paras);
                break;
            case 120:
                result = getSamsungStdTrailResult(paras);
                break;
            case 1005:
            case 1000:
                // 1000 and 1005 ignore paras and send the hardware id plus the app's version name.
                result = getN5LiteTrailResult(getN5LiteVersionParas(mContext));
                break;
            case 1002:
                result = getN5HamiOneYearTrailResult(paras);
                break;
            case 1013:
                result = getN5XiaoMiOneYearTrailResult(paras);
                break;
            default: //預設為3DLite
                result = get3DLiteTrailResult(paras);
                break;
        }
        return result;
    }


    /**
     * Only version code 0 counts toward the registration try limit. The count is made before the
     * request, so a failed attempt still counts.
     */
    void addConfrimCount() {
        int navikingVersion = DeviceHelper.getAppVerion(mContext);
        if (navikingVersion == 0) {
            AuthManager.OfficalRegisterChecker.increaseTryCount();
        }
    }

    String[] getN5LiteVersionParas(Context ctx) {
        String deviceId = UtilityApi.getHardwareId(ctx);
        String versionName = UtilityApi.AppInfo.getAppVersionName(ctx);
        String[] paras = {deviceId, versionName};
        return paras;
    }


    RegisterResult get3DLiteTrailResult(String[] paras) {
        AuthInfo info = new AuthInfo("", 4, paras);
        return WebAgent.Permission.check_Service_3DLite(mContext, info);
    }

    RegisterResult getSamsungStdTrailResult(String[] paras) {
        AuthInfo info = new AuthInfo("", 5, paras);
        return WebAgent.Permission.check_Service_SamsungStd(mContext, info);
    }

    RegisterResult getHamiOneYearTrailResult(String[] paras) {
        AuthInfo info = new AuthInfo("", 0, paras);
        return WebAgent.Permission.check_Service_Hami3D(mContext, info);
    }

    RegisterResult getHami60DayTrailResult(String[] paras) {
        AuthInfo info = new AuthInfo("", 6, paras);
        return WebAgent.Permission.check_Service_Hami3D_60D(mContext, info);
    }

    RegisterResult getN5LiteTrailResult(String[] paras) {
        AuthInfo info = new AuthInfo("", 7, paras);
        return WebAgent.Permission.N5.check_Service_N5Lite(mContext, info);
    }

    RegisterResult getN5HamiOneYearTrailResult(String[] paras) {
        AuthInfo info = new AuthInfo("", 8, paras);
        return WebAgent.Permission.N5.checkServiceAndroid(mContext, info);
    }

    RegisterResult getN5XiaoMiOneYearTrailResult(String[] paras) {
        AuthInfo info = new AuthInfo("", 9, paras);
        return WebAgent.Permission.N5.checkServiceAndroidMi(mContext, info);
    }
}
