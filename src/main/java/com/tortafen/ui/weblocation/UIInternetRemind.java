/*
 * Drives a prompt screen that asks before going online, with confirm, cancel, an optional home
 * button and a checkbox whose state is stored as the internet tip setting. Confirm saves the
 * checkbox as 1 or 0, hides the prompt and shows the internet-connecting screen. Cancel leaves the
 * prompt, runs the connecting screen's cancel runnable and, when a force-close was requested,
 * tells the activity to close system GPS. A caller can swap the confirm handler with
 * setConfirmListener; the static bResetConfirmListener flag keeps that swap in place until onExit,
 * and after that onEnter restores the default handler. The back and D-pad center keys replay the
 * cancel and confirm clicks.
 */
package com.tortafen.ui.weblocation;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CheckBox;
import com.tortafen.widget.CompositeButton;

public class UIInternetRemind extends UIControl {

    /**
     * Mirrors the checkbox through its change listener and is read by saveCheckOption and
     * getChecked.
     */
    private boolean bCheck = false;
    private CompositeButton mBtnHome, mBtnConfirm, mBtnCancel;
    /**
     * Set by SetShowHomeBtn and applied on each onEnter, so it must be set before the screen is
     * shown.
     */
    private boolean         mShowHomeBtn;

    private View.OnClickListener onBtnHome = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NaviKingService.beepValneVelHome();
            SceneManager.setUIView(R.layout.home);
        }
    };

    private View.OnClickListener onBtnClose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NaviKingService.beepValneVelHome();
            UIInternetConnecting control = (UIInternetConnecting) SceneManager
                    .getController(R.layout.weblocation_internet_connecting);
            // A previous value of -1 means no page was recorded, so the prompt is only hidden as
            // an overlay.
            if (previous != -1) {
                returnToPrevious();
            } else {
                SceneManager.hideUIView(R.layout.weblocation_internet_remind);
            }
            // The cancel runnable comes from the connecting screen's controller, so cancelling
            // here also cancels any work that screen registered.
            Runnable cancelRunnable = control.getCancelRunnable();
            if (cancelRunnable != null) {
                cancelRunnable.run();
            }

            // The flag is cleared before the call, so a later cancel closes GPS again only if
            // SetForceClose is called again.
            if (bForceClose) {
                bForceClose = false;
                ((NaviKing) activity).closeSystemGPSAndProcess();
            }
        }
    };

    private View.OnClickListener onBtnConfirm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NaviKingService.beepValneVelHome();
            // Confirming drops any pending force-close request, so a later cancel will not close
            // system GPS.
            bForceClose = false;

            saveCheckOption();
            hide();
            SceneManager.showUIView(R.layout.weblocation_internet_connecting);
        }
    };

    @Override
    protected void init() {
        // Starts with the default confirm handler active, so the first onEnter installs it.
        bResetConfirmListener = true;

        mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
        mBtnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
        mBtnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);

        mBtnHome.setOnClickListener(onBtnHome);
        mBtnConfirm.setOnClickListener(onBtnConfirm);
        mBtnCancel.setOnClickListener(onBtnClose);

        CheckBox checkIR = (CheckBox) view.findViewById(R.id.cb_internet_reminder);
        checkIR.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener() {

            @Override
            public void OnCheckStateChanged(CheckBox view, boolean checked) {
                if (view != null) {
                    bCheck = checked;
                }
            }
        });

    }

    @Override
    protected void loadSubViews() {

    }

    @Override
    protected void onEnter() {
        if (mShowHomeBtn) {
            mBtnHome.setVisibility(View.VISIBLE);
        } else {
            mBtnHome.setVisibility(View.GONE);
        }

        CheckBox checkIR = (CheckBox) view.findViewById(R.id.cb_internet_reminder);
        // The checkbox starts unchecked on every entry.
        checkIR.setChecked(false);

        // Skipped while a handler from setConfirmListener is active, so that handler survives
        // entering the screen.
        if (bResetConfirmListener) {
            mBtnConfirm.setOnClickListener(onBtnConfirm);
        }
    }

    @Override
    protected void onExit() {
        bResetConfirmListener = true;
    }

    @Override
    protected void unloadSubViews() {
    }

    public void SetShowHomeBtn(boolean showHomeBtn) {
        mShowHomeBtn = showHomeBtn;
    }

    private void saveCheckOption() {
        if (bCheck) {
            SettingsManager.setInternetTip(1);
        } else {
            SettingsManager.setInternetTip(0);
        }
    }

    /**
     * Static form of saveCheckOption for callers without an instance: true stores 1 and false
     * stores 0.
     */
    public static void SaveCheckDiableOption(boolean _checked) {
        SettingsManager.setInternetTip(_checked ? 1 : 0);
    }

    public boolean getChecked() {
        return bCheck;
    }

    /**
     * Static, so all instances share it: it becomes false after setConfirmListener and true again
     * after init or onExit.
     */
    private static boolean bResetConfirmListener = true;

    public void setConfirmListener(View.OnClickListener mClick) {
        bResetConfirmListener = false;
        mBtnConfirm.setOnClickListener(mClick);
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        // Back and D-pad center are reported as consumed even when the button is hidden or
        // disabled and nothing runs; other keys go to the base class.
        boolean consumed = true;
        Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
            CompositeButton btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
            // Only a visible, enabled cancel button forwards the key, so the key does nothing
            // while the button cannot be clicked.
            if (btnCancel.isShown() && !btnCancel.isDisabled()) {

                View.OnClickListener ClickListener = btnCancel.getOnClickListener();
                if(ClickListener != null) {
                    ClickListener.onClick(btnCancel);
                }
            }
            break;

        case KeyEvent.KEYCODE_DPAD_CENTER:
            CompositeButton btnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
            if (btnConfirm.isShown() && !btnConfirm.isDisabled()) {
                View.OnClickListener ClickListener = btnConfirm.getOnClickListener();
                if(ClickListener != null) {
                    ClickListener.onClick(btnConfirm);
                }
            }
            break;

        default:
            consumed = super.onKeyPressed(keyCode, event);
            break;
        }

        return consumed;
    }

    private boolean bForceClose = false;

    public void SetForceClose(boolean bForceClose)
    {
        this.bForceClose = bForceClose;
    }

}
