/*
 * Shows the about page from its layout and opens the declaration page through btnOnClickDeclare, a
 * handler that takes the clicked View.
 */
package com.tortafen.ui.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.tortafen.R;
import com.tortafen.ui.BaseActivity;

/**
 * 關於NaviKing 主頁面
 */
public class UIAboutNaviKing extends BaseActivity  {

	ImageView logoView;
	Button declareButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The action bar can be absent, so standard navigation is set only when getActionBar
		// returns one.
		if (getActionBar() != null) getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

	}

	@Override
	public void getBundle(Bundle savedInstanceState)
	{
		
	}

	@Override
	public void findViews()
	{
		super.findViews();
		
		// setListener attaches a listener to the logo, so the logo must be bound here before that
		// call.
		logoView = (ImageView) this.findViewById(R.id.naviking_logo);
		declareButton = (Button) this.findViewById(R.id.useDeclare);
	}

	@Override
	public void setListener()
	{
		logoView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
			}
			
		});
	}

	@Override
	public String getPageViewName()
	{
		return getString(R.string.ga_page_view_about_naviking);
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.info_about_naviking_detail;
	}
	
	public void btnOnClickDeclare(View v) {
		Intent i = new Intent(UIAboutNaviKing.this, UIAboutNaviKingDeclare.class);
		startActivity(i);

		}
	

}
