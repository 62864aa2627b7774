/*
 * Wraps the app's account system: the ad-clause state, user and device info and the pass code are
 * kept through SettingsManager, and the static methods here read and write them and open the
 * account screens. sdkInitialize picks the account package, then either reports offline mode or
 * sends a hardware-binding check; it saves the reply as device info and maps it to one
 * TortafenAccountCallback method. Unbinding and user-data updates follow the same pattern:
 * getWebAgentResult builds and sends the request, and a WebCallback acts on the parsed reply. The
 * pass code and its last-updated time can be saved together, so isGetPassExpired can judge their
 * age.
 */
package com.tortafen.account.utility;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.tortafen.account.model.DeviceInfo;
import com.tortafen.account.model.TortafenException;
import com.tortafen.account.model.UserInfo;
import com.tortafen.account.ui.AdsClauseActivity;
import com.tortafen.account.ui.BootUpActivity;
import com.tortafen.account.ui.PrivacyAndTermsActivity;
import com.tortafen.account.ui.RegistrationPhoneActivity;
import com.tortafen.account.ui.StartRegistrationActivity;
import com.tortafen.account.utility.SettingsManager.User.AdsClauseState;
import com.tortafen.account.web.AutoKingDialogWebAsyncTask;
import com.tortafen.account.web.WebAgent;
import com.tortafen.account.web.parse.CheckHardwareBindingParse;
import com.tortafen.account.web.parse.GetPassParse;
import com.tortafen.account.web.parse.NoMessageParse;
import com.tortafen.account.web.parse.UnBindingHardwareParse;
import com.tortafen.account.web.post.CheckHardwareBindingPost;
import com.tortafen.account.web.post.UpdateLKUserdataPost;
import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.WebAgentCallback;
import com.tortafen.api.web.WebCallback;
import com.tortafen.lib.telematics.model.adterms.AdTermsCheck;

import java.util.concurrent.Executors;

public class KingwayAccountSdk {

	public static final String TAG = KingwayAccountSdk.class.getName();

	/**
	 *  廣告條款未被拒絕時，需要初始化帳號 SDK
	 */
	public static boolean needInitializeAccountSDK(Context context) {
		// Any state other than DISAGREE asks for initialization, including the INIT state that
		// isOfflineMode treats as offline.
		int  state = SettingsManager.User.getAdsClauseState(context);
		Log.d("autoking", "state:" +state+", needInitialize:" +(state != AdsClauseState.DISAGREE.getValue()));
		return (state != AdsClauseState.DISAGREE.getValue());
	}

	/**
	 *
	 * @param context
	 * @param callback 其 isOBUPhoneVersion() 決定帳號系統的套件名稱。
	 */
	public synchronized static void sdkInitialize(final Context context, final TortafenAccountCallback callback) {
		// Both package settings are applied before the offline check, so they hold even when the
		// method returns early with onOfflineMode.
		SettingsManager.setSharedUserIdHost(true);
		SettingsManager.setAccountSystemPackagenameByVersion(callback.isOBUPhoneVersion());
		
		if (isOfflineMode(context)) {
			callback.onOfflineMode();
			return;
		}
		
	    // The class lock held by this synchronized method ends when the method returns. It
	    // therefore covers only the setup and the start of the task, not the reply handlers below.
	    new AutoKingDialogWebAsyncTask<CheckHardwareBindingParse>(context, new WebAgentCallback<CheckHardwareBindingParse>() {

			@Override
			public CheckHardwareBindingParse getWebAgentResult() throws Exception {
				// The hardware key sent to the server is whatever UtilityApi.getIMSI returns for
				// this context.
				String hardwareKey = UtilityApi.getIMSI(context);

				CheckHardwareBindingPost post = new CheckHardwareBindingPost(context, hardwareKey);
				CheckHardwareBindingParse parse = WebAgent.checkHardwareBinding(context, post);

				return parse;
			}
		}).setWebCallback(new WebCallback<CheckHardwareBindingParse>() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onResultSucceed(CheckHardwareBindingParse result) {
				// With result code 1 the checks run in this order and the first match wins. An
				// inactive device reports onSuspended before its device info is saved, so the
				// stored info is left as it was.
				if ( result.getResultCode() == 1 ){
					if (!result.isActive()) {
						callback.onSuspended();
						return;
					}
					DeviceInfo deviceInfo = result.getDeviceInfo();
					setDeviceInfo(context, deviceInfo);
					// Example: a reply that is active and owned, has no unregistered status, has
					// user id 42 and is not expired falls through every test and reaches
					// onSuccess.
					if (result.getStatus() == CheckHardwareBindingParse.STATUS_UNREGISTERED_FROM_SERVER) {
						callback.onUnregisteredFromServer();
					} else if (deviceInfo.getUserId() == -1) {
						clearUserInfo(context);
						callback.onNotRegistered();
					} else if (!result.isOwner()) {
						callback.onNotOwner(new TortafenException(SERVER_RETURN_NOT_OWNER));
					} else if (deviceInfo.isExpired()) {
						callback.onExpired();
					} else {
						callback.onSuccess();
					}	
					
				} else {
					// On any other result code the device info is still stored. Only a user id of
					// 0 counts as an unregistered device; any other id becomes a
					// SERVER_RETURN_FAILURE error.
					DeviceInfo deviceInfo = result.getDeviceInfo();
					setDeviceInfo(context, deviceInfo);
					int userId = deviceInfo.getUserId();
					if (userId == 0) {
						// 硬體未註冊
						clearUserInfo(context);
						callback.onNotRegistered();
					} else {
						callback.onError(new TortafenException(SERVER_RETURN_FAILURE));
					}
				}
			}

			@Override
			public void onResultFail() {
				// A failed request also arrives as onError, so only the SERVER_CONNECTION_FAILED
				// message tells it apart from a failed reply.
				callback.onError(new TortafenException(SERVER_CONNECTION_FAILED));
			}

			@Override
			public void onResultFinal() {

			}

		}).notShowNetworkDialog().notShowProgressDialog().executeOnExecutor(Executors.newCachedThreadPool());

	}

	
	/**
	 * 是否可使用加值服務：已同意廣告條款、已登入且帳號未到期
	 * @param context
	 * @return 傳回 true 表示加值服務皆可使用
	 */
	public static boolean isValueAddedServicesEnabled(Context context) {
		// A NullPointerException from any of the three lookups is treated as services unavailable.
		try {
			int state = KingwayAccountSdk.getAdsClauseState(context);
			boolean isAgree = (state == AdsClauseState.AGREE.getValue());
			boolean isLogin = KingwayAccountSdk.isLogined(context);
			boolean isExpired = KingwayAccountSdk.isAccountExpired(context);
			
			if (!isAgree || !isLogin || isExpired) {
				return false;
			}
			return true;
		} catch (NullPointerException e) {
			return false;
		}
	}

	/**
	 * 設定目前的廣告條款狀態
	 * @param context
	 * @param state see {@link AdsClauseState}}
	 */
	public static void setAdsClauseState(Context context, AdsClauseState state) {
		SettingsManager.User.setAdsClauseState(context, state);
	}
	
	/**
	 * 取得目前的廣告條款狀態
	 * @param context
	 * @return see {@link AdsClauseState} and {@link Integer#intValue()}
	 */
	public static int getAdsClauseState(Context context) {
		return SettingsManager.User.getAdsClauseState(context);
	}
	
	/**
	 * 是否為離線模式
	 * @param context
	 * @return if true then is offline mode, or else false is not offline mode
	 */
	public static boolean isOfflineMode(Context context) {
		// Only the INIT state counts as offline; in that state sdkInitialize skips the hardware
		// check and calls onOfflineMode.
		return getAdsClauseState(context) == AdsClauseState.INIT.getValue();
	}

	/**
	 * 是否同意廣告條款
	 * @param context
	 * @return if true the value is agree ads clause, or else false is not agree ads clause.
	 */
	public static boolean isAgreeAdsClause(Context context) {
		return getAdsClauseState(context) == AdsClauseState.AGREE.getValue();
	}

	/**
	 * 廣告條款是否不同意
	 * @param context
	 * @return if true the value is disagree ads clause, or else false is not disagree ads clause.
	 */
	public static boolean isDisAgreeAdsClause(Context context) {
		return getAdsClauseState(context) == AdsClauseState.DISAGREE.getValue();
	}
	
	/**
	 * OBU:
	 * 從webservice取得硬體解綁狀態。
	 * 若取得"解綁成功"，直接call callback的reInstallSystem表示解綁成功
	 * 若取得失敗，可能為呼叫錯誤或者內部server問題。
	 * @param context
	 */

	public static void unBindingHardwareWebService(final Context context,
			final UnBindingHardwareCallBack callback) {
		new AutoKingDialogWebAsyncTask<UnBindingHardwareParse>(context, new WebAgentCallback<UnBindingHardwareParse>() {

			@Override
			public UnBindingHardwareParse getWebAgentResult() throws Exception {
				// The unbind request reuses the binding-check post type, built from the same
				// hardware key.
				String hardwareKey = UtilityApi.getIMSI(context);

				CheckHardwareBindingPost post = new CheckHardwareBindingPost(context, hardwareKey);
				UnBindingHardwareParse parse = WebAgent.unBindingHardware(context, post);

				return parse;
			}
		}).setWebCallback(new WebCallback<UnBindingHardwareParse>() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onResultSucceed(UnBindingHardwareParse result) {
				// On result code 1 the stored user info is cleared and the server message shown
				// before reInstallSystem runs. On any other code only the message is shown and the
				// callback is never called.
				if ( result.getResultCode() == 1 ){
					clearUserInfo(context);
					UtilityApi.showToast(context, result.getErrorMsg());							
					callback.reInstallSystem();
				} else {
					UtilityApi.showToast(context, result.getErrorMsg());
				}
			}
			
			@Override
			public void onResultFail() {
				// A failed request only shows a toast; the callback receives no call.
				UtilityApi.showToast(context, R.string.network_connect_error);
			}

			@Override
			public void onResultFinal() {

			}

		}).executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	public static void updateLKUserdata(final Activity activity, final UserInfo userInfo,final UpdateLKUserdataCallBack callback ){		
		new AutoKingDialogWebAsyncTask<NoMessageParse>(activity, new WebAgentCallback<NoMessageParse>() {

			@Override
			public NoMessageParse getWebAgentResult() throws Exception {
				UpdateLKUserdataPost post = new UpdateLKUserdataPost(activity, userInfo);
				NoMessageParse parse = WebAgent.updateLKUserdata(activity, post);

				return parse;
			}
		}).setWebCallback(new WebCallback<NoMessageParse>() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onResultSucceed(NoMessageParse result) {
				// The callback runs only on result code 1, before the success toast. Other codes
				// and network failures only show a toast.
				if ( result.getResultCode() == 1 ){						
					callback.onResultSucceed();
					UtilityApi.showToast(activity, R.string.update_successfully);    
				} else {
						UtilityApi.showToast(activity, R.string.update_failed);    
				}
			}
			
			@Override
			public void onResultFail() {
				UtilityApi.showToast(activity, R.string.network_connect_error);
			}

			@Override
			public void onResultFinal() {

			}

		}).executeOnExecutor(Executors.newCachedThreadPool());
		
	}
	
	public static void setDeviceInfo(Context context, DeviceInfo deviceInfo) {
		SettingsManager.User.setUserDeviceInfo(context, deviceInfo);
	}

	public static DeviceInfo getDeviceInfo(Context context) {
		return SettingsManager.User.getUserDeviceInfo(context);
	}
	
	public static void setUserInfo(Context context, UserInfo userInfo) {
		SettingsManager.User.setUserInfo(context, userInfo);
	}
	
	public static UserInfo getUserInfo(Context context) {
		return SettingsManager.User.getUserInfo(context);
	}

	/**
	 * Used by sdkInitialize for unregistered devices and by a successful unbind.
	 */
	private static void clearUserInfo(Context context) {
		SettingsManager.User.clearUserInfo(context);
	}

	/**
	 * Stores the pass code without touching its last-updated time, so isGetPassExpired still
	 * measures from the previous timed save. setPassCodeAndLastUpdatedTime resets both.
	 */
	public static void setPassCode(Context context, String passCodeJsonString) {
		SettingsManager.User.setPassCodeJsonString(context, passCodeJsonString);
	}
	
	public static boolean isLogined(Context context) {
		boolean isLogined = false;
		try {
			UserInfo user = KingwayAccountSdk.getUserInfo(context);
			// Logged in means the stored user has a non-empty account. A null UserInfo throws here
			// and is caught, which leaves the result false.
			isLogined = UtilityApi.checkStringNotEmpty(user.getAccount());
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return isLogined;
	}
	
	/**
	 * 進到登入註冊頁面
	 * @param context
	 */
	public static void IntentToLoginActivity(final Context context) {
		// Run on the main thread, whose looper the Toast needs, so that any thread may call this.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					// A NullPointerException is taken as the account system being absent and shows
					// the not-installed hint; a ClassCastException is only logged.
					showNotLoginHint(context);
					context.startActivity(StartRegistrationActivity.getIntent(context));
				} catch (NullPointerException e) {
					e.printStackTrace();
					showNotInstallHint(context);
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Twelve hours in milliseconds: 12 × 60 × 60 × 1000 = 43,200,000. The field is public and not
	 * final, so callers can change the window that isGetPassExpired uses.
	 */
	public static int GETPASS_UPDATED_DURATION = 12 * 60 * 60 * 1000;

	/**
	 * Both hints create Toasts, which need a thread with a looper; IntentToLoginActivity gets one
	 * by posting to the main looper.
	 */
	static void showNotLoginHint(Context context) {
		String message = "發生錯誤，尚未登入會員";
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	
	static void showNotInstallHint(Context context) {
		String message = "未偵測到會員系統";
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static boolean isGetPassExpired (Context context){
    	long oldTimeMillis = SettingsManager.User.getUserInfoLastUpdatedTime(context);
    	long thisTime = System.currentTimeMillis();

    	// Example: a save at 1,000,000 ms gives a deadline of 44,200,000 ms. At 44,200,001 the
    	// pass code counts as expired, while at exactly 44,200,000 it does not.
    	long timeGap = oldTimeMillis + GETPASS_UPDATED_DURATION;
    	if (timeGap < thisTime){
    		return true;
    	}

    	return false;
	}

	public static void setPassCodeAndLastUpdatedTime(Context context, String passCodeStr) {
		// Writing both values together keeps the stored pass code and its age in step.
		SettingsManager.User.setPassCodeJsonString(context, passCodeStr);
		SettingsManager.User.setUserInfoLastUpdatedTime(context, System.currentTimeMillis());
	}
	
	public static GetPassParse getPassParse(Context context) {
		String passCodeMsg = SettingsManager.User.getPassCodeJsonString(context);
		GetPassParse parse = null;
		// Any exception from GetPassParse is swallowed and null is returned, so callers must check
		// for null.
		try {
			parse = new GetPassParse(passCodeMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parse;
	}

	/**
	 * 帳號是否到期，可透過 {@link #setAccountExpired(Context, boolean)} 設定。
	 * @param context
	 * @return true 帳號已到期
	 */
	public static boolean isAccountExpired(Context context) {
		// Reads only the locally stored flag. sdkInitialize never calls setAccountExpired; it
		// reports expiry through onExpired instead.
		return SettingsManager.User.isAccountExpired(context);
	}

	/**
	 * 是否大於指定的4G額度
	 * @param context
	 * @return if total bytes grate than defined value is the true.
	 */
	public static boolean is4GLimit(Context context) {
		return SettingsManager.NetworkLimit.is4GLimit(context);
	}

	/**
	 * 自行設定帳號是否到期。
	 * @param context
	 * @param isExpired true為帳號到期
	 */
	public static void setAccountExpired(Context context, boolean isExpired) {
		SettingsManager.User.setAccountExpired(context, isExpired);
	}

	/**
	 * Called by unBindingHardwareWebService only after result code 1, and only after the stored
	 * user info has been cleared.
	 */
	public interface UnBindingHardwareCallBack {
		/**
		 * OBU:
		 * 解綁成功時呼叫，例如 ItsBroadcastApi.factoryReset(context) 清空進行硬體解綁。
		 * 建議另外使用 setAccountExpired(context, false) 把帳號到期資訊清除
		 */
		public void reInstallSystem();
	}
	
	/**
	 * Called by updateLKUserdata only for result code 1; failures reach the user only as toasts.
	 */
	public interface UpdateLKUserdataCallBack {
		void onResultSucceed();
	}
	
	/**
	 * 啟動假開機頁
	 */
	public static void openFakeBootUpActivity(Activity activity) {
		Intent intent = BootUpActivity.getIntent(activity);
		activity.startActivity(intent);
	}
	
	
	/**
	 * 組出切換到 launcher 的 intent
	 */
	public static void gotoLauncher(Context context) {
		// Targets one fixed launcher component with ACTION_MAIN and CATEGORY_HOME. If that
		// component is not installed, startActivity throws ActivityNotFoundException.
		Intent intentLauncherHome = new Intent(Intent.ACTION_MAIN, null);
		ComponentName mHomecom = new ComponentName("com.android.launcher",
				"com.android.launcher2.Launcher");
		intentLauncherHome.setComponent(mHomecom);
		intentLauncherHome.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(intentLauncherHome);
	}

	/**
	 * 自已決定要注意是否有呼叫 setAdsClauseState 來產生記錄。要不然會一直出現
	 * AdsClause視窗。
	 * @param context
	 * @param isInitialize
	 */
	public static void intentToAdsClauseActivity(Context context, boolean isInitialize) {
		context.startActivity(AdsClauseActivity.getIntent(context, isInitialize));
	}

	public static void intentToPrivacyAndTermsActivity(Context context, boolean isOnline) {
		context.startActivity(PrivacyAndTermsActivity.getIntent(context, isOnline));
	}

	public static void intentToPrivacyAndTermsActivity(Context context, AdTermsCheck adTermsCheck) {
		context.startActivity(PrivacyAndTermsActivity.getIntent(context, adTermsCheck));
	}

	public static void intentToAdTermsActivity(Context context, AdTermsCheck adTermsCheck) {
		// Opens the ad clause screen with isInitialize false and the given terms check.
		context.startActivity(AdsClauseActivity.getIntent(context, false, adTermsCheck));
	}

	public static void intentToRegisterPhoneActivity(Activity activity) {
		activity.startActivity(new Intent(activity, RegistrationPhoneActivity.class));
	}

	/**
	 * User-facing messages that sdkInitialize wraps in the TortafenException values passed to
	 * onError and onNotOwner.
	 */
	static final String SERVER_CONNECTION_FAILED = "伺服器連線異常，請重新連線";
	static final String SERVER_RETURN_FAILURE = "伺服器回傳失敗，請重新連線";
	static final String SERVER_RETURN_NOT_OWNER = "登入帳號非原先車主，請洽客服";
	/**
	 * Default unbinding: after a successful unbind, the device is factory reset through
	 * ItsBroadcastApi.
	 */
	public static void unBindingHardwareWebService(final Context context) {
		unBindingHardwareWebService(context , new UnBindingHardwareCallBack() {

			@Override
			public void reInstallSystem() {
				ItsBroadcastApi.factoryReset(context);
			}
		});
	}
}
