/*
 * Shows the declaration page from its layout and, when an action bar exists, puts it in standard
 * navigation mode; it reads no bundle and sets no listeners.
 */
package com.tortafen.ui.settings;

import android.app.ActionBar;
import android.os.Bundle;

import com.tortafen.R;
import com.tortafen.ui.BaseActivity;

public class UIAboutNaviKingDeclare extends BaseActivity
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if (getActionBar() != null) getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		
	}

	@Override
	public void getBundle(Bundle savedInstanceState)
	{

	}

	@Override
	public void setListener()
	{
		
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.info_about_naviking_declare;
	}
}
