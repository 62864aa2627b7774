/*
 * Phone-number search screen. Every change to the typed digits runs a search, matches are listed,
 * and tapping a row opens the place detail screen. setViewState switches between the result list,
 * the hint text and the no-data panel. An empty field, or clearing it through its clear function,
 * shows the hint. searchResults holds the latest search so that a clicked row position can be
 * mapped back to its result.
 */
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tortafen.R;
import com.tortafen.navi.SearchEngine;
import com.tortafen.search.ListDbConverter;
import com.tortafen.model.ListItem;
import com.tortafen.utility.IntentHelper;
import com.tortafen.utility.KwBaseAdapter;
import com.tortafen.utility.Utility;
import com.tortafen.utility.adapter.POIListAdapter;
import com.tortafen.widget.KEditText;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_RESULT;

public class UIInfoPhone extends BaseListActivity {
	
	EditText searchEditText;
	LinearLayout groupHintText;
	FrameLayout groupNoData;	
	
	ArrayList<NDB_RESULT> searchResults;
	
	@Override
	public void findViews() {
		super.findViews();
		searchEditText = (EditText)findViewById(R.id.parse_edt);
		groupHintText = (LinearLayout)findViewById(R.id.group_hint_text);	
		groupNoData = (FrameLayout)findViewById(R.id.group_no_data);
	}

	@Override
	public void getBundle(Bundle savedInstanceState) {
		// nothing to do here
	}

	@Override
	public void setListener() {
		
		searchEditText.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if(KEditText.clearTextIfOnTouchClearFunction(searchEditText, event)) {
					// If the touch cleared the text, the hint is shown again.
					setViewState(2);
				}
				
				// Returning false leaves the touch to the field's normal handling, so focus and
				// cursor still work.
				return false;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The row position is used directly as an index into searchResults, which matches
				// the adapter rows built from it in searchPhone.
				boolean hasItems = searchResults!=null && searchResults.size()>0;
				if(hasItems) {
					// The row's icon is carried to the detail screen in the intent.
					Bitmap firstImage = KwBaseAdapter.IconAgent.getIconBitmapFromAdapter(UIInfoPhone.this, listView, position);
					NDB_RESULT clickItem = searchResults.get(position);
					Intent intent = BaseNaviActivity.IntentAgent.getIntentByResultAndType(UIInfoPhone.this, UIInfoPOIInfo.class, clickItem);
					IntentHelper.appendIconBitmap(intent,firstImage);
					startActivity(intent);	
				}
				
			}
			
		});
		
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_phone_number;
	}

	@Override
	public String getPageViewName() {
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
			
			public void afterTextChanged(Editable s) {
				KEditText.setCanclableOnAfterTextChanged(UIInfoPhone.this, searchEditText);
				
				String inputText = s.toString();
				// An empty field shows the hint and runs no search.
				if(inputText.length()<=0) {
					setViewState(2);	
				} else {					
					searchPhone(inputText);
				}

			}
		
		});
		
	}
	
	void setDigitsKeyListener() {
		
		// DigitsKeyListener(sign false, decimal true) limits input to digits and a decimal point,
		// with no sign.
		searchEditText.setKeyListener(new DigitsKeyListener(false, true));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setActionBar(this);
		
		addTextWatcher();
		setDigitsKeyListener();
		showInputMethodOnCreate(searchEditText);
		stopAppendCallingActivity();
	}

	public void searchPhone(String phone) {
	
		// Replaces the previous results on every text change. size() is called without a null
		// check, so the engine must return a list.
		searchResults = SearchEngine.getPhoneResult(phone);
		
		if(searchResults.size()>0) {
			// Results are converted to list rows in the same order, so row positions match
			// searchResults indexes.
			ArrayList<ListItem> items = ListDbConverter.NdbResultsToListItems.convertByDisplayType(searchResults, 1);
			String searchName = searchEditText.getText().toString();
			POIListAdapter adapter = new POIListAdapter(this, items, searchName);
			listView.setAdapter(adapter);
			setViewState(0);
		} else {
			setViewState(3);
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard when the screen pauses. onCreate shows it.
		hideInputMethodOnPause(searchEditText);
	}
	
}
