/*
 * Shows the voice-command help page from a bundled HTML asset in a WebView. init picks the
 * large-layout page for some devices and wires the buttons. Close halts the cookie sync and
 * loading, pauses the WebView, records that help was seen and goes to vr_main. The Back key reuses
 * that same close listener.
 */
package com.tortafen.ui.vr;

import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UIVoiceHelp extends UIControl {
	
	private CompositeButton btnHome;
	private CompositeButton btnClose;
	private TextView textView;
	
	private WebView webView;
	private String strHelpText = null;
	
	private final String HELP_LOCAL_URL = "file:///android_asset/voice_help.htm";
	private final String HELP_LOCAL_URL_LARGE_DENSITY = "file:///android_asset/voice_help_large.htm";
	
	@Override
	protected void init() {
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnClose = (CompositeButton) view.findViewById(R.id.btn_close);
		textView = (TextView) view.findViewById(R.id.txtBody);
		webView = (WebView) view.findViewById(R.id.webview);
		// the close key stops the cookie sync, which needs its manager made first
		CookieSyncManager.createInstance(activity);

		// The large page is chosen for API 11 to 13 on a WXGA-size screen, or whenever
		// DeviceHelper's device check passes. For example, API 12 on WXGA picks the large page,
		// while API 14 on WXGA picks the normal one unless the device check passes.
		if( ( NaviKing.SDKVersion >= Build.VERSION_CODES.HONEYCOMB && NaviKingUtils.IsWXGASize() 
			&& NaviKing.SDKVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH )
			|| DeviceHelper.IsTrywinVersion(activity))
		{
			mUrl = HELP_LOCAL_URL_LARGE_DENSITY;
		}
		else
		{
			mUrl = HELP_LOCAL_URL;
		}
						
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
    	
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				if (webView != null) {
				    CookieSyncManager.getInstance().stopSync();
					webView.stopLoading();
					//Manually call onPause through reflection.
					try {
						// onPause is looked up by name at run time. If it is missing or fails, the
						// exception is printed and closing continues.
						Method m = WebView.class.getMethod("onPause");
						m.invoke(webView);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}//end if
				// The help-seen setting is saved before leaving, on the close button and on Back
				// alike.
				SettingsManager.SetHasCheckVRHelp();
				SceneManager.setUIView(R.layout.vr_main);
			}
		});
		
	}
	
	public UIVoiceHelp() {
	}

	/**
	 * Chosen once in init and loaded again on each entry.
	 */
	String mUrl = null;
	
	@Override
	protected void loadSubViews() {
		
		
	}
	
	@Override
	protected void unloadSubViews() {
		
	}

	@Override
	protected void onEnter() {
		
		// The page is reloaded on every entry, and scrolling is turned off afterwards.
		webView.loadUrl(mUrl);
        webView.setScrollContainer(false);
        webView.setVerticalScrollBarEnabled(false);
		
	}

	@Override
	protected void onExit() {
		
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		
		android.util.Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean handled = false;
		
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK :
				// Back fires the close listener only when the button is shown and enabled, but the
				// key is consumed in every case.
				if(btnClose.isShown() && !btnClose.isDisabled()){
					View.OnClickListener ClickListener = btnClose.getOnClickListener();
					if(ClickListener!=null)
						ClickListener.onClick(btnClose);
				}
				
				handled = true;

				break;
			default : 
				handled = super.onKeyPressed(keyCode, event);
				break;
		}
		
		return handled;
	}
	
}
