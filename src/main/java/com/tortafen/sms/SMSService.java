package com.tortafen.sms;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.KwnPosition;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.navi.MapDialog;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 處理 SMSReceiver 交來的簡訊 (GC 命令與 GeoSMS).
 * Receives the SMS_RECEIVED intent with its "pdus". A position (GC01 with coordinates or an
 * address, GC03, GC04, GC16, GeoSMS) is shown on NaviKing's map; GC02 with auto-reply asks the server
 * for my location (GC04) without any screen, and the GC04 answer is then replied to the asking
 * friend (GC03).
 */
public class SMSService extends Service {

	private static final String TAG = "SMSService";

	private static final Pattern GEO_POINT = Pattern.compile("(-?\\d+(?:\\.\\d+)?),(-?\\d+(?:\\.\\d+)?)");

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		try {
			Bundle bundle = (intent == null) ? null : intent.getExtras();
			Object[] pdus = (bundle == null) ? null : (Object[]) bundle.get("pdus");
			if (pdus != null) {
				SMSClass[] messages = new SMSClass[pdus.length];
				for (int i = 0; i < pdus.length; i++) {
					messages[i] = new SMSClass((byte[]) pdus[i]);
				}
				handleMessages(this, messages);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "Exception ,Can't handle SMS.");
		}

		stopSelf();
	}

	/**
	 * GC parts of one message share type and serial ("GC0321ab;phone;content" is part 1 of 2) and
	 * are joined in index order before they are acted on.
	 */
	static void handleMessages(Context ctx, SMSClass[] messages) {
		Map<String, TreeMap<Integer, String>> gcParts = new TreeMap<String, TreeMap<Integer, String>>();
		Map<String, String> gcSender = new TreeMap<String, String>();

		for (SMSClass msg : messages) {
			String body = msg.getMessageBody();
			if (body.startsWith(SMSReceiver.GEO_SMS_PREFIX) || (body.startsWith(SMSReceiver.GEO_SMS_V3_PREFIX) && body.indexOf(SMSReceiver.GEO_SMS_V3_KEYWORD) > 0)) {
				double[] latLon = parseGeoSms(body);
				if (latLon != null) {
					showPosition(latLon[0], latLon[1], msg.getOriginatingAddress());
				}
			} else if (body.startsWith("GC") && body.length() > 4) {
				int headerEnd = body.indexOf(';');
				if (headerEnd == 4) {
					// "GCxx;content": a single part without serial, from the sender itself.
					handleCommand(ctx, body.substring(0, 4), msg.getOriginatingAddress(), body.substring(5));
					continue;
				}
				int phoneEnd = headerEnd < 0 ? -1 : body.indexOf(';', headerEnd + 1);
				if (headerEnd < 6 || phoneEnd < 0) {
					continue;
				}
				String key = body.substring(0, 4) + body.substring(6, headerEnd);
				int index = Character.digit(body.charAt(5), 10);
				if (!gcParts.containsKey(key)) {
					gcParts.put(key, new TreeMap<Integer, String>());
					gcSender.put(key, body.substring(headerEnd + 1, phoneEnd));
				}
				gcParts.get(key).put(index, body.substring(phoneEnd + 1));
			}
		}

		for (String key : gcParts.keySet()) {
			StringBuilder content = new StringBuilder();
			for (String part : gcParts.get(key).values()) {
				content.append(part);
			}
			handleCommand(ctx, key.substring(0, 4), gcSender.get(key), content.toString());
		}
	}

	private static void handleCommand(Context ctx, String gcType, String phone, String content) {
		Log.v(TAG, "handleCommand " + gcType + " from " + phone + ": " + content);
		String[] fields = content.split(";", -1);

		if (gcType.equals("GC02")) {
			// A friend asks for my location; with auto-reply on, the server is asked for it and the
			// answer (GC04) goes back to the friend without showing anything.
			if (SMSCommand.getIsAutoReply(ctx)) {
				SMSCommand.setRelyAddr(ctx, phone);
				SMSCommand.setNoUISmsState(ctx, true);
				new SMSSender(ctx).sendSmsQueryMyLocation();
			}
		} else if (gcType.equals("GC04")) {
			if (fields.length < 2) {
				return;
			}
			ctx.getSharedPreferences(SMSCommand.SMS_RX_MSGS, Context.MODE_PRIVATE).edit()
					.putString("gc04LocLat", fields[0]).putString("gc04LocLon", fields[1]).commit();
			if (SMSCommand.getNoUISmsState(ctx)) {
				SMSCommand.setNoUISmsState(ctx, false);
				new SMSSender(ctx).sendSmsReplyMyLocation(SMSCommand.getRelyAddr(ctx), Double.parseDouble(fields[0]), Double.parseDouble(fields[1]));
			} else {
				showPosition(Double.parseDouble(fields[0]), Double.parseDouble(fields[1]), phone);
			}
		} else if (gcType.equals("GC03") || gcType.equals("GC16")) {
			// lat;lon (GC03) or lat;lon;text (GC16)
			if (fields.length >= 2) {
				showPosition(Double.parseDouble(fields[0]), Double.parseDouble(fields[1]), fields.length > 2 && fields[2].length() > 0 ? fields[2] : phone);
			}
		} else if (gcType.equals("GC01")) {
			// name;phone;lat;lon, or name;phone;address (SMSSender.sendSmsSharePoi sends an address
			// longer than 6 characters instead of the point), found as the info menu's address search
			// finds it
			if (fields.length >= 4) {
				showPosition(Double.parseDouble(fields[2]), Double.parseDouble(fields[3]), fields[0]);
			} else if (fields.length == 3) {
				String address = KwnEngine.ProcessAddressString(fields[2], true, true);
				KwnEngine.engineInit();
				KwnEngine.roadClearPosition();
				KwnPosition place = KwnEngine.roadFindPositionV3(address);
				if (place != null) {
					showPosition(place.latitude / (double) KwnEngine.KW_CONV, place.longitude / (double) KwnEngine.KW_CONV, fields[0]);
				}
			}
		}
	}

	/**
	 * "http://host/?q=lat,lon&GeoSMS..." or "GeoSMS/lat,lon...": the first "lat,lon" pair.
	 */
	static double[] parseGeoSms(String body) {
		int start = body.indexOf("q=");
		Matcher m = GEO_POINT.matcher(start >= 0 ? body.substring(start + 2) : body.substring(SMSReceiver.GEO_SMS_PREFIX.length()));
		if (!m.find()) {
			return null;
		}
		return new double[] { Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)) };
	}

	/**
	 * Shows the point in NaviKing's map dialog, as the SMS location screen does.
	 */
	private static void showPosition(double lat, double lon, String name) {
		final Activity activity = SceneManager.getActivity();
		if (activity == null) {
			return;
		}
		final MapDialog mapDlg = (MapDialog) SceneManager.getController(R.layout.navi_map_dialog);

		mapDlg.clearCache();
		mapDlg.setPosition(lon, lat);
		mapDlg.setTitle(activity.getString(R.string.sms_get_location_from_sms));
		mapDlg.setPositionText(name);

		mapDlg.mBtnLSK.setVisibility(View.INVISIBLE);
		mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.close));
		mapDlg.mBtnRSK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				if (mapDlg.getPrevious() != -1)
					mapDlg.returnToPrevious();
				else
					SceneManager.setUIView(R.layout.home);
			}
		});

		SceneManager.setUIView(R.layout.navi_map_dialog);
	}
}
