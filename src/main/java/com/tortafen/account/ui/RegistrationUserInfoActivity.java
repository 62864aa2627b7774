/*
 * Runs the multi-step registration form as a three-page pager that cannot be swiped: password,
 * user info, then car info. Each page fragment is given mHandlerViewPager, and messages on it
 * either switch pages or submit. All pages edit the shared static mUserInfo, which getBundle fills
 * from an edit-mode UserInfo extra or creates from the phone number. An ACTIVITY_FINISHED message
 * sends mUserInfo to the create-account service. On code 1 the info is stored locally and the
 * stored passcode string is emptied, then the finished screen opens and this one closes.
 */
package com.tortafen.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tortafen.account.model.UserInfo;
import com.tortafen.account.utility.SettingsManager;
import com.tortafen.account.web.AutoKingDialogWebAsyncTask;
import com.tortafen.account.web.WebAgent;
import com.tortafen.account.web.parse.NoMessageParse;
import com.tortafen.account.web.post.CreateAccountPost;
import com.tortafen.account.widget.NonSwipeableViewPager;
import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.WebAgentCallback;
import com.tortafen.api.web.WebCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class RegistrationUserInfoActivity extends BaseFragmentActivity {

    public static final String BUNLDE_KEY_EDIT_CARINFO_MODE = "bundle_key_edit_carinfo_mode";
    public static final String BUNLDE_KEY_USER_INFO = "bundle_key_user_info";

    /**
     * Values 0 to 2 are page indices and must match the order in getFragments. The value 3
     * triggers submission. The handler has no case for 10 and 11, so they go to its default branch
     * and nothing happens.
     */
    public static final int VIEWPAGER_PASSWORD = 0;
    public static final int VIEWPAGER_USERINFO = 1;
    public static final int VIEWPAGER_CARINFO = 2;
    public static final int ACTIVITY_FINISHED = 3;
    public static final int VIEWPAGER_CARINFO_BRAND = 10;
    public static final int VIEWPAGER_CARINFO_TYPE = 11;

    /**
     * Static so the fragments and this activity work on the same instance; getBundle replaces it
     * on each launch, and an activity the system recreated takes back the one it saved.
     */
    public static UserInfo mUserInfo;
    NonSwipeableViewPager mViewPager;
    /**
     * Stays false unless getBundle reads a true extra; it must be set before initViewPager runs,
     * otherwise the pager opens on the password page.
     */
    private boolean mInEditCarInfoMode = false;

    /**
     * The phoneName argument is the phone number. NEW_TASK together with CLEAR_TASK removes the
     * existing task, so Back does not return to the phone screen.
     */
    public static Intent getIntent(Context context, String phoneName) {
        Intent i = new Intent(context, RegistrationUserInfoActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra(RegistrationPhoneActivity.BUNLDE_KEY_PHONE_NUMBER, phoneName);
        return i;
    }

    /**
     * The UserInfo goes in as a Parcelable, which getBundle reads back with getParcelableExtra.
     */
    public static Intent getIntentInEditCarInfoMode(Context context, UserInfo userInfo) {
        Intent i = new Intent(context, RegistrationUserInfoActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra(BUNLDE_KEY_EDIT_CARINFO_MODE, true);
        i.putExtra(BUNLDE_KEY_USER_INFO, userInfo);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages the system recreated keep what the user had filled in, not getBundle's new one.
        if (savedInstanceState != null) {
            mUserInfo = savedInstanceState.getParcelable(BUNLDE_KEY_USER_INFO);
        }

        initViewPager();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the static instance, so a recreated activity restores the user's entries in
        // onCreate.
        outState.putParcelable(BUNLDE_KEY_USER_INFO, mUserInfo);
    }

    /**
     * Built with the no-argument constructor while the activity is being constructed, so messages
     * run on the main looper, where changing the pager is allowed.
     */
    Handler mHandlerViewPager = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case VIEWPAGER_USERINFO:
                case VIEWPAGER_CARINFO:
                case VIEWPAGER_PASSWORD:
                    // The null check covers a message that arrives before initViewPager. A
                    // NullPointerException inside setCurrentItem is printed, and the page stays
                    // unchanged.
                    if (mViewPager != null) {
                        try {
                            mViewPager.setCurrentItem(msg.what);
                        } catch (NullPointerException ne) {
                            ne.printStackTrace();
                        }
                    }
                    break;
                case ACTIVITY_FINISHED:
                    // The app's own package name goes into the create-account request together
                    // with the IMSI and mUserInfo.
                    final String packageName = UtilityApi.AppInfo.getAppPackageName(RegistrationUserInfoActivity.this);

                    createAccountWebService(RegistrationUserInfoActivity.this, packageName, mUserInfo);
                    break;
                default:
                    break;

            }

        }
    };

    /**
     * Each call creates a new cached thread pool, so every submit message sends its own request.
     */
    private void createAccountWebService(final Activity activity, final String packageName, final UserInfo userInfo) {
        new AutoKingDialogWebAsyncTask<>(
                activity,
                new WebAgentCallback<NoMessageParse>() {
                    @Override
                    public NoMessageParse getWebAgentResult() throws Exception {
                        String IMSI = UtilityApi.getIMSI(activity) ;
                        CreateAccountPost post = new CreateAccountPost(activity, packageName, IMSI, userInfo);
                        return WebAgent.createAccount(activity, post);
                    }
                }
        ).setWebCallback(new WebCallback<NoMessageParse>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onResultSucceed(NoMessageParse result) {
                // Only code 1 counts as success. Any other code shows the server message and
                // leaves the pager where it is, so the user can submit again.
                if (result.getResultCode() == 1) {
                    saveUserInfo();
                    intentRegistrationFinishedActivity();
                    finish();
                } else {
                    UtilityApi.showToast(activity, result.getErrorMsg());
                }
            }

            // Stores the submitted info and overwrites the stored passcode string with an empty
            // one.
            private void saveUserInfo() {
                SettingsManager.User.setUserInfo(activity, userInfo);
                SettingsManager.User.setPassCodeJsonString(activity, "");
            }

            private void intentRegistrationFinishedActivity() {
                startActivity(RegistrationFinishedActivity.getIntent(activity));
            }

            @Override
            public void onResultFail() {
                UtilityApi.showToast(activity, R.string.network_connect_error);
            }

            @Override
            public void onResultFinal() {

            }
        }).executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Fresh fragment instances are created on each onCreate and handed to the adapter.
     */
    private void initViewPager() {
        List<Fragment> fragments = getFragments();
        PagerAdapter pageAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);

        mViewPager = (NonSwipeableViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(pageAdapter);

        // Edit mode jumps straight to the car-info page, skipping the password and user-info
        // steps.
        if (mInEditCarInfoMode) {
            mViewPager.setCurrentItem(VIEWPAGER_CARINFO);
        }
    }

    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<Fragment>();

        // The order of insertion fixes the page indices: 0 password, 1 user info, 2 car info,
        // matching the VIEWPAGER_ constants.
        fList.add(KeyinPasswordFragment.newInstance(mHandlerViewPager));
        fList.add(KeyinUserInfoFragment.newInstance(mHandlerViewPager));
        fList.add(KeyinCarInfoFragment.newInstance(mHandlerViewPager));

        return fList;
    }

    /**
     * Plain list-backed adapter; getCount is the list size, three here.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_registeration_userinfo;
    }

    @Override
    void findViews() {

    }

    @Override
    void setupViews() {

    }

    @Override
    void setupListeners() {

    }

    @Override
    void getBundle() {
        // This is the activity's launching intent, not the static getIntent factory.
        Intent intent = getIntent();
        mInEditCarInfoMode = intent.getBooleanExtra(BUNLDE_KEY_EDIT_CARINFO_MODE, false);

        if (mInEditCarInfoMode) {
            // In edit mode the caller's UserInfo is used as is; it is null if the extra is absent.
            mUserInfo = intent.getParcelableExtra(BUNLDE_KEY_USER_INFO);
        } else {
            String phoneNumber = intent.getStringExtra(RegistrationPhoneActivity.BUNLDE_KEY_PHONE_NUMBER);
            // A new registration starts from a blank UserInfo whose only field set is the account,
            // the phone number; that number is null if the extra is missing.
            mUserInfo = new UserInfo();
            mUserInfo.setAccount(phoneNumber);
        }

    }

}
