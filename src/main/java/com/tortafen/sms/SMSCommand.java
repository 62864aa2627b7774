/*
 * Decides whether an incoming GC02 text message is an authorized SafeNet request, and keeps a few
 * SMS-handling settings in the smsReceivedMessages preference file. Both verify methods take the
 * last GC02 part, normalize its sender number and use its third semicolon-separated field as a
 * password. They then require a ready SIM, isCHTUser, registration stage 3, the sender on the
 * allowed-friend list, the owner's SafeNet switch on and a matching password.
 */
package com.tortafen.sms;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

import com.tortafen.model.GotchaDataManager;

import java.util.StringTokenizer;

public class SMSCommand {

	
	private static final String PREF_AUTO_REPLY_ADDR = "automatic_replay_addr";
	private static final String PREF_IS_AUTO_REPLY = "is_auto_reply";
	public static final String SMS_RX_MSGS = "smsReceivedMessages";
	private static final int mode = Context.MODE_PRIVATE;
	private static final String PREF_ISNOUI_SMS = "is_no_ui_sms";
	
	
	public static boolean verifyGC02Safenet(Context mCtx,SmsMessage[] rawMsgs)
	{
		Log.v("SMSCommand","SMSCommand, verifyGC02Safenet()");

			
			String sms = "";
			String senderTel = "";
			for (int msgIndex = 0; msgIndex < rawMsgs.length; msgIndex++)
			{ // This is used to extract message part of SMS, which will contain GC02.
				SmsMessage msg = rawMsgs[msgIndex];
				String msgBody = msg.getMessageBody();
				String msisdn = msg.getOriginatingAddress();
				
				// Example: +886912345678 becomes 0912345678, with the country code replaced by a
				// leading 0, while +0912345678 just loses the plus.
				if(msisdn.startsWith("+886"))
				{
					msisdn = "0" + msisdn.substring(4);
				}
				else if(msisdn.startsWith("+0"))
				{
					msisdn = msisdn.substring(1);
				}
			
				// Each GC02 part overwrites both sms and senderTel, so with several matching parts
				// the last one wins, and parts without the prefix are ignored.
				if(msgBody.startsWith("GC02"))
				{
					senderTel = msisdn;
					if(msgBody.endsWith(";"))
					{
						// Strips the four-character GC02 prefix and one trailing semicolon, e.g.
						// GC02a;b;pw; gives a;b;pw.
						sms = msgBody.substring(4, msgBody.length() - 1);
					}
					else
					{
						sms = msgBody.substring(4);
					}
				}
			}
			
			// StringTokenizer skips empty fields, so a;;pw counts as two tokens, and with no GC02
			// part sms stays empty and the count is 0.
			StringTokenizer st = new StringTokenizer(sms,";"); 
			if(st.countTokens() < 2)
			{
				return false;
			}
			
			// The first two fields are discarded; with exactly two fields the password stays empty
			// and is still passed to the check.
			st.nextToken();
			st.nextToken();
			String fromTel = senderTel;
			String securityPWD = "";
			if(st.hasMoreTokens())
			{
				securityPWD = st.nextToken();
			}
			
			boolean isSimReady = SMSSender.isSimReady(mCtx);
			boolean isCHTUser = SMSSender.isCHTUser(mCtx);
			boolean isGotchaRegiste = false;
			// init is called before the registration stage is read, and only stage 3 counts as
			// registered.
			GotchaDataManager.init(mCtx);
			if(GotchaDataManager.getRegistrationStage(mCtx) == 3)
			{
				isGotchaRegiste = true;
			}
			if(isSimReady && isCHTUser && isGotchaRegiste)
			{
				// Preference data is loaded first, then the friend list, SafeNet status and
				// password are checked in that order, stopping at the first failure.
				GotchaDataManager.initGotchaFromPreference(mCtx);
				boolean isAllow = GotchaDataManager.getAllowFriend(fromTel);
				if(isAllow)
				{
					boolean isOpen = GotchaDataManager.getOwnerSafeNetStatus();
					if(isOpen)
					{
						boolean isCorrect = GotchaDataManager.isSecurityPWDCorrect(securityPWD);
						if(isCorrect)
						{
							return true;
						}
					}
				}
					
			}
			else
			{			
				return false;
			}
			return false;
	}

	
	/**
	 * Runs the same steps as verifyGC02Safenet, but reads each part through SMSClass instead of
	 * the GSM SmsMessage type.
	 */
	public static boolean verifyGC02Safenet2(Context mCtx,SMSClass[] rawMsgs)
	{
		Log.v("SMSCommand","SMSCommand, verifyGC02Safenet()");

			
			String sms = "";
			String senderTel = "";
			for (int msgIndex = 0; msgIndex < rawMsgs.length; msgIndex++)
			{ // This is used to extract message part of SMS, which will contain GC02.
				SMSClass msg = rawMsgs[msgIndex];
				String msgBody = msg.getMessageBody();
				String msisdn = msg.getOriginatingAddress();
				
				if(msisdn.startsWith("+886"))
				{
					msisdn = "0" + msisdn.substring(4);
				}
				else if(msisdn.startsWith("+0"))
				{
					msisdn = msisdn.substring(1);
				}
			
				if(msgBody.startsWith("GC02"))
				{
					senderTel = msisdn;
					if(msgBody.endsWith(";"))
					{
						sms = msgBody.substring(4, msgBody.length() - 1);
					}
					else
					{
						sms = msgBody.substring(4);
					}
				}
			}
			
			StringTokenizer st = new StringTokenizer(sms,";"); 
			if(st.countTokens() < 2)
			{
				return false;
			}
			
			st.nextToken();
			st.nextToken();
			String fromTel = senderTel;
			String securityPWD = "";
			if(st.hasMoreTokens())
			{
				securityPWD = st.nextToken();
			}
			
			boolean isSimReady = SMSSender.isSimReady(mCtx);
			boolean isCHTUser = SMSSender.isCHTUser(mCtx);
			boolean isGotchaRegiste = false;
			GotchaDataManager.init(mCtx);
			if(GotchaDataManager.getRegistrationStage(mCtx) == 3)
			{
				isGotchaRegiste = true;
			}
			if(isSimReady && isCHTUser && isGotchaRegiste)
			{
				GotchaDataManager.initGotchaFromPreference(mCtx);
				boolean isAllow = GotchaDataManager.getAllowFriend(fromTel);
				if(isAllow)
				{
					boolean isOpen = GotchaDataManager.getOwnerSafeNetStatus();
					if(isOpen)
					{
						boolean isCorrect = GotchaDataManager.isSecurityPWDCorrect(securityPWD);
						if(isCorrect)
						{
							return true;
						}
					}
				}
					
			}
			else
			{			
				return false;
			}
			return false;
	}
	/**
	 * commit writes synchronously, and a null isNoUI throws NullPointerException when it is
	 * unboxed for putBoolean.
	 */
	public static void setNoUISmsState(Context mCtx,Boolean isNoUI)
	{
		SharedPreferences.Editor ioEditor = mCtx.getSharedPreferences(SMSCommand.SMS_RX_MSGS,
				mode).edit();		
		ioEditor.putBoolean(PREF_ISNOUI_SMS, isNoUI);
		ioEditor.commit();
	}
	public static boolean getNoUISmsState(Context mCtx)
	{
		SharedPreferences prefs = mCtx.getSharedPreferences(SMS_RX_MSGS,
				mode);
		return prefs.getBoolean(PREF_ISNOUI_SMS, false);
	}
	public static boolean getIsAutoReply(Context mCtx) {
		SharedPreferences prefs = mCtx.getSharedPreferences(SMS_RX_MSGS,
				mode);
		return prefs.getBoolean(PREF_IS_AUTO_REPLY, false);
	}
	
	public static void setIsAutoReply(Context mCtx, boolean isAutoReply) {

		SharedPreferences.Editor ioEditor = mCtx.getSharedPreferences(SMSCommand.SMS_RX_MSGS,
				mode).edit();		
		ioEditor.putBoolean(PREF_IS_AUTO_REPLY, isAutoReply);
		ioEditor.commit();
	}
	
	/**
	 * Returns 0900000000 when no reply address has been stored yet.
	 */
	public static String getRelyAddr(Context mCtx) {
		SharedPreferences prefs = mCtx.getSharedPreferences(SMS_RX_MSGS,
				mode);
		
		return prefs.getString(PREF_AUTO_REPLY_ADDR,"0900000000");
		
	}
	
	/**
	 * Stores addr as given, with no format check; under SharedPreferences rules a null addr
	 * removes the entry, so getRelyAddr returns its default again.
	 */
	public static void setRelyAddr(Context mCtx, String addr) {

		SharedPreferences.Editor ioEditor = mCtx.getSharedPreferences(SMSCommand.SMS_RX_MSGS,
				mode).edit();		
		ioEditor.putString(PREF_AUTO_REPLY_ADDR, addr);
		ioEditor.commit();
	}



}
