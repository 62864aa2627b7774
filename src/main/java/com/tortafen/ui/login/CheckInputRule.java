/*
 * Static checks for login input: a phone number needs exactly 10 characters starting with "09", a
 * password 6 to 20; null fails both.
 */
package com.tortafen.ui.login;

public class CheckInputRule {
	public static final int LIMIT_PW_LENGTH_MIN = 6;
	public static final int LIMIT_PW_LENGTH_MAX = 20;
	public static final int LIMIT_PHONE_LEGNTH = 10;

	public static boolean isMatchPhoneNumber(String input) {
		boolean bPass = true;
		if (input == null)
			return false;
		if (input.length() != LIMIT_PHONE_LEGNTH)
			bPass = false;
		if (!input.startsWith("09"))
			bPass = false;
		return bPass;
	}

	public static boolean isMatchPassWord(String input) {

		boolean bPass = true;
		if (input == null)
			return false;
		// Both bounds are inclusive: 6 and 20 pass, 5 and 21 fail.
		if (input.length() < LIMIT_PW_LENGTH_MIN
				|| input.length() > LIMIT_PW_LENGTH_MAX)
			bPass = false;

		return bPass;
	}
}
