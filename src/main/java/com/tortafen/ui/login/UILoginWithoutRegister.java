/*
 * Login entry screen for users who have not registered. One button starts Facebook login through
 * mFbHelper, and two others open the phone-number login screen and the verification-code
 * registration screen. When the helper delivers Facebook data, the screen opens
 * UILoginFBAccountInfo without reading that data. Activity results are forwarded to the Facebook
 * Session so the helper's login can finish.
 */
package com.tortafen.ui.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.Session;
import com.tortafen.R;
import com.tortafen.model.FacebookData;
import com.tortafen.utility.FBHelper;
import com.tortafen.utility.FBInterface;

public class UILoginWithoutRegister extends UILoginBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init_fb();
	}

	@Override
	public int getLayoutId() {
		
		return R.layout.login_without_register;
	}

	@Override
	public void findViews() {
		super.findViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void getBundle(Bundle bundle) {

	}

	private void init_fb() {
		// Created in onCreate so that mFbHelper exists before Btn_OnFBClick can be tapped.
		mFbHelper = new FBHelper(this, new FBInterface() {

			@Override
			public void onGetDataDone(FacebookData facebookInfo) {

				startActivity(new Intent(UILoginWithoutRegister.this,
						UILoginFBAccountInfo.class));
			}

			@Override
			public void OnLogOut() {

			}

			@Override
			public void OnLogIn() {

			}

		});
	}

	/**
	 * Position 0 is a no-op; every other position shows the same toast.
	 */
	protected void clickMenu(int position) {
		switch (position)
		{
			case 0:
				break;
			case 1:
				Toast.makeText(this, "Coming soon!",Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(this, "Coming soon!",Toast.LENGTH_SHORT).show();
				break;
		}
	}

	@Override
	public void setListener() {

	}
	
	public void Btn_OnFBClick(View view) {
		// Login starts directly, with no work-status check first.
		mFbHelper.login();
	}
	public void Btn_OnPhoneClick(View view) {
		startActivity(new Intent(UILoginWithoutRegister.this, UILoginFromPhoneNumber.class));
	}
	public void Btn_OnRegisterMemberClick(View view) {
		startActivity(new Intent(UILoginWithoutRegister.this, UILoginAskVerifyCode.class));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}
}
