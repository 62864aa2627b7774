/*
 * Shows the name and e-mail page. On Next it trims both values, requires a non-empty name, writes
 * both into the shared RegistrationUserInfoActivity.mUserInfo and sends VIEWPAGER_CARINFO to the
 * pager's handler.
 */
package com.tortafen.account.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tortafen.R;
import com.tortafen.api.login.utils.MemberUtils;

/** Registration page 2: the member's name and e-mail. */
public class KeyinUserInfoFragment extends Fragment {

    private Handler mHandler;

    /**
     * The handler is kept in a field rather than in the arguments, so onCreateView falls back to
     * the activity's handler after a recreate.
     */
    public static KeyinUserInfoFragment newInstance(Handler handler) {
        KeyinUserInfoFragment fragment = new KeyinUserInfoFragment();
        fragment.mHandler = handler;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_keyin_userinfo, container, false);
        if (mHandler == null) {
            // A page the system recreated reaches the pager's handler through its activity.
            mHandler = ((RegistrationUserInfoActivity) getActivity()).mHandlerViewPager;
        }
        final EditText editTextUserName = (EditText) view.findViewById(R.id.edittext_username);
        final EditText editTextEmail = (EditText) view.findViewById(R.id.edittext_email);

        view.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = editTextUserName.getText().toString().trim();
                // Trimming first means a name of only spaces, such as "   ", counts as empty and
                // blocks the page.
                if (userName.length() == 0) {
                    editTextUserName.setError(MemberUtils.getErrorMessageWithFontColor("名稱不可輸入空白"));
                } else {
                    RegistrationUserInfoActivity.mUserInfo.setUserName(userName);
                    // The e-mail is stored trimmed but is not checked, so an empty one is
                    // accepted.
                    RegistrationUserInfoActivity.mUserInfo.setEmail(editTextEmail.getText().toString().trim());
                    mHandler.sendEmptyMessage(RegistrationUserInfoActivity.VIEWPAGER_CARINFO);
                }
            }
        });
        return view;
    }
}
