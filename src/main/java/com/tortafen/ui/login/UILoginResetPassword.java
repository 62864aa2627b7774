package com.tortafen.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.model.json.RegisterNaviKingInfo;
import com.tortafen.web.CameraWebApi;

import util.NetworkUtil;
import l4.c_2;
import l4.d_2;
import l4.e_2;
import l4.g_2;
import o4.b_2;

public class UILoginResetPassword extends BaseLoginActivity {

    private Button finishButton;
    private EditText passwordInput, confirmPasswordInput;
    private TextView phoneNumberView;
    private String captchaCode;

    @Override
    public void bindViews() {

        super.bindViews();
        finishButton = (Button) findViewById(R.id.button_finish);

        phoneNumberView = (TextView) findViewById(R.id.textview_phonenum);

        passwordInput = (EditText) findViewById(R.id.edittext_password);

        confirmPasswordInput = (EditText) findViewById(R.id.editText_confirm_password);
    }

    @Override
    public void readArguments(Bundle arguments) {

        if(arguments == null || arguments.isEmpty()) return;
        try {
            phoneNumber = arguments.getString("phoneNumber");
            captchaCode = arguments.getString("captcha");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setupListeners() {

        finishButton.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View view) {

                attemptReset();
            }
        });

        passwordInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                passwordInput.requestFocus();
                NetworkUtil.showKeyboard(UILoginResetPassword.this, passwordInput);
            }
        });

        confirmPasswordInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmPasswordInput.requestFocus();
                NetworkUtil.showKeyboard(UILoginResetPassword.this, confirmPasswordInput);
            }
        });
    }



    private void attemptReset() {

        if (hasEmptyFields())
            NetworkUtil.showWarning(this, getString(R.string.warning_must_fillin));
        else if (!isPasswordValid())
            NetworkUtil.showWarning(this, getString(R.string.warning_password_confirm));
        else if (!passwordsMatch())
            NetworkUtil.showWarning(this, getString(R.string.warning_password_confirm));
        else if (NetworkUtil.checkNetwork(this))
            submitNewPassword();
    }

    private void returnToLogin() {

        Intent intent = new Intent(UILoginResetPassword.this, UILoginMain.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("login_type", loginType);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 判斷各欄位是否有出現空值
     * @return true:有未填寫欄位, false:所有欄位皆填寫完成
     */
    private boolean hasEmptyFields() {

        return phoneNumberView.getText().toString().equals("")
                || NetworkUtil.isInputEmpty(this, passwordInput)
                || NetworkUtil.isInputEmpty(this, confirmPasswordInput);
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

        return NetworkUtil.isValidPassword(this, passwordInput);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        phoneNumberView.setText(phoneNumber);
    }

    /**
     * 送出新密碼
     */
    public void submitNewPassword()  {

        final String pwd = passwordInput.getText().toString();

        showProgressDialog(getString(R.string.ui_login_tv_change_pw),
                getString(R.string.ui_dialog_body_msg_wait));

        c_2.c(new e_2<LoginCodeResult>() {
                    @Override
                    public void a(d_2<LoginCodeResult> emitter) {

                        String newPwd = Base64.encodeToString(pwd.getBytes(), Base64.DEFAULT);

                        RegisterNaviKingInfo request = new RegisterNaviKingInfo("", 8,
                                new String[] { phoneNumber, captchaCode, newPwd });

                        emitter.onNext(CameraWebApi.MemberApi.resetPassword(UILoginResetPassword.this, request));
                    }
                })
                .l(b5.a_2.b())
                .i(n4.a_2.a())
                .a(new g_2<LoginCodeResult>() {
                    @Override
                    public void onSubscribe(b_2 d) {
                    }

                    @Override
                    public void onNext(LoginCodeResult loginCodeResult) {
                        dismissProgressDialog();

                        if(loginCodeResult == null) {
                            showMessage(getString(R.string.network_connect_error));
                            return;
                        }

                        int errorCode = loginCodeResult.getErrorCode();

                        if (errorCode != 1) {
                            showMessage(loginCodeResult.getResultMsg());
                            return;
                        }
                        else if (errorCode == 1) {
                            returnToLogin();
                            showMessage(getString(R.string.change_success));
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

    @Override
    public int getLayoutId() { return R.layout.login_reset_password; }
}
