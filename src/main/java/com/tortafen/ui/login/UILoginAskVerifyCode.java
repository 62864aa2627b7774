/*
 * Screen where the user enters a phone number to request a verification code, or picks Facebook
 * login instead. The action-bar item and the button both go through askCaptcha. askCaptcha stores
 * the number in the inherited mPhoneNumber and hands it to the base class's
 * startAskVerifyCodeTask, which opens the confirm page on success. Facebook login runs through an
 * FBHelper whose data callback opens the settings screen. onActivityResult forwards results to the
 * active Facebook Session so a login can complete.
 */
package com.tortafen.ui.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.Session;
import com.tortafen.R;
import com.tortafen.model.ActionBarMenu;
import com.tortafen.model.FacebookData;
import com.tortafen.ui.settings.UISettingsTotalActivity;
import com.tortafen.utility.FBHelper;
import com.tortafen.utility.FBInterface;

public class UILoginAskVerifyCode extends UILoginBaseActivity {	
	
	private final int PHONE_NUMBER_LENGTH=10;
	protected EditText mEditPhoneNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Menu mode ACTION_SEND_CAPTCHA matches the item id handled in onOptionsItemSelected, where it
		// triggers the code request.
		setActionMenuMode(ActionBarMenu.ACTION_SEND_CAPTCHA);
		init_fb();
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.login_ask_verify_code;
	}
	
	@Override
	public void findViews() {
		super.findViews();
		mEditPhoneNumber = (EditText)findViewById(R.id.et_phone_number);
		
	}
	
	private void init_fb() 
	{
		// Created from onCreate after super.onCreate. When Facebook data arrives the callback
		// opens the settings screen, and log-in and log-out events are ignored.
		mFbHelper = new FBHelper(this,new FBInterface() 
		{			
			@Override
			public void onGetDataDone(FacebookData facebookInfo) {
				startActivity(new Intent(UILoginAskVerifyCode.this,UISettingsTotalActivity.class));
			}			
			@Override
			public void OnLogOut() {}			
			@Override
			public void OnLogIn() {}
		});
		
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
	
	@Override
	public void setListener() {
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId())
		{	
		case ActionBarMenu.ACTION_SEND_CAPTCHA:
			
			askCaptcha();
			break;
		}
		return true;
	}
	
	
	
	public String getPhoneNumber()
	{
		String number = "";
		if (!mEditPhoneNumber.equals(""))
			number = mEditPhoneNumber.getText().toString();

		return number;
	}

	
	
	protected void clickMenu(int position) {
		switch(position)
		{
			case 0:		
				break;
							
			case 1:
				Toast.makeText(this, "Coming soon!", Toast.LENGTH_SHORT).show();
				break;							
			default:
				Toast.makeText(this, "Coming soon!", Toast.LENGTH_SHORT).show();
		}
		
	}
	

	private void askCaptcha() 
	{
		// Only the length is checked here, so "0912345678" passes. A 9-character entry shows the
		// error toast and sends no request.
		if(getPhoneNumber().length() != PHONE_NUMBER_LENGTH)
		{
			Toast.makeText(this, getString(R.string.ui_error_msg_please_check_phone_number), Toast.LENGTH_SHORT).show();
			return;
		}
		mPhoneNumber = getPhoneNumber();
		// true makes the task open the confirm page on success, and type 0 (TYPE_REGISTER_NEW) is
		// passed on as the "entryType" extra.
		startAskVerifyCodeTask(this, mPhoneNumber, true, 0);
	}
	
	public void Btn_OnAskVerifyCodeClick(View view)
	{		
		askCaptcha();		
	}
	
	public void Btn_OnUseFacebookLogin(View view) 
	{	
		// With a Facebook id already loaded, the account screen opens; otherwise login is started.
		if (mFbHelper != null && mFbHelper.getFbData().getId() != null )
		{
			startActivity(new Intent(this,UILoginFBAccountInfo.class));			
		}
		else
		{
			mFbHelper.login();
		}					
			
		mFbHelper.login();
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the Facebook SDK session finish a login that returns through this activity.
		Session.getActiveSession().onActivityResult(UILoginAskVerifyCode.this,requestCode, resultCode, data);
	}

	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
	}
	
}
