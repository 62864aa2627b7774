/*
 * A welcome screen for gotcha location with two buttons: home goes to the home layout and back
 * goes to the gotcha location main screen, each after the home beep.
 */
package com.tortafen.ui.gotcha;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIGotchaLocationWelcome extends UIControl
{	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	
	@Override
	protected void init()
	{
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		
		//
		// Set home listener
		//
		mBtnHome.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		//
		// Set back listener
		//
		mBtnBack.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.gotcha_location_main);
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
		super.onEnter();
	}

	@Override
	protected void onExit()
	{
		super.onExit();
	}

	@Override
	protected void unloadSubViews()
	{
		
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		// Back is always consumed. It triggers the back button's own listener only when that
		// button is shown and enabled, so the key and a tap lead to the same screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			final CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled())
			{
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null)
				{
					ClickListener.onClick(btnBack);
				}
			}
			ret = true;
		}
		else
		{
			ret = super.onKeyPressed(keyCode, event);
		}
		
		return ret;
	}
}
