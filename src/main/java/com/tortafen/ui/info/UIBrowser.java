/*
 * Shows a web page in a WebView with a progress bar, taking the URL and an optional fixed title
 * from the intent extras. getBundle reads the extras, setListener configures the WebView settings
 * and its two clients, and onCreate sets the title and loads the page if the network works. Links
 * tapped inside the page load in the same WebView. Below KitKat, the first page start whose URL
 * matches Patterns.WEB_URL is also sent once to an external ACTION_VIEW handler. Configuration
 * changes rebuild the layout while keeping the WebView's state.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tortafen.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.DialogAgent;
import com.tortafen.utility.Utility;


public class UIBrowser extends BaseActivity {

    public static Intent createIntent(Context context, String titleName, String url) {

        Intent newIntent = new Intent(context, UIBrowser.class);
        newIntent.putExtra("page_title_name", titleName);
        newIntent.putExtra("BrowserUrl", url);

        return newIntent;
    }

    private WebView webView;

    private ProgressBar progressBar;

    private String url;
    private String pageTitle;

    private long startTime = 0;

    /**
     * Set after the first external launch, so each instance of this activity opens the external
     * viewer at most once.
     */
    private boolean openedExternally = false;

    /**
     * When Utility.isNetworkWorking reports no network, the network dialog is shown and nothing is
     * loaded.
     */
    private void loadUrlOrShowError() {

        if (Utility.isNetworkWorking(this)) {
            webView.loadUrl(url);
        } else {
            DialogAgent.getNetworkUnavaliableDialog(this).show();
            return;
        }
    }

    @Override
    public void findViews() {
        super.findViews();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    public void getBundle(Bundle bundle) {
        if (bundle == null) return;
        url = bundle.getString("BrowserUrl");
        pageTitle = bundle.getString("page_title_name");
    }

    @Override
    public void setListener() {

        // JavaScript, DOM storage, zoom by gesture without on-screen controls, and wide-viewport
        // overview layout are all configured before any load.
        WebSettings webSettings = webView.getSettings();

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Drives the progress bar with the 0–100 progress value that WebChromeClient
                // reports.
                progressBar.setProgress(progress);
                super.onProgressChanged(view, progress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                // A title passed by the caller always wins. The page's own title is used only when
                // it is non-empty, through applyTitle.
                if (pageTitle != null) {
                    setTitle(pageTitle);
                } else {
                    applyTitle(view.getTitle());
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                if (pageTitle != null) {
                    setTitle(pageTitle);
                } else {
                    applyTitle(view.getTitle());
                }

                // Called on every page start; the checks inside openUrlExternally decide whether
                // anything actually opens.
                openUrlExternally(url);

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView.
                // Any exception is printed, and true is still returned.
                try {
                    view.loadUrl(url);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        });
    }

    public void openUrlExternally(String url) {
        // On KitKat and later this returns at once, so the external launch only happens on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return;
        }

        if (openedExternally) {
            return;
        }

        boolean validUrl = Patterns.WEB_URL.matcher(url).matches();
        if (!validUrl) {
            return;
        }

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        openedExternally = true;
    }

    protected void applyTitle(String title) {
        if (Utility.checkStringNotEmpty(title)) {
            setTitle(title);
        }
    }

    /**
     * The state is saved before setContentView replaces the views. The new WebView is then found,
     * configured again and given the old history back; without saving first, it would start blank.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Bundle webViewState = new Bundle();
        webView.saveState(webViewState);
        setContentView(getLayoutId());
        findViews();
        setListener();
        webView.restoreState(webViewState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null or empty pageTitle leaves the current title unchanged.
        applyTitle(pageTitle);
        loadUrlOrShowError();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Keeps the first menu it receives and adds no items here. Returning true lets the menu
        // show.
        if (mMenu == null) {
            mMenu = menu;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The three item ids map to reload, forward and back. Any other id gets only the base
        // handling, and true is always returned.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 1073741827:
                webView.reload();
                break;
            case 1073741825:
                webView.goForward();
                break;
            case 1073741826:
                webView.goBack();
                break;
        }
        return (true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_browser;
    }

    @Override
    public String getPageViewName() {
        return "";
    }
}
