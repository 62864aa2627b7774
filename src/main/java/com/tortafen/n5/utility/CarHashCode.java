/*
 * Derives short check codes from strings. The input is salted with a fixed key, hashed with MD5
 * and Base64-encoded, then each character is mapped into a 30-character alphabet and only the
 * first few are kept. addCheckSum makes a 4-character code for device ids. checkCarNaviActiveCode
 * rebuilds a 6-character code from serial, hardware key, limit time and edition, and compares it
 * with a given activation code.
 */
package com.tortafen.n5.utility;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CarHashCode {
	// Keys appended before hashing the scratch card check sum,
	// one for a5i and one for a5i 3D.
	public static final String Hash_Pass 		= "HASH_PASS_PLACEHOLDER";
	public static final String Hash_Pass_A53D   = "HASH_PASS_A53D_PLACEHOLDER";
	
	
	/**
	 * Hashes the input followed by its reverse and the edition key, e.g. "abc" becomes "abccba"
	 * plus the key; null or empty input returns "", so callers append nothing.
	 */
	public static String addCheckSum(String inSource, boolean isA5i3DSKU) {
		String strTmep = "";
		
		if(inSource == null || inSource.length() == 0) return "";
		
		char[] source = inSource.toCharArray();
		int len = source.length;
		String tail = "";
		for(int i = 0 ; i < len; ++i) {
			tail += source[len - 1 - i];
		}
		
		strTmep = String.valueOf(source) + tail;
		if(isA5i3DSKU) strTmep += Hash_Pass_A53D;
		else strTmep += Hash_Pass;
			
		String buf = getAuthKey(encodeToMD5ThenBase64(strTmep), 4);
		return buf.toUpperCase();
	}

	@SuppressLint("NewApi")
	public static String encodeToMD5ThenBase64(String encode) {
		String output = "";
		try {
			MessageDigest mdEnc = MessageDigest.getInstance("MD5");
			mdEnc.update(encode.getBytes(), 0, encode.length());
			output = Base64.encodeToString(mdEnc.digest(), Base64.DEFAULT);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} 
		return output;
	}
	
	/**
	 * Maps each byte of source to KeyChar_Table[byte % 30] and keeps the first count characters,
	 * e.g. 'A' (65) gives index 5, the character '6'; for Base64 input every byte is ASCII, so the
	 * index is not negative.
	 */
	public static String getAuthKey(String source, int count) {
		// KeyChar_Table:30個字元
		char[] KeyChar_Table = { '1', '2', '3', '4', '5', '6', '7', '8', '9', 'b',
				'c', 'd', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'p', 'q',
				'r', 's', 't', 'v', 'w', 'x', 'y', 'z' };

		char[] temp_Key = new char[256];

		for (int i = 0; i < source.length(); i++)
			temp_Key[i] = KeyChar_Table[source.getBytes()[i] % 30];

		String authkey = String.valueOf(temp_Key).substring(0, count);

		return authkey;
	}
	
	public static String getMd5(String str) {
		MessageDigest mdInst = null;
		try {
			mdInst = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		mdInst.update(str.getBytes());
		byte[] md = mdInst.digest();
		return String.valueOf(md);
	}	

	public static boolean checkCarNaviActiveCode(String carNaviSN,
			String strHW_key, String strLimitTime, String short_SoftVer,
			String checkActive) {

		String ACTIVITE_Hash_Pass = "ACTIVITE_HASH_PASS_PLACEHOLDER";

		// 組Hash key值
		String source = carNaviSN + strHW_key + "00" + strLimitTime
				+ short_SoftVer + ACTIVITE_Hash_Pass;

		String pAuth = getAuthKey(encodeToMD5ThenBase64(source), 6);

		// The expected code is the limit time followed by the 6-character key, uppercased as a
		// whole, and it must equal checkActive exactly.
		String localActive = strLimitTime + pAuth;

		localActive = localActive.toUpperCase();

		return checkActive.equals(localActive);

	}
	
	
}
