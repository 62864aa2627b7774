package com.tortafen;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.tortafen.coupon.CouponManager;

/**
 * Shows a downloaded coupon page; the "FILENAME" extra names the coupon.
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(CouponManager.GetWebViewCouponCachePath(this, getIntent().getStringExtra("FILENAME")));
	}
}
