/*
 * Lists every place in one search-result group, fetched from the search engine by group index and
 * count, and opens the place detail screen for a tapped row. newIntent and getBundle carry the
 * group name, index, count and search keyword. onCreate loads the group, marks each row's name
 * with the keyword and titles the screen with the group name. groupResults is kept so a row
 * position maps back to its result.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.model.HightLight;
import com.tortafen.model.ListItem;
import com.tortafen.navi.SearchEngine;
import com.tortafen.search.ListDbConverter;
import com.tortafen.utility.adapter.POIListAdapter;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_RESULT;

public class UIInfoSearchByGroupId extends BaseListActivity {
	
	int groupIdx;
	int groupCount;
	String groupName;
	String searchKeyword;
	
	ArrayList<NDB_RESULT> groupResults;
	
	public static Intent newIntent(Activity activity, String groupName, int groupIdx, int groupCount, String searchKeyword) {
		Intent intent = new Intent(activity, UIInfoSearchByGroupId.class);
		intent.putExtra("mGroupName",groupName);
		intent.putExtra("mGroupIdx", groupIdx);
		intent.putExtra("mGroupCount", groupCount);
		intent.putExtra("mSearchKeywordName", searchKeyword);
		return intent;
	}
	
	@Override
	public void getBundle(Bundle savedInstanceState) {
		
		if (savedInstanceState != null) {
			groupIdx = savedInstanceState.getInt("mGroupIdx");
			groupCount = savedInstanceState.getInt("mGroupCount");
			groupName = savedInstanceState.getString("mGroupName");
			searchKeyword = savedInstanceState.getString("mSearchKeywordName"); 
		}
	}
	
	@Override
	public void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Positions beyond the loaded results are ignored.
				if(position < groupResults.size()) {
					NDB_RESULT clickItem = groupResults.get(position);
					Intent intent = BaseNaviActivity.IntentAgent.getIntentByResultAndType(UIInfoSearchByGroupId.this, UIInfoPOIInfo.class, clickItem);
					startActivity(intent);
				}
				
			}
			
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_search_by_groupid;
	}
	
	void highlightItems(ArrayList<ListItem> items) {
		
		// Without a keyword the rows are shown unmarked.
		if(searchKeyword == null) return;
		
		for(ListItem item : items) {
			
			String name = item.getTextLeftTop();
			// Each row gets a one-element list pairing its top-left text with the search keyword.
			ArrayList<HightLight> hLightArr = new ArrayList<HightLight>();
			HightLight hLight = new HightLight(name, searchKeyword);
			hLightArr.add(hLight);
			item.setHightlight(hLightArr);
		}
	}
	
	public void showList(ArrayList<ListItem> items) {	
		
		POIListAdapter adapter = new POIListAdapter(this, items);
		listView.setAdapter(adapter);				
	}
	
	public void loadGroup() {
		
		groupResults = SearchEngine.getTotalGroupItemByGroupID(groupIdx, groupCount);
		// Rows keep the order of groupResults, which the click listener relies on when indexing by
		// position.
		ArrayList<ListItem> items = ListDbConverter.NdbResultsToListItems.convert(groupResults);		
		highlightItems(items);
		showList(items);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loadGroup();
		setTitle(groupName);
		stopAppendCallingActivity();
	}
}
