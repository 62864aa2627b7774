/*
 * Inflates info_navi_tmc_list and, in findViews after the base class's own lookup, binds the
 * ListView with id listView to mListView; setListener and getBundle have empty bodies.
 */
package com.tortafen.ui.navi;

import android.os.Bundle;
import android.widget.ListView;

import com.tortafen.R;
import com.tortafen.ui.BaseActivity;

public class UiTmcListActivity extends BaseActivity
{
    ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void findViews()
    {
        super.findViews();

        mListView = (ListView) findViewById(R.id.listView);
    }

    @Override
    public void setListener()
    {

    }

    @Override
    protected void getBundle(Bundle bundle)
    {

    }

    @Override
    public int getLayoutId()
    {
        return R.layout.info_navi_tmc_list;
    }

}
