/*
 * Final step of Facebook registration. The form is prefilled from Facebook data held in settings,
 * the user edits name, birthday, sex and email, and Send validates the input and then posts the
 * account in a background task. That task first fetches a pass code for this device's hardware id
 * and then creates the account from the form values. On error code 1 it caches the name and update
 * time and starts a second task that loads the user record. It then opens the screen chosen by the
 * stored come-from-where value.
 */
package com.tortafen.ui.login;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.BaseValueAddedWebAsyncTask;
import com.tortafen.model.FacebookData;
import com.tortafen.model.LKUserDataResult;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.model.PassCodeResult;
import com.tortafen.model.json.RegisterNaviKingInfo;
import com.tortafen.utility.BaseGoogleAnalytics;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.FormalString;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.utility.WebImageLoader;
import com.tortafen.web.WebAgent;

import java.util.Calendar;

public class UIRegisterFbProfile extends UILoginBaseActivity {

	public static final String TAG = "RegisterFbProfileActivity";

	// view
	private ImageView mFBPhoto;
	private Button mButtonSend;
	private EditText mEditTextUsername;
	private TextView mTextViewBirthday;
	private Spinner mSpinnerSex;
	private EditText mEditTextEmail;

	private LinearLayout mLinearLayoutUsername;
	private LinearLayout mLinearLayoutBirthday;
	private LinearLayout mLinearLayoutSex;
	private LinearLayout mLinearLayoutEmail;

	// constant
	private String strMale, strFemale, strOther;
	/**
	 * Indexed by spinner position, these English labels are what the request sends as the sex
	 * value.
	 */
	private String strMaleEng, strFemaleEng, strOtherEng;

	// data
	private FacebookData mFbData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		insertFbData();
	}

	@Override
	public int getLayoutId() {

		return R.layout.activity_register_fb_profile;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public void findViews() {

		mFBPhoto = (ImageView) findViewById(R.id.fb_photo);
		mButtonSend = (Button) findViewById(R.id.button_send);
		mEditTextUsername = (EditText) findViewById(R.id.edittext_username);
		mTextViewBirthday = (TextView) findViewById(R.id.textview_birthday);
		mSpinnerSex = (Spinner) findViewById(R.id.Spinner_sex);
		mEditTextEmail = (EditText) findViewById(R.id.edittext_email);

		mLinearLayoutUsername = (LinearLayout) findViewById(R.id.linearlayout_username);
		mLinearLayoutBirthday = (LinearLayout) findViewById(R.id.linearlayout_birthday);
		mLinearLayoutSex = (LinearLayout) findViewById(R.id.linearlayout_sex);
		mLinearLayoutEmail = (LinearLayout) findViewById(R.id.linearlayout_email);

		strMale = getString(R.string.sex_male);
		strFemale = getString(R.string.sex_female);
		strOther = getString(R.string.sex_other);

		strMaleEng = getString(R.string.sex_male_eng);
		strFemaleEng = getString(R.string.sex_female_eng);
		strOtherEng = getString(R.string.sex_other_eng);
	}

	/**
	 * Writes into the views looked up in findViews, so it depends on findViews having run first.
	 * It fills the form only when settings hold Facebook data, and the photo loads asynchronously
	 * into mFBPhoto.
	 */
	private void insertFbData() {

		mFbData = SettingsManager.Member
				.getFbUserData(UIRegisterFbProfile.this);
		if (mFbData != null) {
			new WebImageLoader(UIRegisterFbProfile.this, mFBPhoto,
					mFbData.getImageUrl()).execute();
			mEditTextUsername.setText(mFbData.getName());
			mTextViewBirthday.setText(mFbData.getBirthday());
			// The position must be one of the spinner's items; at send time it also indexes the
			// three-entry English label array, so it has to stay within 0 to 2.
			mSpinnerSex.setSelection(mFbData.getSexPosition());
			mEditTextEmail.setText(mFbData.getEmail());
		}
	}

	/**
	 * An empty name stops with a warning and moves focus to the name field. A non-empty email must
	 * pass the format check and then the work-status check before anything is sent. An empty email
	 * skips both checks and sends at once. Example: name "Amy" with an empty email sends
	 * immediately, while name "Amy" with email "x" sends only if isEditTextEmailFormat accepts
	 * "x".
	 */
	private void checkEditTextsBeforeSend() {

		if (Utility.isEditTextEmpty(this, mEditTextUsername,
				R.string.warning_empty_name)) {
			mEditTextUsername.requestFocus();
		} else if (!mEditTextEmail.getText().toString().equals("")) {
			if (isEmailFormat()) {

				if (Utility
						.checkWorkStatusThenShowAlertDialogIfUnavailable(this)) {
					Utility.showToast(this, getString(R.string.register_send));
					startRegisterFBAccount();
				}

			} else {
				Utility.setDialog(this,
						getString(R.string.warning_email_format));
				mEditTextEmail.requestFocus();
			}
		} else {
			Utility.showToast(this, getString(R.string.register_send));
			startRegisterFBAccount();
		}
	}

	private boolean isInputEmpty() {

		return Utility.isEditTextEmpty(this, mEditTextUsername);
	}

	private boolean isEmailFormat() {

		return Utility.isEditTextEmailFormat(this, mEditTextEmail);
	}

	/**
	 * Opens the picker on the birthday already shown, or on today's date when the text is empty.
	 * The parsed array is read as year, month and day at indexes 0 to 2 and passed to
	 * DatePickerDialog unchanged.
	 */
	private void birthdayDialog() {
		int myYear;
		int myMonth;
		int myDay;

		String currentBirthday = mTextViewBirthday.getText().toString();
		if (currentBirthday.isEmpty()) {
			Calendar c = Calendar.getInstance();
			myYear = c.get(Calendar.YEAR);
			myMonth = c.get(Calendar.MONTH);
			myDay = c.get(Calendar.DAY_OF_MONTH);
		} else {
			int[] birthday = FormalString.parseBirthdayData(currentBirthday);
			myYear = birthday[0];
			myMonth = birthday[1];
			myDay = birthday[2];
		}

		DatePickerDialog dateDialog = new DatePickerDialog(this,
				myDateSetListener, myYear, myMonth, myDay);
		dateDialog.show();
	}

	/**
	 * Writes the picked date back as text via FormalString. birthdayDialog parses that text on the
	 * next opening, so getBirthdayString and parseBirthdayData must agree on one format.
	 */
	private DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			String strBirthday = FormalString.getBirthdayString(year,
					monthOfYear, dayOfMonth);
			mTextViewBirthday.setText(strBirthday);

		}
	};

	public void startRegisterFBAccount() {
		// The progress dialog is built in onPreExecute and dismissed in onPostExecute if it is
		// still showing.
		new BaseValueAddedWebAsyncTask<String, Void, LoginCodeResult>(
				UIRegisterFbProfile.this) {
			ProgressDialog mProgessDialog = null;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mProgessDialog = Utility
						.buildProgressDialogAndSetCancelIfDismiss(
								UIRegisterFbProfile.this,
								R.string.ui_dialog_title_register,
								R.string.ui_dialog_body_msg_wait, this);
				mProgessDialog.show();
			}

			@Override
			protected LoginCodeResult doInBackground(String... params) {
				String appId = getString(R.string.app_id);

				// Username, birthday, sex and email are read from the form; name and id come from
				// mFbData. The sex position follows FacebookData.getSexPosition.
				String[] paras = { mEditTextUsername.getText().toString(),
						mFbData.getName(), mTextViewBirthday.getText().toString(),
						new String[] { strMaleEng, strFemaleEng, strOtherEng }[mSpinnerSex.getSelectedItemPosition()],
						mEditTextEmail.getText().toString(),
						mFbData.getIdEncode(), appId, };
				// 補上pass code
				PassCodeResult passCodeResult = WebAgent.PassCode.getPassByDeviceId(UtilityApi.getHardwareId(UIRegisterFbProfile.this));
				// A null pass-code result stops before the account request, and onPostExecute then
				// shows the same fixed message as for any null result.
				if (passCodeResult == null)
					return null;
				// The pass code, the REGISTER_FB_ACCOUNT type and the seven-entry paras array
				// travel together in one info object.
				RegisterNaviKingInfo info = new RegisterNaviKingInfo(
						passCodeResult.getPassCode(),
						RegisterNaviKingInfo.REGISTER_FB_ACCOUNT, paras);
				return WebAgent.Register.createLocalPlayAccount(
						UIRegisterFbProfile.this, info);
			}

			@Override
			protected void onPostExecute(LoginCodeResult result) {
				if (mProgessDialog.isShowing())
					mProgessDialog.dismiss();
				String msg;
				// Null covers both a failed pass-code fetch and a failed account request.
				if (result == null) {
					msg = "無法取得連線";
				} else {
					// Only code 1 counts as success; any other code clears stored member data and
					// leaves the form open.
					switch (result.getErrorCode()) {
					case 1:
						msg = getString(R.string.ui_dialog_body_msg_success);
						SettingsManager.Member.setCacheUserName(
								UIRegisterFbProfile.this,
								mEditTextUsername.getText().toString());
						SettingsManager.Member.setUserInfoLastUpdata(
								UIRegisterFbProfile.this,
								Utility.getTimeMillis());

						// The user-data task starts before openUiPrefSettingTotal finishes this
						// activity, and it keeps the context it was given.
						getUserInfoBackGround(UIRegisterFbProfile.this);
						openUiPrefSettingTotal();
						break;
					default:
						msg = "無法完成註冊";
						MemberHelper.clearMemberData(UIRegisterFbProfile.this);
						break;
					}
				}
				// The message is shown only when DebugHelper.checkOpen() is true; otherwise
				// success and failure both pass silently here.
				if (DebugHelper.checkOpen()) {
					// 如果是正式包則不需要丟debug訊息
					Utility.showToast(UIRegisterFbProfile.this, msg);
				}
			}
		}.execute();
	}

	/**
	 * Reads the come-from-where value once and uses it for both the analytics event and the next
	 * screen's intent. It then finishes, so Back does not return to the form.
	 */
	public void openUiPrefSettingTotal() {
		int comeformwhere = SettingsManager.Register
				.getRegisterComeFromWhere(UIRegisterFbProfile.this);
		// for GA 成功註冊的點閱
		BaseGoogleAnalytics.sendGARegisterStatus(UIRegisterFbProfile.this,
				comeformwhere);

		Intent i = UILoginMain.createTargetIntent(this, comeformwhere);
		startActivity(i);
		finish();
	}

	@Override
	protected void getBundle(Bundle bundle) {

	}

	@Override
	public void setListener() {

		// sex items
		String[] sexs = getResources().getStringArray(R.array.login_sex);
		// Spinner entries come from R.array.login_sex, and their order must match the three
		// English labels used in doInBackground.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_sex, sexs);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerSex.setAdapter(adapter);

		// send
		mButtonSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkEditTextsBeforeSend();
			}
		});

		// birthday
		mTextViewBirthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				birthdayDialog();
			}
		});

		// Tapping a row's layout forwards to its field. The name and email rows give focus and
		// show the keyboard, the birthday row opens the date picker, and the sex row opens the
		// spinner.
		mLinearLayoutUsername.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mEditTextUsername.requestFocus();
				Utility.setSoftInputVisible(UIRegisterFbProfile.this,
						mEditTextUsername);
			}
		});

		mLinearLayoutBirthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				birthdayDialog();
			}
		});

		mLinearLayoutSex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mSpinnerSex.performClick();
			}
		});

		mLinearLayoutEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mEditTextEmail.requestFocus();
				Utility.setSoftInputVisible(UIRegisterFbProfile.this,
						mEditTextEmail);
			}
		});

	}

	/**
	 * Clears the stored pass, then requests the user record with an empty pass code and one empty
	 * parameter. Only error code 1 saves the member info; any other code or a null result is
	 * ignored.
	 */
	public void getUserInfoBackGround(Context ctx) {
		new BaseValueAddedWebAsyncTask<Void, Void, LKUserDataResult>(ctx) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected LKUserDataResult doInBackground(Void... params) {

				String[] paras = { "" };
				// Empties the pass that UILoginSelectRegisterType's confirm button saved, before
				// the request runs.
				SettingsManager.Member.setGetPass(ctx, "");
				RegisterNaviKingInfo info = new RegisterNaviKingInfo("",
						RegisterNaviKingInfo.GET_LK_USER_DATA, paras);
				return WebAgent.Register.getLKUserData(UIRegisterFbProfile.this, info);
			}

			@Override
			protected void onPostExecute(LKUserDataResult result) {

				if (result != null) {
					switch (result.getErrorCode()) {
					case 1:

						MemberHelper.saveMemberInfo(ctx, result);
						break;
					}
				}
			}
		}.execute();// end getUserInfoBackGround
	}

}
