package com.tortafen.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tortafen.R;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.model.json.RegisterNaviKingInfo;
import com.tortafen.web.api.RegisterApi;

import util.NetworkUtil;
import l4.c_2;
import l4.d_2;
import l4.e_2;
import l4.g_2;
import o4.b_2;

public class UILoginFromPhoneNumber extends BaseLoginActivity {

    private final int captchaLength = 4;
    private EditText captchaInput;

    private void submitCaptcha() {
        if (!NetworkUtil.isNetworkAvailable(getBaseContext()))
            showMessageRes(R.string.network_connect_error);
        else if (captchaInput.length() != captchaLength)
            showMessage(getString(R.string.ui_login_tv_input_hint));
        else
            verifyCaptcha(phoneNumber, captchaInput.getText().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        super.initViews();

        captchaInput = (EditText) findViewById(R.id.edittext_captcha);
    }

    private void openRegisterNewAccount() {
        final Intent forgetPasswordIntent = new Intent(this, UILoginRegisterNewAccount.class);
        forgetPasswordIntent.putExtra("phoneNumber", phoneNumber);
        startActivity(forgetPasswordIntent);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            try {
                phoneNumber = savedInstanceState.getString("phoneNumber");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void bindEvents() {
        // empty
    }

    public void Btn_OnNextClick(View view) {
        submitCaptcha();
    }

    public void Btn_OnLoginClick(View view) {
        Intent intentPhoneLogin = new Intent(this, UILoginPhoneNumberAccountInfo.class);
        startActivity(intentPhoneLogin);
    }

    public void Btn_OnForgetPWClick(View view) {
        final Intent forgetPasswordIntent = new Intent(this, UILoginForgetPassword.class);
        forgetPasswordIntent.putExtra("phoneNumber", phoneNumber);

        startActivity(forgetPasswordIntent);
    }

    public void verifyCaptcha(String phoneNumber, String verifyCode) {
        showProgressDialog(getString(R.string.ui_dialog_title_confirm_captcha),
                getString(R.string.ui_dialog_body_msg_wait));

        c_2<LoginCodeResult> observable = c_2.c(new e_2<LoginCodeResult>() {
            @Override
            public void a(d_2<LoginCodeResult> emitter) {
                final String[] values = {phoneNumber, verifyCode};
                final RegisterNaviKingInfo info = new RegisterNaviKingInfo("", 3, values);

                emitter.onNext(RegisterApi.verifyCaptcha(UILoginFromPhoneNumber.this, info));
            }
        });

        observable.l(b5.a_2.b()).i(n4.a_2.a())
                .a(new g_2<LoginCodeResult>() {
                    @Override
                    public void onSubscribe(b_2 d) {

                    }

                    @Override
                    public void onNext(LoginCodeResult value) {
                        dismissProgressDialog();

                        if (null == value)
                            showMessageRes(R.string.network_connect_error);
                        else if (value.getResultCode() != 1)
                            showMessage(value.getResultMsg());
                        else
                            openRegisterNewAccount();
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
    public int getLayoutResId() {
        return R.layout.login_from_phone_number;
    }
}
