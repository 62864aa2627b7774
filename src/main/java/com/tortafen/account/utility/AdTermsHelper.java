/*
 * Runs three ad-terms web calls off the main thread and reports each outcome through a small
 * callback interface. checkByUserId and check first gather the account pass code (and, for check,
 * the IMSI), then hand off to the matching task method. AdTermsAgree instead takes a request the
 * caller has already built. Each task builds its request and calls WebAgent.AdTerms in
 * doInBackground. In onPostExecute, on the UI thread, it treats a null result, or one whose
 * isSuccess is false, as failure. Each call creates and starts its own AsyncTask, and nothing is
 * kept between calls.
 */
package com.tortafen.account.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.lib.telematics.model.adterms.AdTermsCheck;
import com.tortafen.lib.telematics.model.adterms.AdTermsCheckByUserid;
import com.tortafen.lib.telematics.model.web.reponse.adterms.AdTermsAgreeResult;
import com.tortafen.lib.telematics.model.web.reponse.adterms.AdTermsCheckByUseridResult;
import com.tortafen.lib.telematics.model.web.reponse.adterms.AdTermsCheckResult;
import com.tortafen.lib.telematics.model.web.request.adterms.AdTermsAgreeRequest;
import com.tortafen.lib.telematics.model.web.request.adterms.AdTermsCheckByUseridRequest;
import com.tortafen.lib.telematics.model.web.request.adterms.AdTermsCheckRequest;
import com.tortafen.lib.telematics.web.WebAgent;

import java.util.ArrayList;

public class AdTermsHelper {

    /**
     * The check task passes this value as the log type of its request.
     */
    public static int CAR_LOG_TYPE = 9;
    public static int MOBILE_LOG_TYPE = 10;
    private static final String TAG = "AdTermsHelper";

    public interface ByUserIdAdTermsCallback {
        void onFail();

        void onSuccess();
    }

    /**
     * Only this callback has onPreExecute. It fires on the UI thread before the by-user-id request
     * starts, so the caller can react before any network work begins.
     */
    public interface WebTaskCallbackCheckByUserid {

        void onPreExecute();
        void onNetworkException();
        void onSuccess(ArrayList<AdTermsCheckByUserid> adTermsCheckByUseridList);
        void onFail();

    }

    public interface WebTaskCallbackCheck {

        void onSuccess(AdTermsCheck adTermsCheck);
        void onFail();

    }

    public interface WebTaskCallbackAgree {

        void onSuccess();
        void onFail();

    }

    public static void checkByUserId(final Context context, final WebTaskCallbackCheckByUserid webTaskCallback) {

        // The pass code comes from the account SDK's parsed pass data, and the by-user-id request
        // is keyed by it alone.
        String passCode = KingwayAccountSdk.getPassParse(context).getPassCode();

        AdTermsCheckByUseridTask(context, passCode, webTaskCallback);

    }

    public static void check(final Context context, final WebTaskCallbackCheck webTaskCallback) {

        String passCode = KingwayAccountSdk.getPassParse(context).getPassCode();
        // check also sends the device IMSI alongside the pass code and the car log type.
        String imsi = UtilityApi.getIMSI(context);

        AdTermsCheckTask(context, passCode, imsi, webTaskCallback);
    }

    public static void AdTermsCheckByUseridTask(final Context context, final String passCode, final WebTaskCallbackCheckByUserid webTaskCallback){

        AsyncTask<Object, Object, AdTermsCheckByUseridResult> checkByUseridTask = new AsyncTask<Object, Object, AdTermsCheckByUseridResult>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                webTaskCallback.onPreExecute();
            }

            @Override
            protected AdTermsCheckByUseridResult doInBackground(Object... params) {

                AdTermsCheckByUseridRequest adTermsCheckByUseridRequest=new AdTermsCheckByUseridRequest(passCode);
                return WebAgent.AdTerms.checkByUserid(context, adTermsCheckByUseridRequest);
            }

            @Override
            protected void onPostExecute(AdTermsCheckByUseridResult result) {
                super.onPostExecute(result);

                // Null and unsuccessful results both go to onFail, so the callback cannot tell
                // them apart.
                if (result !=null && result.isSuccess() ) {

                    webTaskCallback.onSuccess(result.getAdTermsCheckByUseridList());

                }else{
                    webTaskCallback.onFail();
                }
            }
        };checkByUseridTask.execute();
    }

    public static void AdTermsCheckTask (final Context context, final String passCode, final String imsi, final WebTaskCallbackCheck webTaskCallback){

        AsyncTask<Object, Object, AdTermsCheckResult> checkTask = new AsyncTask<Object, Object, AdTermsCheckResult>() {

            @Override
            protected AdTermsCheckResult doInBackground(Object... params) {

                // The request combines the pass code, CAR_LOG_TYPE and the IMSI. The static field
                // is read when doInBackground runs, not when the task is created.
                AdTermsCheckRequest adTermsCheckRequest = new AdTermsCheckRequest(passCode, CAR_LOG_TYPE, imsi);

                return WebAgent.AdTerms.check(context, adTermsCheckRequest);
            }

            @Override
            protected void onPostExecute(AdTermsCheckResult result) {
                super.onPostExecute(result);

                if (result != null && result.isSuccess()) {
                    // Only the AdTermsCheck payload is passed on; the rest of the result is
                    // dropped.
                    webTaskCallback.onSuccess(result.getAdTermsCheck());

                }else{
                    webTaskCallback.onFail();
                }
            }
        }; checkTask.execute();
    }

    /**
     * Unlike the two check paths, the caller builds the agree request, so this method adds no pass
     * code or IMSI.
     */
    public static void AdTermsAgree(final Context context, final AdTermsAgreeRequest adTermsAgreeRequest, final WebTaskCallbackAgree webTaskCallbackAgree) {
        AsyncTask<Object, Object, AdTermsAgreeResult> agreeTask = new AsyncTask<Object, Object, AdTermsAgreeResult>() {

            @Override
            protected AdTermsAgreeResult doInBackground(Object... params) {

                return WebAgent.AdTerms.agree(context, adTermsAgreeRequest);
            }

            @Override
            protected void onPostExecute(AdTermsAgreeResult result) {
                super.onPostExecute(result);

                if (result != null && result.isSuccess()) {
                    webTaskCallbackAgree.onSuccess();

                } else {
                    webTaskCallbackAgree.onFail();
                }
            }
        };
        // An AsyncTask must be started from the UI thread and can run only once, which is why
        // every call creates a new task.
        agreeTask.execute();
    }

}
