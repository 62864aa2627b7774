/*
 * Stores and reads an integer login status in the private "NaviKing" preferences under
 * "LoginStatus"; the setter writes synchronously with commit, and the getter returns 0 when unset.
 */
package com.tortafen.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class ITSUtitls {
	
	public static void SetLoginStatus(Context ctx, int status) {
		SharedPreferences pref = ctx.getSharedPreferences("NaviKing", android.content.Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putInt("LoginStatus", status);
    	editor.commit();		
	}
	
	public static int GetLoginStatus(Context ctx) {	
		SharedPreferences pref = ctx.getSharedPreferences("NaviKing", android.content.Context.MODE_PRIVATE);
		return pref.getInt("LoginStatus", 0);		
	}
}
