package com.tortafen.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.LKUserDataResult;
import com.tortafen.model.PassCodeResult;
import com.tortafen.model.json.RegisterNaviKingInfo;
import com.tortafen.ui.UIDBDownloadActivity;
import com.tortafen.ui.info.UIInfoFav;
import com.tortafen.ui.info.UIInfoFavManager;
import com.tortafen.ui.info.UIInfoPOIInfo;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.navi.UINaviMenuA5i;
import com.tortafen.ui.settings.UIPrefSettingMain;
import com.tortafen.ui.settings.UISettingsTotalActivity;
import com.tortafen.ui.trip.UITripPreview;
import com.tortafen.ui.trip.UiTripMain;
import com.tortafen.web.api.LoginApi;
import com.tortafen.web.api.RegisterApi;

import app.AppCleaner;
import menu.MenuHelper;
import util.FavDatabase;
import util.FavStore;
import util.MemberCheckCallback;
import util.NetworkUtil;
import util.SettingsUtil;
import validator.InputValidator;
import l4.c_2;
import l4.d_2;
import l4.e_2;
import l4.g_2;
import o4.b_2;

public class UILoginMain extends BaseLoginActivity {

    protected EditText phoneNumberInput;
    protected TextView forgetPasswordView;
    protected EditText passwordInput;
    MemberCheckCallback accountCallback;
    ProgressDialog loadingDialog;
    ProgressDialog memberCheckDialog = null;
    private int loginSource = 1;

    private boolean validateInput() {
        if (null == phoneNumberInput || !InputValidator.isValidPhoneNumber(getPhoneNumber()))
            showMessage(getString(R.string.ui_error_msg_please_check_phone_number));
        else if (null == passwordInput || !InputValidator.isValidPassword(getPassword()))
            showMessage(getString(R.string.warning_password_format));
        else
            return true;

        return false;
    }

    private void openForgetPassword() {
        final Intent forgetPasswordIntent = new Intent(UILoginMain.this, UILoginForgetPassword.class);
        forgetPasswordIntent.putExtra("login_type", loginType);
        forgetPasswordIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(forgetPasswordIntent);
    }

    // Builds the intent for the screen the login was started from
    public static Intent createTargetIntent(Context context, int which) {
        Class<?> target;
        Intent intent;
        switch (which) {
            case 6:
                target = MapViewActivity.class;
                break;
            case 13:
            case 1:
                // back to UISettingsTotalActivity
                target = UISettingsTotalActivity.class;
                break;
            case 2:
                target = MapViewActivity.class;
                break;
            case 3:
                target = UiTripMain.class;
                break;
            case 4:
                target = UIInfoFavManager.class;
                break;
            case 5:
                target = UIInfoPOIInfo.class;
                break;
            case 7:
                target = UIInfoFav.class;
                break;
            case 9:
                target = UIPrefSettingMain.class;
                break;
            case 10:
            case 11:
            case 12:
                target = UINaviMenuA5i.class;
                break;
            case 8:
                target = UIInfoFav.class;
                break;
            case 14:
                target = UITripPreview.class;
                break;
            case 15:
                target = UIDBDownloadActivity.class;
                break;
            default:
                //default     setting activity
                target = UISettingsTotalActivity.class;
                break;
        }
        intent = new Intent(context, target);
        if (target == UINaviMenuA5i.class || target == UiTripMain.class) {
            // clear task
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (target == UITripPreview.class) {
            final String planId = SettingsUtil.PendingTripAction.getPlanId(context);
            if (planId.isEmpty()) {
                intent = new Intent(context, UiTripMain.class);
            } else {
                intent.putExtra("trip_plan_id", planId);
                intent.putExtra("trip_preview_status", 1);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    private void saveLoginSource() {
        SettingsUtil.LoginState.setLoginFrom(this, loginSource);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createCallbacks();
        fillSavedPhone();
        saveLoginSource();
        initScreen();
        applyScreenOptions();
    }

    private void performLogin(final int helperCode) {
        showProgressDialog(getString(R.string.ui_dialog_title_start_login),
                getString(R.string.ui_dialog_body_msg_wait));

        c_2<PassCodeResult> observable = c_2.c(new e_2<PassCodeResult>() {
            @Override
            public void a(d_2<PassCodeResult> emitter) {
                emitter.onNext(LoginApi.login(UILoginMain.this, getPhoneNumber(), getPassword()));
            }
        });

        observable.l(b5.a_2.b()).i(n4.a_2.a())
                .a(new g_2<PassCodeResult>() {
                    @Override
                    public void onSubscribe(b_2 d) {

                    }

                    @Override
                    public void onNext(PassCodeResult value) {
                        if (value == null) {
                            hideLoadingDialogs();
                            showMessage(getString(R.string.web_request_plz_retry));
                        } else if (value.isSuccess()) {
                            SettingsUtil.setLogoutFlag(UILoginMain.this, false);
                            SettingsUtil.AccountPrefs.setLoginTime(UILoginMain.this, NetworkUtil.getCurrentTime());
                            SettingsUtil.AccountPrefs.setPassCode(UILoginMain.this, value.getPassCode());

                            fetchUserData();
                            showMessage(getString(R.string.phone_logined));
                            getLoginHandler().onLoginSuccess(UILoginMain.this);
                        } else {
                            hideLoadingDialogs();
                            if (value.isConnectFail())
                                showMessage(getString(R.string.scratch_card_null_result_2));
                            else if (value.getMsg() != null)
                                showMessage(value.getMsg());
                            else
                                showMessage(getString(R.string.phone_login_msg_acc_or_pwd_err));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void saveAccountInfo(String dataString) {
        final String phone = getPhoneNumber();
        SettingsUtil.AccountPrefs.saveAccount(this, phone, getPassword());  // save account information
    }


    private void exitLogin() {
        finish();
    }

    private void cancelLogin() {
        hideLoadingDialogs();
        FavStore.onLoginFinished(this, loginSource);
        finish();
    }

    public static Intent createIntentFromActivity(Activity context, int loginFrom) {
        Intent intent = new Intent(context, UILoginMain.class);
        intent.putExtra("loginFromWhere", loginFrom);
        intent.putExtra("login_type", 2);
        return intent;
    }

    public static Intent createIntent(Context context, int loginFrom, int loginType) {
        Intent intent = new Intent(context, UILoginMain.class);
        intent.putExtra("loginFromWhere", loginFrom);
        intent.putExtra("login_type", loginType);
        return intent;
    }

    private String getPassword() {
        return passwordInput.getText().toString();
    }

    private String getPhoneNumber() {
        return phoneNumberInput.getText().toString();
    }

    private void hideLoadingDialogs() {
        dismissProgressDialog();
        dismissCheckingDialog();
        dismissLoadingDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initViews() {
        super.initViews();
        phoneNumberInput = (EditText) findViewById(R.id.et_phone_number);
        passwordInput = (EditText) findViewById(R.id.edit_pw);
        forgetPasswordView = (TextView) findViewById(R.id.tv_forget_pw);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        final Intent intent = getIntent();

        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null)
                loginType = bundle.getInt("login_type", 2);
        }

        if (loginType == 0)
            loginSource = 2;
        else
            loginSource = savedInstanceState.getInt("loginFromWhere", 1);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.login_main;
    }

    @Override
    public void bindEvents() {
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openForgetPassword();
            }
        });
    }

    @Override
    public String getPageEventName() {
        return getString(R.string.ga_event_member_page);
    }

    public void Btn_OnForgetPWClick(View v) {
        openForgetPassword();
    }

    public void Btn_OnPhoneClick(View v) {
        if (validateInput()) {
            SettingsUtil.AccountPrefs.setPhoneNumber(this, getPhoneNumber());
            //phone
            if (AppCleaner.hasConnection(this))
                performLogin(2);
            else
                showMessageRes(R.string.please_check_network);
        }
    }

    //註冊會員
    public void Btn_OnRegisterMemberClick(View v) {
        if (AppCleaner.hasConnection(this)) {
            showProgressDialog("檢查連網狀態中", getString(R.string.ui_dialog_body_msg_wait));

            g_2<PassCodeResult> observer = new g_2<PassCodeResult>() {
                @Override
                public void onSubscribe(b_2 d) {

                }

                @Override
                public void onNext(PassCodeResult value) {
                    dismissProgressDialog();
                    if (value == null || !value.isSuccess())
                        showMessage(getString(R.string.scratch_card_null_result_2));
                    else {
                        SettingsUtil.AccountPrefs.setPassCode(getBaseContext(), value.getPassCode());
                        final Intent intent = new Intent(UILoginMain.this, UILoginAskVerifyCodeV2.class);
                        intent.putExtra("login_type", loginType);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            };
            requestPassCode(observer);
        } else
            showMessageRes(R.string.please_check_network);
    }


    public void Btn_OnFBClick(View v) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (null == optionsMenu)
            optionsMenu = menu;

        MenuHelper.applyStyle(menu, menuStyle);

        final Intent intent = getIntent();

        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null)
                loginType = bundle.getInt("login_type", 2);
        }

        if (loginType == 0)
            loginSource = 2;
        else if (isMenuEnabled())
            getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitLogin();
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                exitLogin();
                break;
        }
        return true;
    }

    void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    void dismissCheckingDialog() {
        if (!isDestroyed() && !isFinishing()) {
            try {
                if (memberCheckDialog != null && memberCheckDialog.isShowing()) {
                    memberCheckDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    void createCallbacks() {
        accountCallback = new MemberCheckCallback() {
            @Override
            public void onCompleted() {
                cancelLogin();
            }

            @Override
            public void onCancelled() {
                cancelLogin();
            }

            @Override
            public void onResult(long id, int result) {
                hideLoadingDialogs();
                FavDatabase.handleMemberCheckResult(UILoginMain.this, id, result, accountCallback);
            }
        };
    }

    void showCheckingDialog() {
        try {
            memberCheckDialog = NetworkUtil.createProgressDialog(this,
                    R.string.checking_member_date,
                    R.string.ui_dialog_body_msg_wait,
                    null);

            memberCheckDialog.setCanceledOnTouchOutside(false);
            memberCheckDialog.setCancelable(true);
            memberCheckDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void fillSavedPhone() {
        String phoneNo = SettingsUtil.AccountPrefs.getPhoneNumber(this);
        if (NetworkUtil.isNotEmpty(phoneNo))
            phoneNumberInput.setText(phoneNo);
    }

    public void fetchUserData() {
        c_2<LKUserDataResult> observable = c_2.c(new e_2<LKUserDataResult>() {
            @Override
            public void a(d_2<LKUserDataResult> emitter) {
                final String[] values = {};
                final RegisterNaviKingInfo registerNaviKingInfo = new RegisterNaviKingInfo(SettingsUtil.AccountPrefs.getAccountKey(UILoginMain.this), 9, values);
                emitter.onNext(RegisterApi.getUserData(UILoginMain.this, registerNaviKingInfo));
            }
        });

        observable.l(b5.a_2.b()).i(n4.a_2.a())
                .a(new g_2<LKUserDataResult>() {
                    @Override
                    public void onSubscribe(b_2 d) {

                    }

                    @Override
                    public void onNext(LKUserDataResult result) {
                        if (null != result && result.isSuccess()) {
                            FavStore.saveUserData(UILoginMain.this, result);
                            saveAccountInfo(result.getUserName());
                            showMemberCheck();
                        } else {
                            showMessage("無法取得會員資料");
                            hideLoadingDialogs();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    void showMemberCheck() {
        hideLoadingDialogs();
        showCheckingDialog();
        FavStore.checkMemberDate(this, accountCallback);
    }

}
