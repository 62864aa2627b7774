/*
 * Builds typed text-message requests, each tagged with a "GC" code, and sends them mostly to a
 * fixed server number. The requests cover sharing a place, asking for or replying with a friend's
 * location, position queries from cell and Wi-Fi data, address and number lookups, password
 * recovery and device info. Each public method packs its fields with semicolons and passes a type
 * code, an optionally trimmed phone number and the body to sendSMS. sendSMS drops the send when
 * the SIM is not ready or the phone is roaming. For conversational types it adds a header with
 * part count, part index and a random serial, then slices the body so each part fits 70
 * characters.
 */
package com.tortafen.sms;

import android.content.Context;
import android.database.SQLException;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.telephony.gsm.SmsManager;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.HashKey;
import com.tortafen.jni.RouteNtvEngine;
import com.tortafen.model.SmsHistory;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DataDirectoryHelper;

import java.io.CharArrayReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SMSSender {

	/**
	 * Holds 62 characters, matching the bound passed to nextInt in generateRandomString, so every
	 * index is valid.
	 */
	private static final String randomStringBase = new String(
			"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
	private static final String GEOBOT_SERVER_ADDR = "130305";
	private static final String GEOSMS_SERVER_ADDR = "83811";
	/**
	 * Per-part character budget that sendSMS subtracts the header length from, and the split point
	 * sendSMSDirectly uses.
	 */
	private static final int GSM_SMS_LENGTH = 70;

	private static final boolean UseGeoSMSFormat = false;
	private Context mContext;

	public SMSSender(Context _context) {
		mContext = _context;
	}

	/**
	 * Body is "name;phone;addr" when the address is longer than six characters, otherwise
	 * "name;phone;lat;lon", so the field count differs between the two cases.
	 */
	public void sendSmsSharePoi(String name, String phone, String addr,
			String lat, String lon, String destAddr) {
		StringBuilder sbMsg = new StringBuilder();
		String destData = trimPhoneNum(destAddr);

		if (name != null) {
			sbMsg.append(name + ";");
		} else {
			sbMsg.append(";");
		}
		// Inserts a hyphen after the first two characters, e.g. "0212345678" becomes
		// "02-12345678"; phones of two characters or fewer are left empty.
		if (phone != null && phone.length() > 2) {
			String tmpPhone = phone.substring(0, 2);
			tmpPhone = tmpPhone + "-";
			tmpPhone = tmpPhone + phone.substring(2);
			sbMsg.append(tmpPhone + ";");
		} else {
			sbMsg.append(";");
		}
		if (addr != null && addr.length() > 6) {
			sbMsg.append(addr);
		} else {
			sbMsg.append(lat + ";" + lon);
		}
		String GC_TYPE = "GC01";
		sendSMS(GC_TYPE, destData, sbMsg.toString());
	}

	/**
	 * Sends a GC02 request with an empty body, then records the request in the local history
	 * table.
	 */
	public void sendSmsQueryFriendLocation(String name, String destAddr) {
		String destData = trimPhoneNum(destAddr);
		sendSMS("GC02", destData, "");

		// 更新狀態資料
		SMSGotchaDBAdapter smsGotchaDbAdapter = new SMSGotchaDBAdapter(mContext);
		smsGotchaDbAdapter.open();
		SmsHistory smsHistExist = null;
		try {
			// A SQLException from the lookup is treated as no earlier entry, so a fresh one is
			// written below.
			smsHistExist = smsGotchaDbAdapter.getEntryByPhone(destAddr);
		} catch (SQLException e) {
			Log.d("SMSSender", "No existing history for phone " + destAddr);
		}
		// An existing entry gets a new request time and status 0 before it is written back with
		// insertEntry. The lookup uses the untrimmed destAddr, while the message uses the trimmed
		// number.
		if (smsHistExist != null) {
			smsHistExist.setRequestTime(System.currentTimeMillis());
			smsHistExist.setStatus(0);
			smsGotchaDbAdapter.insertEntry(smsHistExist);
		} else {
			SmsHistory smsHist = new SmsHistory(name, destAddr,
					System.currentTimeMillis(), 0L,
					0);
			smsGotchaDbAdapter.insertEntry(smsHist);
		}
		smsGotchaDbAdapter.close();
	}

	/**
	 * Same flow as sendSmsQueryFriendLocation, except the hashed safe code rides in the message.
	 */
	public void sendSmsQueryFriendLocationWithSafeCode(String name,
			String destAddr, String SafeCode) {
		String hashCode = HashKey.GenerateHashDigest(SafeCode);
		String destData = trimPhoneNum(destAddr);
		// The hash is joined to the number with ';', so it sits in the header's number slot and
		// makes the usable body shorter in sendSMS.
		destData = destData + ";" + hashCode;
		sendSMS("GC02", destData, "");

		// 更新狀態資料
		SMSGotchaDBAdapter smsGotchaDbAdapter = new SMSGotchaDBAdapter(mContext);
		smsGotchaDbAdapter.open();
		SmsHistory smsHistExist = null;
		try {
			smsHistExist = smsGotchaDbAdapter.getEntryByPhone(destAddr);
		} catch (SQLException e) {
			Log.d("SMSSender", "No existing history for phone " + destAddr);
		}
		if (smsHistExist != null) {
			smsHistExist.setRequestTime(System.currentTimeMillis());
			smsHistExist.setStatus(0);
			smsGotchaDbAdapter.insertEntry(smsHistExist);
		} else {
			SmsHistory smsHist = new SmsHistory(name, destAddr,
					System.currentTimeMillis(), 0L,
					0);
			smsGotchaDbAdapter.insertEntry(smsHist);
		}
		smsGotchaDbAdapter.close();
	}

	public void sendSmsReplyMyLocation(String destAddr, double lat, double lon) {
		Log.v("SMSSender", "Send -Enter GC03 Reply Function");
		String destData = trimPhoneNum(destAddr);

		StringBuffer sb = new StringBuffer();
		sb.append(lat).append(";").append(lon);
		Log.v("SMSSender", "Send -GC03:" + destData + ":" + sb.toString());
		sendSMS("GC03", destData, sb.toString());
	}

	/**
	 * Builds "mcc,mnc,lac,cid;" followed by exactly three Wi-Fi entries of "bssid,ssid,level", and
	 * sends it as GC04.
	 */
	public void sendSmsQueryMyLocation() {
		StringBuilder sbMsg = new StringBuilder();
		String mcc = "";
		String mnc = "";
		String wifi = "";
		TelephonyManager telMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = telMgr.getNetworkOperator();
		CellLocation cellLocation = telMgr.getCellLocation();
		// Non-GSM cell locations are treated as absent, which later yields -1 for both LAC and
		// cell ID.
		GsmCellLocation cellLoc = (cellLocation instanceof GsmCellLocation) ? (GsmCellLocation) cellLocation : null;
		// MCC is the first three characters of the operator string and MNC is the rest; shorter
		// strings leave both empty.
		if (networkOperator != null && networkOperator.length() >= 3) {
			mcc = networkOperator.substring(0, 3);
			mnc = networkOperator.substring(3);
		}
		int lac = (cellLoc != null) ? cellLoc.getLac() : -1;
		int cid = (cellLoc != null) ? cellLoc.getCid() : -1;
		int nCount = 0;
		WifiManager wifiMgr = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);

		List<ScanResult> hotSpots = wifiMgr.getScanResults();
		if (hotSpots != null) {
			// Stops after three networks; the trailing ';' is skipped only for the third, so
			// entries stay separated without a dangling delimiter.
			for (ScanResult hotSpot : hotSpots) {
				wifi = wifi + hotSpot.BSSID + "," + stripDelimiters(hotSpot.SSID) + ","
						+ hotSpot.level;
				nCount++;
				if (nCount == 3)
					break;
				wifi = wifi + ";";
			}
		}
		// Pads missing entries with empty fields. With one network found the result is
		// "B,S,L;,,;,,".
		if (nCount < 3) {
			for (int i = nCount; i < 3; i++) {
				if (i != 2) {
					wifi = wifi + ",,;";
				} else {
					wifi = wifi + ",,";
				}
			}
		}
		// Turns the colons in BSSIDs into hyphens.
		wifi = wifi.replace(':', '-');
		sbMsg.append(mcc + "," + mnc + "," + lac + "," + cid + ";").append(
				wifi);
		sendSMS("GC04", "", sbMsg.toString());
	}

	/**
	 * Removes ',' and ';' from an SSID so it cannot break the field layout; null stays null.
	 */
	private static String stripDelimiters(String s) {
		return (s == null) ? null : s.replace(",", "").replace(";", "");
	}

	public void sendSmsQueryAddress(String address) {
		sendSMS("GC05", "", address);
	}

	public void sendSmsQueryNumber(String number) {
		sendSMS("GC06", "", number);
	}

	public void sendSmsForgotPassword(String passcode) {
		sendSMS("GC07", "", passcode);
	}

	public void sendSmsUploadMyLocation(double lat, double lon) {
		StringBuffer sb = new StringBuffer();
		sb.append(lat).append(";").append(lon);
		sendSMS("GC08", "", sb.toString());
	}

	public void sendSmsGotchaInvitation(String destAddr, String name) {
		String destData = trimPhoneNum(destAddr);
		sendSMS("GC12", destData, name);
	}

	/**
	 * Sends only when the native library loads; the body is
	 * "1;hardwareId;product;appVersion;mapVersion;busVersion".
	 */
	public void sendPhoneInfo() {
		if (NaviKing.LoadLibrary(mContext)) {
			String strAndroid = "1";
			String strIMEI = AuthManager.GetHardwareId(mContext);
			String strProductName = Build.PRODUCT;
			String strAppVersion = NaviKing.getAppVersionName(mContext);
			String strMapVersion = RouteNtvEngine
					.GetMapVersion(DataDirectoryHelper.GetNaviKingDataPath());
			byte[] getVersion = BusNtvEngine
					.GetDataBaseVersion(DataDirectoryHelper
							.GetNaviKingDataPath() + "BUS.BIN");
			String strBusVersion = getVersion[0] + "." + getVersion[1] + "."
					+ getVersion[2] + "." + getVersion[3];
			String msg = strAndroid + ";" + strIMEI + ";" + strProductName
					+ ";" + strAppVersion + ";" + strMapVersion + ";"
					+ strBusVersion;
			sendSMS("GC14", "", msg);
		}
	}

	/**
	 * Goes straight to SmsManager without sendSMS, so there is no SIM or roaming check.
	 * Coordinates are formatted with nine decimals.
	 */
	public void sendGeoSms(double lat, double lon, String sid, String aid,
			String carid, String racase) {
		String msg = String.format(
				"http://g.ed8.tw/?q=%s,%s&GeoSMS\n%s,%s,%s,%s",
				String.format("%3.9f", lat), String.format("%3.9f", lon), sid,
				aid, carid, racase);
		SmsManager smsMgr = SmsManager.getDefault();
		smsMgr.sendTextMessage(GEOSMS_SERVER_ADDR, null, msg, null, null);
	}

	/**
	 * Body is "lat;lon;smsBody", built with MessageFormat before the GC16 send.
	 */
	public void sendLocationSms(String destAddr, String smsBody, String lat,
			String lon) {
		String destData = MessageFormat.format("{0};{1};{2}", lat, lon, smsBody);
		sendSMS("GC16", trimPhoneNum(destAddr), destData);
	}


	/**
	 * Two characters picked from randomStringBase form the serial shared by every part of one
	 * message.
	 */
	private String generateRandomString() {
		// make 2 digits SMS_ID for the message
		StringBuffer sb = new StringBuffer();
		Random r = new Random();
		for (int i = 1; i <= 2; i++) {
			int te = r.nextInt(62);
			sb.append(randomStringBase.charAt(te));
		}
		return sb.toString();
	}

	/**
	 * Strips a leading "+886" or a leading "0"; any other number passes through unchanged. A null
	 * destAddr throws.
	 */
	private String trimPhoneNum(String destAddr) {
		String destData;
		if (destAddr.startsWith("+886")) {
			destData = destAddr.substring(4);
		} else if (destAddr.startsWith("0")) {
			destData = destAddr.substring(1);
		} else {
			destData = destAddr;
		}
		return destData;
	}

	private void sendSMS(String gcType, String destNum, String msg) {
		TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Both checks return quietly, so callers get no signal that nothing was sent.
		if (telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
			Log.i("SMSSender", "SIM card not ready!");
			return;
		}
		if (telephony.isNetworkRoaming()) {
			Log.i("SMSSender", "Network Roaming!");
			return;
		}

		SmsManager smsMgr = SmsManager.getDefault();

		// 這幾個GC類別需要用簡訊跟使用者溝通, 所以必須有簡訊序號機制. 格式差別很小只在於Header相差一個分隔字元';'而己.
		if (gcType.equals("GC01") || gcType.equals("GC02") || gcType.equals("GC03") || gcType.equals("GC12") || gcType.equals("GC16")) {
			String serialNum = generateRandomString();

			// 計算出這種類別的簡訊可用之長度
			// 長度計算方法: 所有簡訊長度固定訂為70。Header包含 GC類別長度 + 2 + 簡訊流水號碼SMS_ID長度 + 分號';' + 電話號碼長度 + 分號';', 可用訊息內容長度為70減去Header長度
			int _header = (gcType.length() + 2 + serialNum.length() + 1) + destNum.length() + 1;

			int validLen = GSM_SMS_LENGTH - _header;

			// 將訊息內容作切割
			ArrayList<String> contents = sliceMsg(msg, validLen);
			int count = contents.size();
			ArrayList<String> smsText = new ArrayList<String>();

			String realDest;
			// GC01 goes straight to a recipient on another network, with the stripped leading "0"
			// put back; everything else goes to the server number.
			if (gcType.equals("GC01") && !isCHTUser(mContext)) { // 非中華電信用戶直接傳給對方
				realDest = "0" + destNum;
			} else {
				realDest = GEOBOT_SERVER_ADDR;
			}

			int index = 1;
			while (index <= count) {
				// 計算出索引號碼(X of Y)
				int idx = index;

				// 準備填入資料
				StringBuffer sb = new StringBuffer();
				// Each part reads type, count, index, serial, ";", number, ";", slice, e.g.
				// "GC0211ab;912345678;" for a single-part empty body.
				sb.append(gcType).append(count).append(idx)
						.append(serialNum).append(";").append(destNum)
						.append(";").append(contents.get(index - 1));
				Log.i("SMSSender", "Sending: " + sb.toString());
				smsText.add(sb.toString());

				index++;
			}
			try {
				Log.i("SMSSender", "Send -Sending:(realDest,smsText): "
						+ realDest + smsText);
				smsMgr.sendMultipartTextMessage(realDest, null, smsText, null,
						null);
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}
		} else if (gcType.equals("GC07")) {
			String serialNum = generateRandomString();

			// 計算出這種類別的簡訊可用之長度
			int _header = (gcType.length() + 2 + serialNum.length() + 1);

			int validLen = GSM_SMS_LENGTH - _header;

			ArrayList<String> smsText = new ArrayList<String>();

			// 將訊息內容作切割
			ArrayList<String> contents = sliceMsg(msg, validLen);
			int count = contents.size();

			int index = 1;
			while (index <= count) {
				// 計算出索引號碼(X of Y)
				int idx = index;

				// 準備填入資料
				StringBuffer sb = new StringBuffer();
				sb.append(gcType).append(count).append(idx).append(serialNum)
						.append(";").append(contents.get(index - 1));
				Log.i("SMSSender", "Sending: " + sb.toString());
				smsText.add(sb.toString());

				index++;
			}
			smsMgr.sendMultipartTextMessage(GEOBOT_SERVER_ADDR, null, smsText,
					null, null);
		} else {
			// Unsliced types are sent whole as one list entry through the multipart call.
			String content = gcType + ";" + msg;
			Log.i("SMSSender", "Sending: " + content);
			ArrayList<String> smsText = new ArrayList<String>();
			smsText.add(content);
			smsMgr.sendMultipartTextMessage(GEOBOT_SERVER_ADDR, null, smsText,
					null, null);
		}
	}

	/**
	 * Sends plain text to "0" plus destNum, applying the same SIM and roaming checks as sendSMS.
	 */
	private void sendSMSDirectly(String destNum, String msg) {
		TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
			Log.i("SMSSender", "SIM card not ready!");
			return;
		}
		if (telephony.isNetworkRoaming()) {
			Log.i("SMSSender", "Network Roaming!");
			return;
		}
		Log.i("SMSSender", "Send -Sending:(destNum,msg): " + destNum + msg);
		SmsManager smsMgr = SmsManager.getDefault();
		ArrayList<String> smsText = new ArrayList<String>();
		// A long message is cut at 65 characters into two parts; any length beyond that goes
		// entirely into the second part.
		if (msg.length() > GSM_SMS_LENGTH) {
			smsText.add(msg.substring(0, GSM_SMS_LENGTH - 5));
			smsText.add(msg.substring(GSM_SMS_LENGTH - 5));
		} else {
			smsText.add(msg);
		}
		try {
			smsMgr.sendMultipartTextMessage("0" + destNum, null, smsText, null,
					null);
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	// 將原始的文字作切割
	private ArrayList<String> sliceMsg(String text, int length) {
		// Splits text into chunks of at most length characters, e.g. 120 characters with length 51
		// give 51, 51 and 18.
		ArrayList<String> contents = new ArrayList<String>();
		// An empty body still yields one empty slice, so the loops in sendSMS send exactly one
		// header-only part.
		if (text.length() == 0) {
			contents.add("");
		} else {
			try {
				CharArrayReader car = new CharArrayReader(text.toCharArray());
				char[] buffer = new char[length];
				while (true) {
					int num = car.read(buffer, 0, length);
					if (num <= 0) {
						break;
					}
					contents.add(new String(buffer, 0, num));
				}
			} catch (IOException e) {
				Log.i("SMSSender", "Cannot slice the SMS message!");
				contents.clear();
				e.printStackTrace();
			}
		}
		return contents;
	}

	/**
	 * True only when the SIM is ready and NaviKing reports phone support.
	 */
	public static boolean isSimReady(Context ctx) {
		TelephonyManager telMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY)
				&& (NaviKing.IsSupportPhoneFeature());
	}

	/**
	 * Returns true only when not roaming and the subscriber ID starts with "46692" but not
	 * "4669229"; a null ID gives false.
	 */
	public static boolean isCHTUser(Context ctx) {
		boolean result = false;
		TelephonyManager telMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		// 漫遊時都不當做是中華電信用戶
		if (telMgr.isNetworkRoaming()) {
			return false;
		}
		String strIMSI = telMgr.getSubscriberId();
		if (strIMSI != null) {
			if (strIMSI.startsWith("46692")) {
				if (!strIMSI.startsWith("4669229"))
					result = true;
			}
		}
		return result;
	}
}
