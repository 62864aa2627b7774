/*
 * Shows a modal dialog warning that the Facebook account is not a member. The negative button
 * closes any open Facebook session, blanks the stored login data and closes the dialog.
 */
package com.tortafen.utility.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.Session;
import com.tortafen.R;
import com.tortafen.model.FacebookData;
import com.tortafen.utility.SettingsManager;

public class MyRegisterDialog extends AlertDialog{
	private Activity mActivity;
	private TextView mTextViewTitle;
	private Button mButtonNegative;
	private Button mButtonPositive;
	private FacebookData mFacebookData;
	
	public MyRegisterDialog(Activity _activity, FacebookData _facebookData) {
		super(_activity);
		// show comes before setContentView so the custom layout replaces AlertDialog's own
		// content, and the view lookups run after both.
		show();
		setContentView(R.layout.dialog_register_message);
		// The back key cannot close the dialog, so only a button dismisses it.
		setCancelable(false);
		// Clearing this flag lets the dialog window take keyboard focus.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		mActivity = _activity;
		mFacebookData = _facebookData;
		
		initialize();
	}

	private void initialize() {
		// Views are looked up first because the listener and title steps read these fields.
		findViews();
		setListener();
		setTitleContent();
	}
	

	private void setTitleContent() {
		final String msg = mActivity.getString(R.string.warning_facebook_not_member);
		mTextViewTitle.setText(msg);
	}

	private void findViews() {
		mTextViewTitle = (TextView)findViewById(R.id.textView_title);
		mButtonNegative = (Button)findViewById(R.id.button_negative);
		mButtonPositive = (Button)findViewById(R.id.button_positive);
	}
	
	private void setListener() {
		mButtonNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeAllLoginData();
			}
			private void removeAllLoginData() {
				Session session = Session.getActiveSession();
		        // A session that is missing or already closed is left alone.
		        if (session != null && !session.isClosed()) {
		            session.closeAndClearTokenInformation();
		        }
				
				// Passing empty strings overwrites the saved Facebook, cached name and local
				// account fields.
				SettingsManager.Member.setFbUserData(mActivity,"","","","","","");											//清空 facebook 帳號存資料
				SettingsManager.Member.setCacheUserName(mActivity,""); 																//清空快取的使用者名稱
				SettingsManager.Member.setLocalkingUserData(mActivity,"","","","","","");
				dismiss();
			}
		});
		
		mButtonPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToFacebookProfile();
			}
			private void goToFacebookProfile() {
			}
		});
	}
}
