/*
 * Sets a new password for the phone number and captcha passed in the launching intent. The login
 * button checks both password fields in turn and Base64-encodes the password. It then sends the
 * number, captcha and encoded password to the change-password service. On code 1 the number and
 * encoded password go to LoginActivity's passcode-then-user-data call; any other code shows the
 * server message.
 */
package com.tortafen.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.account.web.AutoKingDialogWebAsyncTask;
import com.tortafen.account.web.WebAgent;
import com.tortafen.account.web.parse.NoMessageParse;
import com.tortafen.account.web.post.ChangeNewPasswordPost;
import com.tortafen.R;
import com.tortafen.api.login.utils.MemberUtils;
import com.tortafen.api.login.utils.PasswordEditText;
import com.tortafen.api.utility.Encoder;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.WebAgentCallback;
import com.tortafen.api.web.WebCallback;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executors;

public class ResetPasswordActivity extends BaseActivity {

    public static final String BUNDLE_KEY_CAPTCHA = "bundle_key_captcha";
    private PasswordEditText mEditTextPassword;
    private PasswordEditText mEditTextPasswordConfirm;

    String mPhoneNumber;
    String mCaptcha;

    /**
     * No flags are set, so a caller that is not an Activity would need to add
     * FLAG_ACTIVITY_NEW_TASK itself.
     */
    public static Intent getIntent(Context context, String phoneName, String captcha) {
        Intent i = new Intent(context, ResetPasswordActivity.class);
        i.putExtra(RegistrationPhoneActivity.BUNLDE_KEY_PHONE_NUMBER, phoneName);
        i.putExtra(BUNDLE_KEY_CAPTCHA, captcha);
        return i;
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    void findViews() {
        mEditTextPassword = (PasswordEditText) findViewById(R.id.edittext_password);
        mEditTextPasswordConfirm = (PasswordEditText) findViewById(R.id.edittext_confirm_password);
    }

    @Override
    void setupViews() {
        TextView textPhoneNumber = (TextView) findViewById(R.id.textview_phonenumber);
        // Shows mPhoneNumber, so getBundle must have run first; a null number leaves the view
        // empty.
        textPhoneNumber.setText(mPhoneNumber);
    }

    @Override
    void setupListeners() {
        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasswordBeforeSend();
            }
        });
    }

    @Override
    void getBundle() {
        mPhoneNumber = getIntent().getStringExtra(RegistrationPhoneActivity.BUNLDE_KEY_PHONE_NUMBER);
        mCaptcha = getIntent().getStringExtra(BUNDLE_KEY_CAPTCHA);
    }


    private void checkPasswordBeforeSend() {
        // Checks run in order, and the first failure sets its error and stops. For example,
        // "abc123" with a confirmation of "abc124", both well formed, gets through the four field
        // checks and fails on the mismatch, which is shown on the confirm field.
        if (mEditTextPassword.isEmpty()) {
            mEditTextPassword.setError(MemberUtils.getErrorMessageWithFontColor("密碼不可輸入空白，請再確認您輸入的密碼是否正確"));
        } else if (!mEditTextPassword.isFormat()) {
            mEditTextPassword.setError(MemberUtils.getErrorMessageWithFontColor("密碼格式錯誤，請再確認您輸入的密碼是否正確"));
        } else if (mEditTextPasswordConfirm.isEmpty()) {
            mEditTextPasswordConfirm.setError(MemberUtils.getErrorMessageWithFontColor("確認密碼不可輸入空白，請再確認您輸入的密碼是否正確"));
        } else if (!mEditTextPasswordConfirm.isFormat()) {
            mEditTextPasswordConfirm.setError(MemberUtils.getErrorMessageWithFontColor("確認密碼格式錯誤，請再確認您輸入的密碼是否正確"));
        } else if (!mEditTextPassword.getText().toString().equals(mEditTextPasswordConfirm.getText().toString())) {
            mEditTextPasswordConfirm.setError(MemberUtils.getErrorMessageWithFontColor("確認密碼與原密碼不同，請再確認您輸入的密碼是否正確"));
        } else {
            try {
                // The same encoded value is sent to the server and later used for login. If the
                // encoding throws, the exception is printed and nothing is sent or shown.
                final String encodePassword =
                        Encoder.getBase64Encode(mEditTextPassword.getText().toString());
                changeNewPasswordWebService(this, mPhoneNumber, mCaptcha, encodePassword);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each press starts a new task on a newly created cached thread pool.
     */
    private void changeNewPasswordWebService(final Activity activity, final String phoneNumber, final String captcha, final String encodePassword) {
        new AutoKingDialogWebAsyncTask<>(
                activity,
                new WebAgentCallback<NoMessageParse>() {
                    @Override
                    public NoMessageParse getWebAgentResult() throws Exception {
                        ChangeNewPasswordPost post = new ChangeNewPasswordPost(phoneNumber, captcha, encodePassword);

                        return WebAgent.changeNewPassword(activity, post);
                    }

                }
        ).setWebCallback(new WebCallback<NoMessageParse>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onResultSucceed(NoMessageParse result) {
                switch (result.getResultCode()) {
                    case 1:
                        // On success it logs in straight away with the new encoded password; this
                        // screen is not finished here.
                        LoginActivity.getPassCodeThenGetLKUserDataWebService(activity, phoneNumber, encodePassword);
                        break;
                    default:
                        UtilityApi.showToast(activity, result.getErrorMsg());
                            break;
                }
            }

            @Override
            public void onResultFail() {
                // Network failure shows only the generic connection error string.
                UtilityApi.showToast(activity, R.string.network_connect_error);
            }

            @Override
            public void onResultFinal() {

            }
        }).executeOnExecutor(Executors.newCachedThreadPool());
    }
}
