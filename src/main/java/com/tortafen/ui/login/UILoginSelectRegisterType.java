/*
 * Offers two ways to register: by phone number, which opens a verification-code screen, and by
 * Facebook. The Facebook path starts with mFbHelper.login(). When the helper delivers data through
 * onGetDataDone, startRegisterAccount asks the server in the background for a pass code tied to
 * the Facebook id. The result's error code picks one of two confirmation dialogs: one leads back
 * to UILoginMain, the other stores the pass code and moves on to UIRegisterFbProfile. Activity
 * results are passed to the Facebook Session so the helper's login can finish.
 */
package com.tortafen.ui.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.Session;
import com.tortafen.R;
import com.tortafen.api.web.BaseValueAddedWebAsyncTask;
import com.tortafen.model.FacebookData;
import com.tortafen.model.PassCodeResult;
import com.tortafen.utility.FBHelper;
import com.tortafen.utility.FBInterface;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.web.WebAgent;

public class UILoginSelectRegisterType extends UILoginBaseActivity {

	/**
	 * Set in onGetDataDone only when the work-status check passes; the registration request itself
	 * reads the id through mFbHelper.getFbData().
	 */
	private FacebookData mFacebookInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		init_fb();
	}

	@Override
	public int getLayoutId() {
		
		return R.layout.login_select_register_type;
	}

	@Override
	public void findViews() {
		super.findViews();
	}
	private void init_fb() {
		// Builds the inherited mFbHelper with a callback in which only onGetDataDone acts. It runs
		// from onCreate, so the helper exists before any button can call login().
		mFbHelper = new FBHelper(this, new FBInterface() {

			@Override
			public void onGetDataDone(FacebookData facebookInfo) {

				// The work-status check runs again when the data arrives, so no request is made if
				// it fails at that moment.
				if (Utility.checkWorkStatusThenShowAlertDialogIfUnavailable(UILoginSelectRegisterType.this)) {
					mFacebookInfo = facebookInfo;
					startRegisterAccount(UILoginSelectRegisterType.this);
				}
			}

			@Override
			public void OnLogOut() {
				
			}

			@Override
			public void OnLogIn() {
				
			}
		});
	}
	
	public void startRegisterAccount(Context ctx) {
		// onPreExecute shows a progress dialog, doInBackground fetches the pass code off the UI
		// thread, and onPostExecute closes the dialog and branches on the result.
		new BaseValueAddedWebAsyncTask<Void, Void, PassCodeResult>(ctx) {

			Dialog mProgessDialog = null;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mProgessDialog = Utility.
						buildProgressDialogAndSetCancelIfDismiss(ctx, 								
								R.string.ui_dialog_title_start_login,
								R.string.ui_dialog_body_msg_wait, this);
				mProgessDialog.show();
			}

			@Override
			protected PassCodeResult doInBackground(Void... params) {

				// Relies on mFbHelper already holding fetched Facebook data, which is the case
				// once onGetDataDone has fired.
				return WebAgent.PassCode.getPassFromFB(ctx, 
						mFbHelper.getFbData().getId());
			} 

			@Override
			protected void onPostExecute(PassCodeResult result) {
				if (mProgessDialog.isShowing())
					mProgessDialog.dismiss();
				// A null result closes the dialog and nothing else happens, so the user stays on
				// this screen.
				if (result != null) {
					int resultCode = result.getErrorCode();
					switch (resultCode) {

						// Only error code 1 leads to the already-member dialog; every other code
						// goes to the not-member dialog.
						case 1:
							
							finishSelf();
							break;
						default:
							
							// Falls back to an empty pass code when the result carries none, so
							// goFbRegisterToLocalKingUser always receives a non-null string.
							String passCode = "";
							if (result != null && result.getPassCode() != null)
								passCode =  result.getPassCode();
							
							
							goFbRegisterToLocalKingUser(passCode);
							break;
					}
				}
			}
		}.execute();

	}
	
	/**
	 * Confirm opens UILoginMain and finishes this screen; cancel clears stored member data and
	 * leaves the user here.
	 */
	private void finishSelf()
	{
		AlertDialog.Builder  editDialog= new AlertDialog.Builder(this);
		editDialog.setTitle("");
		editDialog.setMessage(getResources().getString(R.string.warning_facebook_already_member));
		editDialog.setPositiveButton(getResources().getString(R.string.dilog_btn_confirm), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				startActivity(new Intent(UILoginSelectRegisterType.this, UILoginMain.class));
				UILoginSelectRegisterType.this.finish();

			}
		});
		editDialog.setNegativeButton(getResources().getString(R.string.dilog_btn_cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				MemberHelper.clearMemberData(UILoginSelectRegisterType.this);
			}
		});
		
		editDialog.show();	
		
	}
	
	/**
	 * Confirm saves passCode into member settings before opening UIRegisterFbProfile, keeping this
	 * screen on the back stack; cancel clears stored member data.
	 */
	private void goFbRegisterToLocalKingUser(final String passCode)
	{
		AlertDialog.Builder  editDialog= new AlertDialog.Builder(this);
		editDialog.setTitle("");
		editDialog.setMessage(getResources().getString(R.string.warning_facebook_not_member));
		editDialog.setPositiveButton(getResources().getString(R.string.dilog_btn_confirm), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				SettingsManager.Member.setGetPass(UILoginSelectRegisterType.this, passCode);
				startActivity(new Intent(UILoginSelectRegisterType.this, UIRegisterFbProfile.class));

			}
		});
		editDialog.setNegativeButton(getResources().getString(R.string.dilog_btn_cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				MemberHelper.clearMemberData(UILoginSelectRegisterType.this);
			}
		});
		
		editDialog.show();	
		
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

	/**
	 * Position 0 does nothing; position 1 and every other position show the same toast.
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
	public void Btn_OnUsePhoneNumberRegister(View view) {
		Intent intent = new Intent(this, UILoginAskVerifyCodeV2.class);
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing verification screen in this task to the front
		// and removes activities above it, instead of stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	public void Btn_OnUseFacebookRegister(View view) {
		if (Utility.checkWorkStatusThenShowAlertDialogIfUnavailable(this)) {
			mFbHelper.login();
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the Facebook SDK's active Session so the login started by mFbHelper
		// completes; a null active session would throw here.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}
}
