/*
 * Wraps one SmsMessage decoded from a PDU byte array and exposes its body, sender and timestamp;
 * verifyGC02Safenet2 takes arrays of these.
 */
package com.tortafen.sms;

import android.telephony.SmsMessage;

public class SMSClass
{
	private SmsMessage msg = null;
	public SMSClass(byte[] pdus)
	{
		msg= SmsMessage.createFromPdu(pdus);
	}
	public String getMessageBody()
	{
		return msg.getMessageBody();
	}
	public String getOriginatingAddress()
	{
		return msg.getOriginatingAddress();
	}
	public long getTimestampMillis()
	{
		return msg.getTimestampMillis();
	}
}
