/*
 * Controls a connecting screen with a close button and an optional home button. Close returns to
 * the previous page when setRetrunToPrevious asked for it. Otherwise it asks the
 * internet-connecting controller for a cancel page: 0 means return to the previous page, and any
 * other value is opened with SceneManager.setUIView. Entering the screen applies the home button
 * visibility and resets the user's status in GotchaDataManager from 1 to 0. The back key replays
 * the close button's click.
 */
package com.tortafen.ui.weblocation;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIWebDBConnecting extends UIControl{

    private boolean mIsReturnToPrevious;
    private boolean      mShowHomeBtn;
    private CompositeButton mBtnHome,mBtnClose;
    /**
     * Looked up once in init, so the internet-connecting controller must be registered with
     * SceneManager before this screen initialises.
     */
    UIInternetConnecting mWebConn;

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
            // Works once per request: the flag is cleared when used, so the next close falls back
            // to the cancel page unless the flag is set again.
            if(mIsReturnToPrevious) {
                mIsReturnToPrevious = false;
                returnToPrevious();
            } else {
                int returnPage = mWebConn.getCancelBackPageID();
                // Example: a cancel page of 0 acts like returnToPrevious, while R.layout.home
                // switches to the home screen.
                if (returnPage == 0) {
                    returnToPrevious();
                } else {
                    SceneManager.setUIView(mWebConn.getCancelBackPageID());
                }
            }
        }
    };

    @Override
    protected void init() {
        mIsReturnToPrevious = false;
        mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
        mBtnClose = (CompositeButton) view.findViewById(R.id.btn_close);
        mBtnHome.setOnClickListener(onBtnHome);
        mBtnClose.setOnClickListener(onBtnClose);
        mWebConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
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

        // Only status 1 is changed; any other status is left as it is.
        if(GotchaDataManager.getMyInfo().getStatus() == 1)
        {
            GotchaDataManager.getMyInfo().setStatus((byte) 0);
        }
    }

    @Override
    protected void onExit() {

    }

    @Override
    protected void unloadSubViews() {
    }

    public void SetShowHomeBtn(boolean showHomeBtn) {
        mShowHomeBtn = showHomeBtn;
    }

    public void setRetrunToPrevious(boolean isReturnToPrevious){
        mIsReturnToPrevious = isReturnToPrevious;
    }

    @Override
    public void setPrevious(int previous) {
        // Stores the page id that returnToPrevious goes back to.
        this.previous = previous;
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        boolean consumed = true;
        Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
            CompositeButton btnCancel = (CompositeButton) view.findViewById(R.id.btn_close);
            // The key is consumed even when the close button is hidden or disabled.
            if (btnCancel.isShown() && !btnCancel.isDisabled()) {

                View.OnClickListener ClickListener = btnCancel.getOnClickListener();
                if(ClickListener != null) {
                    ClickListener.onClick(btnCancel);
                }
            }
            break;
        default:
            consumed = super.onKeyPressed(keyCode, event);
            break;
        }
        return consumed;
    }

}
