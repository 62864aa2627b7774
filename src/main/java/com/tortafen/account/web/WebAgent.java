/*
 * Sends account, privacy and car requests to the web service and wraps each JSON reply in a
 * matching parse or result object. Each public action method names a server action and goes
 * through getRequestResultByAction, which attaches a pass code, builds a WebItem for the service
 * URL, posts it and logs the exchange. The nested PassCode class supplies that code from a stored,
 * unexpired copy or by asking the server's GetPass action, by phone account or by device id.
 * Fetching a pass code goes through the path that skips the pass code check, so it cannot recurse
 * into itself.
 */
package com.tortafen.account.web;

import android.content.Context;
import android.util.Log;

import com.tortafen.account.model.UserInfo;
import com.tortafen.account.utility.DebugHelper;
import com.tortafen.account.utility.KingwayAccountSdk;
import com.tortafen.account.utility.SettingsManager;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.account.web.parse.CheckHardwareBindingParse;
import com.tortafen.account.web.parse.CheckRegisterParse;
import com.tortafen.account.web.parse.GetCarBrandModelParse;
import com.tortafen.account.web.parse.GetCarInformationParse;
import com.tortafen.account.web.parse.GetLKUserDataParse;
import com.tortafen.account.web.parse.GetPassParse;
import com.tortafen.account.web.parse.GetUserOwnCarsParse;
import com.tortafen.account.web.parse.NoMessageParse;
import com.tortafen.account.web.parse.UnBindingHardwareParse;
import com.tortafen.account.web.parse.UpdateUserCarInformationParse;
import com.tortafen.account.web.post.CarBrandModelPost;
import com.tortafen.account.web.post.ChangeNewPasswordPost;
import com.tortafen.account.web.post.CheckForgetPasswordCaptchaPost;
import com.tortafen.account.web.post.CheckHardwareBindingPost;
import com.tortafen.account.web.post.CheckRegisterPost;
import com.tortafen.account.web.post.CreateAccountPost;
import com.tortafen.account.web.post.GetCarInformationPost;
import com.tortafen.account.web.post.GetPassByDeviceIdPost;
import com.tortafen.account.web.post.GetPassByPhonePost;
import com.tortafen.account.web.post.GetUserOwnCarsPost;
import com.tortafen.account.web.post.NoMessagePost;
import com.tortafen.account.web.post.PhoneRegisterPost;
import com.tortafen.account.web.post.ResendRegisterPost;
import com.tortafen.account.web.post.SendForgetPasswordCaptchaPost;
import com.tortafen.account.web.post.UpdateLKUserdataPost;
import com.tortafen.account.web.post.UpdateUserCarInformationPost;
import com.tortafen.api.model.GetPrivacyAndTermsAgreeResult;
import com.tortafen.api.model.GetPrivacyAndTermsResult;
import com.tortafen.api.model.PrivacyAndTermsRequestAgree;
import com.tortafen.api.model.PrivacyAndTermsRequestInfo;
import com.tortafen.api.model.WebPostImpl;
import com.tortafen.web.WebItem;
import com.tortafen.web.WebService;

import java.io.UnsupportedEncodingException;

/**
 * High-level api for all web service
 */
public class WebAgent {

    /**
     * Log tag used both for the debug action log and for the request and response dump.
     */
    private static final String TAG = "WebService";

    /**
     * Each action method posts with the action name exactly as written, letter case included, and
     * hands the raw reply string to the parse constructor; exceptions from the request or the
     * parse reach the caller.
     */
    public static GetCarBrandModelParse getCarBrandModelData(Context context, CarBrandModelPost post) throws Exception {
        String jsonString = getRequestResultByAction(context, post, "CarBrandModelList");
        return new GetCarBrandModelParse(jsonString);
    }

    public static NoMessageParse phoneRegister(Context context, PhoneRegisterPost post) throws Exception {
        String jsonString = getRequestResultByAction(context, post, "PhoneRegister");
        return new NoMessageParse(jsonString);
    }

    public static CheckRegisterParse checkRegister(Context context, CheckRegisterPost post) throws Exception {
        String jsonString = getRequestResultByAction(context, post, "CheckRegister");
        return new CheckRegisterParse(jsonString);
    }

    public static NoMessageParse resendRegister(Context context, ResendRegisterPost post) throws Exception {
        String jsonString = getRequestResultByAction(context, post, "resendRegister");
        return new NoMessageParse(jsonString);
    }

    public static GetLKUserDataParse getLKUserData(Context context, NoMessagePost post) throws Exception {
        String jsonString = getRequestResultByAction(context, post, "getLKUserData");
        return new GetLKUserDataParse(jsonString);
    }

    public static NoMessageParse createAccount(Context context, CreateAccountPost post) throws Exception {
        String jsonString = getRequestResultByAction(context, post, "CreatePhoneAccount_Point");
        return new NoMessageParse(jsonString);
    };

    /**
     * The privacy and terms actions follow the same pattern but take and return types from the
     * shared api model package.
     */
    public static GetPrivacyAndTermsResult checkPrivacyAndTermsTask(Context context, PrivacyAndTermsRequestInfo post)
    		throws Exception {
    	String jsonString = getRequestResultByAction(context, post, "PrivacyAndTermsCheck");
    	return new GetPrivacyAndTermsResult(jsonString);
    }
    
    public static GetPrivacyAndTermsAgreeResult agreePrivacyAndTermsTask(Context context, PrivacyAndTermsRequestAgree post)
    		throws Exception {
    	String jsonString = getRequestResultByAction(context, post, "PrivacyAndTermsAgree");
    	return new GetPrivacyAndTermsAgreeResult(jsonString);
    }

    
    /**
     * Checking and releasing a hardware binding take the same post type and differ only in action
     * name and parse type.
     */
    public static CheckHardwareBindingParse checkHardwareBinding(Context context, CheckHardwareBindingPost post) throws Exception {
        String jsonString = getRequestResultByAction(context, post, "CheckHardwareBinding");
        return new CheckHardwareBindingParse(jsonString);
    }

    public static UnBindingHardwareParse unBindingHardware(Context context, CheckHardwareBindingPost post) throws Exception {
        String jsonString = getRequestResultByAction(context, post, "UnBindingHardware");
        return new UnBindingHardwareParse(jsonString);
    }

    public static NoMessageParse updateLKUserdata(Context context, UpdateLKUserdataPost post) throws Exception {
        String jsonString = getRequestResultByAction(context, post, "updatelkuserdata");
        return new NoMessageParse(jsonString);
    }

    public static NoMessageParse sendForgetPasswordCaptcha(Context context,
    		SendForgetPasswordCaptchaPost post) throws Exception {
        String jsonString = getRequestResultByAction(context, post, "SendForgetPasswordCaptcha");
        return new NoMessageParse(jsonString);
    }

    public static NoMessageParse checkForgetPasswordCaptcha(Context context,
    		CheckForgetPasswordCaptchaPost post) throws Exception {
        String jsonString = getRequestResultByAction(context, post, "checkForgetPasswordCaptcha");
        return new NoMessageParse(jsonString);
    }

    public static NoMessageParse changeNewPassword(Context context, ChangeNewPasswordPost post) throws Exception {
        String jsonString = getRequestResultByAction(context, post, "ChangeNewPassword");
        return new NoMessageParse(jsonString);
    }

	public static UpdateUserCarInformationParse updateUserCarInformation(Context context,
			UpdateUserCarInformationPost post) throws Exception {
		String jsonString = getRequestResultByAction(context, post, "UpdateUserCarInformation");
		return new UpdateUserCarInformationParse(jsonString);
	}
	
	public static GetUserOwnCarsParse getUserOwnCarsParse(Context context, GetUserOwnCarsPost post) throws Exception {
		String jsonString = getRequestResultByAction(context, post, "GetUserOwnCars");
		return new GetUserOwnCarsParse(jsonString);
	}
	
	public static GetCarInformationParse getCarInformation(Context context, GetCarInformationPost post) throws Exception {
		String jsonString = getRequestResultByAction(context, post, "GetCarInformation");
		return new GetCarInformationParse(jsonString);
	}

    /** public function for getting web service */
    public static String getRequestResultByAction(Context ctx, WebPostImpl webRequestImpl, String requestActionName) throws Exception {

        DebugHelper.debugLog(TAG, requestActionName);

        //Store pass code to post data
        if(!webRequestImpl.hasPassCode()){
            // A post that already carries a pass code is sent as is; otherwise getPassCode may
            // itself make a GetPass request, adding a second network round trip before the actual
            // one.
            String passCodeString = PassCode.getPassCode(ctx);
            webRequestImpl.setPassCode(passCodeString);
        }

        return getRequestResultWithoutCheckPassCode(ctx, webRequestImpl, requestActionName);
    }

    /**
     * Builds the item, sends it through WebService and returns the raw response string; it never
     * adds a pass code, which is why the GetPass requests use it.
     */
    public static String getRequestResultWithoutCheckPassCode(Context ctx, WebPostImpl webRequestImpl, String requestActionName) throws Exception {
        //Get Item for web service
        WebItem item = getWebItem(requestActionName, webRequestImpl);
        String responseResult = WebService.getResponseByType(item);

        // Logging runs after the response arrives, so one entry shows the URL, request JSON and
        // reply together.
        logServiceInfo(item.getRequestUrl(), item.getActionName(), webRequestImpl.getJSONResult(), responseResult);
        return responseResult;
    }

    /** Get {@link WebItem} to query */
    public static WebItem getWebItem(String requestActionName, WebPostImpl webRequestImpl) {

        //Set service url of web item
        String serviceUrl = "https://service.example/api/";
        // The debug flag switches the base URL to a test service; the action name stays separate
        // from the base URL in the WebItem.
        if(DebugHelper.IS_USE_WIFI_TEST_SERVICE) serviceUrl = "http://203.0.113.4/test/api/";

        WebItem item = new WebItem(requestActionName, serviceUrl);
        // Post data is the post's JSON at this moment, so any pass code must already be set, as
        // getRequestResultByAction does before reaching here.
        item.setPostData(webRequestImpl.getJSONResult());
        return item;
    }

    /** Just dump information for service */
    private static void logServiceInfo(String serviceUrl, String requestActionName, String postJsonResult, String webResponseResult) {
        try {
			// Nothing is logged unless DebugHelper reports debug output open; a
			// NullPointerException while logging is printed instead of failing the request.
			if (DebugHelper.checkOpen()) {
			    Log.i(TAG, "ServiceUrl:\n" + serviceUrl);
			    Log.i(TAG, "Request:\n" + postJsonResult);
			    Log.i(TAG, "Response:\n" + webResponseResult);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

    }

    /** Inner class for process pass code while request web server */
    public static class PassCode {

        /**
         * Use the stored pass code if it has not expired, otherwise request a new one
         * by phone account or by device id and store it.
         */
        public static String getPassCode(Context ctx) {
            // Expiry and the stored JSON are read first; the stored code is used only when it has
            // not expired and the stored JSON is non-empty, and any other case goes to the server.
            boolean isGetExpired = KingwayAccountSdk.isGetPassExpired(ctx);
            String passCodeJsonStr = SettingsManager.User.getPassCodeJsonString(ctx);

            String userPassCode = "";
            GetPassParse getPassParse = null;

            if (!isGetExpired && UtilityApi.checkStringNotEmpty(passCodeJsonStr)) {
                getPassParse = KingwayAccountSdk.getPassParse(ctx);
                userPassCode = getPassParse.getPassCode();

            } else {

                // A non-empty account selects the phone request, built from the account and its
                // encoded password; a user with no account falls back to the device id request.
                UserInfo userInfo = KingwayAccountSdk.getUserInfo(ctx);
                //Have phone, get pass code by phone
                if(UtilityApi.checkStringNotEmpty(userInfo.getAccount())) {
                    try {
                        GetPassByPhonePost getPassByPhonePost = new GetPassByPhonePost(ctx, userInfo.getAccount(), userInfo.getPasswordEncode());
                        getPassParse = getPassCodeByPhone(ctx, getPassByPhonePost);
                    } catch (UnsupportedEncodingException e) {
                        // An encoding failure while building the phone post leaves getPassParse
                        // null, so nothing is stored below.
                        e.printStackTrace();
                    }

                // No phone, get pass code by device id
                } else {
                    GetPassByDeviceIdPost getPassByDeviceIdPost = new GetPassByDeviceIdPost(ctx);
                    getPassParse = getPassCodeByDeviceId(ctx, getPassByDeviceIdPost);
                }

                // On failure the old stored code is left in place and "" is returned. Only a
                // response that carries a non-empty pass code is stored.
                if (getPassParse != null && UtilityApi.checkStringNotEmpty(getPassParse.getPassCode())) {
                    setPassCodeAndLastUpdatedTime(ctx, getPassParse);
                    userPassCode = getPassParse.getPassCode();
                }
            }

            return userPassCode;
        }

        /**
         * Stores the whole original response JSON rather than just the code; a null parse is
         * ignored.
         */
        public static void setPassCodeAndLastUpdatedTime(Context ctx, GetPassParse getPassParse) {
            if (getPassParse != null)
                KingwayAccountSdk.setPassCodeAndLastUpdatedTime(ctx, getPassParse.getOriginJsonString());
        }

        /** Get {@link GetPassParse} from web by device id */
        public static GetPassParse getPassCodeByDeviceId(Context ctx, GetPassByDeviceIdPost post) {
            GetPassParse getPassByDeviceIdParse = null;
            try {
                // Uses the path without the pass code check, since fetching a code cannot require
                // one; any failure of the request or of parsing yields null.
                String jsonString = WebAgent.getRequestResultWithoutCheckPassCode(ctx, post, "GetPass");
                getPassByDeviceIdParse = new GetPassParse(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return getPassByDeviceIdParse;
        }

        /** Get {@link GetPassParse} from web by phone */
        public static GetPassParse getPassCodeByPhone(Context ctx, GetPassByPhonePost post) {
            GetPassParse getPassByPhoneParse = null;
            try {
                // Same as the device id variant but posts the phone account credentials to the
                // same GetPass action.
                String jsonString = WebAgent.getRequestResultWithoutCheckPassCode(ctx, post, "GetPass");
                getPassByPhoneParse = new GetPassParse(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return getPassByPhoneParse;
        }

    }
}
