/*
 * Template for full-screen activities: onCreate sets the layout and plays the slide transition. It
 * then calls getBundle, findViews, setupViews and setupListeners in that order, so extras are read
 * before views are filled and views exist before listeners attach. Titles go out as a
 * SET_STATUSBAR_TITLE broadcast carrying a mode and a title rather than onto the window, and they
 * are refreshed from the manifest label on each resume.
 */
package com.tortafen.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tortafen.R;

public abstract class BaseActivity extends Activity {
    public static final String ACTION_SET_TITLE = "android.intent.action.SET_STATUSBAR_TITLE";

    public static Intent getIntent(Activity activity, Class<?> clazz) {
        Intent intent = new Intent(activity, clazz);
        return intent;
    }

    abstract int getLayoutId();
    abstract void findViews();
    abstract void setupViews();
    abstract void setupListeners();
    abstract void getBundle();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        // transisition
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        getBundle();
        findViews();
        setupViews();
        setupListeners();

        // Only an explicit portrait request is turned into landscape; any other requested
        // orientation is kept.
        setOrientationLand();
    }

    @Override
    protected void onResume() {
        super.onResume();

        setupTitle();
    }

    protected void setOrientationLand() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    protected void setupTitle() {
        try {
            PackageManager packageManager = getPackageManager();
            ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(), 0);

            setTitle(activityInfo.loadLabel(packageManager).toString());

        } catch (PackageManager.NameNotFoundException e) {
            // A failed label lookup still sends a broadcast, with an empty title.
            setTitle("");
            e.printStackTrace();
        }
    }

    /**
     * Mode 1 carries a text title; setTitleLogo sends mode 0 with an empty string.
     */
    protected void setTitle(int mode, String title) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        bundle.putString("title", title);
        Intent intent = new Intent();
        intent.setAction(BaseActivity.ACTION_SET_TITLE);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }


    /**
     * For String arguments this overload is chosen over Activity.setTitle(CharSequence), so such
     * calls send a broadcast instead of setting the window title.
     */
    protected void setTitle(String title) {
        setTitle(1, title);
    }


    protected void setTitleLogo() {
        setTitle(0, "");
    }

    // 按下back無作用;
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    // 按下home鍵無作用；
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the home key event as handled.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
