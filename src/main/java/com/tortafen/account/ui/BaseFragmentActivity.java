/*
 * Copy of the BaseActivity template on the support FragmentActivity, for screens that host support
 * fragments. onCreate sets the layout and transition, runs getBundle, findViews, setupViews and
 * setupListeners in that order, then forces landscape over a portrait request. onResume broadcasts
 * the manifest label as the status bar title. The two classes share no code, so a change to one
 * does not reach screens built on the other.
 */
package com.tortafen.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.tortafen.R;

public abstract class BaseFragmentActivity extends FragmentActivity {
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

        // The layout must be set before findViews, since subclasses look up their views there.
        setContentView(getLayoutId());

        // transisition
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        getBundle();
        findViews();
        setupViews();
        setupListeners();

        setOrientationLand();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so whichever screen comes to the front sends its own title again.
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
            setTitle("");
            e.printStackTrace();
        }
    }

    /**
     * The title is sent as a broadcast with mode and title extras; mode 1 is text, and mode 0 with
     * an empty string is the logo.
     */
    protected void setTitle(int mode, String title) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        bundle.putString("title", title);
        Intent intent = new Intent();
        intent.setAction(BaseFragmentActivity.ACTION_SET_TITLE);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }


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
        // Consuming the home key here keeps the default key handling from seeing it.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
