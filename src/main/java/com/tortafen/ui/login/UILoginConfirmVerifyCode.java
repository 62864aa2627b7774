package com.tortafen.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.account.widget.KeyBoardWidget;
import com.tortafen.account.widget.KeyboardPressedListener;
import com.tortafen.api.login.utils.PhoneEditText;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.model.json.RegisterNaviKingInfo;
import com.tortafen.web.CameraWebApi;

import utils.NetworkUtil;

/**
 * Checks the 4-character code sent to the phone. entryType 0 continues to new-account
 * registration, and any other value continues to password reset.
 */
public class UILoginConfirmVerifyCode extends BaseLoginActivity {
    private KeyBoardWidget keyboardWidget;
    private PhoneEditText captchaEditText;
    private int entryType;
    private Button nextButton;
    private TextView resendView;
    private final int captchaLength = 4;
    private int errorCount = 0;

    @Override
    public int getLayoutId() {
        return R.layout.login_confirm_verify_code;
    }


    private void submitCaptcha() {
        if (captchaEditText.length() != captchaLength) {
            showError(getString(R.string.ui_login_tv_input_hint));
        } else {
            errorCount = 0;
            if (NetworkUtil.isNetworkConnected(this)) {
                verifyCaptchaRemote(phoneNumber, captchaEditText.getText().toString());
            } else {
                showErrorRes(R.string.network_connect_error);
            }
        }
    }

    private void navigateAfterVerify() {
        // Every value other than 0 opens password reset, not only 1.
        if (entryType == 0) {
            openRegisterNewAccount();
        } else {
            openResetPassword();
        }
    }

    private void openRegisterNewAccount() {
        Intent intent = new Intent(UILoginConfirmVerifyCode.this, UILoginRegisterNewAccount.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("login_type", this.loginType);
        startActivity(intent);
        finish();
    }

    private void openResetPassword() {
        Intent intent = new Intent(UILoginConfirmVerifyCode.this, UILoginResetPassword.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("login_type", this.loginType);
        startActivity(intent);
        finish();
    }

    private void setupTitle() {
        // entryType 1 gets the login title and the verify label. Any other value gets the
        // registration title and keeps the layout's button text.
        if (entryType == 1) {
            getActionBar().setTitle(R.string.ui_login_btn_login);
            nextButton.setText(R.string.ui_login_btn_verify);
        } else {
            getActionBar().setTitle(R.string.ui_name_login_regist_new_member);
        }
    }


    public void Btn_OnAskVerifyCodeAgain(View view) {
        // With no phone number, the resend does nothing and shows no message.
        if (this.phoneNumber == null) {
            return;
        }

        if (NetworkUtil.isNetworkConnected(this)) {
            requestVerifyCode(this, this.phoneNumber,false, 0);
        } else {
            showErrorRes(R.string.network_connect_error);
        }
    }

    public void Btn_OnNextClick(View view) {
        submitCaptcha();
    }

    @Override
    public void initViews() {
        super.initViews();

        captchaEditText = findViewById(R.id.edittext_captcha);
        nextButton = findViewById(R.id.btn_next_confirm);
        resendView = findViewById(R.id.button_resend);

        keyboardWidget = findViewById(R.id.custom_keyboard_widget);

        // consume touches; input comes only from the custom keyboard
        captchaEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        keyboardWidget.setKeyboardPressedListener(keyboardListener);
    }

    private KeyboardPressedListener keyboardListener = new KeyboardPressedListener() {
        @Override
        public void onDeleteKey() {
            captchaEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }

        @Override
        public void onInputText(CharSequence inputText) {
            int insertOffset = captchaEditText.getSelectionStart();
            captchaEditText.getEditableText().insert(insertOffset, inputText);
        }

        @Override
        public void onClearText() {
            captchaEditText.setText("");
        }
    };

    @Override
    public void readArguments(Bundle arguments) {
        if (arguments != null) {
            if (!arguments.isEmpty()) {
                // entryType starts at 0, and getInt also yields 0 for a missing key, so a bundle
                // without "entryType" leads to registration. If reading fails, including a missing
                // phone_tv view, the error is only printed. entryType then keeps 0 or whatever was
                // read before the failure.
                entryType = 0;
                try {
                    phoneNumber = arguments.getString("phoneNumber");
                    entryType = arguments.getInt("entryType");
                    ((TextView)findViewById(R.id.phone_tv)).setText("帳號 " + phoneNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void bindEvents() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupTitle reads entryType and nextButton, so readArguments and initViews must both have
        // run during super.onCreate.
        setupTitle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Menu item 4096 submits the code like the next button. All items return true.
        if (item.getItemId() == 4096) {
            submitCaptcha();
        }
        return true; //返回true表示处理完菜单项的事件，不需要将该事件继续传播下去了
    }


    public void verifyCaptchaRemote(final String phoneNumber, final String captcha) {
        showProgress(getString(R.string.ui_dialog_title_confirm_captcha), getString(R.string.ui_dialog_body_msg_wait));

        // request on a background scheduler, handle the result on the main thread
        l4.c_2.c(new l4.e_2<LoginCodeResult>() {
            @Override
            public void a(l4.d_2<LoginCodeResult> emitter) {
                // Field order is phone number first, then the code.
                String[] fields = new String[2];
                fields[0] = phoneNumber;
                fields[1] = captcha;
                RegisterNaviKingInfo params = new RegisterNaviKingInfo("", 3, fields);
                emitter.onNext(CameraWebApi.Api.verifyCaptcha(UILoginConfirmVerifyCode.this, params));
            }
        }).l(b5.a_2.b())
                .i(n4.a_2.a())
                .a(new l4.g_2<LoginCodeResult>() {
                    @Override
                    public void onSubscribe(o4.b_2 d) {

                    }

                    @Override
                    public void onNext(LoginCodeResult loginCodeResult) {
                        hideProgress();
                        if (loginCodeResult == null) {
                            // Here a null result is reported as a network error rather than the
                            // generic error.
                            showErrorRes(R.string.network_connect_error);
                            return;
                        }

                        int error = loginCodeResult.getErrorCode();
                        // -4 shows the server's own message, and -4008 and -4009 both show the
                        // local invalid-code text. These three do not touch errorCount, and only 1
                        // navigates.
                        switch (error) {
                            case -4: {
                                String errorMessage = loginCodeResult.getResultMsg();
                                showError(errorMessage);
                                break;
                            }
                            case -4009: {
                                String errorMessage = getString(R.string.captcha_invaild);
                                showError(errorMessage);
                                break;
                            }
                            case -4008: {
                                String errorMessage = getString(R.string.captcha_invaild);
                                showError(errorMessage);
                                break;
                            }
                            case 1: {
                                navigateAfterVerify();
                                break;
                            }
                            default: {
                                if (error != 1) {
                                    errorCount += 1;
                                    // The first three counted failures show the server message.
                                    // The fourth and later show the over-three-times text instead.
                                    if (errorCount <= 3) {
                                        showError(loginCodeResult.getResultMsg());
                                    } else {
                                        String errorMessage = getString(R.string.register_verification_error_over_three_times);
                                        showError(errorMessage);
                                    }
                                }
                                break;
                            }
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


}
