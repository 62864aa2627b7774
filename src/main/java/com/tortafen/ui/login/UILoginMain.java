/*
 * Logs a member in with phone number and password, and offers entry points to register and to
 * recover a password. Btn_OnPhoneClick validates the input and calls performLogin, which fetches a
 * pass code on an io thread. On success it saves the code through MemberHelper and calls
 * fetchUserData. That call loads the profile, stores it, and ends in showMemberCheck, which syncs
 * user options tagged with loginSource. The progress dialog stays up across both requests and is
 * closed when the chain ends or fails. loginType and loginSource come from the launching intent,
 * and a loginType of 0 forces loginSource to 2 and suppresses the options menu. Static helpers
 * build the intent that opens this screen, and createTargetIntent maps a login source to the
 * screen to return to.
 */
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
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.utility.Utility;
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
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.web.WebAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class UILoginMain extends UILoginBaseActivity {

    protected EditText phoneNumberInput;
    protected TextView forgetPasswordView;
    protected EditText passwordInput;
    ProgressDialog loadingDialog;
    /**
     * Defaults to 1, is set in getBundle or onCreateOptionsMenu, and is passed to
     * syncUserOptionsData after a successful login.
     */
    private int loginSource = 1;

    /**
     * A missing view counts as invalid input. The phone number is checked before the password, so
     * only the first failing field's toast appears, and the method returns true only when both
     * pass.
     */
    private boolean validateInput() {
        if (null == phoneNumberInput || !CheckInputRule.isMatchPhoneNumber(getPhoneNumber()))
            Utility.showToast(UILoginMain.this, getString(R.string.ui_error_msg_please_check_phone_number));
        else if (null == passwordInput || !CheckInputRule.isMatchPassWord(getPassword()))
            Utility.showToast(UILoginMain.this, getString(R.string.warning_password_format));
        else
            return true;

        return false;
    }

    private void openForgetPassword() {
        final Intent forgetPasswordIntent = new Intent(UILoginMain.this, UILoginForgetPassword.class);
        forgetPasswordIntent.putExtra("login_type", loginType);
        // CLEAR_TOP brings an existing UILoginForgetPassword forward and removes the activities
        // above it, instead of stacking a second copy.
        forgetPasswordIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(forgetPasswordIntent);
    }

    // Builds the intent for the screen the login was started from
    public static Intent createTargetIntent(Context context, int which) {
        Class<?> target;
        Intent intent;
        // Several source codes share a destination, for example the three home codes all map to
        // UINaviMenuA5i. Any unlisted code falls back to UISettingsTotalActivity.
        switch (which) {
            case MemberHelper.LOGIN_FROM_RECORED_CURRENT_LOCTION:
                target = MapViewActivity.class;
                break;
            case MemberHelper.LOGIN_FROM_REGISTER_SUCCESS:
            case MemberHelper.LOGIN_FROM_LOGIN_PAGE:
                // back to UISettingsTotalActivity
                target = UISettingsTotalActivity.class;
                break;
            case MemberHelper.LOGIN_FROM_FIRST_START_APP:
                target = MapViewActivity.class;
                break;
            case MemberHelper.LOGIN_FROM_TRIP:
                target = UiTripMain.class;
                break;
            case MemberHelper.LOGIN_FROM_FAV_MANAGER:
                target = UIInfoFavManager.class;
                break;
            case MemberHelper.LOGIN_FROM_ADD_OR_REMOVE_FAV:
                target = UIInfoPOIInfo.class;
                break;
            case MemberHelper.LOGIN_FROM_FAV_LIST_IS_EMPTY:
                target = UIInfoFav.class;
                break;
            case MemberHelper.LOGIN_FROM_SETTINGS_MAIN:
                target = UIPrefSettingMain.class;
                break;
            case MemberHelper.LOGIN_FROM_UI_HOME:
            case MemberHelper.LOGIN_FROM_UI_HOME_GO_HOME:
            case MemberHelper.LOGIN_FROM_UI_HOME_GO_OFFICE:
                target = UINaviMenuA5i.class;
                break;
            case MemberHelper.LOGIN_FROM_FAVORITE_LIST:
                target = UIInfoFav.class;
                break;
            case MemberHelper.LOGIN_FROM_TRIP_PREVIEW:
                target = UITripPreview.class;
                break;
            case MemberHelper.LOGIN_FROM_UPDATE_MAP_VERSION:
                target = UIDBDownloadActivity.class;
                break;
            default:
                //default     setting activity
                target = UISettingsTotalActivity.class;
                break;
        }
        intent = new Intent(context, target);
        // The home menu and trip main screens get the task-clearing flag as well as CLEAR_TOP and
        // SINGLE_TOP.
        if (target == UINaviMenuA5i.class || target == UiTripMain.class) {
            // clear task
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (target == UITripPreview.class) {
            // An empty plan id swaps the intent for a plain UiTripMain intent without extras. The
            // three flags below are then added to that replacement. For example, id "" gives
            // UiTripMain with CLEAR_TOP, CLEAR_TASK and SINGLE_TOP.
            final String planId = SettingsManager.Trip.getCurrentEditOrCreatePlanID(context);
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
            // Other targets only get CLEAR_TOP and SINGLE_TOP, so an existing instance of that
            // screen is reused and the screens above it are removed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Writes into phoneNumberInput, so it must run after findViews has assigned that field.
        fillSavedPhone();
    }

    private void performLogin(final int helperCode) {
        showProgressDialog(getString(R.string.ui_dialog_title_start_login),
                getString(R.string.ui_dialog_body_msg_wait));

        Observable<PassCodeResult> observable = Observable.create(new ObservableOnSubscribe<PassCodeResult>() {
            @Override
            public void subscribe(ObservableEmitter<PassCodeResult> emitter) {
                // Phone and password are read from the fields on the io thread when the observable
                // is subscribed, not when performLogin is called.
                emitter.onNext(WebAgent.PassCode.getPassFromPhone(UILoginMain.this, getPhoneNumber(), getPassword()));
            }
        });

        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PassCodeResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PassCodeResult value) {
                        if (value == null) {
                            hideLoadingDialogs();
                            Utility.showToast(UILoginMain.this, getString(R.string.web_request_plz_retry));
                        } else if (value.isSuccess()) {
                            // On success the progress dialog stays open: fetchUserData continues
                            // the chain, and showMemberCheck or a fetch failure closes it.
                            MemberHelper.saveGetPassAndUpdateTime(UILoginMain.this, value);

                            fetchUserData();
                            Utility.showToast(UILoginMain.this, getString(R.string.phone_logined));
                        } else {
                            hideLoadingDialogs();
                            // Failure messages in priority order: a connection failure, then a
                            // non-null server message, then the generic wrong account or password
                            // text.
                            if (value.isConnectFail())
                                Utility.showToast(UILoginMain.this, getString(R.string.scratch_card_null_result_2));
                            else if (value.getMsg() != null)
                                Utility.showToast(UILoginMain.this, value.getMsg());
                            else
                                Utility.showToast(UILoginMain.this, getString(R.string.phone_login_msg_acc_or_pwd_err));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoadingDialogs();
                        Utility.showToast(UILoginMain.this, getString(R.string.web_request_plz_retry));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void saveAccountInfo(LKUserDataResult result) {
        // The phone and password are read from the input fields at save time and stored with the
        // profile fields from the fetched user data.
        final String phone = getPhoneNumber();
        // save account information
        SettingsManager.Member.setLocalkingUserData(this, phone, getPassword(), result.getUserName(),
                result.getBirthday(), result.getSex(), result.getEmail());
    }


    private void exitLogin() {
        finish();
    }

    /**
     * Always sets login_type to 2. Use createIntent to choose a different type.
     */
    public static Intent createIntentFromActivity(Activity context, int loginFrom) {
        Intent intent = new Intent(context, UILoginMain.class);
        intent.putExtra("loginFromWhere", loginFrom);
        intent.putExtra("login_type", 2);
        return intent;
    }

    /** As createIntentFromActivity; the name the member helper calls it by. */
    public static Intent getIntentWithComeFromType(Activity context, int loginFrom) {
        return createIntentFromActivity(context, loginFrom);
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
        // Closes both the base progress dialog and loadingDialog, because a login can leave either
        // one showing.
        dismissProgressDialog();
        dismissLoadingDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void findViews() {
        super.findViews();
        phoneNumberInput = (EditText) findViewById(R.id.et_phone_number);
        passwordInput = (EditText) findViewById(R.id.edit_pw);
        forgetPasswordView = (TextView) findViewById(R.id.tv_forget_pw);
    }

    @Override
    public void getBundle(Bundle savedInstanceState) {
        // login_type comes from the intent extras and defaults to 2 when absent. With no extras,
        // loginType keeps its current value.
        final Intent intent = getIntent();

        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null)
                loginType = bundle.getInt("login_type", 2);
        }

        // A loginType of 0 fixes the source at 2. Otherwise loginFromWhere is read from the
        // savedInstanceState bundle passed in, defaulting to 1.
        if (loginType == 0)
            loginSource = 2;
        else
            loginSource = savedInstanceState.getInt("loginFromWhere", 1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_main;
    }

    @Override
    public void setListener() {
        // Tapping the forgot-password text does the same as Btn_OnForgetPWClick.
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openForgetPassword();
            }
        });
    }

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_event_member_page);
    }

    public void Btn_OnForgetPWClick(View v) {
        openForgetPassword();
    }

    public void Btn_OnPhoneClick(View v) {
        // Checks the input format before the network, and starts the login request only when both
        // pass.
        if (validateInput()) {
            //phone
            if (Utility.isNetworkWorking(this))
                performLogin(2);
            else
                Utility.showToast(UILoginMain.this, R.string.please_check_network);
        }
    }

    //註冊會員
    public void Btn_OnRegisterMemberClick(View v) {
        // Registration first requests a pass code tied to the device's hardware id. If that
        // succeeds, the code is saved and the verify-code screen opens with the current loginType.
        // A null or unsuccessful result only shows a toast.
        if (Utility.isNetworkWorking(this)) {
            showProgressDialog("檢查連網狀態中", getString(R.string.ui_dialog_body_msg_wait));

            Observer<PassCodeResult> observer = new Observer<PassCodeResult>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(PassCodeResult value) {
                    dismissProgressDialog();
                    if (value == null || !value.isSuccess())
                        Utility.showToast(UILoginMain.this, getString(R.string.scratch_card_null_result_2));
                    else {
                        MemberHelper.saveGetPassAndUpdateTime(getBaseContext(), value);
                        final Intent intent = new Intent(UILoginMain.this, UILoginAskVerifyCodeV2.class);
                        intent.putExtra("login_type", loginType);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    dismissProgressDialog();
                    Utility.showToast(UILoginMain.this, getString(R.string.scratch_card_null_result_2));
                }

                @Override
                public void onComplete() {

                }
            };
            Observable.create(new ObservableOnSubscribe<PassCodeResult>() {
                @Override
                public void subscribe(ObservableEmitter<PassCodeResult> emitter) {
                    // The hardware id is read on the io thread inside subscribe.
                    emitter.onNext(WebAgent.PassCode.getPassByDeviceId(UtilityApi.getHardwareId(UILoginMain.this)));
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        } else
            Utility.showToast(UILoginMain.this, R.string.please_check_network);
    }


    public void Btn_OnFBClick(View v) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the first menu it receives and does not replace it on later calls.
        if (null == mMenu)
            mMenu = menu;

        // Reads the extras again so that loginType is current when deciding whether to show the
        // menu. A type of 0 skips inflating the menu and sets loginSource to 2.
        final Intent intent = getIntent();

        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null)
                loginType = bundle.getInt("login_type", 2);
        }

        if (loginType == 0)
            loginSource = 2;
        else
            getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Only Back is consumed here, and it finishes the screen. Every other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitLogin();
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // The Up/home item finishes the screen. The method returns true for every item.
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

    void fillSavedPhone() {
        // Prefills the phone field with the saved account id when Utility.checkStringNotEmpty
        // accepts it. Otherwise the field is left as it is.
        String phoneNo = MemberHelper.getUserPhoneAccount(this).getId();
        if (Utility.checkStringNotEmpty(phoneNo))
            phoneNumberInput.setText(phoneNo);
    }

    public void fetchUserData() {
        Observable<LKUserDataResult> observable = Observable.create(new ObservableOnSubscribe<LKUserDataResult>() {
            @Override
            public void subscribe(ObservableEmitter<LKUserDataResult> emitter) {
                // The user-data request carries no values, only the GET_LK_USER_DATA type.
                final String[] values = {};
                final RegisterNaviKingInfo registerNaviKingInfo = new RegisterNaviKingInfo("", RegisterNaviKingInfo.GET_LK_USER_DATA, values);
                emitter.onNext(WebAgent.Register.getLKUserData(UILoginMain.this, registerNaviKingInfo));
            }
        });

        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LKUserDataResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(LKUserDataResult result) {
                        // On success it saves the member info, then the account info, and only
                        // then runs the options sync. On failure or a null result it shows a toast
                        // and closes the dialogs.
                        if (null != result && result.isSuccess()) {
                            MemberHelper.saveMemberInfo(UILoginMain.this, result);
                            saveAccountInfo(result);
                            showMemberCheck();
                        } else {
                            Utility.showToast(UILoginMain.this, "無法取得會員資料");
                            hideLoadingDialogs();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utility.showToast(UILoginMain.this, "無法取得會員資料");
                        hideLoadingDialogs();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    void showMemberCheck() {
        // Closes the dialogs left open since performLogin, then syncs user options with
        // loginSource.
        hideLoadingDialogs();
        MemberHelper.syncUserOptionsData(this, true, loginSource);
    }

}
