/*
 * Shared base for the login screens: it holds the phone number, Facebook helper and progress
 * dialog they share, and runs the two phone-number web requests. startRegisterPhoneNumber and
 * startAskVerifyCodeTask each run a BaseValueAddedWebAsyncTask. That task shows a progress dialog,
 * sends mPhoneNumber through WebAgent.Register on a background thread, then dismisses the dialog
 * and maps the result code to a toast or the next screen. Subclasses must set mPhoneNumber before
 * starting either task, because the background step reads the field, not its arguments.
 * goToConfirmCaptChaPage hands the number and an entry type to the confirm screen.
 */
package com.tortafen.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.tortafen.R;
import com.tortafen.api.web.BaseValueAddedWebAsyncTask;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.model.json.RegisterNaviKingInfo;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.FBHelper;
import com.tortafen.utility.Utility;
import com.tortafen.web.WebAgent;

public abstract class UILoginBaseActivity extends BaseActivity 
{

	public static final int PHONE_NUMBER_LENGTH = 10;	
	public static final int LOGIN_FB = 1;
	public static final int LOGIN_PHONE = 2;	
	public static final int DIALOG_BIRTHDAY = 0;
	public static final int DIALOG_SEX = 1;
	public static final String BUNDLE_REGISTER_PHONENUM = "phoneNumber";	
	
	/**
	 * Built by each subclass that offers Facebook login; the base class never creates it, so it
	 * stays null in screens that don't build it.
	 */
	protected FBHelper mFbHelper;
		
	/**
	 * Read by both web tasks and put into the "phoneNumber" extra of each screen they open.
	 */
	protected String mPhoneNumber;
	protected String mAccoutID;
	/** The "login_type" extra the login screens hand on to each other. */
	protected int loginType;
	/**
	 * Used only by showProgressDialog and dismissProgressDialog; the web tasks keep their own
	 * dialog.
	 */
	ProgressDialog mProgressDialog;
	
	public static final int TYPE_REGISTER_NEW = 0;
	public static final int TYPE_FORGET_PW = 1;	
	public static final String BUNDLE_CAPTCHA = "captcha";
	
	
	public void startRegisterPhoneNumber()
	{
		new BaseValueAddedWebAsyncTask<String, Void, LoginCodeResult>(this) 
		{

			ProgressDialog mProgessDialog = null;
			
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				mProgessDialog = Utility.buildProgressDialogAndSetCancelIfDismiss(
						UILoginBaseActivity.this, R.string.ui_dialog_title_ask_captcha, R.string.ui_dialog_body_msg_wait, this);
				mProgessDialog.show();
			}
			
			@Override
			protected LoginCodeResult doInBackground(String... arg0) {
				
				String para[] ={ mPhoneNumber};				
				// The phone number is the only parameter.
				RegisterNaviKingInfo info = new RegisterNaviKingInfo("", RegisterNaviKingInfo.REGISTER_PHONE_NUMBER, para);
				return WebAgent.Register.registerPhoneNumber(UILoginBaseActivity.this, info);
			}
			
			@Override
			protected void onPostExecute(LoginCodeResult result) 
			{
				
				// The dialog is dismissed before the result is checked, so it closes on every
				// outcome, including a null result.
				if (mProgessDialog.isShowing())
				{
					mProgessDialog.dismiss();
				}
			
				if (result != null)
				{
					// Code 1 opens the confirm page as a new registration, and -4001 is routed by
					// the server's message. -4003 returns to the main login screen, and any other
					// code shows the server message or a default error.
					switch (result.getResultCode())
					{
					case 1:
						String msg = getString(R.string.ui_dialog_body_msg_success);
						goToConfirmCaptChaPage(TYPE_REGISTER_NEW);
						break;
						
											
					case -4001:
						// A -4001 message that matches neither string is handled like the
						// unchecked-number case.
						if (result.getResultMsg().equals(getString(R.string.phone_login_msg_no_check)))
						{
							loginErrorPhoneNoCheck();
						}
						else if (result.getResultMsg().equals(getString(R.string.phone_login_msg_no_reg)))
						{
							loginErrorPhoneNoRegister();
						}
						else 
						{
							loginErrorPhoneNoCheck();
						}						
						break;
										
						
					case -4003:
						loginErrorPhoneAllDone();
						break;	
						
					default:
						
						if (Utility.checkStringNotEmpty(result.getResultMsg()))
						{
							Utility.showToast(UILoginBaseActivity.this, result.getResultMsg());
						}
						else 
						{
							Utility.showToast(UILoginBaseActivity.this,getString(R.string.default_error) );
						}
						
											
					}
					
				}
			}
			
			
			void loginErrorPhoneNoCheck()
			{
				Utility.showToast(UILoginBaseActivity.this,getString(R.string.register_login_error_phone_no_check) );
				Intent i = new Intent(UILoginBaseActivity.this,UILoginConfirmVerifyCode.class);								
				i.putExtra("phoneNumber", mPhoneNumber);
				startActivity(i);
			}
			
			void loginErrorPhoneNoRegister()
			{
				Utility.showToast(UILoginBaseActivity.this,getString(R.string.register_login_error_phone_no_register) );
				Intent i = new Intent(UILoginBaseActivity.this,UILoginRegisterNewAccount.class);								
				i.putExtra("phoneNumber", mPhoneNumber);
				startActivity(i);				
			}
			
			void loginErrorPhoneAllDone()
			{
				Utility.showToast(UILoginBaseActivity.this,getString(R.string.register_login_error_phone_all_done) );
				Intent i = new Intent(UILoginBaseActivity.this,UILoginMain.class);								
				i.putExtra("phoneNumber", mPhoneNumber);
				// CLEAR_TOP closes the screens above an existing main login screen in the task, so
				// the flow restarts there.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);				
			}
			
		}.execute();		
	}
	
	
	public void startAskVerifyCodeTask(final Context ctx, String phoneNumber,final boolean bShowConfirmPage, final int type)
	{						
		new BaseValueAddedWebAsyncTask<String, Void, LoginCodeResult>(ctx) 
		{

			ProgressDialog mProgessDialog = null;
			
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				mProgessDialog = Utility.buildProgressDialogAndSetCancelIfDismiss(
						ctx, R.string.ui_dialog_title_ask_captcha, R.string.ui_dialog_body_msg_wait, this);
				mProgessDialog.show();
			}
			
			@Override
			protected LoginCodeResult doInBackground(String... arg0) {

				String para[] ={mPhoneNumber};
				// Again with just the phone number.
				RegisterNaviKingInfo info = new RegisterNaviKingInfo("", RegisterNaviKingInfo.SEND_REGISTER_CPTCHA, para);
				return WebAgent.Register.sendRegisterCaptcha(ctx, info);
			}
			
			@Override
			protected void onPostExecute(LoginCodeResult result) 
			{
				// Unlike the register task, this one reads getErrorCode, not getResultCode.
				int resultCode = result.getErrorCode();
				String msg = "";
				
				if (mProgessDialog.isShowing())
				{
					mProgessDialog.dismiss();
				}
											
				switch (resultCode)
				{
					case 1:
						msg = getString(R.string.send_captcha_finish);
						Utility.showToast((Activity)ctx, msg);							
							// Success opens the confirm page only when the caller asked for it,
							// and type is forwarded as the entry type.
							if (bShowConfirmPage) {goToConfirmCaptChaPage(type);}
						break;
							
					default:
						// On any other code the server's message is shown as it is.
						msg = result.getResultMsg();
						Utility.showToast((Activity)ctx, msg);
						break;
				}
				
			}
			
		}.execute(phoneNumber);		
	}
	
	
	
	
	@Override
	public void findViews() {
	}

	public void showProgressDialog(String title, String message) {
		// Dismissing first keeps at most one dialog from this field on screen, so a second call
		// replaces the first.
		dismissProgressDialog();
		mProgressDialog = ProgressDialog.show(this, title, message);
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	
	
	private void goToConfirmCaptChaPage(int type)
	{
		Intent i = new Intent(this,UILoginConfirmVerifyCode.class);
		i.putExtra("phoneNumber", mPhoneNumber);
		i.putExtra("entryType", type);
		// CLEAR_TOP closes any screens above an existing confirm screen in the task instead of
		// stacking another copy on top.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
