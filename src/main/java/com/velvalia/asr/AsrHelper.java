/*
 * Sets up a cloud speech-recognition SDK and supplies the parameters and command text used around
 * it. init loads the account, builds the system config, calls hciInit, and then checks the
 * authorisation and whether the capKey is offered. It calls hciRelease if either check fails after
 * a successful init. getAsrInitParam and getAsrConfig build the recognizer settings for a caller.
 * getCommandId maps a recognized phrase to a command id string. addCmd and its wrappers join a
 * VRUtils phrase array into newline-separated text.
 */
package com.velvalia.asr;

import android.content.Context;
import android.os.Environment;

import com.tortafen.n5.VRUtils;
import com.tortafen.utility.DebugHelper;
import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.AuthExpireTime;
import com.velvalia.hcicloudsdk.common.CapabilityItem;
import com.velvalia.hcicloudsdk.common.CapabilityResult;
import com.velvalia.hcicloudsdk.common.InitParam;
import com.velvalia.hcicloudsdk.common.asr.AsrConfig;
import com.velvalia.hcicloudsdk.common.asr.AsrInitParam;
import com.velvalia.sys.AccountInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AsrHelper {
	
	private static final String TAG = "AsrHelper";

	public static final String APP_FOLDER = "HciCloudAsrRecorderExample";
	
	public static final String LOG_FOLDER = "log";

	/**
	 * Read once, when the class is loaded.
	 */
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	public static final String FOLDER_SEP = "/";
	
	public static final String COMPANY_FOLDER = "HciCloud";
    
	public static final String ASR_FOLDER = "asr";

	// 账户信息
	private AccountInfo mAccountInfo;
	
	/**
	 * Runs init at once; failures are only logged, and neither an exception nor a result reaches
	 * the caller.
	 */
	public AsrHelper(Context context, String capkey) {
		init(context, capkey);
	}
	
	/**
	 * 初始化配置包括体验时间检查
	 * @param context
	 */
	public void init(Context context, String capkey) {
		// 获取用户信息
		mAccountInfo = AccountInfo.getInstance();

		// 载入云空间登录配置信息
		if (!mAccountInfo.loadAccountInfo(context)) {
			DebugHelper.debugLog(TAG, "Account load fail");
			return;
		}

		String capKey = capkey;

		// 配置初始化参数
		InitParam initParam = getInitParam(context, mAccountInfo);
		String strConfig = initParam.getStringConfig();

		// 配置中含有开发者Key与AppKey，不写入日志
		DebugHelper.debugLog(TAG, "strConfig value loaded");

		// 初始化
		int nRet = HciCloudSys.hciInit(strConfig, context);
		// A failed hciInit returns before any auth check, without calling hciRelease.
		if (nRet != 0) {
			DebugHelper.debugLog(TAG, "hciInit error: " + nRet);
			return;
		}

		DebugHelper.debugLog(TAG, "hciInit success");

		// 检查授权及过期时间
		boolean checkAuthSuccess = checkAuth();
		if (!checkAuthSuccess) {
			// 如果没有授权或是已经过期，则直接返回
			DebugHelper.debugLog(TAG, "Asr checkAuth failed: ");

			// 如果没有成功，则反初始化。这样方便在失败时及时发现
			HciCloudSys.hciRelease();

			return;
		}

		// 检查capKey是否可用
		if (!isCapKeyEnable(capKey)) {
			DebugHelper.debugLog(TAG, "capKey is not enabel: " + capKey.toString());

			// 如果没有成功，则反初始化。这样方便在失败时及时发现
			HciCloudSys.hciRelease();
		}
	}
	
	public AsrInitParam getAsrInitParam(Context context, String capkey) {

		AsrInitParam asrInitParam = new AsrInitParam();

		// Example: a files dir ending in "/files" becomes the sibling ".../lib". String.replace
		// changes every "files" in the path, not only the last segment.
		String asrDirPath = context.getFilesDir().getPath().replace("files", "lib");

		// 初始化的能力，此项必填
		asrInitParam.addParam("initCapKeys", capkey);

		// 资源文件所在路径，此项必填
		asrInitParam.addParam("dataPath", asrDirPath);

		// fileFlag 此项必填
		asrInitParam.addParam("fileFlag", "android_so");
		
		DebugHelper.debugLog(TAG, "init parameters:" + asrInitParam.getStringConfig());
		
		return asrInitParam;
	}
	
	/**
	 * Fixed recognizer settings; only capKey varies between calls.
	 */
	public AsrConfig getAsrConfig(Context context, String capkey) {
		AsrConfig asrConfig = new AsrConfig();
		
		// asr Config 配置，此项必填
		asrConfig.addParam("capKey", capkey);
		
		asrConfig.addParam("audioFormat", "pcm16k16bit");
		
		asrConfig.addParam("encode", "opus");
		
		asrConfig.addParam("domain", "qwdz");
		asrConfig.addParam("intention", "qwmap");
		asrConfig.addParam("needcontent", "no");

		DebugHelper.debugLog(TAG, "asr config:" + asrConfig.getStringConfig());
		
		return asrConfig;
	}

	/**
	 * 获取初始化参数配置
	 * 
	 * @return 初始化参数配置
	 */
	private InitParam getInitParam(Context context, AccountInfo mAccountInfo) {
		// 授权文件所在路径
		String authDirPath = context.getFilesDir().getAbsolutePath();
		new File(authDirPath, "test");
		// 配置信息
		InitParam initparam = new InitParam();

		// 授权文件所在路径，此项必填
		initparam.addParam("authPath", authDirPath);

		// 是否自动访问云授权
		initparam.addParam("autoCloudAuth", "no");
		// 灵云Cloud的连接地址，此项必填
		initparam.addParam("cloudUrl", mAccountInfo.getCloudUrl());
		// 开发者Key，此项必填
		initparam.addParam("developerKey", mAccountInfo.getDeveloperKey());
		// 应用的APPKey，此项必填
		initparam.addParam("appKey", mAccountInfo.getAppKey());

		// 配置日志参数
		String sdcardState = Environment.getExternalStorageState();
		// Log parameters are added only when external storage is mounted; otherwise the config has
		// none.
		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			// 日志的路径
			String logPath = SDCARD_PATH + FOLDER_SEP + COMPANY_FOLDER + FOLDER_SEP
					+ APP_FOLDER + FOLDER_SEP + LOG_FOLDER;
			File fileDir = new File(logPath);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// The log path is SDCARD_PATH/HciCloud/HciCloudAsrRecorderExample/log, and its folders
			// are created first.
			initparam.addParam("logFilePath", logPath);
			// 日志数目（可选）
			initparam.addParam("logFileCount", "5");
			// 日志大小（可选）单位为KB
			initparam.addParam("logFileSize", "1024");
			// 日志等级（可选）
			initparam.addParam("logLevel", "5");
		}
		return initparam;
	}

	/**
	 * 检查授权状态及过期时间
	 * 
	 * @return true：检查成功;false：检查失败
	 */
	private boolean checkAuth() {
		boolean result = true;

		// 获取授权过期时间
		AuthExpireTime objExpireTime = new AuthExpireTime();
		int nRet = HciCloudSys.hciGetAuthExpireTime(objExpireTime);

		if (nRet == 0) {
			// 成功获得授权，显示授权日期
			Date date = new Date(objExpireTime.getExpireTime() * 1000l);
			// The formatted date is used only in the log.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

			DebugHelper.debugLog(TAG, "expire time: " + sdf.format(date));

			// 判断授权日期是否已经过期
			if (objExpireTime.getExpireTime() * 1000l < System.currentTimeMillis()) {
				DebugHelper.debugLog(TAG, "expired date");

				// An expired authorisation is renewed here, and the result of this call decides
				// the outcome.
				nRet = HciCloudSys.hciCheckAuth();

				if (nRet == 0) {

					DebugHelper.debugLog(TAG, "checkAuth success");
				} else {

					DebugHelper.debugLog(TAG, "checkAuth failed: " + nRet);

					result = false;
				}
			} else {
				// 授权成功
				DebugHelper.debugLog(TAG, "checkAuth success");
			}
		} else if (nRet == 111) {
			// Code 111, which the log names an invalid auth file, is handled like expiry: a fresh
			// hciCheckAuth decides.
			DebugHelper.debugLog(TAG, "authfile invalid");

			// 无效授权文件，则重新获取授权
			nRet = HciCloudSys.hciCheckAuth();

			if (nRet == 0) {
				DebugHelper.debugLog(TAG, "checkAuth success");
			} else {
				DebugHelper.debugLog(TAG, "checkAuth failed: " + nRet);

				result = false;
			}
		} else {
			// 获取授权失败
			DebugHelper.debugLog(TAG, "getAuthExpireTime Error:" + nRet);

			// Any other error code fails with no retry.
			result = false;
		}

		return result;
	}

	/**
	 * 检查当前capKey是否可用
	 * 
	 * @param capKey
	 * @return true:可用；false:不可用
	 */
	private boolean isCapKeyEnable(String capKey) {
		boolean isCapTypeEnable = false;
		// 从系统中获取capkey列表
		CapabilityResult capalist = new CapabilityResult();
		// A non-zero return leaves the result false.
		int nRet = HciCloudSys.hciGetCapabilityList(null, capalist);
		if (nRet == 0) {
			for (CapabilityItem capItem : capalist.getCapabilityList()) {
				// 检查是否支持当前capkey
				if (capKey.equals(capItem.getCapKey())) {
					isCapTypeEnable = true;
					break;
				}
			}
		}
		return isCapTypeEnable;
	}
	
	public void release() {
		// Releases only the ASR module; HciCloudSys.hciRelease is not called here.
		int nRet = HciCloudAsr.hciAsrRelease();
		DebugHelper.debugLog(TAG, "release:" + nRet);
	}
	
	/**
	 * result must not be null. The fixed phrases are checked before any VRUtils array, so they win
	 * even if an array also holds them.
	 */
	public static String getCommandId(String result) {
		
		String id = "";
		
		if (result.equals("第一") || result.equals("第一個") || result.equals("第一筆")) {
			
			// Each compound id joins two of the single ids below. "59:80" joins the ids for
			// vrList1 and vrNaviExtend; likewise 60 (vrList2) with 66 (vrNaviReplace), 61
			// (vrList3) with 67 (vrNaviMidPoint), and 57 (vrDeny) with 62 (vrGoNext).
			return "59:80";
			
		} else if (result.equals("第二") || result.equals("第二個") || result.equals("第二筆")) {
			
			return "60:66";
			
		} else if (result.equals("第三") || result.equals("第三個") || result.equals("第三筆")) {
			return "61:67";
			
		} else if (result.equals("不對") || result.equals("不是") || result.equals("下一筆") || result.equals("下一個")) {
			
			return "57:62";
			
		} else {
			
			
			// The arrays are scanned in this fixed order and the first array containing the phrase
			// sets the id, so reordering the loops can change results when a phrase appears in
			// more than one array.
			for (String cmd : VRUtils.vrHome) {
				if (cmd.equals(result)) {
					return String.valueOf(51);
				}
			}
			
			for (String cmd : VRUtils.vrClose) {
				if (cmd.equals(result)) {
					return String.valueOf(52);
				}
			}
			
			for (String cmd : VRUtils.vrNaviHome) {
				if (cmd.equals(result)) {
					return String.valueOf(53);
				}
			}
			
			for (String cmd : VRUtils.vrNaviOffice) {
				if (cmd.equals(result)) {
					return String.valueOf(70);
				}
			}
			
			for (String cmd : VRUtils.vrHelp) {
				if (cmd.equals(result)) {
					return String.valueOf(54);
				}
			}
			
			for (String cmd : VRUtils.vrBackToNavi) {
				if (cmd.equals(result)) {
					return String.valueOf(55);
				}
			}
			
			for (String cmd : VRUtils.vrConfirm) {
				if (cmd.equals(result)) {
					return String.valueOf(56);
				}
			}
			
			for (String cmd : VRUtils.vrDeny) {
				if (cmd.equals(result)) {
					return String.valueOf(57);
				}
			}
			
			for (String cmd : VRUtils.vrJoke) {
				if (cmd.equals(result)) {
					return String.valueOf(58);
				}
			}
			
			for (String cmd : VRUtils.vrList1) {
				if (cmd.equals(result)) {
					return String.valueOf(59);
				}
			}
			
			for (String cmd : VRUtils.vrList2) {
				if (cmd.equals(result)) {
					return String.valueOf(60);
				}
			}
			
			for (String cmd : VRUtils.vrList3) {
				if (cmd.equals(result)) {
					return String.valueOf(61);
				}
			}
			
			for (String cmd : VRUtils.vrGoNext) {
				if (cmd.equals(result)) {
					return String.valueOf(62);
				}
			}
			
			for (String cmd : VRUtils.vrReInput) {
				if (cmd.equals(result)) {
					return String.valueOf(63);
				}
			}
			
			for (String cmd : VRUtils.vrNaviExtend) {
				if (cmd.equals(result)) {
					return String.valueOf(80);
				}
			}
			
			for (String cmd : VRUtils.vrNaviReplace) {
				if (cmd.equals(result)) {
					return String.valueOf(66);
				}
			}
			
			for (String cmd : VRUtils.vrNaviReplaceOnly) {
				if (cmd.equals(result)) {
					return String.valueOf(81);
				}
			}
			
			
			for (String cmd : VRUtils.vrNaviMidPoint) {
				if (cmd.equals(result)) {
					return String.valueOf(67);
				}
			}
			
		}
		
		// No match returns the empty string.
		return id;
	}
	
	/**
	 * Example: {"a","b"} gives "a\nb\n". An empty array returns null, not "", because content
	 * stays null.
	 */
	public static String addCmd(String[] set) {
		String content = null;
		
		for (String cmd : set) {
			content = (content == null ? "" : content) + cmd + "\n";
		}
		
		return content;
	}
	
	/**
	 * Each wrapper below passes one VRUtils array to addCmd; these are the same arrays
	 * getCommandId searches.
	 */
	public static String addHomeCmd() {
		return addCmd(VRUtils.vrHome);
	}
	
	public static String addCloseCmd() {
		return addCmd(VRUtils.vrClose);
	}
	
	public static String addNaviToHomeCmd() {
		return addCmd(VRUtils.vrNaviHome);
	}
	
	public static String addNaviToOfficeCmd() {
		return addCmd(VRUtils.vrNaviOffice);
	}
	
	public static String addHelpCmd() {
		return addCmd(VRUtils.vrHelp);
	}
	
	public static String addBackToNaviCmd() {
		return addCmd(VRUtils.vrBackToNavi);
	}
	
	public static String addConfirmCmd() {
		return addCmd(VRUtils.vrConfirm);
	}
	
	public static String addDenyCmd() {
		return addCmd(VRUtils.vrDeny);
	}
	
	/**
	 * The phrases in this array map to id 58 in getCommandId.
	 */
	public static String addJokeCmd() {
		return addCmd(VRUtils.vrJoke);
	}
	
	public static String addList1Cmd() {
		return addCmd(VRUtils.vrList1);
	}
	
	public static String addList2Cmd() {
		return addCmd(VRUtils.vrList2);
	}
	
	public static String addList3Cmd() {
		return addCmd(VRUtils.vrList3);
	}
	
	public static String addGoNextCmd() {
		return addCmd(VRUtils.vrGoNext);
	}
	
	public static String addReinputCmd() {
		return addCmd(VRUtils.vrReInput);
	}
	
	public static String addNaviExtendCmd() {
		return addCmd(VRUtils.vrNaviExtend);
	}
	
	public static String addNaviReplaceCmd() {
		return addCmd(VRUtils.vrNaviReplace);
	}
	
	public static String addNaviReplaceOnlyCmd() {
		return addCmd(VRUtils.vrNaviReplaceOnly);
	}
	
	/**
	 * The phrases in this array map to id 67 in getCommandId.
	 */
	public static String addNaviNaviMidPointCmd() {
		return addCmd(VRUtils.vrNaviMidPoint);
	}
	
}
