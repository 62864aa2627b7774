/*
 * Runs the trial-period screen: it fills its texts and buttons from the app version value and the
 * remaining trial days, then sends the user into the app, to registration, to the store or out of
 * the app. onCreate and onConfigurationChanged inflate the layout, bind the views with findViews,
 * and then run setViews and setListener; both of those use the view fields, so findViews must run
 * first. The confirm button starts a trial check that reports back through
 * mTrialPermissonCallback, which stores mRemainDays and reruns setViews. The register button picks
 * a registration path by version value. mRemainDays, mGroupType and mMyAlertDialog carry state
 * across these calls and across rotation.
 */
package com.tortafen.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.QpRegisterResult;
import com.tortafen.utility.Cht4GPassAgent;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.DialogAgent;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.TrialPermissonCallBack;
import com.tortafen.utility.Utility;
import com.tortafen.utility.auther.AuthManager;
import com.tortafen.utility.auther.GoogleStdQpPermission;
import com.tortafen.utility.auther.HamiPassRegisterImpl;
import com.tortafen.utility.auther.LicenseHelper;
import com.tortafen.utility.auther.TrialPermissonCheck;
import com.tortafen.widget.MyAlertDialog;

import java.util.concurrent.Executors;

public class UI30DaysTrial extends FragmentActivity implements BaseLifeCycleImpl, SwitchActiveGroupInterface {

    /**
     * Group ids come in pairs: even values are the in-trial groups and the next odd value is the
     * expired form. updateToTrialVersionText and updateToTrialExpiredVersionText pick them, and
     * setActiveGroup turns them into texts.
     */
    static final int SWITCH_OFFICAL = 0;
    static final int SWITCH_OFFICAL_EXPIRED = 1;
    static final int SWITCH_GOOGLE_STD = 2;
    static final int SWITCH_GOOGLE_STD_EXPIRED = 3;
    static final int SWITCH_SAMSUNG_STD = 4;
    static final int SWITCH_SAMSUNG_STD_EXPIRED = 5;
    static final int SWITCH_OFFICAL_N5 = 6;
    static final int SWITCH_OFFICAL_N5_EXPIRED = 7;
    static final int SWITCH_HAMI_STD_N5 = 8;
    static final int SWITCH_HAMI_STD_N5_EXPIRED = 9;
    static final int SWITCH_GOOGLE_STD_N5 = 10;
    static final int SWITCH_GOOGLE_STD_N5_EXPIRED = 11;
    static final int SWITCH_XIAOMI_STD_N5 = 12;
    static final int SWITCH_XIAOMI_STD_N5_EXPIRED = 13;

    /**
     * -1 means no trial check has returned yet. setRemainDays shows no dialog for -1, and
     * setContent treats it as not expired, because only 0 counts as expired.
     */
    static final int REMAIN_STATUS_NO_DATA = -1;
    static final int REMAIN_STATUS_EXPIRED = 0;

    /**
     * Starting at -1 means the first setViews in onCreate shows the in-trial texts and no
     * remaining-days dialog.
     */
    int mRemainDays = REMAIN_STATUS_NO_DATA;
    TextView mTextViewVersionTitle;
    TextView mTextViewContent;
    TextView mTextViewExplanation;
    TextView mTextViewCurrentVersion;
    Button mBtnRegisterOrBuy;
    Button mBtnConfirmOrLeft;
    /**
     * Built at most once. The null check in setRemainDays stops later setViews calls from opening
     * a second dialog, so the dialog keeps the day count it was built with.
     */
    MyAlertDialog mMyAlertDialog;
    /**
     * Last group passed to setActiveGroup, applied again after the layout is reinflated in
     * onConfigurationChanged.
     */
    int mGroupType;
    ProgressDialog mProgressDialog;
    boolean isClickButtonConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_days_trial);
        BaseActivity.hideActionBar(this);
        findViews();
        setViews();
        setListener();
        showDialogIfGoogleQpSuccessBeforeRotate(savedInstanceState);
    }

    TrialPermissonCallBack mTrialPermissonCallback = new TrialPermissonCallBack() {

        @Override
        public void OnSuccess() {
            // Clamping folds every non-positive count into REMAIN_STATUS_EXPIRED, so expired
            // checks that use == 0 still match. For example, -3 becomes 0, which gives the expired
            // texts and the Leave button; it also keeps -3 from being read as the -1 no-data
            // value.
            mRemainDays = AuthManager.getRemainTrialDay(UI30DaysTrial.this);
            mRemainDays = (mRemainDays <= 0) ? 0 : mRemainDays;
            setViews();
        }

        // A failed check leaves mRemainDays and the screen as they were.
        @Override
        public void OnFail() {
        }
    };

    @Override
    public void findViews() {
        mTextViewVersionTitle = (TextView) findViewById(R.id.welcome_tilte);
        mTextViewContent = (TextView) findViewById(R.id.textview_content);
        mTextViewExplanation = (TextView) findViewById(R.id.textView_explanation);
        mBtnRegisterOrBuy = (Button) findViewById(R.id.btnRegisterOrBuy);
        mBtnConfirmOrLeft = (Button) findViewById(R.id.btnConfirmOrLeft);
        mTextViewCurrentVersion = (TextView) findViewById(R.id.cruurent_version_name);
    }

    /**
     * setMainTitle runs before setContent, and setContent calls setActiveGroup, which sets the
     * title again. Its title wins for every listed version value; for any other value,
     * setMainTitle's title stays.
     */
    protected void setViews() {
        setMainTitle();
        setContent();
        setRemainDays();
        setExplanation();
        setButtonsByRemainDays();
        showCurrentVersionName();
    }

    private void setContent() {
        if (mRemainDays == REMAIN_STATUS_EXPIRED) {
            updateToTrialExpiredVersionText();
        } else {
            updateToTrialVersionText();
        }
    }

    private void updateToTrialVersionText() {
        // Version values not listed call no setActiveGroup, so the content, button text and
        // explanation visibility stay as they were.
        switch (DeviceHelper.getAppVerion(this)) {
            case 0:
                setActiveGroup(UI30DaysTrial.SWITCH_OFFICAL);
                break;
            case 50:
                setActiveGroup(UI30DaysTrial.SWITCH_GOOGLE_STD);
                break;
            case 120:
                setActiveGroup(UI30DaysTrial.SWITCH_SAMSUNG_STD);
                break;
            case 1000:
                setActiveGroup(UI30DaysTrial.SWITCH_OFFICAL_N5);
                break;
            case 1005:
                setActiveGroup(UI30DaysTrial.SWITCH_GOOGLE_STD_N5);
                break;
            case 1002:
                setActiveGroup(UI30DaysTrial.SWITCH_HAMI_STD_N5);
                break;
            case 1013:
                setActiveGroup(UI30DaysTrial.SWITCH_XIAOMI_STD_N5);
                break;
        }
    }

    private void updateToTrialExpiredVersionText() {
        switch (DeviceHelper.getAppVerion(this)) {
            case 0:
                setActiveGroup(UI30DaysTrial.SWITCH_OFFICAL_EXPIRED);
                break;
            case 50:
                setActiveGroup(UI30DaysTrial.SWITCH_GOOGLE_STD_EXPIRED);
                break;
            case 120:
                setActiveGroup(UI30DaysTrial.SWITCH_SAMSUNG_STD_EXPIRED);
                break;
            case 1000:
                setActiveGroup(UI30DaysTrial.SWITCH_OFFICAL_N5_EXPIRED);
                break;
            case 1005:
                setActiveGroup(UI30DaysTrial.SWITCH_GOOGLE_STD_N5_EXPIRED);
                break;
            case 1002:
                setActiveGroup(UI30DaysTrial.SWITCH_HAMI_STD_N5_EXPIRED);
                break;
            case 1013:
                setActiveGroup(UI30DaysTrial.SWITCH_XIAOMI_STD_N5_EXPIRED);
                break;
        }

    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The activity hands back itself as its retained object. After recreation,
        // showDialogIfGoogleQpSuccessBeforeRotate uses that object only to confirm the recreation
        // came from this screen.
        return this;
    }

    /**
     * Does something only when the activity is being recreated, meaning savedInstanceState is
     * non-null, and a retained object exists. If the saved GoogleStdQp success flag is set, the
     * success dialog is shown again, so a success reached before rotation is not lost.
     */
    private void showDialogIfGoogleQpSuccessBeforeRotate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Object retainObj = getLastCustomNonConfigurationInstance();
            if (retainObj == null) return;
            try {
                boolean isCorrectCaller = retainObj instanceof UI30DaysTrial;
                if (!isCorrectCaller) return;
            } catch (ClassCastException e) {
                e.printStackTrace();
                return;
            }
            boolean isGoolgeStdQpSuccess = SettingsManager.GoogleStdQpAuth.getGoogleStdQpSuccess(this);
            if (isGoolgeStdQpSuccess)
                showDialogIfQpSuccess();
        }
    }

    private void showCurrentVersionName() {
        // The platform label is shown only when the debug flag is on; otherwise the view keeps its
        // layout visibility.
        if (!DebugHelper.IS_SHOW_TRIAL_VERSION) return;
        String platformName = "[" + AuthManager.getPlatformName(this) + "]";
        mTextViewCurrentVersion.setVisibility(View.VISIBLE);
        mTextViewCurrentVersion.setText(platformName);
    }

    private void setRemainDays() {
        // Needs a real count, not -1, and no earlier dialog. For example, with 12 days the
        // formatted message carries 12, and OK calls pass(). With 0 days, OK only dismisses the
        // dialog, leaving the user on the expired screen.
        if (mRemainDays != -1 && (mMyAlertDialog == null)) {
            mMyAlertDialog = new MyAlertDialog(this,
                    String.format(getString(R.string.thirty_days_trial_remain_days), mRemainDays),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (mRemainDays > 0) {
                                pass();
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
            mMyAlertDialog.setCancelable(false);
            mMyAlertDialog.show();
        }
    }

    private void setExplanation() {
        String trialExplantion;
        if (DeviceHelper.N5.isNaviKingN5(this))
            trialExplantion = getString(R.string.n5_trial_explanation);
        else
            trialExplantion = getString(R.string.thirty_days_trial_explanation);
        SpannableString content = new SpannableString(trialExplantion);
        // The underline spans the whole text, from 0 to its length, and marks the explanation as
        // something to tap.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mTextViewExplanation.setText(content);
    }

    /**
     * Only the expired state replaces the confirm listener; otherwise the listener from
     * setListener stays. In onConfigurationChanged, setListener runs before setViews, so the Leave
     * handler is not overwritten.
     */
    private void setButtonsByRemainDays() {
        if (mRemainDays == REMAIN_STATUS_EXPIRED) {
            mBtnConfirmOrLeft.setText(getString(R.string.leave));
            mBtnConfirmOrLeft.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    UtilityApi.forceCloseTask();
                }
            });
        }
    }

    private void pass() {
        // The license state is set before NaviKing starts. The flags clear any activities above an
        // existing NaviKing and allow starting it as a new task.
        LicenseHelper.setLicenseState(true);
        Intent intent = new Intent(this, NaviKing.class);
        // finish() removes this screen, so Back from NaviKing does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void setListener() {
        mTextViewExplanation.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (DeviceHelper.N5.isNaviKingN5(UI30DaysTrial.this))
                    new MyAlertDialog(UI30DaysTrial.this,
                            R.string.dialog_title_n5_trial_explanation,
                            R.string.dialog_n5_trial_explanation_content)
                            .show();
                else
                    new MyAlertDialog(UI30DaysTrial.this,
                            R.string.thirty_days_trial_explanation,
                            R.string.thirty_days_trial_explanation_content)
                            .show();
            }
        });

        mBtnRegisterOrBuy.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onRegisterClick();
            }
        });

        mBtnConfirmOrLeft.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The trial check runs only with a working network. Offline, the user gets a toast
                // and mRemainDays is left unchanged.
                boolean bConnecting = UtilityApi
                        .isNetworkWorking(UI30DaysTrial.this);

                if (bConnecting) {
                    isClickButtonConfirm = true;
                    checkRemainTrialDay();
                } else { // Not Connecting to 3G/Wifi
                    Utility.showToast(UI30DaysTrial.this,
                            R.string.not_connect_internet);
                }
            }
        });
    }

    /**
     * One ProgressDialog is created lazily and reused for every registration or trial task.
     */
    void showProgressDialog() {
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(this);
        mProgressDialog.show();
    }

    /**
     * Safe to call before any show, because it skips the dismiss while the dialog was never
     * created.
     */
    void hideProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    /**
     * Value 50 tries QP registration and falls back to the store page. Value 120 opens the store
     * page directly. Value 1005 tries HamiPass registration with a store fallback. Every other
     * value opens UIRegisterRemind.
     */
    void onRegisterClick() {
        int navikingVersion = DeviceHelper.getAppVerion(this);

        switch (navikingVersion) {
            case 50:
                gotoGoogleMarketNaviking3DIfCheckQpCodeFail();
                break;
            case 120:
                Utility.goToGooglePlay(this, "com.tortafen.naviking3d");
                break;
            case 1005:
                gotoGoogleMarketNavikingN5IfCheckHamiPassFail();
                break;
            default:
                lauchRegisterRemind();
                break;
        }
    }

    /**
     * OK sets the license state and saves the HamiPass success flag before starting NaviKing.
     */
    void showDialogIfHamiPassSuccess() {
        DialogAgent.getGoolge4GPassSuccess(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LicenseHelper.setLicenseState(true);
                SettingsManager.GoogleStdN5HamiPassAuth.setGoogleStdN5HamiPassSuccess(UI30DaysTrial.this);
                NaviKing.start(UI30DaysTrial.this);
            }
        }).show();
    }

    /**
     * Only starts NaviKing on OK; the registration result was already stored by the caller before
     * this dialog appears.
     */
    void showDialogIfQpSuccess() {
        DialogAgent.getGoolgeStdQpSuccess(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NaviKing.start(UI30DaysTrial.this);
            }
        }).show();
    }

    void gotoGoogleMarketNaviking3DIfCheckQpCodeFail() {
        GoogleStdQpPermission.executeRegisterQpTask(this, new GoogleStdQpPermission.QpRegisterImpl() {
            @Override
            public void showProgressDialog() {
                UI30DaysTrial.this.showProgressDialog();
            }

            @Override
            public void onSuccess(QpRegisterResult result) {
                // The result is stored with the application context before the dialog opens, so it
                // is kept even if the user never taps OK.
                GoogleStdQpPermission.setRegisterSuccess(getApplicationContext(), result);
                showDialogIfQpSuccess();
            }

            @Override
            public void onFail() {
                Utility.goToGooglePlay(UI30DaysTrial.this, "com.tortafen.naviking3d");
            }

            @Override
            public void hideProgressDialog() {
                UI30DaysTrial.this.hideProgressDialog();
            }
        });
    }

    void gotoGoogleMarketNavikingN5IfCheckHamiPassFail() {
        // Clearing the saved success flag first means a failed attempt cannot leave an earlier
        // success recorded. Only the success dialog's OK sets it again.
        SettingsManager.GoogleStdN5HamiPassAuth.clearGoogleStdN5HamiPassSuccess(this);
        Cht4GPassAgent.executeRegisterHamiPassTask(this, new HamiPassRegisterImpl() {
            @Override
            public void showProgressDialog() {
                UI30DaysTrial.this.showProgressDialog();
            }

            @Override
            public void onSuccess() {
                showDialogIfHamiPassSuccess();
            }

            @Override
            public void onFail() {
                Utility.goToGooglePlay(UI30DaysTrial.this, "com.tortafen.naviking");
            }

            @Override
            public void hideProgressDialog() {
                UI30DaysTrial.this.hideProgressDialog();
            }
        });
    }

    void lauchRegisterRemind() {
        Intent intent = new Intent(this, UIRegisterRemind.class);
        startActivity(intent);
    }

    /**
     * For versions 0, 50, 120 and 1000, TrialPermissonCheck runs on a new cached thread pool and
     * reports to mTrialPermissonCallback. Values with no case show a debug toast that starts with
     * the platform name.
     */
    void checkRemainTrialDay() {
        int navikingVersion = DeviceHelper.getAppVerion(this);
        String familyName = AuthManager.getPlatformName(this);
        switch (navikingVersion) {
            case 0:
            case 50:
            case 120:
            case 1000:
                new TrialPermissonCheck(this, mTrialPermissonCallback, true)
                        .executeOnExecutor(Executors.newCachedThreadPool());
                break;
            case 1005:
                checkGoogleN5RemainTrialDay();
            default:
                Utility.showDebugToast(this, familyName + " \u6b64\u7248\u672c\u975e\u8a66\u7528\u7248\u672c");
                break;
        }
    }

    /**
     * 先嘗試 HamiPass 註冊, 失敗時再檢查試用天數
     */
    void checkGoogleN5RemainTrialDay() {

        // Same clearing as in gotoGoogleMarketNavikingN5IfCheckHamiPassFail, so only a fresh
        // HamiPass success counts.
        SettingsManager.GoogleStdN5HamiPassAuth.clearGoogleStdN5HamiPassSuccess(this);
        Cht4GPassAgent.executeRegisterHamiPassTask(this, new HamiPassRegisterImpl() {
            @Override
            public void showProgressDialog() {
                UI30DaysTrial.this.showProgressDialog();
            }

            @Override
            public void onSuccess() {
                showDialogIfHamiPassSuccess();
            }

            @Override
            public void onFail() {
                // Falls back to the same trial check and callback as the other versions, so
                // mRemainDays and the screen update the same way.
                new TrialPermissonCheck(UI30DaysTrial.this, mTrialPermissonCallback, true)
                        .executeOnExecutor(Executors.newCachedThreadPool());
            }

            @Override
            public void hideProgressDialog() {
                UI30DaysTrial.this.hideProgressDialog();
            }
        });
    }

    /**
     * The title is chosen first by the N5 check, then by whether the version value is 1000 (N5) or
     * 0 (otherwise). setActiveGroup replaces it for listed versions.
     */
    private void setMainTitle() {
        if (DeviceHelper.N5.isNaviKingN5(this))
            if (DeviceHelper.getAppVerion(this) == 1000)
                mTextViewVersionTitle.setText(R.string.n5_trial_title_official);
            else
                mTextViewVersionTitle.setText(R.string.n5_trial_title);
        else
            if ((DeviceHelper.getAppVerion(this) == 0)) {
                mTextViewVersionTitle
                        .setText(R.string.thirty_days_trial_title_official);
            } else {
                mTextViewVersionTitle.setText(R.string.thirty_days_trial_title);
            }
    }

    @Override
    public void setActiveGroup(int groupState) {
        // Defaults apply to any group whose case leaves a value unset. For example,
        // SWITCH_GOOGLE_STD keeps the default title but gets buy_now and its own content. Groups
        // with no case, such as SWITCH_HAMI_STD_N5, get all three defaults and a visible
        // explanation.
        int titleResId = R.string.thirty_days_trial_title;
        int contentResId = R.string.thirty_days_trial_content_expired;
        int buttonResId = R.string.thirty_days_trial_register;
        boolean isHitTextViewExplanation = false;

        switch (groupState) {
            case SWITCH_OFFICAL:
                titleResId = R.string.thirty_days_trial_title_official;
                break;
            case SWITCH_OFFICAL_EXPIRED:
                titleResId = R.string.thirty_days_trial_title_official;
                contentResId = R.string.thirty_days_trial_content_expired;
                // Expired groups hide the trial explanation link, so the user cannot open the
                // trial-explanation dialog from this screen.
                isHitTextViewExplanation = true;
                break;
            case SWITCH_GOOGLE_STD:
                buttonResId = R.string.buy_now;
                contentResId = R.string.thirty_days_trial_google_std_content;
                break;
            case SWITCH_GOOGLE_STD_EXPIRED:
                buttonResId = R.string.buy_now;
                contentResId = R.string.thirty_days_trial_google_std_content_expired;
                isHitTextViewExplanation = true;
                break;
            case SWITCH_SAMSUNG_STD:
                buttonResId = R.string.buy_now;
                contentResId = R.string.thirty_days_trial_samsung_std_content;
                break;
            case SWITCH_SAMSUNG_STD_EXPIRED:
                buttonResId = R.string.buy_now;
                contentResId = R.string.thirty_days_trial_google_std_content_expired;
                isHitTextViewExplanation = true;
                break;
            case SWITCH_XIAOMI_STD_N5:
            case SWITCH_GOOGLE_STD_N5:
                titleResId = R.string.n5_trial_title;
                buttonResId = R.string.buy_now;
                contentResId = R.string.n5_trial_google_std_content;
                break;
            case SWITCH_XIAOMI_STD_N5_EXPIRED:
            case SWITCH_GOOGLE_STD_N5_EXPIRED:
                titleResId = R.string.n5_trial_title;
                contentResId = R.string.n5_trial_google_std_content_expired;
                buttonResId = R.string.buy_now;
                isHitTextViewExplanation = true;
                break;
            case SWITCH_OFFICAL_N5:
                titleResId = R.string.n5_trial_title_official;
                contentResId = R.string.n5_trial_content;
                break;
            case SWITCH_OFFICAL_N5_EXPIRED:
                titleResId = R.string.n5_trial_title_official;
                contentResId = R.string.n5_trial_content_expired;
                isHitTextViewExplanation = true;
                break;
        }


        // Stored before the views change, so onConfigurationChanged can apply the same group
        // again.
        mGroupType = groupState;
        hideTextViewExplanation(isHitTextViewExplanation);
        setTextContext(titleResId, contentResId, buttonResId);
    }

    private void setTextContext(int titleResId, int contentResId, int buttonResId) {
        mTextViewVersionTitle.setText(titleResId);
        mTextViewContent.setText(contentResId);
        mBtnRegisterOrBuy.setText(buttonResId);
    }

    /**
     * INVISIBLE keeps the view's layout space, so the buttons do not shift when the explanation is
     * hidden.
     */
    private void hideTextViewExplanation(boolean isHitTextViewExplanation) {
        if (isHitTextViewExplanation)
            mTextViewExplanation.setVisibility(View.INVISIBLE);
        else
            mTextViewExplanation.setVisibility(View.VISIBLE);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
        // Reinflating replaces every view, so findViews must rebind the fields before setListener
        // and setViews touch them. The final setActiveGroup(mGroupType) reapplies the last group
        // even when setViews picked none. mMyAlertDialog stays non-null, so the remaining-days
        // dialog is not built again.
        setContentView(R.layout.info_days_trial);
        BaseActivity.hideActionBar(this);
        findViews();
        setListener();
        setViews();
        setActiveGroup(mGroupType);
	}
}
