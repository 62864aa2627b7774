package com.tortafen.ui.info;

import android.widget.ListView;

import com.tortafen.ui.BaseActivity;

/**
 * An activity built around one list: its layout holds a ListView with the platform list id.
 */
public abstract class BaseListActivity extends BaseActivity {

	protected ListView listView;

	@Override
	public void findViews() {
		super.findViews();
		listView = (ListView) findViewById(android.R.id.list);
	}
}
