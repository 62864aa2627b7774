/*
 * Handles a member verification screen with two buttons, each calling
 * NaviKingService.beepValneVelHome() first. Home switches to the home layout, and cancel switches
 * to the gotcha location main layout. The Back key replays the cancel button's click listener when
 * that button is shown and enabled, and all other keys go to UIControl.
 */
package com.tortafen.ui.gotcha;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIVerifyMember extends UIControl {

    @Override
    protected void init() {
        CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
        CompositeButton btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);

        btnHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NaviKingService.beepValneVelHome();
                SceneManager.setUIView(R.layout.home);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NaviKingService.beepValneVelHome();
                SceneManager.setUIView(R.layout.gotcha_location_main);
            }
        });
    }

    @Override
    protected void loadSubViews() {

    }

    @Override
    protected void unloadSubViews() {

    }

    @Override
    protected void onEnter() {
        super.onEnter();
    }

    @Override
    protected void onExit() {
        super.onExit();
    }

    /** Handle key event */
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

        boolean bRet = true;

        switch (keyCode) {

        case KeyEvent.KEYCODE_BACK: {
            // The cancel button is looked up again on each Back press rather than kept in a field
            // from init.
            CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_cancel);

            if (btnBack.isShown() && !btnBack.isDisabled()) {
                // get onClickListener and manually call it.
                View.OnClickListener clickListener = btnBack.getOnClickListener();
                if (clickListener != null) {
                    clickListener.onClick(btnBack);
                }
            }
        }
        break;
        // Back is reported as handled even when the cancel button is hidden or disabled and
        // nothing runs.
        default:
            // only if keyevent is not consumed
            bRet = super.onKeyPressed(keyCode, event);
            break;
        }

        return bRet;
    }

}
