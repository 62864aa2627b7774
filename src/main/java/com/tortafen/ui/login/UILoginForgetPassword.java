package com.tortafen.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.tortafen.R;
import com.tortafen.account.widget.KeyBoardWidget;
import com.tortafen.account.widget.KeyboardPressedListener;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.model.json.RegisterNaviKingInfo;
import com.tortafen.web.api.RegisterApi;

import app.AppCleaner;
import util.NetworkUtil;
import util.SettingsUtil;
import l4.c_2;
import l4.d_2;
import l4.e_2;
import l4.g_2;
import o4.b_2;

public class UILoginForgetPassword extends BaseLoginActivity {

    protected EditText phoneNumberInput;
    private KeyBoardWidget keyboardWidget;

    private void requestVerifyCode() {
        if (getPhoneNumber().length() != 10) {
            showMessage(getString(R.string.ui_error_msg_please_check_phone_number));
        } else if (!AppCleaner.hasConnection(this))
            showMessageRes(R.string.please_check_network);
        else {
            phoneNumber = getPhoneNumber();

            if (NetworkUtil.checkConnection(this))
                sendVerifyCode(this);
        }
    }

    public void Btn_OnAskVerifyCodeClick(View v) {
        if (NetworkUtil.isNetworkAvailable(this))
            requestVerifyCode();
        else
            showMessageRes(R.string.please_check_network);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        super.initViews();

        phoneNumberInput = (EditText) findViewById(R.id.et_phone_number);
        keyboardWidget = (KeyBoardWidget) findViewById(R.id.custom_keyboard_widget);

        // Touches are consumed so that input only comes from the custom keyboard
        phoneNumberInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        keyboardWidget.setKeyboardPressedListener(keyboardListener);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        //Nothing to restore
    }

    public String getPhoneNumber() {
        return phoneNumberInput.getText().toString();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.login_forget_password;
    }

    @Override
    public void bindEvents() {
        //Nothing to bind
    }

    KeyboardPressedListener keyboardListener = new KeyboardPressedListener() {

        @Override
        public void onInput(CharSequence charSequence) {
            int selectStart = phoneNumberInput.getSelectionStart();
            phoneNumberInput.getEditableText().insert(selectStart, charSequence);
        }

        @Override
        public void onDelete() {
            phoneNumberInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }

        @Override
        public void onClear() {
            phoneNumberInput.setText("");
        }
    };

    public void sendVerifyCode(Context context) {
        showProgressDialog(getString(R.string.ui_dialog_title_ask_captcha),
                getString(R.string.ui_dialog_body_msg_wait));

        c_2<LoginCodeResult> observable = c_2.c(new e_2<LoginCodeResult>() {
            @Override
            public void a(d_2<LoginCodeResult> emitter) {
                final String[] values = {phoneNumber};
                final RegisterNaviKingInfo info = new RegisterNaviKingInfo("", 6, values);

                emitter.onNext(RegisterApi.requestForgetPasswordCode(UILoginForgetPassword.this, info));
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

                        if (value == null) {
                            showMessage(getString(R.string.phone_login_msg_no_reg_2));
                            return;
                        }
                        if (value.isConnectFail())
                            showMessage(getString(R.string.scratch_card_null_result_2));
                        else if (value.getErrorCode() != 1)
                            showErrorMessage(value.getResultMsg());
                        else
                            openConfirmPage();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    void showErrorMessage(String msg) {
                        if (NetworkUtil.isNotEmpty(msg))
                            showMessage(msg);
                        else
                            showMessage(getString(R.string.phone_login_msg_no_reg_2));
                    }

                    void openConfirmPage() {
                        SettingsUtil.AccountPrefs.setVerifyCodeTime(UILoginForgetPassword.this, NetworkUtil.getCurrentTime());
                        showMessage(getString(R.string.register_login_error_phone_no_check));

                        final Intent verifyIntent = new Intent(UILoginForgetPassword.this, UILoginConfirmForgetPassword.class);
                        verifyIntent.putExtra("phoneNumber", phoneNumber);
                        verifyIntent.putExtra("login_type", loginType);
                        startActivity(verifyIntent);
                        finish();
                    }
                });
    }
}
