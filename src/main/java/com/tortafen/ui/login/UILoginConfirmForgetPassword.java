/*
 * Code confirmation screen for the forgot-password flow. It receives the phone number through
 * getBundle into the inherited mPhoneNumber and collects a four-character code from the custom
 * keyboard. It then sends the phone and code to the server on a background thread. On result code
 * 1 it opens UILoginResetPassword with the phone, login type and entered code, then finishes
 * itself; any other result becomes a toast. A resend path asks the server for a new code for the
 * same number, and both requests built here show a progress dialog that is dismissed on every
 * result or error.
 */
package com.tortafen.ui.login;

import android.content.Context;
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

public class UILoginConfirmForgetPassword extends UILoginBaseActivity {

    private KeyBoardWidget keyboardWidget;
    private PhoneEditText captchaEditText;
    /**
     * The code must have exactly this length: for example, "123" shows the input-hint toast and
     * nothing is sent.
     */
    private final int captchaLength = 4;
    private TextView resendView;
    private Button nextButton;

    /**
     * The network is checked before the length, so offline input of any length shows the
     * connection error first.
     */
    private void verifyCaptchaInput() {
        if (!Utility.isNetworkWorking(getBaseContext())) {
            Utility.showToast(UILoginConfirmForgetPassword.this, getString(R.string.network_connect_error));
            return;
        }

        if (captchaEditText.length() != captchaLength) {
            Utility.showToast(UILoginConfirmForgetPassword.this, getString(R.string.ui_login_tv_input_hint));
            return;
        }

        // mPhoneNumber is only set by getBundle. It stays unchanged when the extras were null
        // or empty.
        verifyCaptchaRemote(mPhoneNumber, captchaEditText.getText().toString());
    }

    private void navigateToResetPassword() {
        startResetPasswordActivity();
    }

    /**
     * The captcha extra is read from the field at this moment, so it matches the verified code
     * only if the field was not edited while the request ran.
     */
    private void startResetPasswordActivity() {
        Intent intent = new Intent(this, UILoginResetPassword.class);
        intent.putExtra("phoneNumber", mPhoneNumber);
        intent.putExtra("login_type", this.loginType);
        intent.putExtra("captcha", this.captchaEditText.getText().toString());
        startActivity(intent);
        // Finishing here means back from the reset screen skips this code entry.
        finish();
    }

    private void setupTitleAndButton() {
        // The title is set only when an action bar exists, but the button text always switches to
        // the verify label.
        if(getActionBar() != null) {
            getActionBar().setTitle(R.string.ui_login_btn_login);
        }
        nextButton.setText(R.string.ui_login_btn_verify);
    }

    /**
     * Asks for a new code through the base-class task, using the same phone number; false and 0
     * are passed as they stand.
     */
    public void Btn_OnAskVerifyCodeAgain(View view) {
        if (!Utility.isNetworkWorking(getBaseContext())) {
            Utility.showToast(UILoginConfirmForgetPassword.this, getString(R.string.network_connect_error));
            return;
        }

        // A null number shows the same connection-error toast as being offline.
        if (this.mPhoneNumber == null) {
            Utility.showToast(UILoginConfirmForgetPassword.this, getString(R.string.network_connect_error));
            return;
        }
        startAskVerifyCodeTask(this, this.mPhoneNumber, false, 0);
    }

    public void Btn_OnNextClick(View view) {
        verifyCaptchaInput();
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_confirm_verify_code;
    }

    @Override
    public void findViews() {
        super.findViews();

        // These views must be assigned before setListener and setupTitleAndButton use them.
        resendView = findViewById(R.id.button_resend);
        captchaEditText = findViewById(R.id.edittext_captcha);
        nextButton = findViewById(R.id.btn_next_confirm);
        keyboardWidget = (KeyBoardWidget) findViewById(R.id.custom_keyboard_widget);

        // consume touches; input comes only from the custom keyboard
        captchaEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        keyboardWidget.setKeyboardPressedListener(keyboardListener);
    }

    /**
     * The keyboard callbacks edit captchaEditText at its cursor, because touches on the field
     * itself are consumed.
     */
    private KeyboardPressListener keyboardListener = new KeyboardPressListener() {
        @Override
        public void OnDeleteLastChar() {
            // A synthetic delete key press removes the character before the cursor.
            captchaEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }

        @Override
        public void OnInputDone(CharSequence inputText) {
            // Text is inserted at the selection start, not appended, so it follows where the
            // cursor sits.
            int insertOffset = captchaEditText.getSelectionStart();
            captchaEditText.getEditableText().insert(insertOffset, inputText);
        }

        @Override
        public void onPressClear() {
            captchaEditText.setText("");
        }
    };

    /**
     * Bundle.getString returns null when the phoneNumber key is missing, and
     * Btn_OnAskVerifyCodeAgain later rejects a null number.
     */
    @Override
    public void getBundle(Bundle arguments) {
        if (arguments != null) {
            if (!arguments.isEmpty()) {
                try {
                    mPhoneNumber = arguments.getString("phoneNumber");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }



    @Override
    public void setListener() {
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping resend while offline does nothing and shows no toast.
                if (Utility.isNetworkWorking(UILoginConfirmForgetPassword.this)) {
                    resendVerifyCode(UILoginConfirmForgetPassword.this);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network is checked here and again inside verifyCaptchaInput. The verifying
                // toast appears before the length check, so a short code produces two toasts.
                if (Utility.isNetworkWorking(UILoginConfirmForgetPassword.this)) {
                    Utility.showToast(UILoginConfirmForgetPassword.this, getString(R.string.register_verifing));
                    verifyCaptchaInput();
                }
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // nextButton is assigned only in findViews, so that must already have run during
        // super.onCreate.
        setupTitleAndButton();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Menu item ACTION_NEXT runs the same checks as the next button. All items return true.
        if (item.getItemId() == ActionBarMenu.ACTION_NEXT) {
            verifyCaptchaInput();
        }
        return true; //返回true表示处理完菜单项的事件，不需要将该事件继续传播下去了
    }

    /**
     * Shows a progress dialog, then runs checkForgetPasswordCaptcha on the io scheduler with
     * request type COMFIRM_FORGET_PASSWORD and fields in the order phone, code. The result is
     * handled on the main thread, where only error code 1 counts as success.
     */
    public void verifyCaptchaRemote(final String phoneNumber, final String captcha) {
        showProgressDialog(getString(R.string.ui_dialog_title_confirm_captcha), getString(R.string.ui_dialog_body_msg_wait));

        // request on a background scheduler, handle the result on the main thread
        Observable.create(new ObservableOnSubscribe<LoginCodeResult>() {
            @Override
            public void subscribe(ObservableEmitter<LoginCodeResult> emitter) {
                String[] fields = new String[]{ phoneNumber, captcha };
                RegisterNaviKingInfo params = new RegisterNaviKingInfo("", RegisterNaviKingInfo.COMFIRM_FORGET_PASSWORD, fields);
                // If the web call throws, RxJava routes the exception to onError, which hides the
                // dialog and shows the default error.
                emitter.onNext(WebAgent.Register.checkForgetPasswordCaptcha(UILoginConfirmForgetPassword.this, params));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginCodeResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(LoginCodeResult loginCodeResult) {
                        // Progress is hidden for any result including null, as on an error.
                        dismissProgressDialog();
                        if (loginCodeResult == null) {
                            Utility.showToast(UILoginConfirmForgetPassword.this, getString(R.string.default_error));
                            return;
                        }

                        // Any code other than 1 is a failure: the server message is shown when it
                        // is non-empty, otherwise default_error. For example, a code of -1 with an
                        // empty message gives default_error.
                        if (loginCodeResult.getErrorCode() != 1) {
                            if (Utility.checkStringNotEmpty(loginCodeResult.getResultMsg())) {
                                String error = loginCodeResult.getResultMsg();
                                Utility.showToast(UILoginConfirmForgetPassword.this, error);
                            } else {
                                Utility.showToast(UILoginConfirmForgetPassword.this, getString(R.string.default_error));
                            }
                        } else {
                            navigateToResetPassword();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        Utility.showToast(UILoginConfirmForgetPassword.this, getString(R.string.default_error));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Requests a new forgot-password code with request type FORGET_PASSWORD. On success it shows
     * the resend confirmation toast and stays on this screen so the user can type the new code.
     */
    public void resendVerifyCode(final Context context) {
        showProgressDialog(getString(R.string.register_verifing), getString(R.string.ui_dialog_body_msg_wait));

        // request on a background scheduler, handle the result on the main thread
        Observable.create(new ObservableOnSubscribe<LoginCodeResult>() {
            @Override
            public void subscribe(ObservableEmitter<LoginCodeResult> emitter) {
                // mPhoneNumber is read on the io thread when the subscription starts, not when the
                // button is tapped.
                String[] fields = new String[]{ mPhoneNumber };
                RegisterNaviKingInfo params = new RegisterNaviKingInfo("", RegisterNaviKingInfo.FORGET_PASSWORD, fields);
                emitter.onNext(WebAgent.Register.sendForgetPasswordCaptcha(UILoginConfirmForgetPassword.this, params));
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
                            Utility.showToast(UILoginConfirmForgetPassword.this, getString(R.string.default_error));
                            return;
                        }

                        if (loginCodeResult.getErrorCode() != 1) {
                            // handleError and handleResendSuccess belong to this anonymous
                            // Observer, so only its callbacks can reach them.
                            handleError(loginCodeResult.getResultMsg());
                        } else {
                            handleResendSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        Utility.showToast(UILoginConfirmForgetPassword.this, getString(R.string.default_error));
                    }

                    @Override
                    public void onComplete() {

                    }

                    void handleError(String resultMessage) {
                        // A non-empty server message is shown; an empty or null one falls back to
                        // default_error.
                        if (Utility.checkStringNotEmpty(resultMessage)) {
                            Utility.showToast(UILoginConfirmForgetPassword.this, resultMessage);
                            Utility.showToast(UILoginConfirmForgetPassword.this, resultMessage);
                        } else {
                            Utility.showToast(UILoginConfirmForgetPassword.this, getString(R.string.default_error));
                        }
                    }

                    void handleResendSuccess() {
                        Utility.showToast(UILoginConfirmForgetPassword.this, getString(R.string.register_resend_verify_code));
                    }

                });
    }
}
