/*
 * Shows a terms or privacy page in a WebView, in one of two modes picked from the launching
 * intent. With an AdTermsCheck extra, the title and the bottom agree/disagree bar are shown and
 * the check's link is loaded. Without it, both are hidden, the home key is disabled, and either an
 * online privacy page or a bundled terms file is loaded, depending on the online flag.
 * Disagreeing, for a logged-in user, opens a confirmation dialog whose confirm button starts the
 * hardware unbinding request with a factory-reset callback. getBundle must fill the two fields
 * before setupViews reads them.
 */
package com.tortafen.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.account.utility.AdTermsHelper;
import com.tortafen.account.utility.ItsBroadcastApi;
import com.tortafen.account.utility.KingwayAccountSdk;
import com.tortafen.account.widget.BaseCustomDialog;
import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.lib.telematics.model.adterms.AdTermsCheck;
import com.tortafen.lib.telematics.model.web.request.adterms.AdTermsAgreeRequest;

public class PrivacyAndTermsActivity extends BaseActivity {

    /**
     * Extra keys read by getBundle; the AdTermsCheck extra selects the mode, and the online flag
     * only matters when that extra is absent.
     */
    public static final String BUNDLE_ADTERMS_CHECK = "bundle_adterms_check";
    public static final String BUNDLE_IS_ONLINE = "bundle_is_online";

    public static Intent getIntent(Context context, AdTermsCheck adTermsCheck) {
        Intent intent = new Intent(context, PrivacyAndTermsActivity.class);

        // FLAG_ACTIVITY_NEW_TASK lets this intent be started from a context that is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(BUNDLE_ADTERMS_CHECK, adTermsCheck);

        return intent;
    }

    public static Intent getIntent(Context context, boolean isOnline) {
        Intent intent = new Intent(context, PrivacyAndTermsActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(BUNDLE_IS_ONLINE, isOnline);

        return intent;
    }

    /**
     * Same extra as the boolean overload but without FLAG_ACTIVITY_NEW_TASK, so the screen opens
     * in the caller's task.
     */
    public static Intent getIntentNoFlag(Context context, boolean isOnline) {
        Intent intent = new Intent(context, PrivacyAndTermsActivity.class);

        intent.putExtra(BUNDLE_IS_ONLINE, isOnline);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * A null mAdTermsCheck selects the plain viewing mode; mIsOnline defaults to false, so a
     * missing flag loads the bundled file.
     */
    WebView mWebView;
    AdTermsCheck mAdTermsCheck;
    boolean mIsOnline;

    @Override
    int getLayoutId() {
        return R.layout.activity_privacy_and_terms;
    }

    @Override
    void findViews() {
        mWebView = (WebView) findViewById(R.id.webView_adterms_link);
    }

    @Override
    void setupViews() {
        if (mAdTermsCheck == null) {
            findViewById(R.id.textView_title).setVisibility(View.GONE);
            findViewById(R.id.linearlayout_bottom).setVisibility(View.GONE);

            // The home key stays disabled in this mode until onBackPressed re-enables it.
            ItsBroadcastApi.setHomeKeyEnabled(this, false);

            if (mIsOnline) {
                loadWebView("https://www.vendor.example/about/privacy/");
            } else {
                loadWebView("file:///android_asset/Terms_of_Service.html");
            }
        } else {
            findViewById(R.id.textView_title).setVisibility(View.VISIBLE);
            findViewById(R.id.linearlayout_bottom).setVisibility(View.VISIBLE);

            loadWebView(mAdTermsCheck.getAdTermsLink());
        }
    }

    /**
     * Settings are applied on every load: JavaScript, zoom controls, and overview mode with a wide
     * viewport so wide pages fit the screen. An empty or null link, or an exception from loadUrl,
     * shows a load-failure toast instead of a page.
     */
    private void loadWebView(String loadLink) {
        mWebView.setWebViewClient(new Callback());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        if (UtilityApi.checkStringNotEmpty(loadLink)) {
            try {
                mWebView.loadUrl(loadLink);
            } catch (Exception e) {
                e.printStackTrace();
                UtilityApi.showToast(PrivacyAndTermsActivity.this, "讀取網頁失敗");
            }
        } else {
            UtilityApi.showToast(PrivacyAndTermsActivity.this, "讀取網頁失敗");
        }
    }

    @Override
    void setupListeners() {
        findViewById(R.id.button_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unbinding flow needs a signed-in account, so a logged-out user only gets an
                // error toast and no dialog.
                if (!KingwayAccountSdk.isLogined(PrivacyAndTermsActivity.this)) {
                    UtilityApi.showToast(PrivacyAndTermsActivity.this, "發生錯誤，您尚未登入");
                } else {
                    getPrivacyAndTermsDoubleCheckDialog(PrivacyAndTermsActivity.this).show();
                }
            }
        });

        findViewById(R.id.button_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = PrivacyAndTermsActivity.this;

                // TODO 尚未發確定給server

                UtilityApi.Network.setMobileDataEnabled(true);
                // Turns mobile data on and re-enables the home key; the activity itself stays
                // open.
                ItsBroadcastApi.setHomeKeyEnabled(activity, true);
                UtilityApi.showToast(activity, "TODO 尚未發確定給server");
            }
        });
    }

    /**
     * Sends the user's choice for the current terms version, identified by the stored pass code,
     * the SIM's IMSI and this app's package name. It needs a non-null mAdTermsCheck and a stored
     * pass parse. The screen closes on success and on failure, with a network-error toast on
     * failure.
     */
    private void executeAdTermsAgree(final Activity activity, String isAgree) {
        AdTermsAgreeRequest adTermsAgreeRequest = new AdTermsAgreeRequest(
                KingwayAccountSdk.getPassParse(activity).getPassCode(),
                AdTermsHelper.CAR_LOG_TYPE,
                UtilityApi.getIMSI(activity),
                UtilityApi.AppInfo.getAppPackageName(activity),
                mAdTermsCheck.getAdTermsVersion(),
                isAgree
        );
        AdTermsHelper.AdTermsAgree(activity, adTermsAgreeRequest, new AdTermsHelper.WebTaskCallbackAgree() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onFail() {
                UtilityApi.showToast(activity, R.string.network_connect_error);
                finish();
            }
        });
    }

    /**
     * Builds the confirmation dialog without showing it: a full-width text body, a cancel button
     * that only dismisses, and a confirm button that starts the hardware unbinding request, whose
     * reInstallSystem callback triggers a factory reset.
     */
    private BaseCustomDialog getPrivacyAndTermsDoubleCheckDialog(final Activity activity) {
        final BaseCustomDialog dialog = new BaseCustomDialog(activity, R.style.AppThemeDialog);
        dialog.setTitle(R.string.privacy_and_terms_title);
        TextView textViewContent = new TextView(activity);
        textViewContent.setText(R.string.privacy_and_terms_content);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textViewContent.setLayoutParams(layoutParams);
        dialog.setView(textViewContent);
        dialog.setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(activity.getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TODO 尚未發確定給server
                UtilityApi.showToast(activity, "TODO 尚未發確定給server");

                KingwayAccountSdk.unBindingHardwareWebService(activity, new KingwayAccountSdk.UnBindingHardwareCallBack() {
                    @Override
                    public void reInstallSystem() {
                        ItsBroadcastApi.factoryReset(activity);
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Keeps link clicks inside this WebView by loading each clicked URL in the same view.
     */
    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }
    }

    @Override
    void getBundle() {
        mAdTermsCheck = getIntent().getParcelableExtra(BUNDLE_ADTERMS_CHECK);
        mIsOnline = getIntent().getBooleanExtra(BUNDLE_IS_ONLINE, false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mAdTermsCheck == null) {
            ItsBroadcastApi.setHomeKeyEnabled(this, true);
            finish();
        }
    }
}
