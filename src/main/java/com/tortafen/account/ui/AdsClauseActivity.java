/*
 * Ad-terms consent screen with an agree button and a disagree button. Each button writes its
 * choice to the static mAdsClauseStateTemp, then either opens phone registration or stores the
 * choice through KingwayAccountSdk, and then finishes. The branch depends on mNeedLogin, which
 * getBundle reads from the intent during BaseActivity.onCreate, before setupListeners attaches the
 * click handlers.
 */
package com.tortafen.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import com.tortafen.account.utility.AdTermsHelper;
import com.tortafen.account.utility.KingwayAccountSdk;
import com.tortafen.account.utility.SettingsManager;
import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.lib.telematics.model.adterms.AdTermsCheck;
import com.tortafen.lib.telematics.model.web.request.adterms.AdTermsAgreeRequest;

public class AdsClauseActivity extends BaseActivity {

    // Class Members
    public static final String BUNDLE_NEED_LOGIN = "bundle_need_login";
    public static final String BUNDLE_ADTERMS_CHECK = "bundle_adterms_check";

    boolean mNeedLogin; // true --> login
    AdTermsCheck mAdTermsCheck;

    /**
     * Static, so the last button pressed is still held after this activity finishes; on the login
     * path this field is the only place in this screen where the choice is recorded.
     */
    public static SettingsManager.User.AdsClauseState mAdsClauseStateTemp = SettingsManager.User.AdsClauseState.INIT;

    /**
     * The terms check travels as a Parcelable extra and is read back with getParcelableExtra; the
     * two-argument overload below leaves it out, so mAdTermsCheck ends up null.
     */
    public static Intent getIntent(Context context, boolean needLogin,AdTermsCheck adTermsCheck) {
        Intent intent = new Intent(context, AdsClauseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(BUNDLE_NEED_LOGIN, needLogin);
        intent.putExtra(BUNDLE_ADTERMS_CHECK, adTermsCheck);

        return intent;
    }

    public static Intent getIntent(Context context, boolean needLogin) {
        Intent intent = new Intent(context, AdsClauseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(BUNDLE_NEED_LOGIN, needLogin);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_ads_clause;
    }

    @Override
    void findViews() {

    }

    @Override
    void setupViews() {

    }

    @Override
    void setupListeners() {
        //disagree
        findViewById(R.id.button_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mAdsClauseStateTemp = SettingsManager.User.AdsClauseState.DISAGREE;

                // Example: agree with mNeedLogin true opens RegistrationPhoneActivity and keeps
                // AGREE only in the static field; with mNeedLogin false, AGREE is saved through
                // KingwayAccountSdk at once.
                if (mNeedLogin) {
                    startActivity(RegistrationPhoneActivity.getIntent(AdsClauseActivity.this));
                } else {
                    KingwayAccountSdk.setAdsClauseState(AdsClauseActivity.this, mAdsClauseStateTemp);
                }

                finish();
            }
        });

        //agree
        findViewById(R.id.button_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mAdsClauseStateTemp = SettingsManager.User.AdsClauseState.AGREE;

                if (mNeedLogin) {
                    startActivity(RegistrationPhoneActivity.getIntent(AdsClauseActivity.this));
                } else {
                    KingwayAccountSdk.setAdsClauseState(AdsClauseActivity.this, mAdsClauseStateTemp);
                }

                finish();
            }
        });
    }


    private void executeAdTermsAgree(final Activity activity,String isAgree) {
        // passCode comes from the stored pass parse result, logType is fixed to the car log type,
        // and the IMSI and package name identify the device and the app in the request.
        String passCode = KingwayAccountSdk.getPassParse(activity).getPassCode();
        int logType = AdTermsHelper.CAR_LOG_TYPE;
        String imsi = UtilityApi.getIMSI(activity);
        String appId = UtilityApi.AppInfo.getAppPackageName(activity);
        // Without a terms check, the version sent is the literal 1.0.0.
        String adTermsVersion = mAdTermsCheck == null?"1.0.0":mAdTermsCheck.getAdTermsVersion();

        AdTermsAgreeRequest adTermsAgreeRequest = new AdTermsAgreeRequest(passCode, logType, imsi,appId,adTermsVersion,isAgree);
        // Both callbacks are empty, so neither success nor failure changes this screen.
        AdTermsHelper.AdTermsAgree(activity, adTermsAgreeRequest, new AdTermsHelper.WebTaskCallbackAgree() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail() {

            }
        });
    }


    @Override
    void getBundle() {
        // A missing extra counts as true, which takes the registration path.
        mNeedLogin = getIntent().getBooleanExtra(BUNDLE_NEED_LOGIN, true);
        mAdTermsCheck = getIntent().getParcelableExtra(BUNDLE_ADTERMS_CHECK);
    }

    @Override
    public void onBackPressed() {
        // BaseActivity's onBackPressed does nothing, so finish is what closes the screen on back,
        // and no choice is recorded.
        super.onBackPressed();

        finish();
    }
}
