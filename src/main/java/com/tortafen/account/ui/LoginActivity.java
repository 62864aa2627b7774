/*
 * Signs a user in with a phone number passed in the launching intent and a password typed on
 * screen, and offers a forgotten-password route. A login click validates the password,
 * Base64-encodes it and starts a background request for a pass code. On success, the pass code and
 * credentials are stored and a second request fetches the user's profile, which opens the car-info
 * editing screen and closes this one. The forgot-password link instead requests a captcha and
 * moves to the captcha screen. The phone number read by getBundle is shared by the view setup and
 * both click handlers.
 */
package com.tortafen.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.account.model.UserInfo;
import com.tortafen.account.utility.KingwayAccountSdk;
import com.tortafen.account.web.AutoKingDialogWebAsyncTask;
import com.tortafen.account.web.WebAgent;
import com.tortafen.account.web.parse.GetLKUserDataParse;
import com.tortafen.account.web.parse.GetPassParse;
import com.tortafen.account.web.parse.NoMessageParse;
import com.tortafen.account.web.post.GetPassByPhonePost;
import com.tortafen.account.web.post.NoMessagePost;
import com.tortafen.account.web.post.SendForgetPasswordCaptchaPost;
import com.tortafen.R;
import com.tortafen.api.login.utils.MemberUtils;
import com.tortafen.api.login.utils.PasswordEditText;
import com.tortafen.api.utility.Encoder;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.utility.encode.TokenEncode;
import com.tortafen.api.web.WebAgentCallback;
import com.tortafen.api.web.WebCallback;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executors;

public class LoginActivity extends BaseActivity {

    /**
     * Builds the launching intent; the phone number goes under the same extra key that getBundle
     * reads back, so the two keys must stay in step.
     */
    public static Intent getIntent(Context context, String phoneName) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("bundle_key_phone_number", phoneName);
        return intent;
    }

    /**
     * Phone number from the launching intent; null if the extra was absent, in which case the
     * label shows nothing and the requests carry null.
     */
    String mPhoneNumber;

    private PasswordEditText mEditTextPassword;

    @Override
    int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    void findViews() {
        mEditTextPassword = (PasswordEditText) findViewById(R.id.edittext_password);
    }

    /**
     * Shows the number read in getBundle, so getBundle must already have run when this is called.
     */
    @Override
    void setupViews() {
        ((TextView) findViewById(R.id.textview_phonenumber)).setText(mPhoneNumber);
    }

    @Override
    void setupListeners() {
        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAccountBeforeSend();
            }
        });

        findViewById(R.id.textView_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendForgetPasswordCaptchaWebService(LoginActivity.this, mPhoneNumber);
            }
        });
    }

    /**
     * Checks for an empty password first, then for its format, and shows only the first failing
     * rule as the field's error. Only a password passing both checks is Base64-encoded and sent;
     * an encoding failure is printed and nothing is sent.
     */
    private void checkAccountBeforeSend() {
        if (mEditTextPassword.isEmpty()) {
            mEditTextPassword.setError(MemberUtils.getErrorMessageWithFontColor("密碼不可輸入空白，請再確認您輸入的密碼是否正確"));
        } else if (!mEditTextPassword.isFormat()) {
            mEditTextPassword.setError(MemberUtils.getErrorMessageWithFontColor("密碼格式錯誤，請再確認您輸入的密碼是否正確"));
        } else {
            try {
                String passwordBase64Encode = Encoder.getBase64Encode(mEditTextPassword.getText().toString());
                LoginActivity.getPassCodeThenGetLKUserDataWebService(this, mPhoneNumber, passwordBase64Encode);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Public and static, so it needs no instance state: it takes the activity to report to and a
     * password that is already Base64-encoded, and starts the first request of the login chain.
     */
    public static void getPassCodeThenGetLKUserDataWebService(final Activity activity, final String phoneNumber, final String passwordBase64Encode) {
        AutoKingDialogWebAsyncTask<GetPassParse> asyncTask = new AutoKingDialogWebAsyncTask<>(activity, new WebAgentCallback<GetPassParse>() {
            @Override
            public GetPassParse getWebAgentResult() {
                // Starts empty, so if decoding fails the pass-code request is still sent, with an
                // empty password token.
                String encodePassword = "";
                try {
                    // Undoes the caller's Base64 step to get the typed text back, then turns it
                    // into the token that the pass-code post carries.
                    encodePassword = TokenEncode.getPhoneID(Encoder.getBase64Decode(passwordBase64Encode));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                GetPassByPhonePost getPassByPhonePost = new GetPassByPhonePost(activity, phoneNumber, encodePassword);
                return WebAgent.PassCode.getPassCodeByPhone(activity, getPassByPhonePost);
            }
        }).setWebCallback(new WebCallback<GetPassParse>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onResultSucceed(GetPassParse result) {
                // Result 1 means success, and -4 gets its own message fallback; any other code
                // shows the server's error text as it is.
                switch (result.getResultCode()) {
                    case 1:
                        // Stores the pass code first. It then saves the phone number with the
                        // still Base64-encoded password as the account's user info, before
                        // chaining the profile request with that same object.
                        WebAgent.PassCode.setPassCodeAndLastUpdatedTime(activity, result);
                        UserInfo userInfo = new UserInfo();
                        userInfo.setAccount(phoneNumber);
                        userInfo.setPassword(passwordBase64Encode);
                        KingwayAccountSdk.setUserInfo(activity, userInfo);
                        getLKUserDataWebService(activity, userInfo);
                        break;
                    case -4:
                        // Prefers the server's message; when it is empty, a generic
                        // wrong-account-or-password message is shown instead.
                        if (UtilityApi.checkStringNotEmpty(result.getErrorMsg())) {
                            UtilityApi.showToast(activity, result.getErrorMsg());
                        } else {
                            UtilityApi.showToast(activity, "帳號或密碼錯誤");
                        }
                        break;
                    default:
                        UtilityApi.showToast(activity, result.getErrorMsg());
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
        });

        // Each call runs its task on a newly created cached thread pool.
        asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Second step of the login chain: fetches the signed-in user's profile, and takes
     * userInfoCached only to restore the credentials onto it.
     */
    private static void getLKUserDataWebService(final Activity activity, final UserInfo userInfoCached) {
        AutoKingDialogWebAsyncTask<GetLKUserDataParse> asyncTask = new AutoKingDialogWebAsyncTask<>(activity, new WebAgentCallback<GetLKUserDataParse>() {
            @Override
            public GetLKUserDataParse getWebAgentResult() throws Exception {
                NoMessagePost noMessagePost = new NoMessagePost(activity);
                return WebAgent.getLKUserData(activity, noMessagePost);
            }
        }).setWebCallback(new WebCallback<GetLKUserDataParse>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onResultSucceed(GetLKUserDataParse result) {
                switch (result.getResultCode()) {
                    case 1:
                        // The profile from the server is kept, but its account and password are
                        // replaced by the values saved at login, so the next screen receives the
                        // same Base64 password that was stored.
                        UserInfo userInfo = result.getUserInfo();
                        userInfo.setAccount(userInfoCached.getAccount());
                        userInfo.setPassword(userInfoCached.getPassword());
                        intentKeyInCarInfoFragment(userInfo);

                        // Finishing the passed activity removes the login screen once the car-info
                        // editor is open; on any other result code the user stays here and sees
                        // the server's message.
                        activity.finish();
                        break;
                    default:
                        UtilityApi.showToast(activity, result.getErrorMsg());
                        break;
                }
            }

            private void intentKeyInCarInfoFragment(UserInfo userInfo) {
                activity.startActivity(RegistrationUserInfoActivity.getIntentInEditCarInfoMode(activity, userInfo));
            }

            @Override
            public void onResultFail() {
                UtilityApi.showToast(activity, R.string.network_connect_error);
            }

            @Override
            public void onResultFinal() {

            }
        });

        asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Asks the server to send a captcha to the given number. On code 1, the captcha screen opens
     * in forgot-password mode and this screen closes; otherwise the server's error is shown.
     * Unlike the login chain, it uses this instance's startActivity and finish.
     */
    private void sendForgetPasswordCaptchaWebService(final Activity activity, final String phoneNumber) {
        AutoKingDialogWebAsyncTask<NoMessageParse> asyncTask = new AutoKingDialogWebAsyncTask<>(activity, new WebAgentCallback<NoMessageParse>() {
            @Override
            public NoMessageParse getWebAgentResult() throws Exception {
                SendForgetPasswordCaptchaPost sendForgetPasswordCaptchaPost = new SendForgetPasswordCaptchaPost(phoneNumber);
                return WebAgent.sendForgetPasswordCaptcha(activity, sendForgetPasswordCaptchaPost);
            }
        }).setWebCallback(new WebCallback<NoMessageParse>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onResultSucceed(NoMessageParse result) {
                if (result.getResultCode() == 1) {
                    startActivity(CaptchaActivity.getIntent(activity, phoneNumber, "key_forget_password"));
                    finish();
                } else {
                    UtilityApi.showToast(activity, result.getErrorMsg());
                }
            }

            @Override
            public void onResultFail() {
                UtilityApi.showToast(activity, R.string.network_connect_error);
            }

            @Override
            public void onResultFinal() {

            }
        });

        asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    void getBundle() {
        mPhoneNumber = getIntent().getStringExtra("bundle_key_phone_number");
    }
}
