/*
 * Shows the last registration page, whose finish button sends ACTIVITY_FINISHED to the pager's
 * handler and leaves the next step to whatever handles that message.
 */
package com.tortafen.account.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortafen.R;

/** Registration page 3: the car; finishing it creates the account. */
public class KeyinCarInfoFragment extends Fragment {

    private Handler mHandler;

    /**
     * The handler goes into a field, not into the arguments Bundle, so a page the system recreates
     * comes back without one and onCreateView must find it again.
     */
    public static KeyinCarInfoFragment newInstance(Handler handler) {
        KeyinCarInfoFragment fragment = new KeyinCarInfoFragment();
        fragment.mHandler = handler;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_keyin_carinfo, container, false);
        if (mHandler == null) {
            // A page the system recreated reaches the pager's handler through its activity.
            mHandler = ((RegistrationUserInfoActivity) getActivity()).mHandlerViewPager;
        }
        view.findViewById(R.id.button_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the message code is sent, with no data attached.
                mHandler.sendEmptyMessage(RegistrationUserInfoActivity.ACTIVITY_FINISHED);
            }
        });
        return view;
    }
}
