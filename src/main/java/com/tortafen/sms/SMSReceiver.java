/*
 * Reacts to incoming SMS broadcasts by decoding the PDUs and finding the first message that is
 * either a NaviKing command or a GeoSMS. A NaviKing command is "GC" followed by a two-digit number
 * no higher than 16. Messages are decoded with SMSClass when NaviKing.SDKVersion is at least
 * DONUT, and with the older gsm SmsMessage otherwise. GC02 asks SMSCommand to verify the batch and
 * stores the result as the auto-reply flag. When nothing matches and no NaviKing instance exists,
 * the receiver kills its own process. Otherwise it forwards a copy of the intent to SMSService,
 * the NaviKing activity, or both, based on the GC04 no-UI state, the "NaviKingIsOn" preference and
 * the auto-reply flag.
 */
package com.tortafen.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.register.UIRegisterRemind;

/**
 * 收到 SMS 訊息後檢查本訊息是否為 Naviking 所需之命令, 並交由 SMSService 或 NaviKing 處理.
 * */
public class SMSReceiver extends BroadcastReceiver {
	public static final String GEO_SMS_PREFIX = "GeoSMS/";
	/**
	 * A version-3 GeoSMS must start with "http" and contain "&GeoSMS" at an index greater than 0.
	 */
	public static final String GEO_SMS_V3_PREFIX = "http";
	public static final String GEO_SMS_V3_KEYWORD = "&GeoSMS";
	
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	
	/**
	 * Static, so the value lasts across broadcasts in the same process. Only GC commands change
	 * it, so a GeoSMS that arrives after a GC02 is routed using the earlier value.
	 */
	private static boolean isAutoReply = false;
	
	
	private static final String NAVIKING_SMS_PREFIX = "GC";
	/**
	 * This is an inclusive upper bound on the parsed command number.
	 */
	private static final int NAVIKING_SMS_MAX_ID = 16;
	@Override
	public void onReceive(Context mCtx, Intent intent) {
		Log.v("SMSCommand", "onReceive()--------------------------------------");
		boolean isNaviKingSMSComing = false;
		// Holds the last number parsed from a GC body. It stays 0 if there was none, and it keeps
		// a value above 16 if the loop moved on past such a message.
		int gcNumber = 0;
		
		if (intent.getAction().equals(SMS_RECEIVED)) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if(NaviKing.SDKVersion>=Build.VERSION_CODES.DONUT)
				{
					Object[] pdus = (Object[]) bundle.get("pdus");
					// Missing PDUs give an empty batch, so nothing matches and the kill-process
					// path below runs.
					if (pdus == null) {
						pdus = new Object[0];
					}
					SMSClass[] messages = new SMSClass[pdus.length];
					for (int i = 0; i < pdus.length; i++) {
						messages[i] = new SMSClass((byte[]) pdus[i]);
					}
					for (SMSClass msg : messages) {
						if (msg.getMessageBody().startsWith(NAVIKING_SMS_PREFIX) ||
							msg.getMessageBody().startsWith(GEO_SMS_PREFIX) ||
							(msg.getMessageBody().startsWith(GEO_SMS_V3_PREFIX) && msg.getMessageBody().indexOf(GEO_SMS_V3_KEYWORD) > 0)) {
							Log.v("SMS", "BODY MSG:" + msg.getMessageBody());
							// The length check keeps substring(2, 4) in range. "GC02..." parses to
							// 2. A body such as "GCab" throws NumberFormatException, which is
							// ignored; the loop then moves to the next message, because a GC body
							// also fails the GeoSMS test below.
							if (msg.getMessageBody().startsWith(NAVIKING_SMS_PREFIX) && msg.getMessageBody().length() >= 4) {

								try {
									gcNumber = Integer.parseInt(msg.getMessageBody().substring(2, 4));
									// Any parsed value of 16 or less counts, including a negative
									// one such as -1 from "GC-1", which reaches the final else
									// branch.
									if (gcNumber <= NAVIKING_SMS_MAX_ID) {
										
										/**********************
										*@TODO: 目前僅有處理 GC02, GC03, GC04 等命令
										*       其他未實作的命令須限定使用者必須開啟 NaviKing
										***********************/
										if (gcNumber == 2) {
											// Verification is given the whole batch of messages,
											// not just the matching one.
											isAutoReply = SMSCommand.verifyGC02Safenet2(mCtx, messages);
											
											Log.v("SMSCommand", "SMSCommand - isAutoReply :" + isAutoReply);
											SMSCommand.setIsAutoReply(mCtx, isAutoReply);
											
											SMSCommand.setNoUISmsState(mCtx, false);
										} else if(gcNumber == 3 && gcNumber < NAVIKING_SMS_MAX_ID && gcNumber != 4){
											SMSCommand.setNoUISmsState(mCtx, false);
										}else{
											
											isAutoReply = false;
										}

										isNaviKingSMSComing = true;
										// The first matching message decides the routing; later
										// messages in the same broadcast are not examined.
										break;
									}
								} catch (NumberFormatException e) {
								}

							}
							
							if (msg.getMessageBody().startsWith(GEO_SMS_PREFIX) ||
								(msg.getMessageBody().startsWith(GEO_SMS_V3_PREFIX) && msg.getMessageBody().indexOf(GEO_SMS_V3_KEYWORD) > 0)) {
								isNaviKingSMSComing = true;
								break;
							}
						}
					}
				}
				else
				{
					// Same classification as the branch above, using the platform's gsm SmsMessage
					// and verifyGC02Safenet instead.
					Object[] pdus = (Object[]) bundle.get("pdus");
					if (pdus == null) {
						pdus = new Object[0];
					}
					SmsMessage[] messages = new SmsMessage[pdus.length];
					for (int i = 0; i < pdus.length; i++) {
						messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					}
					for (SmsMessage msg : messages) {
						if (msg.getMessageBody().startsWith(NAVIKING_SMS_PREFIX) ||
							msg.getMessageBody().startsWith(GEO_SMS_PREFIX) ||
							(msg.getMessageBody().startsWith(GEO_SMS_V3_PREFIX) && msg.getMessageBody().indexOf(GEO_SMS_V3_KEYWORD) > 0)) {
							Log.v("SMS", "BODY MSG:" + msg.getMessageBody());
							if (msg.getMessageBody().startsWith(NAVIKING_SMS_PREFIX) && msg.getMessageBody().length() >= 4) {
								try {
									gcNumber = Integer.parseInt(msg.getMessageBody().substring(2, 4));
									if (gcNumber <= NAVIKING_SMS_MAX_ID) {
										if (gcNumber == 2) {
											isAutoReply = SMSCommand.verifyGC02Safenet(mCtx, messages);
											
											Log.v("SMSCommand", "SMSCommand - isAutoReply :" + isAutoReply);
											SMSCommand.setIsAutoReply(mCtx, isAutoReply);
											
											SMSCommand.setNoUISmsState(mCtx, false);
										} else if(gcNumber == 3 && gcNumber < NAVIKING_SMS_MAX_ID && gcNumber != 4){
											SMSCommand.setNoUISmsState(mCtx, false);
										}else{
											
											isAutoReply = false;
										}
										isNaviKingSMSComing = true;
										break;
									}
								} catch (NumberFormatException e) {
								}
							}
							
							if (msg.getMessageBody().startsWith(GEO_SMS_PREFIX) ||
								(msg.getMessageBody().startsWith(GEO_SMS_V3_PREFIX) && msg.getMessageBody().indexOf(GEO_SMS_V3_KEYWORD) > 0)) {
								isNaviKingSMSComing = true;
								break;
							}
						}
					}
				}
			}
			// Ordinary SMS: when NaviKing has no live instance, the whole process is ended. A
			// NullPointerException from the lookup is only printed.
			if (!isNaviKingSMSComing) {
				try {
					NaviKing naviKing=(NaviKing) NaviKing.getInstance();
					boolean naviKingIsGone = naviKing == null;
					if (naviKingIsGone) {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			} else {
				SharedPreferences pref = mCtx.getSharedPreferences("NaviKing", Context.MODE_PRIVATE);
				boolean naviKingIsOn = pref.getBoolean("NaviKingIsOn", false);
				// GC02 and GC03 reset this state to false earlier in this call, so for GC04 it
				// reflects whatever was stored before this broadcast.
				boolean isGC04ReqFromPWD =  SMSCommand.getNoUISmsState(mCtx);
				
				Intent smsIntent = new Intent(intent);
				// A GC04 that arrives while the no-UI state is set goes only to SMSService,
				// without opening any UI.
				if (isGC04ReqFromPWD && gcNumber == 4) {
					Log.v("SMSCommand", "onReceive() - is GC04-Request From Safenet AutoReply");
					
					smsIntent.putExtras(intent.getExtras());
					
					smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					smsIntent.setClass(mCtx, SMSService.class);
					smsIntent.setAction(SMS_RECEIVED);
					mCtx.startService(smsIntent);
				
				}else{				
				
				Log.v("SMSCommand", "SMS  ,onReceive() - isNavikingOn:" + naviKingIsOn);
				try {
					// Only the exceptions from this lookup matter: a NullPointerException or
					// Resources.NotFoundException forces naviKingIsOn to false, so the branch that
					// starts the activity is skipped.
					UIRegisterRemind controller = (UIRegisterRemind) SceneManager.getController(R.layout.register_remind);
				} catch (NullPointerException e) {
					naviKingIsOn = false;
				} catch (Resources.NotFoundException e) {
					naviKingIsOn = false;
				}
				if (naviKingIsOn) {
					Log.v("SMSCommand", "SMS , onReceive() - Run Naviking");
					smsIntent.setClass(mCtx, SMSService.class);
					mCtx.startService(smsIntent);
					mCtx.startActivity(new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							                       .setClass(mCtx, NaviKing.class));
				} else if(isAutoReply) {
					smsIntent.setClass(mCtx, SMSService.class);
					mCtx.startService(smsIntent);
				}else {
					Log.v("SMSCommand", "SMSR , onReceive() - Run Naviking with isSMS");					
					// Fallback: NaviKing is opened with the SMS intent and an isSMS flag.
					// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
					// context.
					smsIntent.setClass(mCtx, NaviKing.class);
					smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					smsIntent.putExtra("isSMS", true);
					mCtx.startActivity(smsIntent);
				}
				}
			}
		}
	}
}
