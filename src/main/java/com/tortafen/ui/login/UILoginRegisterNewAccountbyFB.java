/*
 * Registration form that creates an account from the account text, birthday, sex and email, plus
 * the device's hardware id. The register button goes through registerNewAccount, which checks the
 * inputs and then calls startCreatePhoneAccount with the Facebook source id. That task reads the
 * views on the UI thread into final locals and sends them through WebAgent.Register on a
 * background thread. On result code 1 it opens the Facebook account info screen. Tapping the
 * birthday and sex fields opens dialogs built in onCreateDialog.
 */
package com.tortafen.ui.login;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.BaseValueAddedWebAsyncTask;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.model.json.RegisterNaviKingInfo;
import com.tortafen.ui.settings.UISettingsTotalActivity;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.Utility;
import com.tortafen.web.WebAgent;

public class UILoginRegisterNewAccountbyFB extends UILoginBaseActivity {

	/**
	 * Shows the inherited mPhoneNumber, set in findViews; its text is also what gets sent as the
	 * name.
	 */
	private TextView mETAccount;
	
	private EditText mETName;
	private EditText mETBirthday;
	private EditText mETSex;
	private EditText mEmail;
	private EditText mETPassWord;
	
	/**
	 * These private constants hide the base class's equal values of the same names.
	 */
	private final int DIALOG_BIRTHDAY = 0;
	private final int DIALOG_SEX = 1;
	/**
	 * Source id strings placed in the request; registerNewAccount sends SOURCEID_FB.
	 */
	private final String SOURCEID_FB ="1";
	private final String SOURCEID_PHONE ="2";
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
	}

	@Override
	public int getLayoutId() {
		return R.layout.login_register_new_account_by_fb;
	}

	@Override
	public void findViews() {
		super.findViews();
		mETAccount =(TextView)findViewById(R.id.et_account);
		mETAccount.setText(mPhoneNumber);
		
		mETSex = (EditText)findViewById(R.id.edit_sex);
		mETSex.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_SEX);
				
			}
		});
		
		mETBirthday = (EditText)findViewById(R.id.edit_birthday);
		mETBirthday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_BIRTHDAY);
			}
		});
		mEmail =(EditText)findViewById(R.id.edit_email);
		
	}

	@Override
	protected void onResume() 
	{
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
	public boolean onOptionsItemSelected(MenuItem item) {

		final int id = item.getItemId();
		super.onOptionsItemSelected(item);

		return true;
	}

	protected void clickMenu(int position) {
		switch (position) {
		case 0:
			break;

		case 1:
			Toast.makeText(this, "Coming soon!", Toast.LENGTH_SHORT).show();
			break;

		default:
			Toast.makeText(this, "Coming soon!", Toast.LENGTH_SHORT).show();

		}

	}
	
	@Override
	public void setListener() 
	{
		
	}

	public void startCreatePhoneAccount(String sourceType)
	{
		
		// All view text is read here on the UI thread before the task starts, because
		// doInBackground must not touch views.
		final String name = mETAccount.getText().toString();
		final String did = UtilityApi.getHardwareId(this);
		final String sourceid = sourceType;		
		final String birthday = mETBirthday.getText().toString();
		final String sex = mETSex.getText().toString();
		final String email = mEmail.getText().toString();
		
		
		// The arguments given to execute at the end are not what is sent; doInBackground builds
		// its own array from the final locals captured above.
		new BaseValueAddedWebAsyncTask<String, Void, LoginCodeResult>(this) 
		{

			Dialog mProgessDialog = null;
			
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				mProgessDialog = Utility.buildProgressDialogAndSetCancelIfDismiss(
						UILoginRegisterNewAccountbyFB.this, 
						R.string.ui_dialog_title_register,R.string.ui_dialog_body_msg_wait, this);
				mProgessDialog.show();
			}
			
			@Override
			protected LoginCodeResult doInBackground(String... arg0) {
				
				// The server expects this order: name, two empty slots, device id, source id,
				// birthday, sex, email.
				String para[] ={name,"","",did,sourceid,birthday,sex,email};				
				RegisterNaviKingInfo info = new RegisterNaviKingInfo("", RegisterNaviKingInfo.CREATE_PHONE_ACCOUNT, para);
				return WebAgent.Register.createPhoneAccount(UILoginRegisterNewAccountbyFB.this, info);
			}
			
			@Override
			protected void onPostExecute(LoginCodeResult result) 
			{
			
				String msg;
				// -99 marks the no-result case; the switch runs only for a non-null result.
				int resultCode = -99;
				
				if (mProgessDialog.isShowing())
				{
					mProgessDialog.dismiss();
				}
				
				if (result == null)
				{
					msg = "result is null!";					
				}
				else 
				{
					msg = result.getResultMsg();
					resultCode = result.getErrorCode();
					switch (resultCode)
					{
					// Code 1 opens the account info screen; other codes stay on this form unless
					// the debug check below passes.
					case 1:						
						goToAccountInfo();
						break;
					}
				}	
		
				// When DebugHelper.checkOpen returns true, the message (or "result is null!") is
				// toasted and the account screen opens whatever the code.
				if (DebugHelper.checkOpen())
				{
					Toast.makeText(UILoginRegisterNewAccountbyFB.this,msg, Toast.LENGTH_SHORT).show();
					goToAccountInfo();
				}
				
			}
			
		}.execute(name,"","",did,sourceid);		
	}
	
	
	private void registerNewAccount()
	{
		// This guard only blocks an empty account field; a null view skips it.
		if (mETAccount!=null&&mETAccount.length() < 1)
		{
			Toast.makeText(this,"please input your name",Toast.LENGTH_SHORT).show();
			return;
		}
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Password is checked before name, and each failing check focuses its field, raises the
		// keyboard and shows a toast without sending anything.
		if (mETPassWord!=null&& mETPassWord.length() < 8)
		{
			mETPassWord.requestFocus();
			imm.showSoftInput(mETPassWord, InputMethodManager.SHOW_IMPLICIT);
			Toast.makeText(this,getString(R.string.ui_login_hint_please_input_password), Toast.LENGTH_SHORT).show();			
		}		
		else if (mETName!=null&&mETName.length() < 1)
		{
			mETName.requestFocus();
			imm.showSoftInput(mETPassWord, InputMethodManager.SHOW_IMPLICIT);
			Toast.makeText(this,getString(R.string.ui_error_msg_please_input_name),Toast.LENGTH_SHORT).show();
		}else {			
				// Reached only when every non-null field passes its check.
				startCreatePhoneAccount(SOURCEID_FB);
				
		}
		
	}
	
	public void Btn_OnRegisterNewClick(View view)
	{		
		registerNewAccount();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	
	public void goToAccountInfo()
	{
		Intent i = new Intent(this,UILoginFBAccountInfo.class);
		// CLEAR_TOP closes screens above an existing account info screen in the task instead of
		// stacking another.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	
	public void goBackSettingMain()
	{
		Intent i = new Intent(this,UISettingsTotalActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// An AlertDialog variable holds both cases, since DatePickerDialog extends AlertDialog.
		AlertDialog dialog;
		switch (id)
		{
		case DIALOG_BIRTHDAY:		
			// The month argument is zero-based, so the picker opens on 1 February 2014.
			dialog = new DatePickerDialog(this, mDateSetListener, 2014, 1	, 1);
			break;
		case DIALOG_SEX:
			dialog = listDiloag();
			break;
			
		default:
			dialog = null;
			
		}
		
		return dialog;
	}
	
	
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() 
    {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) 
		{
			// Adds 1 to the zero-based month, so 5 March 1990 becomes "1990-3-5".
			String strBirthday = year + "-" + (monthOfYear + 1) + "-"+ dayOfMonth;
			mETBirthday.setText(strBirthday);					
		}
	};
	
	
	
	private AlertDialog listDiloag()
	{
		// The labels are fixed strings in the code, and the chosen label itself is written into
		// mETSex and later sent as sex.
		final CharSequence[] items = {"男","女"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// Item 0 starts checked, but mETSex is set only when the user taps an item; OK just closes
		// the dialog.
		builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				
				mETSex.setText(items[which].toString());
				
			}
		});
		
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		});
		
		
		
		return builder.create();		
	}
}
