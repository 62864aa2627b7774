/*
 * Verification-code screen shared by registration and password reset, with the path chosen by the
 * entryType extra. The code is typed on the custom keyboard, checked for length and network, and
 * then sent with the phone number to checkRegisterCaptcha on a background thread. On result code 1
 * it opens the register-new-account screen when entryType is 0 and the reset-password screen
 * otherwise, finishing itself. Other codes become toasts, and a counter switches to a stronger
 * message after three failures that match none of the listed codes. entryType also picks the
 * action bar title and the button label in setupTitle.
 */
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
import com.tortafen.model.ActionBarMenu;
import com.tortafen.web.WebAgent;
import com.tortafen.utility.Utility;
import com.tortafen.account.widget.KeyBoardWidget;
import com.tortafen.account.widget.KeyboardPressListener;
import com.tortafen.api.login.utils.PhoneEditText;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.model.json.RegisterNaviKingInfo;


import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class UILoginConfirmVerifyCode extends UILoginBaseActivity {
    private KeyBoardWidget keyboardWidget;
    private PhoneEditText captchaEditText;
    /**
     * Set by getBundle: 0 selects registration, and any other value selects reset-password
     * navigation; 1 also sets the login title.
     */
    private int entryType;
    private Button nextButton;
    private TextView resendView;
    /**
     * For example, "12345" shows the input hint and nothing is sent.
     */
    private final int captchaLength = 4;
    /**
     * Counts only results that fall into the default branch of verifyCaptchaRemote. Nothing in
     * this class resets it, so it keeps growing for the life of the activity.
     */
    private int errorCount = 0;

    @Override
    public int getLayoutId() {
        return R.layout.login_confirm_verify_code;
    }


    /**
     * Length is checked before the network here, so an offline short code shows only the input
     * hint.
     */
    private void submitCaptcha() {
        if (captchaEditText.length() != captchaLength) {
            Utility.showToast(UILoginConfirmVerifyCode.this, getString(R.string.ui_login_tv_input_hint));
        } else {
            if (Utility.isNetworkWorking(this)) {
                verifyCaptchaRemote(mPhoneNumber, captchaEditText.getText().toString());
            } else {
                Utility.showToast(UILoginConfirmVerifyCode.this, R.string.network_connect_error);
            }
        }
    }

    /**
     * For example, entryType 1 from the extras leads to openResetPassword, while a bundle without
     * the key leaves 0 and opens registration.
     */
    private void navigateAfterVerify() {
        if (entryType == 0) {
            openRegisterNewAccount();
        } else {
            openResetPassword();
        }
    }

    private void openRegisterNewAccount() {
        Intent intent = new Intent(UILoginConfirmVerifyCode.this, UILoginRegisterNewAccount.class);
        intent.putExtra("phoneNumber", mPhoneNumber);
        intent.putExtra("login_type", this.loginType);
        startActivity(intent);
        finish();
    }

    /**
     * Only phoneNumber and login_type are passed here; no captcha extra is added.
     */
    private void openResetPassword() {
        Intent intent = new Intent(UILoginConfirmVerifyCode.this, UILoginResetPassword.class);
        intent.putExtra("phoneNumber", mPhoneNumber);
        intent.putExtra("login_type", this.loginType);
        startActivity(intent);
        finish();
    }

    /**
     * A value of 1 sets the login title and the verify button label; 0 or any other value sets the
     * registration title and leaves the button label as the layout defines it.
     */
    private void setupTitle() {
        if (entryType == 1) {
            getActionBar().setTitle(R.string.ui_login_btn_login);
            nextButton.setText(R.string.ui_login_btn_verify);
        } else {
            getActionBar().setTitle(R.string.ui_name_login_regist_new_member);
        }
    }


    /**
     * A null number returns silently, with no toast.
     */
    public void Btn_OnAskVerifyCodeAgain(View view) {
        if (this.mPhoneNumber == null) {
            return;
        }

        if (Utility.isNetworkWorking(this)) {
            startAskVerifyCodeTask(this, this.mPhoneNumber,false, 0);
        } else {
            Utility.showToast(UILoginConfirmVerifyCode.this, R.string.network_connect_error);
        }
    }

    public void Btn_OnNextClick(View view) {
        submitCaptcha();
    }

    @Override
    public void findViews() {
        super.findViews();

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

    private KeyboardPressListener keyboardListener = new KeyboardPressListener() {
        @Override
        public void OnDeleteLastChar() {
            captchaEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }

        @Override
        public void OnInputDone(CharSequence inputText) {
            int insertOffset = captchaEditText.getSelectionStart();
            captchaEditText.getEditableText().insert(insertOffset, inputText);
        }

        @Override
        public void onPressClear() {
            captchaEditText.setText("");
        }
    };

    @Override
    public void getBundle(Bundle arguments) {
        if (arguments != null) {
            if (!arguments.isEmpty()) {
                // entryType starts at 0, and Bundle.getInt also yields 0 for a missing key, so a
                // bundle holding only phoneNumber selects registration.
                entryType = 0;
                try {
                    mPhoneNumber = arguments.getString("phoneNumber");
                    entryType = arguments.getInt("entryType");
                    ((TextView)findViewById(R.id.phone_tv)).setText("帳號 " + mPhoneNumber);
                } catch (Exception e) {
                    // Any exception here, such as a failed label lookup, is printed and keeps
                    // whatever values were read before it.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * No click listeners are set in code on this screen.
     */
    @Override
    public void setListener() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupTitle reads entryType and nextButton, so getBundle and findViews must both have
        // run during super.onCreate.
        setupTitle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Menu item ACTION_NEXT submits the code like the next button. All items return true.
        if (item.getItemId() == ActionBarMenu.ACTION_NEXT) {
            submitCaptcha();
        }
        return true; //返回true表示处理完菜单项的事件，不需要将该事件继续传播下去了
    }


    /**
     * Shows a progress dialog, then sends phone and code with request type CHECK_REGISTER_CAPTCHA
     * on the io scheduler for both entry types. The result is handled on the main thread.
     */
    public void verifyCaptchaRemote(final String phoneNumber, final String captcha) {
        showProgressDialog(getString(R.string.ui_dialog_title_confirm_captcha), getString(R.string.ui_dialog_body_msg_wait));

        // request on a background scheduler, handle the result on the main thread
        Observable.create(new ObservableOnSubscribe<LoginCodeResult>() {
            @Override
            public void subscribe(ObservableEmitter<LoginCodeResult> emitter) {
                String[] fields = new String[2];
                fields[0] = phoneNumber;
                fields[1] = captcha;
                RegisterNaviKingInfo params = new RegisterNaviKingInfo("", RegisterNaviKingInfo.CHECK_REGISTER_CAPTCHA, fields);
                emitter.onNext(WebAgent.Register.checkRegisterCaptcha(UILoginConfirmVerifyCode.this, params));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginCodeResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(LoginCodeResult loginCodeResult) {
                        dismissProgressDialog();
                        if (loginCodeResult == null) {
                            // A null result and onError both show the network-connection toast.
                            Utility.showToast(UILoginConfirmVerifyCode.this, R.string.network_connect_error);
                            return;
                        }

                        int error = loginCodeResult.getErrorCode();
                        switch (error) {
                            // Code -4 shows the server message directly and does not count toward
                            // errorCount.
                            case -4: {
                                String errorMessage = loginCodeResult.getResultMsg();
                                Utility.showToast(UILoginConfirmVerifyCode.this, errorMessage);
                                break;
                            }
                            // Codes -4009 and -4008 both show captcha_invaild, and neither one
                            // increments errorCount.
                            case -4009: {
                                String errorMessage = getString(R.string.captcha_invaild);
                                Utility.showToast(UILoginConfirmVerifyCode.this, errorMessage);
                                break;
                            }
                            case -4008: {
                                String errorMessage = getString(R.string.captcha_invaild);
                                Utility.showToast(UILoginConfirmVerifyCode.this, errorMessage);
                                break;
                            }
                            case 1: {
                                navigateAfterVerify();
                                break;
                            }
                            // Worked example: the first three unmatched failures show the server
                            // message, and the fourth (errorCount 4) and every later one show
                            // register_verification_error_over_three_times.
                            default: {
                                if (error != 1) {
                                    errorCount += 1;
                                    if (errorCount <= 3) {
                                        Utility.showToast(UILoginConfirmVerifyCode.this, loginCodeResult.getResultMsg());
                                    } else {
                                        String errorMessage = getString(R.string.register_verification_error_over_three_times);
                                        Utility.showToast(UILoginConfirmVerifyCode.this, errorMessage);
                                    }
                                }
                                break;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        // Exceptions from the web call arrive here through RxJava, so the dialog
                        // is still dismissed.
                        Utility.showToast(UILoginConfirmVerifyCode.this, R.string.network_connect_error);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


}
