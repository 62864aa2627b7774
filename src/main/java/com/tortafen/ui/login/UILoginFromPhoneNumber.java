/*
 * Takes a 4-character captcha for the phone number in the inherited mPhoneNumber field and checks
 * it with the server. On success it opens account registration. Btn_OnNextClick runs
 * submitCaptcha, which checks the network and the length before calling verifyCaptcha.
 * verifyCaptcha does the web call on an io thread and handles the result on the main thread. The
 * subscription's Disposable is kept so onDestroy can stop a pending result. getBundle restores
 * mPhoneNumber from a saved bundle. Other buttons open the member-info and forgot-password
 * screens.
 */
package com.tortafen.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tortafen.R;
import com.tortafen.ui.settings.UIMemberInfo;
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

public class UILoginFromPhoneNumber extends UILoginBaseActivity {

    /**
     * The captcha must be exactly this many characters, so "123" or "12345" is rejected before any
     * request is made.
     */
    private final int captchaLength = 4;
    private EditText captchaInput;
    /**
     * Holds the Disposable from the most recent verifyCaptcha subscription so onDestroy can
     * dispose it.
     */
    private Disposable captchaDisposable;

    private void submitCaptcha() {
        // Checks the network before the length, so an offline user sees the network error even
        // with a wrong-length code.
        if (!Utility.isNetworkWorking(getBaseContext()))
            Utility.showToast(UILoginFromPhoneNumber.this, R.string.network_connect_error);
        else if (captchaInput.length() != captchaLength)
            Utility.showToast(UILoginFromPhoneNumber.this, getString(R.string.ui_login_tv_input_hint));
        else
            verifyCaptcha(mPhoneNumber, captchaInput.getText().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a late server reply from toasting or starting an activity after this one
        // is destroyed.
        if (captchaDisposable != null)
            captchaDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void findViews() {
        super.findViews();

        captchaInput = (EditText) findViewById(R.id.edittext_captcha);
    }

    /**
     * This screen is not finished, so Back from registration returns to the captcha page.
     */
    private void openRegisterNewAccount() {
        final Intent forgetPasswordIntent = new Intent(this, UILoginRegisterNewAccount.class);
        forgetPasswordIntent.putExtra("phoneNumber", mPhoneNumber);
        startActivity(forgetPasswordIntent);
    }

    @Override
    public void getBundle(Bundle savedInstanceState) {
        // A null or empty bundle leaves mPhoneNumber unchanged. A failure while reading it is
        // printed and ignored.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            try {
                mPhoneNumber = savedInstanceState.getString("phoneNumber");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setListener() {
        // empty
    }

    public void Btn_OnNextClick(View view) {
        submitCaptcha();
    }

    public void Btn_OnLoginClick(View view) {
        Intent intentPhoneLogin = new Intent(this, UIMemberInfo.class);
        startActivity(intentPhoneLogin);
    }

    public void Btn_OnForgetPWClick(View view) {
        final Intent forgetPasswordIntent = new Intent(this, UILoginForgetPassword.class);
        // Passes the current phone number as the "phoneNumber" extra.
        forgetPasswordIntent.putExtra("phoneNumber", mPhoneNumber);

        startActivity(forgetPasswordIntent);
    }

    /**
     * The mPhoneNumber parameter shadows the inherited field, so the request uses the value passed
     * in.
     */
    public void verifyCaptcha(String mPhoneNumber, String verifyCode) {
        showProgressDialog(getString(R.string.ui_dialog_title_confirm_captcha),
                getString(R.string.ui_dialog_body_msg_wait));

        Observable<LoginCodeResult> observable = Observable.create(new ObservableOnSubscribe<LoginCodeResult>() {
            @Override
            public void subscribe(ObservableEmitter<LoginCodeResult> emitter) {
                // Two-element payload in a fixed order: phone number first, then the typed code.
                final String[] values = {mPhoneNumber, verifyCode};
                final RegisterNaviKingInfo info = new RegisterNaviKingInfo("", RegisterNaviKingInfo.CHECK_REGISTER_CAPTCHA, values);

                emitter.onNext(WebAgent.Register.checkRegisterCaptcha(UILoginFromPhoneNumber.this, info));
            }
        });

        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginCodeResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Saved here, when the subscription starts, so that onDestroy can cancel
                        // it.
                        captchaDisposable = d;
                    }

                    @Override
                    public void onNext(LoginCodeResult value) {
                        dismissProgressDialog();

                        // A null result means a network error. A result code other than 1 shows
                        // the server message, and only 1 goes on to registration.
                        if (null == value)
                            Utility.showToast(UILoginFromPhoneNumber.this, R.string.network_connect_error);
                        else if (value.getResultCode() != 1)
                            Utility.showToast(UILoginFromPhoneNumber.this, value.getResultMsg());
                        else
                            openRegisterNewAccount();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        Utility.showToast(UILoginFromPhoneNumber.this, R.string.network_connect_error);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_from_phone_number;
    }
}
