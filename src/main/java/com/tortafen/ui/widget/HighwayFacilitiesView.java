/*
 * Wraps a list of facilities and an optional padding block in a horizontal layout. The constructor
 * inflates the layout, binds both views and attaches a FacilitiesAdapter, which setData and the
 * two tab methods then drive.
 */
package com.tortafen.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tortafen.R;

import java.util.ArrayList;

public class HighwayFacilitiesView extends LinearLayout {
	private ListView facilitiesList;
	private FacilitiesAdapter facilitiesAdapter;
	private LinearLayout paddingLayout;

	public HighwayFacilitiesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void bindViews() {
		paddingLayout = (LinearLayout) findViewById(R.id.padding_lay);

		facilitiesList = (ListView) findViewById(R.id.highwayFacilitiesListView);
		facilitiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}

	private void init(Context context) {
		View.inflate(context, R.layout.higway_facilities_view, this);
		setOrientation(HORIZONTAL);
		bindViews();

		facilitiesAdapter = new FacilitiesAdapter(context);
		facilitiesList.setAdapter(facilitiesAdapter);
	}
	
	public void showTabOne(){
		// Passes display mode 1 to the adapter, as showTabThree passes 3; both do nothing while
		// the adapter is not yet created.
		if(facilitiesAdapter != null)
			facilitiesAdapter.setDisplayMode(1);
	}
	
	public void showTabThree(){
		if(facilitiesAdapter != null)
			facilitiesAdapter.setDisplayMode(3);
	}
	

	public ListView getListView() {
		return facilitiesList;
	}

	public void setData(ArrayList<FacilitiesAdapter.Facility> facilityList) {
		facilitiesAdapter.setData(facilityList);
	}
	
	public void setPadding(boolean doPadding) {
		// GONE rather than INVISIBLE, so a hidden padding block takes up no space.
		if (doPadding)
			paddingLayout.setVisibility(LinearLayout.VISIBLE);
		else
			paddingLayout.setVisibility(LinearLayout.GONE);
	}
	
}
