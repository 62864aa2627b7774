/*
 * Shows the Facebook account's id, name and birthday in editable fields and lets the user log out.
 * findViews builds the FBHelper, whose log-out callback opens the settings screen. onCreate calls
 * updateInfo to copy the helper's data into the views. Tapping the birthday field opens a date
 * picker, and its choice is written back as year-month-day. The image and associate buttons only
 * show a placeholder toast.
 */
package com.tortafen.ui.login;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.model.FacebookData;
import com.tortafen.ui.settings.UISettingsTotalActivity;
import com.tortafen.utility.FBHelper;
import com.tortafen.utility.FBInterface;

public class UILoginFBAccountInfo extends UILoginBaseActivity {

	private TextView mTvAccount;
	private EditText mETName;
	private EditText mETBirthday;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateInfo();

	}

	@Override
	public int getLayoutId() {
		return R.layout.login_by_fb_account;
	}

	@Override
	public void findViews() {
		super.findViews();
		mTvAccount = (TextView)findViewById(R.id.tv_account);
		mETName = (EditText)findViewById(R.id.edit_name);
		mETBirthday = (EditText)findViewById(R.id.edit_birthday);
		mETBirthday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_BIRTHDAY);
			}
		});
		mFbHelper = new FBHelper(this,new FBInterface() {
			
			@Override
			public void onGetDataDone(FacebookData facebookInfo) {
				
			}
			
			@Override
			public void OnLogOut() {
				startActivity(new Intent(UILoginFBAccountInfo.this,UISettingsTotalActivity.class)); 
				
			}
			
			@Override
			public void OnLogIn() {
				
			}
		});
		
		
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
		// A missing or empty bundle leaves mPhoneNumber as it was, and a failed read is ignored.
		if (bundle == null || bundle.isEmpty())
			return;
		try {
			mPhoneNumber = bundle.getString(BUNDLE_REGISTER_PHONENUM);
		} catch (Exception e) {
		}

	}

	private void updateInfo()
	{
		// Each view is set only when the helper exists and that value is non-null, so a null
		// birthday leaves the field's previous text.
		if (mFbHelper!=null&&  mFbHelper.getFbData().getName() != null)
			mETName.setText(mFbHelper.getFbData().getName());
		if (mFbHelper!=null&&  mFbHelper.getFbData().getId() != null)
			mTvAccount.setText(mFbHelper.getFbData().getId());
		if (mFbHelper!=null&&  mFbHelper.getFbData().getBirthday() != null)
			mETBirthday.setText(mFbHelper.getFbData().getBirthday());		
	}
	/**
	 * Menu position 0 does nothing; every other position shows the same placeholder toast.
	 */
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
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id)
		{
		case DIALOG_BIRTHDAY:		
			// DatePickerDialog months are zero-based, so month 1 opens the picker on 1 February
			// 2014.
			dialog = new DatePickerDialog(this, mDateSetListener, 2014, 1	, 1);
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
			// monthOfYear is zero-based, so picking 5 March 1990 gives "1990-3-5", with no zero
			// padding.
			String strBirthday = year + "-" + (monthOfYear + 1) + "-"+ dayOfMonth;
			mETBirthday.setText(strBirthday);					
		}
	};


	@Override
	public void setListener() 
	{
		
	}
	
	public void Btn_OnFBlogout(View view)
	{		
		// The settings screen is opened from the OnLogOut callback set up in findViews, not here.
		mFbHelper.logout();
		
		
	}

	public void Btn_OnImageClick(View view)
	{		
		Toast.makeText(this, "Coming soon!", Toast.LENGTH_SHORT).show();
	}
	
	public void Btn_OnAssociateClick(View view)
	{		
		Toast.makeText(this, "Coming soon!", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
}
