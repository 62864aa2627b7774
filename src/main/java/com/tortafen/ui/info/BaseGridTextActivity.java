/*
 * Base for screens that show a grid of text cells. onCreate sets the column count after the base
 * setup, so mGridView must already be found by findViews. Subclasses supply the strings and handle
 * taps. updateGridView builds a new adapter from getGridViewData each time it is called, and
 * nothing in this class calls it.
 */
package com.tortafen.ui.info;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tortafen.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.adapter.GridTextAdapter;

public abstract class BaseGridTextActivity extends BaseActivity {
	
	GridView mGridView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// This dereferences mGridView, so findViews must have run during super.onCreate.
		setGridViewNumColums();
	}
	

	@Override
	public void findViews() {
		super.findViews();
		mGridView = (GridView)findViewById(R.id.gridViewCityFilter);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.info_city_filter;
	}
	
	@Override
	public void getBundle(Bundle bundle) {
		
	}
	
	void setGridViewNumColums() {
		int num = getGridViewNumColums();
		mGridView.setNumColumns(num);
	}
	
	/**
	 * Subclasses in the package can override this to use the highlight text colour in the adapter.
	 */
	boolean isUsingHighlightTextColor() {
		return false;
	}
	
	/**
	 * The default is three columns; subclasses can override it.
	 */
	int getGridViewNumColums() {
		return 3;
	}
	
	void updateGridView() {
		
		String[] gridViewData = getGridViewData();
		GridTextAdapter gridTextAdapter = new GridTextAdapter(this, gridViewData, isUsingHighlightTextColor());
		mGridView.setAdapter(gridTextAdapter);
	}

	public abstract String[] getGridViewData();
	
	@Override
	public void setListener() {
		// The tapped cell's position and id are passed to the subclass handler.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onGridViewItemClick(view, position, id);
			}
		});
	}
	
	public abstract void onGridViewItemClick(View view, int position, long id);
}
