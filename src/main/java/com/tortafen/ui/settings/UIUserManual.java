/*
 * Shows the bundled HTML user manual in a WebView and wires its navigation. The home button jumps
 * to the home layout, the back button returns to the previous screen, and the hardware back key
 * runs through the back button's listener.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIUserManual extends UIControl
{
	@Override
	protected void init()
	{
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		

		btnHome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				NaviKingService.beepValneVelHome();
				// Unlike the update screens, which go to a fixed layout, this returns to whichever
				// screen was shown before.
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
		super.onEnter();
		
		// The page is reloaded from the app's asset folder on every entry, so the manual opens at
		// its start each time.
		WebView wv = (WebView) view.findViewById(R.id.webview_manual);
		wv.loadUrl("file:///android_asset/HTML_Manual/Manual_A3iK3i.htm");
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
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean result;
		
		switch (keyCode)
		{
		// The hardware back key replays btn_back's listener, so both paths beep and leave the same
		// way, and the key is reported as handled.
		case KeyEvent.KEYCODE_BACK:
			if (true)
			{
				CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				
				if (ClickListener != null)
				{
					ClickListener.onClick(btnBack);
				}
				
				result = true;
			}
			break;
		default:
			result = super.onKeyPressed(keyCode, event);
			break;
		}
		
		return (result);
	}
}
