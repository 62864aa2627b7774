/*
 * Lists route items in the ListView from highway_facilities_list; onCreate calls getRoutingPath,
 * whose body is empty, then updateList, which sets mListAdapter on the ListView that findViews
 * looked up.
 */
package com.tortafen.ui.navi;

import android.os.Bundle;
import android.widget.ListView;

import com.tortafen.R;
import com.tortafen.model.RouteItem;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.adapter.RouteListAdapter;

import java.util.ArrayList;

public class UIHighwayFacilitiesList extends BaseActivity{

	ArrayList<RouteItem> mRouteItems;
	RouteListAdapter 		mListAdapter ;
	ListView 						mListView;
	final boolean IS_HIGHWAY_MODE_TRUE = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getRoutingPath();
		updateList();
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.highway_facilities_list;
	}

	@Override
    public String getPageViewName() {
        // Returns a fixed Unicode-escaped string as this screen's page-view name.
        return "\u5c0e\u822a\u8def\u5f91\u6e05\u55ae\u9801";
    }
	
	void getRoutingPath (){
		
	}

	@Override
	protected void getBundle(Bundle bundle) {
		
	}
	
	
	private void updateList (){
		// Needs findViews to have run first, or mListView is still null.
		mListView.setAdapter (mListAdapter);
	}

	@Override
	public void setListener() {
		
	}

	@Override
	public void findViews() {
		mListView = (ListView) findViewById (R.id.listViewTbt);
	}
}
