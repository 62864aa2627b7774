/*
 * A scene that shows a GPSStatusView, created fresh on each entry inside lbody_status and detached
 * on exit. Back and home buttons beep and navigate, and the hardware back key runs the back
 * button's listener. Tapping the status view opens the GPS debug scene only when
 * DebugHelper.checkOpen returns true.
 */
package com.tortafen.ui.navi;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DebugHelper;
import com.tortafen.widget.CompositeButton;

public class GPSStatusDialog extends UIControl {

	GPSStatusView GPSStatusView;
	TextView textView;

	@Override 
	protected void init()
	{
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		textView = (TextView) view.findViewById(R.id.gps_status_label_name);

		btnHome.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {

				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				
				NaviKingService.beepValneVelHome();
				returnToPrevious();
				
			}
		});
	}

	@Override
	protected void loadSubViews()
	{
	}

	@Override
	protected void onEnter()
	{
		// A new view is added on every entry, so onExit must detach it or the next entry would add
		// a second one to the layout.
		GPSStatusView = new GPSStatusView(NaviKing.getInstance());

		LinearLayout ll = (LinearLayout) view.findViewById(R.id.lbody_status);
		ll.addView(GPSStatusView);
		GPSStatusView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NaviKingService.beepValneVelHome();
				if (DebugHelper.checkOpen())
				{
					SceneManager.setUIView(R.layout.gps_debug_mode);
				}
			}
		});
	}

	@Override
	protected void onExit()
	{
		// The view is removed from whichever parent holds it, then the reference is dropped so the
		// next onEnter starts clean.
		if (GPSStatusView != null)
		{
			ViewParent VP = GPSStatusView.getParent();
			if (VP != null && VP instanceof ViewGroup)
			{
				ViewGroup oLayout = (ViewGroup) VP;
				
				if (oLayout != null)
				{
					oLayout.removeView(GPSStatusView);
				}
			}
		}
		GPSStatusView = null;
	}

	@Override 
	protected void unloadSubViews()
	{
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		
		boolean ret;
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		// Back mirrors the back button only while it is shown and enabled, and is consumed either
		// way; other keys fall through to UIControl's handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}

			ret = true;
		
		} else {

			ret = super.onKeyPressed(keyCode, event);
		}

		return ret;
	}
}
