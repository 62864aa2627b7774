/*
 * Builds tokens that change with the local day. The id, the date as year, two-digit month and
 * two-digit day, and encodeString are joined and hashed with MD5 into hex, and that hex is then
 * Base64-encoded. getOPID appends the first seven characters of the result to the id, and
 * getPhoneID returns the whole trimmed result, so the same input gives a new token each local day.
 */
package com.tortafen.utility.encode;

import android.text.format.Time;
import android.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class TokenEncode {

	static String encodeString = "YOUR_TOKEN_SALT";
	
	public static String testId = "201310281642";
	
	public static String getOPID(String FBId) {
		return FBId + getEncode(FBId).substring(0, 7);
	}
	
	/** A phone member's password goes out as its day digest alone, never as the password itself. */
	public static String getPhoneID(String password) {
		return getEncode(password).trim();
	}

	public static String getEncode(String FBId) {
		Time now = getTime();
		
		// Time.month counts from 0, hence the +1.
		String tokenString = formatFBToaken(FBId, now.year, (now.month + 1), now.monthDay);
		String md5String = encodeToMD5(tokenString);
		
		// Base64.DEFAULT ends the text with a line break, which getPhoneID trims away.
		String encodeString = Base64.encodeToString(md5String.getBytes(), Base64.DEFAULT);
		
		return encodeString;
	}

	// 做MD5
	public static String encodeToMD5(String encode) {
		MessageDigest digest = null;
		byte[] buffer = encode.getBytes();

		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		digest.update(buffer, 0, encode.length());

		BigInteger integer = new BigInteger(1, digest.digest());

		// toString(16) drops leading zeros, so the hex can be shorter than 32 characters.
		return integer.toString(16);
	}

	// 現在時間
	public static Time getTime() {
		Time now = new Time();
		now.setToNow();
		return now;
	}

	// 字串格式轉換
	public static String formatFBToaken(String FBId, int year, int month,
			int day) {
		DecimalFormat formatter = new DecimalFormat("00");
		
		String monthString = formatter.format(month);
		String dayString = formatter.format(day);
		
		// With month 3 and day 7, the date reads as the year, then 03, then 07, and encodeString
		// follows it.
		String result = String.format("%s%d%s%s%s", FBId, year, monthString, dayString, encodeString);
		
		return result;
	}
}
