/*
 * Lets the user set a new password for a phone number, which arrives in the arguments bundle
 * together with a captcha value. The finish button runs attemptReset, which checks for empty
 * fields, the password rule and a matching confirmation. submitNewPassword then sends the phone,
 * the captcha and the Base64-encoded password on an io thread. The answer is handled on the main
 * thread: error code 1 returns to the login screen with the phone number, and any other code shows
 * the server's message.
 */
package com.tortafen.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.web.WebAgent;
import com.tortafen.utility.Utility;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.model.json.RegisterNaviKingInfo;


import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class UILoginResetPassword extends UILoginBaseActivity {

    private Button finishButton;
    private EditText passwordInput, confirmPasswordInput;
    private TextView phoneNumberView;
    /**
     * Set from the bundle and sent unchanged as the second request value; null when the key is
     * absent.
     */
    private String captchaCode;

    @Override
    public void findViews() {

        super.findViews();
        finishButton = (Button) findViewById(R.id.button_finish);

        phoneNumberView = (TextView) findViewById(R.id.textview_phonenum);

        passwordInput = (EditText) findViewById(R.id.edittext_password);

        confirmPasswordInput = (EditText) findViewById(R.id.editText_confirm_password);
    }

    @Override
    public void getBundle(Bundle arguments) {

        if(arguments == null || arguments.isEmpty()) return;
        try {
            // getString without a default returns null for a missing key; a null number leaves the
            // phone view blank, which hasEmptyFields then treats as empty.
            mPhoneNumber = arguments.getString("phoneNumber");
            captchaCode = arguments.getString("captcha");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setListener() {

        finishButton.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View view) {

                attemptReset();
            }
        });

        // Tapping a field also focuses it and raises the soft keyboard explicitly.
        passwordInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                passwordInput.requestFocus();
                Utility.showSystemSoftKeyboard(UILoginResetPassword.this, passwordInput);
            }
        });

        confirmPasswordInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmPasswordInput.requestFocus();
                Utility.showSystemSoftKeyboard(UILoginResetPassword.this, confirmPasswordInput);
            }
        });
    }



    private void attemptReset() {

        // Stops at the first failing check. A failed password rule and a mismatch show the same
        // warning text, and when the network check fails nothing is submitted and no message is
        // shown.
        if (hasEmptyFields())
            Utility.showToast(this, getString(R.string.warning_must_fillin));
        else if (!isPasswordValid())
            Utility.showToast(this, getString(R.string.warning_password_confirm));
        else if (!passwordsMatch())
            Utility.showToast(this, getString(R.string.warning_password_confirm));
        else if (Utility.isNetworkWorking(this))
            submitNewPassword();
    }

    private void returnToLogin() {

        Intent intent = new Intent(UILoginResetPassword.this, UILoginMain.class);
        intent.putExtra("phoneNumber", mPhoneNumber);
        intent.putExtra("login_type", loginType);
        // With CLEAR_TOP, a login screen already on the back stack has the screens above it
        // removed and receives this intent; finish closes this screen in either case.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 判斷各欄位是否有出現空值
     * @return true:有未填寫欄位, false:所有欄位皆填寫完成
     */
    private boolean hasEmptyFields() {

        // The phone check reads the view, which onCreate filled from mPhoneNumber.
        return phoneNumberView.getText().toString().equals("")
                || Utility.isEditTextEmpty(this, passwordInput)
                || Utility.isEditTextEmpty(this, confirmPasswordInput);
    }

    /**
     * 檢驗密碼是否相符
     * @return true:相符, false:不相符
     */
    private boolean passwordsMatch() {

        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        return password.equals(confirmPassword);
    }

    private boolean isPasswordValid() {

        return CheckInputRule.isMatchPassWord(passwordInput.getText().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Depends on super.onCreate having bound phoneNumberView in findViews and filled
        // mPhoneNumber in getBundle.
        phoneNumberView.setText(mPhoneNumber);
    }

    /**
     * 送出新密碼
     */
    public void submitNewPassword()  {

        // Read on the main thread; the encoding and the request run on the io thread, where
        // mPhoneNumber and captchaCode are read at subscription time.
        final String pwd = passwordInput.getText().toString();

        showProgressDialog(getString(R.string.ui_login_tv_change_pw),
                getString(R.string.ui_dialog_body_msg_wait));

        Observable.create(new ObservableOnSubscribe<LoginCodeResult>() {
                    @Override
                    public void subscribe(ObservableEmitter<LoginCodeResult> emitter) {

                        String newPwd = Base64.encodeToString(pwd.getBytes(), Base64.DEFAULT);

                        // Values are passed by position: phone, captcha, then encoded password.
                        RegisterNaviKingInfo request = new RegisterNaviKingInfo("", RegisterNaviKingInfo.CHANGE_NEW_PW,
                                new String[] { mPhoneNumber, captchaCode, newPwd });

                        emitter.onNext(WebAgent.Register.changeNewPassword(UILoginResetPassword.this, request));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginCodeResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(LoginCodeResult loginCodeResult) {
                        dismissProgressDialog();

                        if(loginCodeResult == null) {
                            Utility.showToast(UILoginResetPassword.this, getString(R.string.network_connect_error));
                            return;
                        }

                        int errorCode = loginCodeResult.getErrorCode();

                        // Any code other than 1 shows the server's message as is.
                        if (errorCode != 1) {
                            Utility.showToast(UILoginResetPassword.this, loginCodeResult.getResultMsg());
                            return;
                        }
                        else if (errorCode == 1) {
                            // On success the login screen is opened first and the confirmation
                            // toast shown afterwards.
                            returnToLogin();
                            Utility.showToast(UILoginResetPassword.this, getString(R.string.change_success));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors thrown during the request close the dialog and show the
                        // connection error text.
                        dismissProgressDialog();
                        Utility.showToast(UILoginResetPassword.this, getString(R.string.network_connect_error));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public int getLayoutId() { return R.layout.login_reset_password; }
}
