/*
 * Shows a notice page by loading the notice link string into the WebView of the shared manual
 * layout when views are found; the page view is logged under the about-screen name.
 */
package com.tortafen.ui.settings;

import android.os.Bundle;
import android.webkit.WebView;

import com.tortafen.R;
import com.tortafen.ui.BaseActivity;

public class UITaipeiNotice extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViews() {
        super.findViews();
        WebView wView = (WebView) findViewById(R.id.webview_manual);
        wView.loadUrl(getResources().getString(R.string.taipei_notice_link));
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_manual;
    }

    @Override
    protected void getBundle(Bundle savedInstanceState) {
    }

    @Override
    public void setListener() {
    }

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_page_view_about_naviking);
    }
}
