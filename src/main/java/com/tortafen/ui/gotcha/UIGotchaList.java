/*
 * A gotcha menu screen whose buttons only navigate: home goes to the home layout, back to the
 * gotcha location main screen, login to sign-in, and option to the gotcha function screen. Each
 * click plays the home beep before switching. Hardware keys are mapped onto the same listeners,
 * back to the back button and menu to the option button, so a key press and a tap take the same
 * path.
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

public class UIGotchaList extends UIControl
{
	@Override
	protected void init()
	{
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		CompositeButton btnOption = (CompositeButton) view.findViewById(R.id.btn_option);
		CompositeButton btnLogin = (CompositeButton) view.findViewById(R.id.btn_login);

		//
		// Set home listener
		//
		btnHome.setOnClickListener(new android.view.View.OnClickListener()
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
		btnBack.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.gotcha_location_main);
			}
		});

		//
		// Set login listener
		//
		btnLogin.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.sign_in);
			}
		});
		
		//
		// Set option listener
		//
		btnOption.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.gotcha_function);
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
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back is consumed whether or not the back button is usable. Its listener runs only
			// when the button is shown and enabled.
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
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// Menu follows the same rule, using the option button.
			final CompositeButton btnOption = (CompositeButton) view.findViewById(R.id.btn_option);
			if (btnOption.isShown() && !btnOption.isDisabled())
			{
				View.OnClickListener ClickListener = btnOption.getOnClickListener();
				if (ClickListener != null)
				{
					ClickListener.onClick(btnOption);
				}
			}
			ret = true;
		}
		else
		{
			// All other keys fall through to UIControl's default handling.
			ret = super.onKeyPressed(keyCode, event);
		}
		
		return ret;
	}
}
