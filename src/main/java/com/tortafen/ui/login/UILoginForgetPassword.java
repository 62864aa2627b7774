/*
 * Takes a phone number typed only through an on-screen keyboard widget, then requests a
 * forgotten-password captcha for it and, if the server accepts, moves on to the confirm screen. A
 * tap runs Btn_OnAskVerifyCodeClick, then requestVerifyCode, which checks the input and copies it
 * into the inherited mPhoneNumber field, then sendVerifyCode. sendVerifyCode runs the web call on
 * an io thread and handles the result on the main thread. mPhoneNumber must be set before
 * sendVerifyCode runs, because the request reads that field only when it is subscribed.
 */
package com.tortafen.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.tortafen.R;
import com.tortafen.web.WebAgent;
import com.tortafen.utility.Utility;
import com.tortafen.account.widget.KeyBoardWidget;
import com.tortafen.account.widget.KeyboardPressListener;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.model.json.RegisterNaviKingInfo;


import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class UILoginForgetPassword extends UILoginBaseActivity {

    /**
     * Filled only by keyboardListener, since touches are swallowed, and read back through
     * getPhoneNumber.
     */
    protected EditText phoneNumberInput;
    private KeyBoardWidget keyboardWidget;

    /**
     * Accepts exactly 10 characters, so "091234567" (9) or an 11-character entry only shows the
     * check-phone toast. After the length passes, it checks the network again and sends only if
     * the network is reported up.
     */
    private void requestVerifyCode() {
        if (getPhoneNumber().length() != 10) {
            Utility.showToast(UILoginForgetPassword.this, getString(R.string.ui_error_msg_please_check_phone_number));
        } else if (!Utility.isNetworkWorking(this))
            Utility.showToast(UILoginForgetPassword.this, R.string.please_check_network);
        else {
            // Stored in the field because the request in sendVerifyCode reads mPhoneNumber, not
            // the EditText.
            mPhoneNumber = getPhoneNumber();

            if (Utility.isNetworkWorking(this))
                sendVerifyCode(this);
        }
    }

    /**
     * Checks the network before requestVerifyCode does. When offline, a wrong-length number
     * therefore gets the network toast, not the phone-format toast.
     */
    public void Btn_OnAskVerifyCodeClick(View v) {
        if (Utility.isNetworkWorking(this))
            requestVerifyCode();
        else
            Utility.showToast(UILoginForgetPassword.this, R.string.please_check_network);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViews() {
        super.findViews();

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
    public void getBundle(Bundle savedInstanceState) {
        //Nothing to restore
    }

    public String getPhoneNumber() {
        return phoneNumberInput.getText().toString();
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_forget_password;
    }

    @Override
    public void setListener() {
        //Nothing to bind
    }

    /**
     * Turns key presses on the custom keyboard into edits of phoneNumberInput, because the field
     * cannot be focused by touch.
     */
    KeyboardPressListener keyboardListener = new KeyboardPressListener() {

        @Override
        public void OnInputDone(CharSequence charSequence) {
            int selectStart = phoneNumberInput.getSelectionStart();
            // Inserts at the selection start without replacing any selected range, so the typed
            // text lands in front of the selection.
            phoneNumberInput.getEditableText().insert(selectStart, charSequence);
        }

        @Override
        public void OnDeleteLastChar() {
            // Sends a DEL key-down so the EditText's own key handling removes the character before
            // the cursor.
            phoneNumberInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }

        @Override
        public void onPressClear() {
            phoneNumberInput.setText("");
        }
    };

    /**
     * Shows the progress dialog first. Both onNext and onError dismiss it, so every way a result
     * can arrive closes it.
     */
    public void sendVerifyCode(Context context) {
        showProgressDialog(getString(R.string.ui_dialog_title_ask_captcha),
                getString(R.string.ui_dialog_body_msg_wait));

        Observable<LoginCodeResult> observable = Observable.create(new ObservableOnSubscribe<LoginCodeResult>() {
            @Override
            public void subscribe(ObservableEmitter<LoginCodeResult> emitter) {
                // The forgot-password payload is a one-element array holding only the phone
                // number.
                final String[] values = {mPhoneNumber};
                final RegisterNaviKingInfo info = new RegisterNaviKingInfo("", RegisterNaviKingInfo.FORGET_PASSWORD, values);

                // Emits a single value and never calls onComplete. An exception thrown by the web
                // call is routed by Observable.create to onError.
                emitter.onNext(WebAgent.Register.sendForgetPasswordCaptcha(UILoginForgetPassword.this, info));
            }
        });

        // The request runs on an io thread and the observer on the main thread, so the toasts and
        // startActivity run on the UI thread.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginCodeResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(LoginCodeResult value) {
                        dismissProgressDialog();

                        if (value == null) {
                            Utility.showToast(UILoginForgetPassword.this, getString(R.string.phone_login_msg_no_reg_2));
                            return;
                        }
                        // The checks run in order: a connection failure comes first, then any
                        // error code other than 1 shows the server message, and only code 1 opens
                        // the confirm page.
                        if (value.isConnectFail())
                            Utility.showToast(UILoginForgetPassword.this, getString(R.string.scratch_card_null_result_2));
                        else if (value.getErrorCode() != 1)
                            showErrorMessage(value.getResultMsg());
                        else
                            openConfirmPage();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        Utility.showToast(UILoginForgetPassword.this, getString(R.string.phone_login_msg_no_reg_2));

                    }

                    @Override
                    public void onComplete() {

                    }

                    // Uses the generic string when the server message is empty.
                    void showErrorMessage(String msg) {
                        if (Utility.checkStringNotEmpty(msg))
                            Utility.showToast(UILoginForgetPassword.this, msg);
                        else
                            Utility.showToast(UILoginForgetPassword.this, getString(R.string.phone_login_msg_no_reg_2));
                    }

                    // Passes the phone number and loginType on, then finishes this screen so Back
                    // from the confirm page does not return here.
                    void openConfirmPage() {
                        Utility.showToast(UILoginForgetPassword.this, getString(R.string.register_login_error_phone_no_check));

                        final Intent verifyIntent = new Intent(UILoginForgetPassword.this, UILoginConfirmForgetPassword.class);
                        verifyIntent.putExtra("phoneNumber", mPhoneNumber);
                        verifyIntent.putExtra("login_type", loginType);
                        startActivity(verifyIntent);
                        finish();
                    }
                });
    }
}
