/*
 * Shows one coupon's web page and offers the nearby locations for that coupon. setCouponData
 * stores the coupon id, the URL and a refresh flag, and onEnter loads the URL into the web view,
 * so the data must be set before the screen is entered. The POI button runs a near-location
 * request behind the connecting screen and then opens the near list with the result. Back returns
 * to the coupon list, reloading it first when the flag asks for that.
 */
package com.tortafen.ui.info;

import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.coupon.CouponCallback;
import com.tortafen.coupon.CouponManager;
import com.tortafen.coupon.model.POCData;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.widget.CompositeButton;

public class UICouponInfo extends UIControl {
	private static final String TAG = "CouponHelper";

	private CompositeButton btnHome;
	private CompositeButton btnPOIInfo;
	private CompositeButton btnBack;
	private TextView labelName;
	
	private static WebView mWebView;
	private String mCouponID;
	private String mURL = "";
	
	/**
	 * Set by setCouponData and cleared by the first Back press, so the list is reloaded at most
	 * once for each setCouponData call.
	 */
	private boolean bNeedRefreshLastPage = false;

	@Override
	protected void init() {

		labelName = (TextView) view
				.findViewById(R.id.label_name);

		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnPOIInfo = (CompositeButton) view.findViewById(R.id.btn_poi_info);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		
		mWebView = (WebView) view.findViewById(R.id.webview);		
		
		// Fixed background colour, with scrolling and the vertical scroll bar turned off.
		mWebView.setBackgroundColor(Color.argb(0xfe, 0xe6, 0xe2, 0xe6));
		mWebView.setScrollContainer(false);
		mWebView.setVerticalScrollBarEnabled(false);

		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}

		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				if(bNeedRefreshLastPage){
				bNeedRefreshLastPage = false;
				
				final UICouponList ctrl = (UICouponList) SceneManager.getController(R.layout.info_coupon_list);
				ctrl.updateData();}
				SceneManager.setUIView(R.layout.info_coupon_list);
			}
		});

		btnPOIInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				NaviKingService.beepValneVelHome();
				final UIInternetConnecting webDbConn = (UIInternetConnecting) SceneManager
						.getController(R.layout.weblocation_internet_connecting);
				// The request runnable is handed to the connecting screen, which is then
				// displayed; only the result callback hides it again.
				webDbConn
						.setRunnables(new Runnable() {
							@Override
							public void run() {

								try {
									
									CouponManager
											.GetNearPOIUBCodeByCouponID(
													activity, mCouponID,
													new CouponCallback.POCDataCallback() {
														@Override
														public void getCouponPOCDone(
																final POCData[] pocs) {
															
															// The result arrives in a callback, so the scene
															// change is posted to the UI thread.
															activity.runOnUiThread(new Runnable() {
																@Override
																public void run() {

																	POCData[] couponPOIDatas = pocs;

																	if (couponPOIDatas != null && couponPOIDatas.length > 0)
																	{ 
																		String ukcode = couponPOIDatas[0].ukcode;
																	}

																	// The array, which may be null or empty, is passed
																	// to the near list as is.
																	UICouponNearList ctrl = (UICouponNearList) SceneManager.getController(R.layout.info_coupon_near_list);
																	ctrl.setCouponPOIDetail(couponPOIDatas);
																	
																	SceneManager.setUIView(R.layout.info_coupon_near_list);
																	webDbConn.hide();
																}
															});
														}
													});
								} catch (Exception e) {
									e.printStackTrace();
									
								}
							}

						});
				webDbConn.display();
				
			}
		});

		
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	protected void loadSubViews() {
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		
		// Skipped when the URL is null.
		if (mURL != null)
			mWebView.loadUrl(mURL);
	}

	@Override
	public void rotate() {
	}

	/**
	 * Only stores the values; they take effect on the next onEnter and the next Back press.
	 */
	public void setCouponData(String couponID, String strURL, boolean needRefreshLastPage) {

			mCouponID = couponID;
			mURL = strURL;
			bNeedRefreshLastPage = needRefreshLastPage;
	}

	@Override
	protected void onExit() {
		super.onExit();
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean consumed;
		// Back runs the on-screen back button's listener when that button is shown and enabled,
		// and the key is consumed in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);						
			if (btnBack.isShown() && !btnBack.isDisabled())
			{
				View.OnClickListener ClickListener = btnBack.getOnClickListener();				
				if (ClickListener != null)
					ClickListener.onClick(btnBack);
			}
			consumed = true;
		}
		else 
		{
			consumed = super.onKeyPressed(keyCode, event);
		}

		return consumed;
	}
}
