package com.tortafen.ui.info;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tortafen.R;
import com.tortafen.model.ListItem;
import com.tortafen.ui.info.IntentFactory;
import com.tortafen.widget.KEditText;

import adapter.SearchResultAdapter;
import com.tortafen.ui.info.InfoBaseActivity;
import check.ConnectionCheck;
import listitem.ListItemFactory;
import search.AddressSearchService;
import util.IntentUtils;
import util.ViewImageUtil;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_RESULT;

public class UIInfoPhone extends InfoBaseActivity {
	
	LinearLayout groupHintText;
	FrameLayout groupNoData;	
	
	ArrayList<NDB_RESULT> searchResults;
	
	@Override
	public void bindViews() {
		super.bindViews();
		groupHintText = (LinearLayout)findViewById(R.id.group_hint_text);	
		groupNoData = (FrameLayout)findViewById(R.id.group_no_data);
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {
		// nothing to do here
	}

	@Override
	public void setListeners() {
		
		searchEditText.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				// Tapping the clear icon empties the field, so the hint is shown. Returning false
				// lets the edit text still handle the touch.
				if(KEditText.handleClearTouch(searchEditText, event)) {
					setViewState(2);
				}
				
				return false;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// A row position is used directly as an index into searchResults, so the adapter
				// rows must stay in the same order as the results.
				boolean hasItems = searchResults!=null && searchResults.size()>0;
				if(hasItems) {
					Bitmap firstImage = ViewImageUtil.ListItemImageLoader.loadItemImage(UIInfoPhone.this, listView, position);
					NDB_RESULT clickItem = searchResults.get(position);
					Intent intent = IntentFactory.createIntent(UIInfoPhone.this, UIInfoPOIInfo.class, clickItem);
					IntentUtils.attachBitmap(intent,firstImage);
					startActivity(intent);	
				}
				
			}
			
		});
		
		initListView(listView);
		
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_phone_number;
	}

	@Override
	public String getPageName() {
		return getString(R.string.ga_page_view_phone_search);
	}
	
	// 0: result list, 2: hint text, 3: no data, anything else hides all
	public void setViewState(int state) {
		
		int listViewVisibility = View.GONE;
		int groupHintVisibility = View.GONE;
		int groupNoDataVisibility = View.GONE;
		
		switch(state) {
		case 0:
			listViewVisibility = View.VISIBLE;
			break;
		case 2:
			groupHintVisibility = View.VISIBLE;
			break;
		case 3:
			groupNoDataVisibility = View.VISIBLE;
			break;
		}
		
		listView.setVisibility(listViewVisibility);	
		groupHintText.setVisibility(groupHintVisibility);
		groupNoData.setVisibility(groupNoDataVisibility);
	}
	
	void addTextWatcher() {
		
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			// Every change redraws the clear icon. Empty input shows the hint instead of
			// searching; any other input runs a search right away on the main thread.
			public void afterTextChanged(Editable s) {
				KEditText.updateClearIcon(UIInfoPhone.this, searchEditText);
				
				String inputText = s.toString();
				if(inputText.length()<=0) {
					setViewState(2);	
				} else {					
					searchPhone(inputText);
				}
					
				// Runs on every change, including when the field is empty.
				checkRegisterInfo(inputText);
			}

			private void checkRegisterInfo(String inputText) {
				boolean isRegisterInfo = ConnectionCheck.isRegisterInfo(inputText);
				if(isRegisterInfo) {
					showToast("Show RegisterInfo Detail!");
				}
			}
		
		});
		
	}
	
	void setDigitsKeyListener() {
		
		// Accepts digits and a decimal point, but no sign.
		searchEditText.setKeyListener(new DigitsKeyListener(false, true));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setupToolbar();
		
		addTextWatcher();
		setDigitsKeyListener();
		showSoftInput(searchEditText);
		onInitFinished();
	}

	public void searchPhone(String phone) {
	
		searchResults = AddressSearchService.searchByPhone(phone);
		
		// Expects searchByPhone to return a list, never null. An empty result shows the no-data
		// state.
		if(searchResults.size()>0) {
			ArrayList<ListItem> items = ListItemFactory.ListItemSorter.createItems(searchResults, 1);
			// The adapter gets the current field text along with the items.
			String searchName = searchEditText.getText().toString();
			SearchResultAdapter adapter = new SearchResultAdapter(this, items, searchName);
			listView.setAdapter(adapter);
			setViewState(0);
		} else {
			setViewState(3);
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard whenever the screen leaves the foreground.
		hideSoftInput(searchEditText);
	}
	
}
