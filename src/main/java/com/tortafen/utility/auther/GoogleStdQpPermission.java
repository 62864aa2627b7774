/*
 * Registers the device for QP access over the web and later re-checks that registration.
 * executeRegisterQpTask sends the hardware id and mobile IP and reports through QpRegisterImpl.
 * setRegisterSuccess stores the returned key, phone number and times Base64-encoded, then raises
 * the stored success flag. checkRegisterPermissionTaskIfQpSuccess runs a background check at most
 * once per process. That check refreshes the stored times, or wipes the QP data and success flag
 * and tells QpRegisterCheckerImpl when the server data no longer matches or no days remain. Each
 * task call runs on a newly created cached thread pool.
 */
package com.tortafen.utility.auther;

import android.app.Activity;
import android.content.Context;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.BaseValueAddedWebAsyncTask;
import com.tortafen.model.QpCheckRegisterResult;
import com.tortafen.model.QpRegisterResult;
import com.tortafen.model.RegisterResult;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.encode.AuthEncode;
import com.tortafen.web.WebAgent;

import java.util.concurrent.Executors;

public class GoogleStdQpPermission {
    /**
     * Once-per-process guard for the re-check; nothing in this class resets it.
     */
    public static boolean hasCheckRegister = false;
    public static String TAG = "GoogleStdQpPermission";

    public static void checkRegisterPermissionTaskIfQpSuccess(final Activity context, final QpRegisterCheckerImpl qpRegisterChecker) {
        // The guard is set before the success flag and the network are tested. If the first call
        // finds no network or no stored success, every later call in the same process still skips
        // the check.
        if (!hasCheckRegister) {
            hasCheckRegister = true;
            DebugHelper.debugLog(TAG, "checkRegisterPermissionTaskIfQpSuccess");
            boolean isGoolgeStdQpSuccess = SettingsManager.GoogleStdQpAuth.getGoogleStdQpSuccess(context);
            boolean hasNetwork = UtilityApi.isNetworkWorking(context);
            if (isGoolgeStdQpSuccess && hasNetwork) {
                executeCheckRegisterTask(context,qpRegisterChecker);
            }
        }
    }

    /**
     * Asks the server for its view of the registration in the background and applies the outcome
     * in onPostExecute. Calling it directly bypasses both the once-only guard and the
     * success/network preconditions.
     */
    public static void executeCheckRegisterTask(final Context context, final QpRegisterCheckerImpl qpRegisterChecker) {
        DebugHelper.debugLog(TAG, "executeRegisterCheckingTask");
        new BaseValueAddedWebAsyncTask<Void, Void, QpCheckRegisterResult>(context) {
            @Override
            protected QpCheckRegisterResult doInBackground(Void... params) {
                String phoneNumber = AuthManager.getRegisterPhoneNumber(context);
                String deviceid = UtilityApi.getHardwareId(context);
                // The phone number comes from the stored registration and the device id from the
                // hardware id.
                QpCheckRegisterResult registerResult = WebAgent.Permission.checkService3DGooglePlayQp(context, phoneNumber, deviceid);
                return registerResult;
            }

            @Override
            protected void onPostExecute(QpCheckRegisterResult registerResult) {
                super.onPostExecute(registerResult);
                // A non-success result code, for example from a failed request, leaves the stored
                // QP data untouched and calls neither checker callback.
                if (RegisterResult.isResultCodeSuccess(registerResult)) {
                    DebugHelper.debugLog(TAG, "executeRegisterCheckingTask::isCheckRegisgerSuccess");
                    String phoneNumber = AuthManager.getRegisterPhoneNumber(context);
                    // The response is validated against the locally stored phone number, so a
                    // response for another number counts as unavailable.
                    if (registerResult.isCheckRegisterDataVaild(phoneNumber)) {
                        DebugHelper.debugLog(TAG, "executeRegisterCheckingTask::isCheckRegisgerSuccess::avaliabe");
                        // Remaining days are read before the new server times are written, so the
                        // decision uses the old stored expiry. For example, 0 days left clears
                        // everything even if the server now reports a later expiry.
                        int remainDays = AuthManager.getQcodeRemainDays(context);
                        if (remainDays > 0) {
                            DebugHelper.debugLog(TAG, "executeRegisterCheckingTask::isCheckRegisgerSuccess::remainds >0");
                            updateQpExpiredData(context, registerResult);
                        } else {
                            clearGoogleQp(context);
                            qpRegisterChecker.onExpired();
                        }
                        DebugHelper.debugLog(TAG, "executeRegisterCheckingTask::isCheckRegisgerSuccess::remaindDay:" + remainDays);
                    } else {
                        clearGoogleQp(context);
                        qpRegisterChecker.onUnavaliable();
                        DebugHelper.debugLog(TAG, "executeRegisterCheckingTask::isCheckRegisgerSuccess::qp unabalibe");
                    }
                } else {
                    DebugHelper.debugLog(TAG, "executeRegisterCheckingTask::isCheckRegisgerSuccess::false");
                }
            }
            // Clears both the registration data and the success flag, so a version 50 build no
            // longer passes hasLicensePermission3D through QP.
            void clearGoogleQp(Context context) {
                SettingsManager.Register.cleanGoogleQpData(context);
                SettingsManager.GoogleStdQpAuth.clearGoogleStdQpSuccess(context);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * The registration data is written before the success flag is raised.
     */
    public static void setRegisterSuccess(Context context, QpRegisterResult result) {
        DebugHelper.debugLog(TAG, "setSuccess");
        saveQpRegisterData(context, result);
        SettingsManager.GoogleStdQpAuth.setGoogleStdQpSuccess(context);
    }

    /**
     * The progress dialog is shown before the request and hidden before either result callback, so
     * it is dismissed on success and on failure alike.
     */
    public static void executeRegisterQpTask(final Context context, final QpRegisterImpl qpRegisterCallback) {
        new BaseValueAddedWebAsyncTask<String, Void, QpRegisterResult>(context) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                qpRegisterCallback.showProgressDialog();
            }

            @Override
            protected QpRegisterResult doInBackground(String... params) {
                return getResultFromWeb();
            }

            QpRegisterResult getResultFromWeb() {
                String deviceId = UtilityApi.getHardwareId(context);
                String ip = UtilityApi.getMobileIPAddres();
                DebugHelper.debugLog(TAG, "executeRegisterQpTask_ip2:" + ip);
                DebugHelper.debugLog(TAG, "executeRegisterQpTask_deviceId:" + deviceId);
                // The request carries only the hardware id and mobile IP; the phone number and
                // auth key come back in the result.
                QpRegisterResult result = WebAgent.Permission.registerService3DGoogleStdQp(context, deviceId,ip);
                return result;
            }

            @Override
            protected void onPostExecute(QpRegisterResult result) {
                super.onPostExecute(result);
                qpRegisterCallback.hideProgressDialog();
                DebugHelper.debugLog(TAG,"executeRegisterQpTask_result:" + result.getResultMsg());
                // Only a result accepted by QpRegisterResult.isSuccess reaches onSuccess with its
                // data. Any other result goes to onFail with no details.
                boolean isRegisterSuccess = QpRegisterResult.isSuccess(result);
                if (isRegisterSuccess) {
                    qpRegisterCallback.onSuccess(result);
                } else {
                    qpRegisterCallback.onFail();
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Overwrites only the server and expiry times, Base64-encoded. The auth key and phone number
     * from the original registration stay as they were.
     */
    public static void updateQpExpiredData(Context ctx, QpCheckRegisterResult result) {
        String serverTime = result.getServiceTimeIfSuccess();
        String expiredTime = result.getExpiredTimeIfSuccess();
        SettingsManager.Register.setRegisterServerTime(ctx, AuthEncode.encodeBase64(serverTime));
        SettingsManager.Register.setRegisterExpiredTime(ctx, AuthEncode.encodeBase64(expiredTime));
    }

    /**
     * Every field is Base64-encoded before it is stored, so anything reading these settings must
     * decode them.
     */
    public static void saveQpRegisterData(Context ctx, QpRegisterResult result) {
        String authKey = result.getAuthKeyIfSuccess();
        String phoneNumber = result.getPhoneNumberIfSuccess();
        String serviceTime = result.getServiceTimeIfSuccess();
        String expiredTime = result.getExpiredTimeIfSuccess();
        SettingsManager.Register.setRegisterAuthKey(ctx, AuthEncode.encodeBase64(authKey));
        SettingsManager.Register.setRegisterPhoneNumber(ctx, AuthEncode.encodeBase64(phoneNumber));
        SettingsManager.Register.setRegisterServerTime(ctx, AuthEncode.encodeBase64(serviceTime));
        SettingsManager.Register.setRegisterExpiredTime(ctx, AuthEncode.encodeBase64(expiredTime));
    }

    public interface QpRegisterImpl {
        void showProgressDialog();
        void hideProgressDialog();
        void onSuccess(QpRegisterResult result);
        void onFail();
    }

    /**
     * Called only after a successful check response: onExpired when no days remain, onUnavaliable
     * when the returned data fails validation.
     */
    public interface QpRegisterCheckerImpl {
        void onExpired();
        void onUnavaliable();
    }
}
