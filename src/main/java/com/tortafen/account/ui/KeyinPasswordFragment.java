/*
 * Shows the password page and checks both fields when Next is pressed. On success it stores the
 * encoded password in the static RegistrationUserInfoActivity.mUserInfo, which all registration
 * pages share, and sends VIEWPAGER_USERINFO to move on.
 */
package com.tortafen.account.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortafen.R;
import com.tortafen.api.login.utils.MemberUtils;
import com.tortafen.api.login.utils.PasswordEditText;
import com.tortafen.api.utility.Encoder;

import java.io.UnsupportedEncodingException;

/** Registration page 1: the password, typed twice; kept Base64-encoded in the shared user info. */
public class KeyinPasswordFragment extends Fragment {

    private Handler mHandler;

    /**
     * The handler is held in a field, not in the arguments Bundle, so it is gone after the system
     * recreates the page.
     */
    public static KeyinPasswordFragment newInstance(Handler handler) {
        KeyinPasswordFragment fragment = new KeyinPasswordFragment();
        fragment.mHandler = handler;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_keyin_password, container, false);
        if (mHandler == null) {
            // A page the system recreated reaches the pager's handler through its activity.
            mHandler = ((RegistrationUserInfoActivity) getActivity()).mHandlerViewPager;
        }
        final PasswordEditText editTextPassword = (PasswordEditText) view.findViewById(R.id.edittext_password);
        final PasswordEditText editTextConfirm = (PasswordEditText) view.findViewById(R.id.edittext_confirm_password);

        view.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: empty, then format, then a
                // match with the confirm field. Only one error shows at a time.
                if (editTextPassword.isEmpty()) {
                    editTextPassword.setError(MemberUtils.getErrorMessageWithFontColor("密碼不可輸入空白，請再確認您輸入的密碼是否正確"));
                } else if (!editTextPassword.isFormat()) {
                    editTextPassword.setError(MemberUtils.getErrorMessageWithFontColor("密碼格式錯誤，請再確認您輸入的密碼是否正確"));
                } else if (!editTextPassword.getText().toString().equals(editTextConfirm.getText().toString())) {
                    // The match is exact, with no trimming: "abc1" against "abc1 " fails, and the
                    // error goes on the confirm field.
                    editTextConfirm.setError(MemberUtils.getErrorMessageWithFontColor("確認密碼與原密碼不同，請再確認您輸入的密碼是否正確"));
                } else {
                    try {
                        RegistrationUserInfoActivity.mUserInfo.setPassword(Encoder.getBase64Encode(editTextPassword.getText().toString()));
                        mHandler.sendEmptyMessage(RegistrationUserInfoActivity.VIEWPAGER_USERINFO);
                    } catch (UnsupportedEncodingException e) {
                        // If encoding fails, only the stack trace is printed; no password is
                        // stored and the page does not advance.
                        e.printStackTrace();
                    }
                }
            }
        });
        return view;
    }
}
