/*
 * Confirms a reset of all settings. The positive button calls
 * SettingEngine.resetSettingDefaultValue and then starts UIPrefSettingMain with
 * FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing instance in the task are cleared. Any
 * other button only logs, and only when DebugHelper.checkOpen() is true.
 */
package com.tortafen.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;

import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.navi.SettingEngine;
import com.tortafen.ui.settings.UIPrefSettingMain;
import com.tortafen.utility.DebugHelper;

public class DialogPrefYesNo extends DialogPreference{
	
	private FavoriteDBAdapter mFavDB;
	
	public DialogPrefYesNo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void onClick(DialogInterface dialog, int button ) {
		if(button == DialogInterface.BUTTON_POSITIVE){
			if(DebugHelper.checkOpen()) Log.d("DialogPrefYesNo", "click yes");
			SettingEngine.resetSettingDefaultValue(getContext());
			
			Intent i = new Intent(getContext(), UIPrefSettingMain.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getContext().startActivity(i);
		}else{
			if(DebugHelper.checkOpen()) Log.d("DialogPrefYesNo", "click no");
		}
	}
}
