/*
 * Collects a phone number through a custom on-screen keypad, checks it, and sends it to the
 * phone-register web service; the reply code decides which screen opens next. Touches on the edit
 * text are swallowed, so only the keypad listener changes its text. The agree button runs
 * checkAccountBeforeSend, which calls phoneRegisterWebService only once the number is non-empty
 * and well formed. The async task's success callback then starts the captcha, user-info, login or
 * account-error screen and closes this one, or just shows a toast.
 */
package com.tortafen.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.tortafen.account.utility.KingwayAccountSdk;
import com.tortafen.account.web.AutoKingDialogWebAsyncTask;
import com.tortafen.account.web.WebAgent;
import com.tortafen.account.web.parse.NoMessageParse;
import com.tortafen.account.web.post.PhoneRegisterPost;
import com.tortafen.account.widget.KeyBoardWidget;
import com.tortafen.account.widget.KeyboardPressListener;
import com.tortafen.R;
import com.tortafen.api.login.utils.MemberUtils;
import com.tortafen.api.login.utils.PhoneEditText;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.WebAgentCallback;
import com.tortafen.api.web.WebCallback;

import java.util.concurrent.Executors;

public class RegistrationPhoneActivity extends BaseActivity {

    /**
     * Extra key for the phone number; RegistrationUserInfoActivity and ResetPasswordActivity read
     * their number under this same key.
     */
    public static final String BUNLDE_KEY_PHONE_NUMBER = "bundle_key_phone_number";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start this screen.
     */
    public static Intent getIntent(Context context) {
        Intent i = new Intent(context, RegistrationPhoneActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    KeyBoardWidget mKeyboardWidget;
    private PhoneEditText mEditTextPhone;

    KeyboardPressListener mKeyboardPressListener = new KeyboardPressListener() {

        // Inserts at the selection start, so digits go wherever the cursor sits rather than always
        // at the end; a selected range is not replaced, and the new text goes before it.
        @Override
        public void OnInputDone(CharSequence text) {
            // get the cursor position
            int pos = mEditTextPhone.getSelectionStart();
            // insert the string at the current cursor
            mEditTextPhone.getEditableText().insert(pos, text);
        }

        @Override
        public void OnDeleteLastChar() {
            // Sends a DEL key-down instead of editing the Editable, so the view's own key handling
            // removes the character before the cursor, as a hardware backspace would.
            mEditTextPhone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL));
        }

        @Override
        public void onPressClear() {
            mEditTextPhone.setText("");
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Mobile data is switched on each time this screen is created; StartRegistrationActivity
        // switches it off.
        UtilityApi.Network.setMobileDataEnabled(true);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_registeration_phone;
    }

    @Override
    void findViews() {
        mKeyboardWidget = (KeyBoardWidget) findViewById(R.id.custom_keyboard_widget);
        mEditTextPhone = (PhoneEditText) findViewById(R.id.edittext_phonenumber);
    }

    @Override
    void setupViews() {
        // input comes only from the custom keyboard widget
        mEditTextPhone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Consuming every touch keeps taps from moving the cursor or raising the system
                // keyboard, so the cursor only moves through keypad edits.
                return true;
            }
        });
        mKeyboardWidget.setKeyboardPressedListener(mKeyboardPressListener);
    }

    @Override
    void setupListeners() {
        findViewById(R.id.button_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAccountBeforeSend();
            }
        });
    }

    @Override
    void getBundle() {

    }

    private void checkAccountBeforeSend() {
        // Empty is checked before format, so one press shows one error, and nothing is sent until
        // both checks pass.
        if (mEditTextPhone.isEmpty()) {
            mEditTextPhone.setError(MemberUtils.getErrorMessageWithFontColor("手機號碼不可輸入空白，請再確認您輸入的手機號碼是否正確"));
        } else if (!mEditTextPhone.isFormat()) {
            mEditTextPhone.setError(MemberUtils.getErrorMessageWithFontColor("手機號碼格式錯誤"));
        } else {
            final String phoneNumber = mEditTextPhone.getText().toString();
            phoneRegisterWebService(this, phoneNumber);
        }
    }

    /**
     * Each call builds a new cached thread pool and task, so a second press before the reply sends
     * a second request.
     */
    private void phoneRegisterWebService(final Activity activity, final String phoneNumber) {
        new AutoKingDialogWebAsyncTask<>(
                activity,
                new WebAgentCallback<NoMessageParse>() {
                    @Override
                    public NoMessageParse getWebAgentResult() throws Exception {
                        PhoneRegisterPost post = new PhoneRegisterPost(activity, UtilityApi.getIMSI(activity), phoneNumber);
                        return WebAgent.phoneRegister(activity, post);
                    }
                }
        ).setWebCallback(new WebCallback<NoMessageParse>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onResultSucceed(NoMessageParse result) {
                // Routes on the server code. For example, 1 or -4001 opens captcha with
                // "key_phone_register"; -4002 opens user info; -4003 and -4016 open login with the
                // number, and -4016 shows no toast; -4015 opens the error screen with the server
                // message.
                switch (result.getResultCode()) {
                    case -4001:
                    case 1:
                        startActivity(
                                CaptchaActivity.getIntent(activity, phoneNumber, "key_phone_register")
                        );
                        UtilityApi.showToast(activity, result.getErrorMsg());
                        finish();
                        break;
                    case -4002:
                        startActivity(RegistrationUserInfoActivity.getIntent(activity, phoneNumber));
                        UtilityApi.showToast(activity, result.getErrorMsg());
                        finish();
                        break;
                    case -4003:
                        startActivity(LoginActivity.getIntent(activity, phoneNumber));
                        UtilityApi.showToast(activity, result.getErrorMsg());
                        finish();
                        break;
                    case -4015:
                        startActivity(AccountErrorActivity.getIntent(activity, result.getErrorMsg()));
                        UtilityApi.showToast(activity, result.getErrorMsg());
                        finish();
                        break;
                    case -4016:
                        startActivity(LoginActivity.getIntent(activity, phoneNumber));
                        finish();
                        break;
                    case -200:
                        // This case neither starts a screen nor finishes, so the user stays on
                        // this page.
                        KingwayAccountSdk.unBindingHardwareWebService(activity);
                        break;
                    default:
                        UtilityApi.showToast(activity, result.getErrorMsg());
                        break;
                }
            }

            @Override
            public void onResultFail() {
                // A failed call shows only the generic network message, since no server reply is
                // available.
                UtilityApi.showToast(activity, R.string.network_connect_error);
            }

            @Override
            public void onResultFinal() {

            }
        }).executeOnExecutor(Executors.newCachedThreadPool());
    }


}
