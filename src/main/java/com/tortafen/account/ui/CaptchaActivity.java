/*
 * Captcha entry screen shared by two flows, phone registration and forgotten password, chosen by
 * the come-from extra. Digits arrive only through the on-screen KeyBoardWidget, which edits the
 * CaptchaEditText through mKeyboardPressListener. The resend and confirm buttons each branch on
 * the come-from value and start an AutoKingDialogWebAsyncTask on a newly created cached thread
 * pool. On result code 1 a confirm moves on to login, user info or password reset and finishes
 * this screen; other codes toast the server's error message, and a failed request toasts the
 * network error string.
 */
package com.tortafen.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.account.web.AutoKingDialogWebAsyncTask;
import com.tortafen.account.web.WebAgent;
import com.tortafen.account.web.parse.CheckRegisterParse;
import com.tortafen.account.web.parse.NoMessageParse;
import com.tortafen.account.web.post.CheckForgetPasswordCaptchaPost;
import com.tortafen.account.web.post.CheckRegisterPost;
import com.tortafen.account.web.post.ResendRegisterPost;
import com.tortafen.account.web.post.SendForgetPasswordCaptchaPost;
import com.tortafen.account.widget.KeyBoardWidget;
import com.tortafen.account.widget.KeyboardPressListener;
import com.tortafen.R;
import com.tortafen.api.login.utils.CaptchaEditText;
import com.tortafen.api.login.utils.MemberUtils;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.WebAgentCallback;
import com.tortafen.api.web.WebCallback;

import java.util.concurrent.Executors;

public class CaptchaActivity extends BaseActivity {

    public static final String KEY_FORGET_PASSWORD = "key_forget_password";
    public static final String KEY_PHONE_REGISTER = "key_phone_register";
    KeyBoardWidget mKeyBoardWidget;
    private TextView mTextViewPhoneNumber;
    private CaptchaEditText mEditTextCaptcha;
    String mPhoneNumber;
    public static final String BUNDLE_KEY_COME_FROM = "bundle_key_come_from";
    /**
     * Selects the flow for both buttons and must be set to one of the two KEY_ constants; any
     * other value leaves both buttons with no effect.
     */
    String mBundleComeFrom;

    /**
     * NEW_TASK with CLEAR_TASK starts this screen in a fresh task and removes every other activity
     * already in that task. comeFrom decides which web calls the buttons make.
     */
    public static Intent getIntent(Context context, String phoneName, String comeFrom) {
        Intent intent = new Intent(context, CaptchaActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("bundle_key_phone_number", phoneName);
        intent.putExtra(BUNDLE_KEY_COME_FROM, comeFrom);
        return intent;
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_captcha;
    }

    @Override
    void findViews() {
        mKeyBoardWidget = (KeyBoardWidget)findViewById(R.id.custom_keyboard_widget);
        mTextViewPhoneNumber = (TextView)findViewById(R.id.textview_phonenumber);
        mEditTextCaptcha = (CaptchaEditText) findViewById(R.id.edittext_captcha);

    }

    @Override
    void setupViews() {

        // input comes only from the custom keyboard widget
        mEditTextCaptcha.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch stops the field from taking focus or moving its cursor by
                // tapping, so the text changes only through the keyboard listener.
                return true;
            }
        });

        // mPhoneNumber is already set here because BaseActivity.onCreate calls getBundle before
        // setupViews.
        mTextViewPhoneNumber.setText(mPhoneNumber);
        mKeyBoardWidget.setKeyboardPressedListener(mKeyboardPressListener);

    }

    @Override
    void setupListeners() {
        findViewById(R.id.buttonResendCaptha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend requests a new code by the path that matches the flow: the register path
                // builds its post with the activity, the forgot path with the number alone.
                if (mBundleComeFrom.equals(KEY_PHONE_REGISTER))  {
                    ResendRegisterWebService(CaptchaActivity.this, mPhoneNumber);
                } else if (mBundleComeFrom.equals(KEY_FORGET_PASSWORD)) {
                    sendForgetPasswordCaptchaWebService(CaptchaActivity.this, mPhoneNumber);
                }
            }
        });

        // Confirm validates the field locally first, then sends the code check for the current
        // flow.
        findViewById(R.id.button_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBundleComeFrom.equals(KEY_PHONE_REGISTER))  {
                    checkPhoneCaptchaBeforeSend();
                } else if (mBundleComeFrom.equals(KEY_FORGET_PASSWORD)) {
                    checkForgetPasswordCaptchaBeforeSend();
                }
            }
        });
    }

    @Override
    void getBundle() {
        // The phone number uses a literal key that must match the one getIntent puts.
        mPhoneNumber = getIntent().getStringExtra("bundle_key_phone_number");
        mBundleComeFrom = getIntent().getStringExtra(BUNDLE_KEY_COME_FROM);
    }

    // keyboard listener
    KeyboardPressListener mKeyboardPressListener = new KeyboardPressListener() {
        @Override
        public void OnInputDone(CharSequence keyString) {
            // Inserts the pressed key at the cursor position from getSelectionStart rather than
            // appending it to the end.
            int index = mEditTextCaptcha.getSelectionStart();
            Editable editable = mEditTextCaptcha.getEditableText();
            editable.insert(index, keyString);
        }

        @Override
        public void OnDeleteLastChar() {
            // Sends a DEL key-down so the field removes the character before the cursor the way a
            // hardware backspace would, instead of editing the string directly.
            mEditTextCaptcha.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL));

        }

        @Override
        public void onPressClear() {
            // Clears the whole code in one step, unlike OnDeleteLastChar, which removes one
            // character.
            mEditTextCaptcha.setText("");
        }
    };

    private void checkPhoneCaptchaBeforeSend() {

        // An empty code is rejected on the device with an error shown on the field, and no request
        // is sent.
        if (mEditTextCaptcha.isEmpty()) {
            mEditTextCaptcha.setError(MemberUtils.getErrorMessageWithFontColor("驗證碼不可輸入空白，請再確認您輸入的驗證碼是否正確"));
        } else {
            String s = mEditTextCaptcha.getText().toString();
            checkRegisterWebService(this,mPhoneNumber, s);
        }
    }

    private void checkForgetPasswordCaptchaBeforeSend() {

        // Same empty check as the register path, so neither flow sends a blank code to the server.
        if (mEditTextCaptcha.isEmpty()) {
            mEditTextCaptcha.setError(MemberUtils.getErrorMessageWithFontColor("驗證碼不可輸入空白，請再確認您輸入的驗證碼是否正確"));
        } else {
            String s = mEditTextCaptcha.getText().toString();
            checkForgetPasswordCaptchaWebService(this,mPhoneNumber, s);
        }
    }

    /**
     * Asks the server to send a new registration code to phoneNumber. Example: result code 1 shows
     * a success toast, while code 0 or any other value falls to default and toasts getErrorMsg.
     */
    private void ResendRegisterWebService(final Activity activity, final String phoneNumber) {
        new AutoKingDialogWebAsyncTask<NoMessageParse>(activity, new WebAgentCallback<NoMessageParse>() {

            @Override
            public NoMessageParse getWebAgentResult() throws Exception {
                ResendRegisterPost resendRegisterPost = new ResendRegisterPost(activity, phoneNumber);
                return WebAgent.resendRegister(activity, resendRegisterPost);
            }
        })
                .setWebCallback(new WebCallback<NoMessageParse>() {

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onResultSucceed(NoMessageParse result) {
                        switch (result.getResultCode()) {
                            case 1: {
                                UtilityApi.showToast(activity, "索取驗證碼成功");
                            }
                            break;

                            default: {
                                UtilityApi.showToast(activity, result.getErrorMsg());
                            }
                            break;
                        }
                    }

                    @Override
                    public void onResultFail() {
                        UtilityApi.showToast(activity, R.string.network_connect_error);
                    }

                    @Override
                    public void onResultFinal() {
                    }
                }).executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Forgot-password resend: result code 1 is handled silently with no toast, other codes toast
     * the server's error, and a failed request toasts the network error.
     */
    private void sendForgetPasswordCaptchaWebService(final Activity activity, final String phoneNumber) {
        new AutoKingDialogWebAsyncTask<NoMessageParse>(activity, new WebAgentCallback<NoMessageParse>() {

            @Override
            public NoMessageParse getWebAgentResult() throws Exception {
                SendForgetPasswordCaptchaPost sendForgetPasswordCaptchaPost = new SendForgetPasswordCaptchaPost(phoneNumber);

                return WebAgent.sendForgetPasswordCaptcha(activity, sendForgetPasswordCaptchaPost);
            }
        })
                .setWebCallback(new WebCallback<NoMessageParse>() {

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onResultSucceed(NoMessageParse result) {
                        switch (result.getResultCode()) {
                            case 1: {

                            }
                            break;

                            default: {
                                UtilityApi.showToast(activity, result.getErrorMsg());
                            }
                            break;
                        }
                    }

                    @Override
                    public void onResultFail() {
                        UtilityApi.showToast(activity, R.string.network_connect_error);
                    }

                    @Override
                    public void onResultFinal() {
                    }
                }).executeOnExecutor(Executors.newCachedThreadPool());

    }

    /**
     * Verifies the registration code together with the device IMSI, which the post reads on the
     * worker thread inside getWebAgentResult.
     */
    private void checkRegisterWebService(final Activity activity, final String phoneNumber, final String captchaNumber) {
        new AutoKingDialogWebAsyncTask<CheckRegisterParse>(activity, new WebAgentCallback<CheckRegisterParse>() {

            @Override
            public CheckRegisterParse getWebAgentResult() throws Exception {
                CheckRegisterPost checkRegisterPost = new CheckRegisterPost(activity, phoneNumber, UtilityApi.getIMSI(activity), captchaNumber);
                return WebAgent.checkRegister(activity, checkRegisterPost);
            }
        })
                .setWebCallback(new WebCallback<CheckRegisterParse>() {

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onResultSucceed(CheckRegisterParse result) {
                        switch (result.getResultCode()) {
                            case 1: {
                                // On success an existing member goes to LoginActivity and a new
                                // one to RegistrationUserInfoActivity, both given the phone
                                // number, and this screen finishes.
                                if (result.isLocalkingMember()) {
                                    startActivity(LoginActivity.getIntent(activity, phoneNumber));
                                } else {
                                    startActivity(RegistrationUserInfoActivity.getIntent(activity, phoneNumber));
                                }

                                finish();
                            }
                            break;

                            default: {
                                UtilityApi.showToast(activity, result.getErrorMsg());
                                // A rejected code is cleared so the user can type a fresh one
                                // without deleting first.
                                mEditTextCaptcha.setText("");
                            }
                            break;
                        }
                    }

                    @Override
                    public void onResultFail() {
                        UtilityApi.showToast(activity, R.string.network_connect_error);
                    }

                    @Override
                    public void onResultFinal() {
                    }
                }).executeOnExecutor(Executors.newCachedThreadPool());

    }

    /**
     * Checks a forgot-password code; on result code 1 the phone number and the accepted code are
     * both passed to ResetPasswordActivity and this screen finishes.
     */
    private void checkForgetPasswordCaptchaWebService(final Activity activity, final String phoneNumber, final String captchaNumber) {
        new AutoKingDialogWebAsyncTask<NoMessageParse>(activity, new WebAgentCallback<NoMessageParse>() {

            @Override
            public NoMessageParse getWebAgentResult() throws Exception {
                CheckForgetPasswordCaptchaPost checkForgetPasswordCaptchaPost = new CheckForgetPasswordCaptchaPost(phoneNumber, captchaNumber);

                return WebAgent.checkForgetPasswordCaptcha(activity, checkForgetPasswordCaptchaPost);
            }
        })
                .setWebCallback(new WebCallback<NoMessageParse>() {

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onResultSucceed(NoMessageParse result) {
                        switch (result.getResultCode()) {
                            case 1: {

                                startActivity(ResetPasswordActivity.getIntent(activity, phoneNumber, captchaNumber));
                                finish();
                            }
                            break;

                            default: {
                                // Unlike the register check, a rejected code is left in the field
                                // after the error toast.
                                UtilityApi.showToast(activity, result.getErrorMsg());
                            }
                            break;
                        }
                    }

                    @Override
                    public void onResultFail() {
                        UtilityApi.showToast(activity, R.string.network_connect_error);
                    }

                    @Override
                    public void onResultFinal() {
                    }
                }).executeOnExecutor(Executors.newCachedThreadPool());

    }
}
