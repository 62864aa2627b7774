/*
 * Inflates activity_route_menu and nothing else: onCreate only calls the base class, and
 * getBundle, findViews and setListener have empty bodies.
 */
package com.tortafen.ui.navi;

import android.os.Bundle;

import com.tortafen.R;
import com.tortafen.ui.BaseActivity;

/**
 * 搜尋路徑選單
 */
public class UiRouteMenu extends BaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void getBundle(Bundle bundle)
    {

    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_route_menu;
    }

    @Override
    public void findViews()
    {

    }

    @Override
    public void setListener()
    {

    }
}
