/*
 * Tracks whether the user is signed in and moves their settings, home and office destinations,
 * favorites and member trips between the device and a server. Identity comes from
 * KingwayAccountSdk when DeviceHelper.isA5i3DPlus holds, and otherwise from the local and Facebook
 * records in SettingsManager.Member. Most entry points call isLoginLocalMember first and do
 * nothing for a guest. Change detection compares a saved last-upload snapshot string with one
 * built from current values; upload tasks refresh it on success and download tasks refresh it when
 * they finish. Recovery flags in SettingsManager record whether the last download succeeded, and
 * LOGIN_FROM_* origin codes travel through prompts and sync tasks to decide where the user lands
 * afterwards.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.account.model.UserInfo;
import com.tortafen.account.utility.KingwayAccountSdk;
import com.tortafen.api.web.BaseValueAddedWebAsyncTask;
import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.model.BackupHomeAndOfficeResult;
import com.tortafen.model.BackupSettingValueResult;
import com.tortafen.model.BackupUserOptionsValueResult;
import com.tortafen.model.FacebookData;
import com.tortafen.model.LKUserDataResult;
import com.tortafen.model.LocalkingUserData;
import com.tortafen.model.MemberLastUpdateResult;
import com.tortafen.model.PassCodeResult;
import com.tortafen.model.json.RegisterNaviKingInfo;
import com.tortafen.model.json.SyncHomeAndOffice;
import com.tortafen.navi.SettingEngine;
import com.tortafen.ui.UIDBDownloadActivity;
import com.tortafen.ui.info.BaseNaviActivity;
import com.tortafen.ui.info.UIInfoFav;
import com.tortafen.ui.info.UIInfoFavManager;
import com.tortafen.ui.info.UIInfoPOIInfo;
import com.tortafen.ui.login.UILoginMain;
import com.tortafen.ui.navi.UINaviMenu;
import com.tortafen.ui.navi.UINaviMenuA5i;
import com.tortafen.ui.settings.HomeOrOffice;
import com.tortafen.ui.settings.UIPrefSettingMain;
import com.tortafen.ui.settings.UISettingsTotalActivity;
import com.tortafen.ui.trip.UITripPreview;
import com.tortafen.ui.trip.UiTripMain;
import com.tortafen.web.WebAgent;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberHelper {
	public static final String TAG = "MemberHelper";
	
	//Where to come Register Member UI
	public static final int LOGIN_FROM_LOGIN_PAGE = 1;
	public static final int LOGIN_FROM_FIRST_START_APP = 2;
	public static final int LOGIN_FROM_TRIP = 3;
	public static final int LOGIN_FROM_FAV_MANAGER = 4;
	public static final int LOGIN_FROM_ADD_OR_REMOVE_FAV = 5;
	public static final int LOGIN_FROM_RECORED_CURRENT_LOCTION = 6;
	public static final int LOGIN_FROM_FAV_LIST_IS_EMPTY = 7;
	public static final int LOGIN_FROM_FAVORITE_LIST = 8;
	public static final int LOGIN_FROM_SETTINGS_MAIN = 9;
	public static final int LOGIN_FROM_UI_HOME = 10;
	public static final int LOGIN_FROM_UI_HOME_GO_HOME = 11;
	public static final int LOGIN_FROM_UI_HOME_GO_OFFICE = 12;
	public static final int LOGIN_FROM_REGISTER_SUCCESS = 13;
	public static final int LOGIN_FROM_TRIP_PREVIEW = 14;
	public static final int LOGIN_FROM_UPDATE_MAP_VERSION = 15;
	/**
	 * Origin used by background syncs started through updateServerSettingData; recoveryFav skips
	 * its confirm dialog for it and backPreviousPageWhenSycnError returns without navigating.
	 */
	public static final int LOGIN_FROM_ACCOUNT_SDK = 16;
	
	
	/**
	 * Twelve hours in milliseconds (1000 * 60 * 60 * 12 = 43,200,000), the age after which
	 * isGetPassExpired reports the cached member info stale; it is a mutable static, so an
	 * assignment changes the window for every later check.
	 */
	public static int UPDATE_GETPASS_TIME = 1000 * 60 *60 *12;
	
	public static final boolean SHOW_TOAST_FOR_DEVELOP = false;
	
	/**
	 * On the device branch the SDK alone decides; otherwise a non-empty local id or a non-empty
	 * Facebook id is enough. Most sync methods below gate on this result.
	 */
	public static boolean isLoginLocalMember(Context ctx) {
		boolean isLogined = false;
		if (DeviceHelper.isA5i3DPlus(ctx)) {
			isLogined = KingwayAccountSdk.isLogined(ctx);
		}
		else {
			LocalkingUserData lkData = SettingsManager.Member.getLocalkingUserData(ctx);
			FacebookData fbData = SettingsManager.Member.getFbUserData(ctx);
			
			// Either record suffices, so a user signed in only through Facebook still counts as a
			// member.
			isLogined = Utility.checkStringNotEmpty(lkData.getId()) || Utility.checkStringNotEmpty(fbData.getId());
		}
		return isLogined;
	}
	
	/**
	 * Follows the same source choice as isLoginLocalMember: the SDK account on the device branch,
	 * else the local id in preference to the Facebook id, and an empty string when neither is set.
	 */
	public static String getLoginId(Context ctx) {
		String loginId = "";
		if (DeviceHelper.isA5i3DPlus(ctx)) {
			loginId = KingwayAccountSdk.getUserInfo(ctx).getAccount();
		}
		else {
			LocalkingUserData lkData = SettingsManager.Member.getLocalkingUserData(ctx);
			FacebookData fbData = SettingsManager.Member.getFbUserData(ctx);
			
			loginId = Utility.checkStringNotEmpty(lkData.getId()) ? lkData.getId() : Utility.checkStringNotEmpty(fbData.getId()) ? fbData.getId() : "";
		}
		return loginId;
	}
	
	/**
	 * On the device branch a new LocalkingUserData is built from the SDK's UserInfo on each call
	 * rather than read from SettingsManager; otherwise the stored record is returned.
	 */
	public static LocalkingUserData getUserPhoneAccount(Context ctx){
		LocalkingUserData data = null;
		if (DeviceHelper.isA5i3DPlus(ctx)) {
			UserInfo userInfo = KingwayAccountSdk.getUserInfo(ctx);
			data = new LocalkingUserData(userInfo);
		}
		else {
			data = SettingsManager.Member.getLocalkingUserData(ctx);
		}
		return data;
	}
	
	public static FacebookData getUserFbAccount(Context ctx){
		return SettingsManager.Member.getFbUserData(ctx);
	}
	
	public static String getCacheUserName(Context ctx) {
		return SettingsManager.Member.getCacheUserName(ctx);
	}
	
	public static String getCacheUserScore(Context ctx) {
		return String.valueOf(SettingsManager.Member.getCacheUserScore(ctx));
	}
	
	/**
	 * Removes everything tied to the signed-in user: stored member data, member trips in the trip
	 * database and the pending trip upload and redownload id lists, and resets the two one-time
	 * trip sync flags so they can run again after the next login. ctx must be an Activity because
	 * of the cast, or a ClassCastException is thrown.
	 */
	public static void clearMemberData(Context ctx) {
		SettingsManager.Member.eraseMemberData(ctx);
		TripManager.TripDataBase.clearMemberTripData((Activity)ctx);
		SettingsManager.Trip.setMemberNeedUploadIds(ctx, "");
		SettingsManager.Trip.setSuggestRedownloadPlanIds(ctx, "");
		SettingsManager.Trip.setMemberRedownloadPlanIds(ctx, "");
		SettingsManager.Trip.setGetSuggestListWhenAppStartOnce(ctx, false);
		SettingsManager.Trip.setSyncMemberTripOnce(ctx, false);
	}
		
	/**
	 * Stores the raw response string and the cached name and score, and stamps the same
	 * last-update time that isGetPassExpired reads and saveGetPassAndUpdateTime also writes.
	 */
	public static void saveMemberInfo(Context ctx, LKUserDataResult result) {
		SettingsManager.Member.setUserInfo(ctx, result.getResultString());
		SettingsManager.Member.setUserInfoLastUpdata(ctx, Utility.getTimeMillis());
		SettingsManager.Member.setCacheUserName(ctx, result.getUserName());
		SettingsManager.Member.setCacheUserScore(ctx, result.getScore());
	}
	
	/**
	 * Returns true when the last stamp plus UPDATE_GETPASS_TIME lies before now; a stamp taken at
	 * 08:00 stays valid until 20:00, so a check at 20:01 returns true.
	 */
	public static boolean isGetPassExpired(Context ctx) {
		String lastUpdateTime = "0";
		// An empty stored stamp is replaced by the text "0" before parsing.
		if(Utility.checkStringNotEmpty(SettingsManager.Member.getUserInfoLastUpdata(ctx))){
			lastUpdateTime = SettingsManager.Member.getUserInfoLastUpdata(ctx);
		}
		long cacheTime = Utility.getTimeMillisFromString(lastUpdateTime);
		long curTime = System.currentTimeMillis();
		// The sum is in milliseconds; a cache time of 1,000,000 gives a validity end of
		// 44,200,000, and any current time above that counts as expired.
		long vaildTime = cacheTime + UPDATE_GETPASS_TIME; // add N hour;
		return vaildTime < curTime;
	}
	
	/**
	 * Shows a login prompt with a "do not show again" checkbox, handing off to the A5i3DPlus
	 * variant on that device branch. ctx is cast to Activity in the button handlers and, for the
	 * go-home and go-office origins, to BaseNaviActivity, so it must be such an activity.
	 */
	public static void showLoginMemberTipWithCheckBox(final Context ctx, final int comeFromWhere, final boolean isFinishCurrentActivity) {
		if (DeviceHelper.isA5i3DPlus(ctx)) {
			showLoginMemberTipWithCheckBoxA5i3DPlus(ctx, comeFromWhere, isFinishCurrentActivity);
		}
		else {
			View checkBoxView = View.inflate(ctx, R.layout.dialog_view_checkbok, null);
			CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
			
			// Each toggle is saved at once, whichever button is pressed later; isShowRegistherTip
			// reads this flag to suppress future prompts.
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						SettingsManager.setSelectedCheckboxInRegisterMemberEverytime(ctx, true);
					} else {
						SettingsManager.setSelectedCheckboxInRegisterMemberEverytime(ctx, false);
					}
				}
			});
			
			checkBox.setText(R.string.checkbox_not_show_again);
			AlertDialog.Builder tipDialog = new AlertDialog.Builder(ctx);
			tipDialog.setTitle(ctx.getString(R.string.login_dialog_title));
			tipDialog.setMessage(ctx.getString(R.string.remind_login_and_sync_fav));
			// Not cancelable, so the dialog closes only through one of its two buttons and the
			// back key cannot skip the handling below.
			tipDialog.setCancelable(false);
			tipDialog.setView(checkBoxView);
			
			tipDialog.setPositiveButton(ctx.getString(R.string.btn_immediately_login), new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The origin code goes into the login intent, so the login flow keeps it for
					// the later sync and navigation steps.
					Intent intent = UILoginMain.getIntentWithComeFromType((Activity) ctx, comeFromWhere);
					ctx.startActivity(intent);
					if (isFinishCurrentActivity) {
						((Activity) ctx).finish();
					}
					
				}
			});
			
			tipDialog.setNegativeButton(ctx.getString(R.string.btn_sync_favorite_skip), new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Skipping from a go-home or go-office prompt still carries out the navigation
					// the user asked for through onclickHomeOrOffice; other origins only finish
					// the activity when asked to.
					if (comeFromWhere == MemberHelper.LOGIN_FROM_UI_HOME_GO_HOME || comeFromWhere == MemberHelper.LOGIN_FROM_UI_HOME_GO_OFFICE) {
						onclickHomeOrOffice(ctx, comeFromWhere);
					}
					
					if (isFinishCurrentActivity) {
						((Activity) ctx).finish();
					}
				}
			});
			
			tipDialog.show();
		}
	}

	/**
	 * Same checkbox and skip behavior as showLoginMemberTipWithCheckBox, but the message differs
	 * and the positive button opens the SDK's clause screen instead of the login screen.
	 */
	public static void showLoginMemberTipWithCheckBoxA5i3DPlus(final Context ctx, final int comeFromWhere, final boolean isFinishCurrentActivity) {
		View checkBoxView = View.inflate(ctx, R.layout.dialog_view_checkbok, null);
		CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
		
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					SettingsManager.setSelectedCheckboxInRegisterMemberEverytime(ctx, true);
				} else {
					SettingsManager.setSelectedCheckboxInRegisterMemberEverytime(ctx, false);
				}
			}
		});
		
		checkBox.setText(R.string.checkbox_not_show_again);
		AlertDialog.Builder tipDialog = new AlertDialog.Builder(ctx);
		tipDialog.setTitle(ctx.getString(R.string.login_dialog_title));
		tipDialog.setMessage(ctx.getString(R.string.naviking_a5i_3d_plus_remind_login_and_sync_fav));
		tipDialog.setCancelable(false);
		tipDialog.setView(checkBoxView);
		
		tipDialog.setPositiveButton(ctx.getString(R.string.naviking_a5i_3d_plus_open_privacy_and_terms_page), new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				KingwayAccountSdk.intentToAdsClauseActivity((Activity) ctx, false);
				
				// Finishing right after the launch removes the current activity from the back
				// stack, so back from the new screen skips it.
				if (isFinishCurrentActivity) {
					((Activity) ctx).finish();
				}
				
			}
		});
		
		tipDialog.setNegativeButton(ctx.getString(R.string.btn_sync_favorite_skip), new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (comeFromWhere == MemberHelper.LOGIN_FROM_UI_HOME_GO_HOME || comeFromWhere == MemberHelper.LOGIN_FROM_UI_HOME_GO_OFFICE) {
					onclickHomeOrOffice(ctx, comeFromWhere);
				}
				
				if (isFinishCurrentActivity) {
					((Activity) ctx).finish();
				}
			}
		});
		
		tipDialog.show();
	}
	
	/**
	 * Variant without the checkbox: same login and skip buttons, so using it never changes the "do
	 * not remind" preference.
	 */
	public static void showLoginMemberTip(final Context ctx, final int comeFromWhere, final boolean isFinishCurrentActivity) {
		AlertDialog.Builder tipDialog = new AlertDialog.Builder(ctx);
		tipDialog.setTitle(ctx.getString(R.string.login_dialog_title));
		tipDialog.setMessage(ctx.getString(R.string.remind_login_and_sync_fav));
		tipDialog.setCancelable(false);
		
		tipDialog.setPositiveButton(ctx.getString(R.string.btn_immediately_login), new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = UILoginMain.getIntentWithComeFromType((Activity) ctx, comeFromWhere);
				ctx.startActivity(intent);
				if (isFinishCurrentActivity) {
					((Activity) ctx).finish();
				}
				
			}
		});
		
		tipDialog.setNegativeButton(ctx.getString(R.string.btn_sync_favorite_skip), new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (comeFromWhere == MemberHelper.LOGIN_FROM_UI_HOME_GO_HOME || comeFromWhere == MemberHelper.LOGIN_FROM_UI_HOME_GO_OFFICE) {
					onclickHomeOrOffice(ctx, comeFromWhere);
				}
				
				if (isFinishCurrentActivity) {
					((Activity) ctx).finish();
				}
			}
		});
		
		tipDialog.show();
	}
	
	/**
	 * Only LOGIN_FROM_UI_HOME_GO_HOME selects the home entry; any other value, not just
	 * LOGIN_FROM_UI_HOME_GO_OFFICE, selects the company entry. ctx must be a BaseNaviActivity or
	 * the cast throws.
	 */
	public static void onclickHomeOrOffice(final Context ctx, final int type) {
		boolean isSetHome = type == LOGIN_FROM_UI_HOME_GO_HOME ? true : false;
		
		if (isSetHome) {
			((BaseNaviActivity)ctx).checkHomeOrCompanyExist(BaseNaviActivity.ENTRY_TYPE_GO_HOME);
		}else{
			((BaseNaviActivity)ctx).checkHomeOrCompanyExist(BaseNaviActivity.ENTRY_TYPE_GO_COMPANY);
		}
	}
	
	/**
	 * Caches the pass code and refreshes the shared last-update stamp, so isGetPassExpired
	 * restarts its twelve-hour window from now.
	 */
	public static void saveGetPassAndUpdateTime(Context ctx, PassCodeResult result) {	
		SettingsManager.Member.setGetPass(ctx, result.getPassCode());
    	SettingsManager.Member.setUserInfoLastUpdata(ctx, Utility.getTimeMillis());
	}
	
	
	public static String cacheGetPass(Context ctx) {
		return SettingsManager.Member.getGetPass(ctx);
	}
	
	/**
	 * Wraps the cached pass in a result with code 1, the value the sync tasks here treat as
	 * success, so callers can handle the cache like a fresh server reply.
	 */
	public static PassCodeResult getCachePassCode(Context ctx) {
		String getPass = cacheGetPass(ctx);
		PassCodeResult passCodeResult = new PassCodeResult(1, getPass);
		
		return passCodeResult;
	}
	
	/**
	 * The per-start flag is cleared before the dialog opens, so later calls in the same run see
	 * isShowRegistherTip return false and the prompt appears at most once until something sets the
	 * flag back to true.
	 */
	public static void checkRegisterStatusAndShowTip(Context ctx, final int comeFromWhere, boolean bFinishActivity) {
		boolean bShowTip = isShowRegistherTip(ctx, comeFromWhere);
		if (bShowTip) {
			SettingsManager.setShowRegisterMemberWhenStartAppEveryTime(ctx, false);
			showLoginMemberTipWithCheckBox(ctx, comeFromWhere, bFinishActivity);
		}
	}

	public static boolean isShowRegistherTip(Context ctx, final int comeFromWhere) {
		boolean result = false;
		boolean notMember = !MemberHelper.isLoginLocalMember(ctx);
		boolean isShowTip = SettingsManager.isShowRegisterMemberWhenStartAppEveryTime(ctx);
		boolean notSelectedNotRemindCheckbox = !SettingsManager.isSelectedCheckboxInRegisterMemberEverytime(ctx);
		
		//一般會員註冊Dialog前置條件: 不是會員、App層級只顯示一次Dialog、非勾選不要再提示
		result =  notMember && isShowTip && notSelectedNotRemindCheckbox;
		return result;
	}
	
	/**
	 * Uploads local favorites only for a member with a working network; a guest only produces a
	 * debug log line, and an offline member gets no call at all.
	 */
	public static void uploadMemberLocalFavData(Context ctx, boolean bShowProgressDlg){
		boolean isMember = isLoginLocalMember(ctx);
		
		if(isMember){
			if(Utility.isNetworkWorking(ctx)){
	    		FavoriteHelper.ServerAgent.uploadClientFavoriteData(ctx, false);
	    	}
		}else{
			DebugHelper.debugLog(TAG, "isMember: " + isMember);
		}
	}
	
	/**
	 * Retries a download only when its recovery flag is false and the local snapshot shows no
	 * pending change, so server values do not replace edits that have not been uploaded. Example:
	 * home and office recovery failed but the user has since edited home, so
	 * isHomeAndOfficeChanged is true and downloadHomeAndOffice is skipped while the settings
	 * branch is still checked on its own.
	 */
	public static void syncAgainIfPreviousFail(Context ctx){
    	boolean notSettingValusesChanged = !isSettingsValuseChanged(ctx);
    	boolean notRecoverySettingsValuesFinish = !SettingsManager.isRecoverySettingsValuesSuccess(ctx);
    	boolean notHomeAndOfficeChanged = !isHomeAndOfficeChanged(ctx);
    	boolean notRecoveryHomeAndOfficeFinish =  !SettingsManager.isRecoveryHomeAndOfficeSuccess(ctx);
    	boolean isMember = isLoginLocalMember(ctx);
    	boolean notNetworkConnected = !Utility.isNetworkWorking(ctx);
    	
    	if(isMember){
    		// Double negative: this branch runs when the network is working.
    		if(!notNetworkConnected){
    			if(notRecoveryHomeAndOfficeFinish && notHomeAndOfficeChanged){
    				SyncAgent.Setting.downloadHomeAndOffice(ctx, false);
    			}
    			
    			if(notRecoverySettingsValuesFinish && notSettingValusesChanged){
    				SyncAgent.Setting.downloadNaviKingOption(ctx, false);
    			}
    		}
    	}
	}
	
	/**
	 * Guests get no request; the origin code is passed through to the task, where it steers
	 * favorite recovery and the page opened afterwards.
	 */
	public static void syncUserOptionsData(Context ctx, boolean showProgressDlg, int comeFromType) {
		boolean isMember = isLoginLocalMember(ctx);
		if (isMember) {
			SyncAgent.Setting.getUserOptionsData(ctx, showProgressDlg, comeFromType);
		}
	}
	
	/**
	 * Convenience form that shows the progress dialog and, through it, the result toast.
	 */
	public static void syncUserOptionsData(Context ctx, int comeFromType) {
		syncUserOptionsData(ctx, true, comeFromType);
	}
	
	/**
	 * Members only; the origin code is handed to FavoriteHelper unchanged.
	 */
	public static void syncSeverFavoriteData(Context ctx, int comeFromType) {
		boolean isMember = isLoginLocalMember(ctx);
		
		if (isMember) {
			FavoriteHelper.ServerAgent.syncFavoriteDate(ctx, comeFromType);
		}
	}
	
	/**
	 * The final true becomes isClearServerData in uploadNaviKingOption and is passed to
	 * SyncSettingsValuesHelper.toJsonString when the request body is built.
	 */
	public static void uploadEmptySettings(Context ctx) {
		boolean isMember = isLoginLocalMember(ctx);
		if(isMember && Utility.isNetworkWorking(ctx)){
			SyncAgent.Setting.uploadNaviKingOption(ctx, false, true);
		}
	}
	
	/**
	 * Uploads each part only if its current snapshot string differs from the last uploaded one, so
	 * unchanged settings cause no request; unlike uploadEmptySettings, no network check is made
	 * before the tasks start.
	 */
	public static void uploadSettingsValues(Context ctx){
	    boolean isMember = isLoginLocalMember(ctx);
	    boolean isHomeOrOfficeChanged = isHomeAndOfficeChanged(ctx);
	    boolean isSettingsValuseChanged = isSettingsValuseChanged(ctx);
	    
	    if(isMember){
	        
	        if(isSettingsValuseChanged){
	            SyncAgent.Setting.uploadNaviKingOption(ctx, false, false);
	        }
	        if(isHomeOrOfficeChanged){
	            SyncAgent.Setting.uploadHomeAndOffice(ctx, false, false);
	        }
	    }
	}
	
	/**
	 * Both strings come from SyncSettingsValuesHelper; the last-upload snapshot is refreshed after
	 * a successful upload and whenever a settings download finishes, so true means a local edit
	 * since then. equals is called on the stored string, so it must not be null.
	 */
	public static boolean isSettingsValuseChanged(Context ctx){
		boolean isChanged = false;
		String lastUploadData = SyncSettingsValuesHelper.getlastUploadString(ctx);
		String currentUploadData =SyncSettingsValuesHelper.getCurrentUploadString(ctx);
		DebugHelper.debugLog(TAG, "Setings lastUploadData:" + lastUploadData);
    	DebugHelper.debugLog(TAG, "Setings currentUploadData:" + currentUploadData);
		isChanged = !lastUploadData.equals(currentUploadData); 
		return isChanged;
	}
	
	/**
	 * Same comparison for the home and office snapshot kept by SyncHomeAndOffice.
	 */
	public static boolean isHomeAndOfficeChanged(Context ctx){
		boolean isChanged = false;
		String lastUploadData = SyncHomeAndOffice.getlastUploadString(ctx);
		String currentUploadData = SyncHomeAndOffice.getCurrentUploadString(ctx);
		DebugHelper.debugLog(TAG, "HomeAndOffice lastUploadData:" + lastUploadData);
    	DebugHelper.debugLog(TAG, "HomeAndOffice currentUploadData:" + currentUploadData);
		isChanged = !lastUploadData.equals(currentUploadData);
		return isChanged;
	}
	
	// destinatin: 1 = home, 0 = office
	public static HomeOrOffice getHomeOrOffice(Context ctx, int destinatin){
		// Any code other than 1 or 0 logs and returns this freshly built empty HomeOrOffice.
		HomeOrOffice destinationInfo = new HomeOrOffice();
		if(destinatin == 1){
			destinationInfo = SettingsManager.getHomeInfo(ctx);
		}else if(destinatin == 0){
			destinationInfo = SettingsManager.getOfficeInfo(ctx);
		}else{
			DebugHelper.debugLog(TAG, "Undefine Destination type");
		}
		
		return destinationInfo;
	}
	
	/**
	 * Unlike getLoginId, ignores the SDK branch and reads only the stored local and Facebook
	 * records, null-checking each; the local id wins, and the result is an empty string when
	 * neither is set.
	 */
	public static String getMemberId(Context ctx) {
		String resultId = "";
		
		LocalkingUserData lkData = SettingsManager.Member.getLocalkingUserData(ctx);
		FacebookData fbData = SettingsManager.Member.getFbUserData(ctx);
		
		if (lkData != null && Utility.checkStringNotEmpty(lkData.getId())) {
			resultId = lkData.getId();
		}
		else if (fbData != null && Utility.checkStringNotEmpty(fbData.getId())){
			resultId = fbData.getId();
		}
		
		return resultId;
	}
	
	/**
	 * Runs at most one action per call, only for members and only while the once-flag from
	 * getSyncOnecAtFavoriteList is false. The stored behavior code chooses: 1 syncs from the
	 * server, 2 uploads local favorites, 4 retries updateServerFavDataStatus, and any other value,
	 * including the 3 that updateServerFavDataStatus stores, does nothing.
	 */
	public static void syncFavoriteWhenOpenFavoriteList(Context ctx) {
		boolean bNotSyncOnceWhenOpenFavoirteList = !SettingsManager.Member.getSyncOnecAtFavoriteList(ctx); 
		int behaviorType = SettingsManager.Member.getBehavoirAfterSyncServerFavoriteData(ctx);
		boolean isMmeber = isLoginLocalMember(ctx);
		FavoriteDBAdapter favoriteAdapter = new FavoriteDBAdapter(ctx);
		int count = FavoriteHelper.DataBase.getFavCount(favoriteAdapter);
		
		DebugHelper.debugLog(TAG, "behaviorType: " + behaviorType);
		
		if( isMmeber && bNotSyncOnceWhenOpenFavoirteList ){
			switch (behaviorType) {
			case 1:
				// With 0 local rows the origin is LOGIN_FROM_FAV_LIST_IS_EMPTY and with 5 rows
				// LOGIN_FROM_FAVORITE_LIST; both map to UIInfoFav in
				// backPreviousPageWhenSycnError.
				if(count > 0){
					syncSeverFavoriteData(ctx, MemberHelper.LOGIN_FROM_FAVORITE_LIST);
				}else{
					syncSeverFavoriteData(ctx, MemberHelper.LOGIN_FROM_FAV_LIST_IS_EMPTY);
				}
				break;
			case 2:
				uploadMemberLocalFavData(ctx, false);
				break;
			case 4:
				updateServerFavDataStatus(ctx);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Stores behavior code 3 and clears the once-flag before trying; for a guest or with no
	 * network it stores 4 instead. Trace offline: 3 then 4 are written, the next favorite-list
	 * opening sees the cleared flag, hits case 4 and calls this method again.
	 */
	public static void updateServerFavDataStatus(Context ctx) {
		boolean isMmeber = isLoginLocalMember(ctx);
		SettingsManager.Member.setBehavoirAfterSyncServerFavoriteData(ctx, 3);
		SettingsManager.Member.setSyncOnecAtFavoriteList(ctx, false);
		if(isMmeber && Utility.isNetworkWorking(ctx)){
			DebugHelper.debugLog(TAG, "Localing Mmeber, FavoriteHelper.ServerAgent.updateServerFavDataLastUpdateTime(ctx)");
			new FavoriteHelper(ctx);
			FavoriteHelper.ServerAgent.updateServerFavDataLastUpdateTime(ctx);
		}
		else{
			SettingsManager.Member.setBehavoirAfterSyncServerFavoriteData(ctx, 4);
		}
	}
	
	/**
	 * Returns to the page the login flow was started from after a sync error.
	 * @param ctx
	 */
	public static void backPreviousPageWhenSycnError(Context ctx, int comeFromWhere){
		// Default target kept for LOGIN_FROM_LOGIN_PAGE, LOGIN_FROM_REGISTER_SUCCESS and unknown
		// codes; only UIInfoFav, UINaviMenuA5i and UiTripMain are launched below, so these and
		// every other mapped screen end by finishing the current activity.
		Class target = UISettingsTotalActivity.class;
		
		// LOGIN_FROM_ACCOUNT_SDK returns without navigating; unknown codes show a toast only when
		// DebugHelper.checkOpen is true, then fall through to the finish branch.
		switch (comeFromWhere) {
			case MemberHelper.LOGIN_FROM_LOGIN_PAGE:
			case MemberHelper.LOGIN_FROM_REGISTER_SUCCESS:
				target = UISettingsTotalActivity.class;
				break;
			case MemberHelper.LOGIN_FROM_SETTINGS_MAIN:
				target = UIPrefSettingMain.class;
				break;
			case MemberHelper.LOGIN_FROM_RECORED_CURRENT_LOCTION:
				target = UINaviMenu.class;
				break;
			case MemberHelper.LOGIN_FROM_FIRST_START_APP:
			case MemberHelper.LOGIN_FROM_UI_HOME:
			case MemberHelper.LOGIN_FROM_UI_HOME_GO_HOME:
			case MemberHelper.LOGIN_FROM_UI_HOME_GO_OFFICE:
				target = UINaviMenuA5i.class;
				break;
			case MemberHelper.LOGIN_FROM_TRIP:
				target = UiTripMain.class;
				break;
			case MemberHelper.LOGIN_FROM_FAV_MANAGER:
				target = UIInfoFavManager.class;
				break;
			case MemberHelper.LOGIN_FROM_ADD_OR_REMOVE_FAV:
				target = UIInfoPOIInfo.class;
				break;
			case MemberHelper.LOGIN_FROM_FAVORITE_LIST:
				target = UIInfoFav.class;
				break;
			case MemberHelper.LOGIN_FROM_FAV_LIST_IS_EMPTY:
				target = UIInfoFav.class;
				break;
			case LOGIN_FROM_UPDATE_MAP_VERSION:
				target = UIDBDownloadActivity.class;
				break;	
			case MemberHelper.LOGIN_FROM_TRIP_PREVIEW:
				target = UITripPreview.class;
				break;
			case MemberHelper.LOGIN_FROM_ACCOUNT_SDK:
				return;
			default:
				if(DebugHelper.checkOpen()){
					Toast.makeText(ctx, "undefine case, comeFromWhere:" +  comeFromWhere,Toast.LENGTH_SHORT).show();
				}
				break;
		}
		
		// CLEAR_TOP closes the activities above an existing UIInfoFav in the task, so the list is
		// brought back rather than stacked a second time.
		if(target == UIInfoFav.class){
			Intent i = new Intent(ctx, target);
	    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	ctx.startActivity(i);
		}
		else if(target == UINaviMenuA5i.class){
			// First-start logins open whatever class UINaviMenuA5i.getLaunchClass returns; the
			// other home origins open UINaviMenuA5i itself.
			if(comeFromWhere == LOGIN_FROM_FIRST_START_APP){
				target = UINaviMenuA5i.getLaunchClass(ctx);
			}
			
			Intent i = new Intent(ctx, target);
	    	// NEW_TASK with CLEAR_TASK replaces the whole task, so back cannot return to the login
	    	// screens; the origin is passed on as the "loginFromWhere" extra.
	    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    	i.putExtra("loginFromWhere", comeFromWhere);
	    	ctx.startActivity(i);
		}
		else if(target == UiTripMain.class){
			Intent i = new Intent(ctx, target);
	    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    	i.putExtra("loginFromWhere", comeFromWhere);
	    	// Same task reset for the trip main screen, which is opened on page index 1.
	    	i.putExtra("trip_main_page_index", 1);
	    	ctx.startActivity(i);
		}else{
			((Activity) (ctx)).finish();
		}
	}
	
	/**
	 * Runs syncUserOptionsData on a new plain thread with no progress dialog and the
	 * LOGIN_FROM_ACCOUNT_SDK origin, so no dialog, toast or page change follows the sync.
	 */
	public static void updateServerSettingData(final Context ctx){
		final Runnable mUpdateServerSettingDataLastUpdateTime = new Runnable() {
            public void run() {
            	syncUserOptionsData(ctx, false, MemberHelper.LOGIN_FROM_ACCOUNT_SDK);
            }
        };
        new Thread(mUpdateServerSettingDataLastUpdateTime).start();
	}
	
	/**
	 * Each method builds a BaseValueAddedWebAsyncTask and runs it on a new cached thread pool, so
	 * requests from separate calls are not queued behind each other.
	 */
	public static class SyncAgent{
		public static class Setting{
			/**
			 * Downloads settings, home and office, favorites and member trips in one request and
			 * restores all of them when the server returns code 1.
			 */
			public static void getUserOptionsData(final Context ctx, final boolean showProgressDlg, final int comeFromWhere) {
				new BaseValueAddedWebAsyncTask<Void, Void, BackupUserOptionsValueResult>(ctx){
					ProgressDialog mProgressDialog = null;
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						if(showProgressDlg){
							mProgressDialog = Utility.buildProgressDialogAndSetCancelIfDismiss(ctx, R.string.checking_member_date, R.string.ui_dialog_body_msg_wait , this);
							mProgressDialog.show();
						}
					}
						
					@Override
					protected BackupUserOptionsValueResult doInBackground(Void... params) {
						String[] paras = new String[] { "" };
						RegisterNaviKingInfo info = new RegisterNaviKingInfo("", 14,paras);
						return WebAgent.Register.getUserOptionInfo(ctx, info);
					}
					
					@Override
					protected void onPostExecute(BackupUserOptionsValueResult result) {
						int resultCode = result.getErrorCode();
						// Both snapshots are refreshed before the result code is read, so after
						// this task, success or failure, the two change checks compare against the
						// values held at that moment.
						SyncSettingsValuesHelper.saveLastUploadString(ctx, SyncSettingsValuesHelper.getCurrentUploadString(ctx));
						SyncHomeAndOffice.savelastUploadString(ctx, SyncHomeAndOffice.getCurrentUploadString(ctx));
						
						//先隱藏dialog 再決定後續行動  
						if(showProgressDlg && mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
						
						String msg;
						switch (resultCode) {
							case 1:
								handlerResult(result);
								msg = ctx.getString(R.string.sync_all_success);
								break;
	
							default:
								// Clearing both recovery flags lets syncAgainIfPreviousFail retry
								// the separate settings and home-and-office downloads later.
								SettingsManager.setRecoverySettingsValuesSuccess(ctx, false);
								SettingsManager.setRecoveryHomeAndOfficeSuccess(ctx, false);
								msg = ctx.getString(R.string.sync_all_error);
								break;
						}
						
						//只有手動同步時，顯示訊息包含登入登出同步
						if(showProgressDlg){
							Toast.makeText((Activity)ctx, msg, Toast.LENGTH_LONG).show();
						}
					}
					
					// Sets both recovery flags before parsing, then restores settings,
					// destinations, favorites and trips in that order; an exception from one step
					// leaves the later steps unrun.
					void handlerResult(BackupUserOptionsValueResult result){
						SettingsManager.setRecoverySettingsValuesSuccess(ctx, true);
						SettingsManager.setRecoveryHomeAndOfficeSuccess(ctx, true);
						try {
							recoverySettingValues(ctx, result.getSettingsResult());
							SyncHomeAndOffice.recoveryDestinationValuse(ctx, result.getHomeAndOfficeResult());
							MemberLastUpdateResult memberLastUpdateResult = new MemberLastUpdateResult(result.getFavoriteResult());
							recoveryFav(memberLastUpdateResult);
							
							recoveryMemberTripList(result.getMemberTripListResult());
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
							
					}
	
					// Converts the raw trip array to plan objects and writes them into the member
					// trip table; ctx must be an Activity.
					void recoveryMemberTripList(JSONArray rawTripListArray) {
						ArrayList<JSONObject> planlist = TripManager.Sync.getPlanListFromRawJson(rawTripListArray);
						TripManager.Sync.updateMemberTripDb((Activity)ctx, planlist);
					}
					
					// When setSettings reports completion, the settings snapshot is saved again so
					// the applied values count as uploaded, then
					// SettingEngine.startSetUpCitusEngine runs so the new values take effect.
					void recoverySettingValues(Context ctx, JSONArray settingArray) throws JSONException{
						try {
							boolean isRecoveryFinish = SyncSettingsValuesHelper.setSettings(ctx, settingArray);
							
							if(isRecoveryFinish){
								SyncSettingsValuesHelper.saveLastUploadString(ctx, SyncSettingsValuesHelper.getCurrentUploadString(ctx));
								SettingEngine.startSetUpCitusEngine(ctx, false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}				
					}
					
					// The comparison code picks the direction: 0 and 2 download the server copy
					// with its last-upload time and 1 uploads the local copy, both then reopening
					// the previous page; 3 shows a confirm dialog except for the account SDK
					// origin, where nothing happens; any other code only reopens the previous
					// page.
					void recoveryFav(MemberLastUpdateResult serverLastUpdateInfo){
						int action = FavoriteHelper.checkWhichFavDataNewestBetweenServerAndClient(ctx, serverLastUpdateInfo);
						switch (action) {
						case 0:
						case 2:
							FavoriteHelper.ServerAgent.downloadFavDataFromServer(ctx, false, comeFromWhere, serverLastUpdateInfo.getLastUploadTime());
							FavoriteHelper.Sync.openPreviousPage(ctx, comeFromWhere);
							break;
						case 1:
							FavoriteHelper.ServerAgent.uploadClientFavoriteData(ctx, false);
							FavoriteHelper.Sync.openPreviousPage(ctx, comeFromWhere);
							break;
						case 3:
							if(comeFromWhere != LOGIN_FROM_ACCOUNT_SDK) {
								FavoriteHelper.Sync.showConfirmDialog(ctx, serverLastUpdateInfo, comeFromWhere);
							}
							break;
						default:
							FavoriteHelper.Sync.openPreviousPage(ctx, comeFromWhere);
							break;
						}
					}
					
				}.executeOnExecutor(Executors.newCachedThreadPool());
			}
			
			/**
			 * Uploads the settings JSON built by toJsonString with the isClearServerData flag. On
			 * code 1 the current snapshot becomes the last-upload snapshot, so
			 * isSettingsValuseChanged returns false until the next local edit.
			 */
			public static void uploadNaviKingOption(final Context ctx, final boolean showProgressDlg, final boolean isClearServerData) {
				new BaseValueAddedWebAsyncTask<Void, Void, BackupSettingValueResult>(ctx){
					ProgressDialog mProgessDialog = null;
					
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						if(showProgressDlg){
							mProgessDialog = Utility.buildProgressDialogAndSetCancelIfDismiss(ctx, R.string.checking_member_date, R.string.ui_dialog_body_msg_wait , this);
							mProgessDialog.show();
						}
					}
						
					@Override
					protected BackupSettingValueResult doInBackground(Void... params) {
						String settingsJson = SyncSettingsValuesHelper.toJsonString(ctx, isClearServerData);
						String[] paras = new String[] {settingsJson};
						RegisterNaviKingInfo info = new RegisterNaviKingInfo("", 10,paras);
						return WebAgent.Register.uploadnaviKingOption(ctx, info);
					}
					
					@Override
					protected void onPostExecute(BackupSettingValueResult result) {
						int resultCode = result.getErrorCode();
					
						// The dialog exists only when showProgressDlg is true, so that flag is
						// checked before isShowing is called.
						if(showProgressDlg){
							if (mProgessDialog.isShowing()) {
								mProgessDialog.dismiss();
							}
						}
						
						String result_msg;
						switch (resultCode) {
							case 1:
								String uploadDataString = SyncSettingsValuesHelper.getCurrentUploadString(ctx);
								SyncSettingsValuesHelper.saveLastUploadString(ctx, uploadDataString);
								result_msg = ctx.getString(R.string.sync_success) + "(所有設定值下載成功)";
								break;
	
							default:
								result_msg = ctx.getString(R.string.sync_error);
								break;
						}
					}
				}.executeOnExecutor(Executors.newCachedThreadPool());
			}
			
			/**
			 * Fetches only the settings. The snapshot is saved first and, when setSettings
			 * completes, saved again after the values are applied. A failure clears the recovery
			 * flag for syncAgainIfPreviousFail and shows a toast even when no progress dialog was
			 * requested, which needs ctx to be an Activity.
			 */
			public static void downloadNaviKingOption(final Context ctx, final boolean showProgressDlg) {
				new BaseValueAddedWebAsyncTask<Void, Void, BackupSettingValueResult>(ctx){
					Dialog mProgessDialog = null;
					
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						if(showProgressDlg){
							mProgessDialog = Utility.buildProgressDialogAndSetCancelIfDismiss(ctx, R.string.checking_member_date, R.string.ui_dialog_body_msg_wait , this);
							mProgessDialog.show();
						}
					}
						
					@Override
					protected BackupSettingValueResult doInBackground(Void... params) {
						String[] paras = new String[] { };
						RegisterNaviKingInfo info = new RegisterNaviKingInfo("", 11,paras);
						return WebAgent.Register.downloadNaviKingOption(ctx, info);
					}
					
					@Override
					protected void onPostExecute(BackupSettingValueResult result) {
						int resultCode = result.getErrorCode();
						SyncSettingsValuesHelper.saveLastUploadString(ctx, SyncSettingsValuesHelper.getCurrentUploadString(ctx));
						//先隱藏dialog 再決定後續行動  
						if(showProgressDlg && mProgessDialog.isShowing()){
							mProgessDialog.dismiss();
						}
						String msg;
						switch (resultCode) {
						case 1:
							recoverySettingValues(result);
							SettingsManager.setRecoverySettingsValuesSuccess(ctx, true);
							msg = ctx.getString(R.string.sync_success) + "(下載設定值)";
							break;
						default:
							SettingsManager.setRecoverySettingsValuesSuccess(ctx, false);
							msg = ctx.getString(R.string.sync_error);
							Utility.showToast((Activity)ctx, msg);
							break;
						}
					}
					
					void recoverySettingValues(BackupSettingValueResult result){
						try{
							boolean isRecoveryFinish = SyncSettingsValuesHelper.setSettings(ctx, result.getOutputDataResult());
							if(isRecoveryFinish){
								SyncSettingsValuesHelper.saveLastUploadString(ctx, SyncSettingsValuesHelper.getCurrentUploadString(ctx));
								SettingEngine.startSetUpCitusEngine(ctx, false);
							}
						} catch (JSONException e){
				    	     e.printStackTrace();
				    	}
					}
				}.executeOnExecutor(Executors.newCachedThreadPool());
			}
			
			/**
			 * Sends home first and office second; with isClearServerdata true both are replaced by
			 * empty HomeOrOffice objects, so the server receives blank entries while the local
			 * values stay. On code 1 the home and office snapshot is updated.
			 */
			public static void uploadHomeAndOffice(final Context ctx, final boolean showProgressDlg, final boolean isClearServerdata) {
				new BaseValueAddedWebAsyncTask<Void, Void, BackupHomeAndOfficeResult>(ctx){
					Dialog mProgessDialog = null;
					
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						if(showProgressDlg){
							mProgessDialog = Utility.buildProgressDialogAndSetCancelIfDismiss(ctx, R.string.checking_member_date, R.string.ui_dialog_body_msg_wait , this);
							mProgessDialog.show();
						}
					}
						
					@Override
					protected BackupHomeAndOfficeResult doInBackground(Void... params) {
						HomeOrOffice uploadHome = MemberHelper.getHomeOrOffice(ctx, 1);
						HomeOrOffice uploadOffice = MemberHelper.getHomeOrOffice(ctx, 0);
						if(isClearServerdata){
							uploadHome = new HomeOrOffice();
							uploadOffice = new HomeOrOffice();
						};
						HomeOrOffice[] destinationArray = { uploadHome, uploadOffice  };
						RegisterNaviKingInfo info = new RegisterNaviKingInfo("", 12,destinationArray);
						return WebAgent.Register.uploadHomeAndOffice(ctx, info);
					}
					
					@Override
					protected void onPostExecute(BackupHomeAndOfficeResult result) {
						int resultCode = result.getErrorCode();
					
						if(showProgressDlg){
							if (mProgessDialog.isShowing()) {
								mProgessDialog.dismiss();
							}
						}
						
						String result_msg;
						switch (resultCode) {
							case 1:
								String uploadDataString = SyncHomeAndOffice.getCurrentUploadString(ctx);
								SyncHomeAndOffice.savelastUploadString(ctx, uploadDataString);
								result_msg = ctx.getString(R.string.sync_success) + "(上傳家和公司)";
								break;
	
							default:
								result_msg = ctx.getString(R.string.sync_error);
								break;
						}
						
					}
				}.executeOnExecutor(Executors.newCachedThreadPool());
			}
			
			/**
			 * Fetches home and office; on code 1 they are written locally through
			 * SyncHomeAndOffice.recoveryDestinationValuse and the recovery flag is set, while any
			 * other code clears the flag so syncAgainIfPreviousFail can try again.
			 */
			public static void downloadHomeAndOffice(final Context ctx, final boolean showProgressDlg) {
				new BaseValueAddedWebAsyncTask<Void, Void, BackupHomeAndOfficeResult>(ctx){
					Dialog mProgessDialog = null;
					
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						
						if(showProgressDlg){
							mProgessDialog = Utility.buildProgressDialogAndSetCancelIfDismiss(ctx, R.string.checking_member_date, R.string.ui_dialog_body_msg_wait , this);
							mProgessDialog.show();
						}
					}
					
					@Override
					protected BackupHomeAndOfficeResult doInBackground(Void... params) {
						String[] paras = new String[] { };
						RegisterNaviKingInfo info = new RegisterNaviKingInfo("", 13,paras);
						BackupHomeAndOfficeResult result = WebAgent.Register.downloadHomeAndOffice(ctx, info);
						return result;
					}
					
					@Override
					protected void onPostExecute(BackupHomeAndOfficeResult result) {
						int resultCode = result.getErrorCode();
					
						if(showProgressDlg){
							if (mProgessDialog.isShowing()) {
								mProgessDialog.dismiss();
							}
						}
						SyncHomeAndOffice.savelastUploadString(ctx, SyncHomeAndOffice.getCurrentUploadString(ctx));
						String msg;
						switch (resultCode) {
						case 1:
							SyncHomeAndOffice.recoveryDestinationValuse(ctx, result.getJSONArrayResult());
							msg = ctx.getString(R.string.sync_success) + "(下載家和公司)";
							SettingsManager.setRecoveryHomeAndOfficeSuccess(ctx, true);
							break;

						default:
							SettingsManager.setRecoveryHomeAndOfficeSuccess(ctx, false);
							msg = ctx.getString(R.string.sync_error);
							break;
						}
					}
				}.executeOnExecutor(Executors.newCachedThreadPool());
			}
		}
	}
}
