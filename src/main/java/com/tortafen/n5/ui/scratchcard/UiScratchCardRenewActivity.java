/*
 * Scratch-card renewal screen: it shows a device id, takes a new serial number or an active code,
 * and checks them according to mode when the confirm menu item is chosen. In mode 1,
 * startToCheckAuto sends the typed serial and the shown device id to the server through an async
 * task and takes the active code the server returns. In mode 2, startToCheckManual checks the
 * typed code locally against the stored serial. Both paths end in startToCheck, which also checks
 * the database limit date for the current map version before startActivityForDone shows a success
 * dialog. Confirming that dialog marks the license successful, stores the serial and code, and
 * opens the declare screen in a cleared task.
 */
package com.tortafen.n5.ui.scratchcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.api.web.WebAgentCallback;
import com.tortafen.api.web.WebCallback;
import com.tortafen.api.web.WebValueAddedAsyncTask;
import com.tortafen.model.CarNaviActiveCodeResult;
import com.tortafen.n5.utility.ScratchCardHelper;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UIDeclareActivity;
import com.tortafen.utility.ClientUpdateHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.DialogAgent;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.utility.auther.LicenseHelper;
import com.tortafen.web.WebAgent;
import com.tortafen.web.WebService;


public class UiScratchCardRenewActivity extends BaseActivity
{
	TextView mTextDeviceId;
	ImageView mImageViewBarcode;
	EditText mEditTextSerialNumber;
	EditText mEditTextActiveCode;
	/**
	 * 1 selects the server check and 2 the local check; any other value, including the default 0,
	 * leaves the view as laid out and makes the confirm item do nothing.
	 */
	int mBundleMode;

	public static Intent getIntent(Context context, int mode)
	{
		Intent intent = new Intent(context, UiScratchCardRenewActivity.class);
		intent.putExtra("bundle_mode", mode);
		return intent;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// 4096 is also the item id that onOptionsItemSelected handles as the confirm action.
		setActionMenuMode(4096);
		showHardwareId();
		setupModeView();
	}

	void showHardwareId()
	{
		try
		{
			String hardwareinformation = "";
			// The edition decides which helper derives the id; startToCheckAuto later reads this
			// shown text back as the hardware id it sends to the server.
			if (DeviceHelper.Edition.isA5i(this))
			{
				hardwareinformation = ScratchCardHelper.getShorterHardwareIdThenAddCheckSum(this);
			}
			else
			{	
				hardwareinformation = ScratchCardHelper.getImeiShorterAddCheckSum(this);
			}
			
			mTextDeviceId.setText(hardwareinformation);
			mTextDeviceId.setTextIsSelectable(true);
			
			mImageViewBarcode.setVisibility(View.GONE);
		}
		catch (NullPointerException e) 
		{
			e.printStackTrace();
		}
	}
	
	void setupModeView()
	{
		TextView title_step_1 = (TextView)findViewById(R.id.scratch_card_input_title_1);
		// Mode 1 hides the row holding the active-code field, because the server supplies the
		// code; mode 2 shows the row so the user can type the code.
		if (mBundleMode==1)
		{
			((View)mEditTextActiveCode.getParent()).setVisibility(View.GONE);
			title_step_1.setText(getString(R.string.scratch_card_title_step0));
		}
		else
		if (mBundleMode==2)
		{
			((View)mEditTextActiveCode.getParent()).setVisibility(View.VISIBLE);
			title_step_1.setText(getString(R.string.scratch_card_title_step1));
		}
	}
	
	@Override
	public void findViews()
	{
		super.findViews();
		mTextDeviceId = (TextView)findViewById(R.id.textDeviceId);
		mImageViewBarcode = (ImageView)findViewById(R.id.imageBarcode);
		mEditTextSerialNumber = (EditText)findViewById(R.id.editTextSerialNumber);
		mEditTextActiveCode = (EditText)findViewById(R.id.editTextActiveCode);
	}
	
	@Override
	public void setListener()
	{
		((View)mEditTextSerialNumber.getParent()).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mEditTextSerialNumber.requestFocus();
				InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(mEditTextSerialNumber,0);
			}
		});
		((View)mEditTextActiveCode.getParent()).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mEditTextActiveCode.requestFocus();
				InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(mEditTextActiveCode,0);
			}
		});
	}

	@Override
	protected void getBundle(Bundle b)
	{
		if (getIntent()!=null)
		{
			// Reads the launching intent rather than b; a missing extra gives mode 0.
			mBundleMode = getIntent().getIntExtra("bundle_mode",0);
		}
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.ui_scratch_card_renew;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{	
		super.onOptionsItemSelected(item);
		switch(item.getItemId())
		{
			// Confirm action: runs the server check or the local check according to mode.
			case 4096:
				if (mBundleMode==1) 
				{
					startToCheckAuto(this);
				} 
				else if (mBundleMode==2)
				{
					startToCheckManual();
				}
				break;
		}
		return true; 
	}

	public void startActivityForDone(String strActive) 
	{
		final String verifyNumber =strActive;
		// The serial stored in settings is read now, before the user confirms, and is saved
		// together with the code when the dialog is accepted.
		final String serialNumber = getSerialNumber();
		AlertDialog.Builder dialog = DialogAgent.getScratchCardRegisterSucess(this, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				
				LicenseHelper.setLicenseSuccess();
				SettingsManager.RegisterN5.setSoftMobileAppScratchCard(UiScratchCardRenewActivity.this, serialNumber, verifyNumber);
				Intent intent = UIDeclareActivity.createIntent(UiScratchCardRenewActivity.this);
				// Both branches combine CLEAR_TASK with NEW_TASK, so the declare screen starts in
				// an emptied task; the second branch also adds CLEAR_TOP.
				boolean hasNotShowDeclard = !SettingsManager.hasShowedDeclare(UiScratchCardRenewActivity.this);
				if(hasNotShowDeclard){
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				else{
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				
				startActivity(intent);
				UiScratchCardRenewActivity.this.finish();
			}
		});
		
		dialog.show();
	}
	
	String getSerialNumber()
	{
		return SettingsManager.RegisterN5.getSoftMobileAppScratchCardSeriesNumber(this);
	}

	String getRenewSerialNumber()
	{
		// The serial typed for renewal, upper-cased before it is sent to the server.
		return mEditTextSerialNumber.getEditableText().toString().toUpperCase();
	}
	
	String getLimitDate()
	{
		// Returns the active code typed into the manual field, upper-cased; startToCheckManual
		// verifies it as the code.
		return mEditTextActiveCode.getEditableText().toString().toUpperCase();
	}
	
	CarNaviActiveCodeResult requestActiveCode(Activity activity, String hardwareId, String cardNumber)
	{
		// Sends the app's soft version from ScratchCardHelper together with a fixed last argument
		// of "-1".
		return WebAgent.changeCarNaviLimitDate(activity, hardwareId, cardNumber, ScratchCardHelper.getSoftVer(activity), "-1");
	}

	private void startToCheckAuto(final Activity activity)
	{
		
		// Both values are copied into final locals before the task is built, so the request uses
		// the text as it was when confirm was chosen.
		final String cardNumber = getRenewSerialNumber();
		final String hardwareId = mTextDeviceId.getText().toString() ;
			
		
		WebValueAddedAsyncTask<CarNaviActiveCodeResult> task =
		new WebValueAddedAsyncTask<CarNaviActiveCodeResult>(activity, new WebAgentCallback<CarNaviActiveCodeResult>()
		{
			@Override
			public CarNaviActiveCodeResult getWebAgentResult()
			{
				return requestActiveCode(activity, hardwareId, cardNumber);
			}
		});
		
		task.setWebCallback(new WebCallback<CarNaviActiveCodeResult>()
		{
			@Override
			public void onPreExecute()
			{
			}
			
			@Override
			public void onResultSucceed(CarNaviActiveCodeResult result)
			{
				// Result code 1 is success: the returned active code then goes through the same
				// database check as the manual path.
				if (result.getResultCode()==1)
				{
					String strActive= result.getActiveCode();
					startToCheck(true, strActive);
				} 
				else 
				{
					// For any other code, the raw response text is tested against fixed server
					// message fragments in order, and the first match picks the toast. The exact
					// text "null" gets its own toast, and anything unmatched gets the generic
					// error toast.
					String postResult = WebService.getPostResult();
					
					if (postResult.contains("SN\u683c\u5f0f\u932f\u8aa4"))
					{
						Utility.showToast(activity, R.string.scratch_card_sn_error);
					} 
					else if (postResult.contains("SN\u5df2\u4f7f\u7528"))
					{
						Utility.showToast(activity, R.string.scratch_card_sn_taken);
					}
					else if (postResult.contains("SD\u5361\u865f\u683c\u5f0f\u932f\u8aa4"))
					{
						Utility.showToast(activity, R.string.scratch_card_sd_error);
					}
					else if (postResult.equals("null"))
					{
						Utility.showToast(activity, R.string.scratch_card_null_result);
					}
					else 
					{
						Utility.showToast(activity, R.string.scratch_card_sn_or_code_error);
					}
				}
			}
			
			@Override
			public void onResultFail()
			{
			
				// Reached when the task reports a failure instead of a result; it is shown to the
				// user as having no internet connection.
				Utility.showToast(activity, R.string.not_connect_internet);
			}
			
			@Override
			public void onResultFinal()
			{
			}
		});
		task.execute();
	}

	void startToCheckManual()
	{
		String strServerSN = getSerialNumber();
		String strActive = getLimitDate();
		
		// Checks the typed code against the stored serial locally, with no network request.
		boolean bCheckSerialSuccess = ScratchCardHelper.checkCarNaviSerial(this, strServerSN, strActive);
		startToCheck(bCheckSerialSuccess, strActive);
	}
	
	void startToCheck(boolean bCheckSerialSuccess, String strActive)
	{
		if (bCheckSerialSuccess) 
		{
			// A valid serial still fails if the database limit-date check for the current map
			// version fails; both failures show the same toast.
			String mapVersion = ClientUpdateHelper.getMapVersion(this);
			boolean bCheckDataBaseSuccess = ScratchCardHelper.checkDataBaseLimitDate(this, mapVersion);
			if (bCheckDataBaseSuccess)
			{
				startActivityForDone(strActive);
			} 
			else
			{
				Utility.showToast(this, R.string.scratch_card_sn_or_code_error);
			}
		} 
		else 
		{
			Utility.showToast(this, R.string.scratch_card_sn_or_code_error);
		}
	}
}
