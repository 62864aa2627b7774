/*
 * Wraps a handwriting recognition engine bound to one fixed capability key. init passes a data
 * path and that key to the engine, startHwr runs one full session per call (start, recognize,
 * stop) and joins the candidate strings, and release shuts the engine down. A single lazily
 * created instance is shared. In startHwr any nonzero status yields an empty string, and the
 * session is stopped on every failure after it was opened.
 */
package com.velvalia.hwr;

import android.content.Context;

import com.velvalia.hcicloudsdk.api.hwr.HciCloudHwr;
import com.velvalia.hcicloudsdk.common.ParamProcessor;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.hwr.HwrConfig;
import com.velvalia.hcicloudsdk.common.hwr.HwrInitParam;
import com.velvalia.hcicloudsdk.common.hwr.HwrRecogResult;
import com.velvalia.hcicloudsdk.common.hwr.HwrRecogResultItem;

import e3.l_2;

import java.util.ArrayList;

public class HciCloudHwrHelper {

	private static final String CAP_KEY = "hwr.local.letter";

	private static HciCloudHwrHelper mInstance = null;

	private HciCloudHwrHelper() {
	};

	public static HciCloudHwrHelper getInstance() {
		if (null == mInstance) {
			mInstance = new HciCloudHwrHelper();
		}

		return mInstance;
	}

	public int init(Context context) {
		// 第一步 初始化
		// 初始化参数
		ParamProcessor hwrInitParam = new HwrInitParam();
		// 获取手写的数据文件路径，并通过 HwrInitParam 设置到相对应的 dataPath 路径下面
		String hwrDirPath = l_2.a_2.a(context);
		hwrInitParam.addParam("dataPath", hwrDirPath);
		// 指定本次初始化使用的灵云云服务的能力，不同的能力Key之间使用分号分隔
		hwrInitParam.addParam("initCapKeys", CAP_KEY);

		// 获取配置文件信息, 返回用于初始化的字符串隐射数据字符串。
		String strHwrConfig = hwrInitParam.getStringConfig();
		// Returns the engine's status code unchanged, so callers must check it before calling
		// startHwr.
		return HciCloudHwr.hciHwrInit(strHwrConfig);
	}

	public int release() {
		return HciCloudHwr.hciHwrRelease();
	}

	public String startHwr(HwrConfig hwrConfig, short[] data) {
		Session sensorSession = new Session();
		int initResult;

		// The session uses the same key given to init, so it only works after a successful init.
		String strHwrBeginConfig = "capkey=" + CAP_KEY;
		initResult = HciCloudHwr.hciHwrSessionStart(strHwrBeginConfig, sensorSession);

		if (initResult != 0) {
			return "";
		}

		// 判断参数是否为空
		if (null == hwrConfig) {
			// The null check comes after the session has started, so the session is stopped here
			// before returning.
			HciCloudHwr.hciHwrSessionStop(sensorSession);
			return "";
		}

		String configString = hwrConfig.getStringConfig();

		// 输出结果
		HwrRecogResult hwrRecogResult = new HwrRecogResult();

		// 第三步：传入数据返回识别结果
		int identifyResult = HciCloudHwr.hciHwrRecog(sensorSession, data, configString, hwrRecogResult);

		if (identifyResult != 0) {
			HciCloudHwr.hciHwrSessionStop(sensorSession);
			return "";
		}

		// The text is built before the stop call, but if the stop fails that text is dropped and
		// an empty string is returned.
		String temp = showRecogResultResult(hwrRecogResult);

		// 第四步：结束本次识别
		identifyResult = HciCloudHwr.hciHwrSessionStop(sensorSession);

		if (identifyResult != 0) {
			return "";
		}

		return temp;

	}

	private String showRecogResultResult(HwrRecogResult hwrRecogResult) {
		String result = "";
		if (hwrRecogResult != null) {
			// 获取识别结果Item
			ArrayList<HwrRecogResultItem> hwrRecogResultItemList = hwrRecogResult.getResultItemList();

			for (int i = 0; i < hwrRecogResultItemList.size(); i++) {
				String resultItem = hwrRecogResultItemList.get(i).getResult();
				// Each candidate gets a trailing semicolon, so items "a" and "b" give "a;b;", and
				// no items give "".
				result = result.concat(resultItem).concat(";");
			}

		}
		return result;
	}

}
