/*
 * Lists the main categories found in the current keyword results, with an "all categories" row
 * always first, and applies the chosen one as a filter on the result list. Category names come
 * from the main category file, which is read once in init. Icons come from a string array resource
 * indexed by category number. The result screen hands over its category list through setCategories
 * before switching here, and onEnter rebuilds the rows from that list again. A tap sets the filter
 * on the result controller and then switches back to the result list.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.FileUtility;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class UIKeywordListFilter extends UIControl {
	public static final String TAG = "UIKeywordListFilter";
	private static final String ENC_CHARSET = "BIG5";

	private CompositeButton btnHome;
	private CompositeButton btnBack;
	private ListBox mFilterList;
	private ArrayList<ListItem> mArray;
	
	/**
	 * Holds the result screen's own list object rather than a copy taken here, so it matches that
	 * screen's latest search.
	 */
	private ArrayList<String> strCategories;
	private HashMap<String, String> categoryNames;
	/**
	 * Indexed by category number minus one, as used in setCategories.
	 */
	private String[] categoryIcons;
	
	private String RAW_FILE_NAME;
	
	@Override
	protected void init() {
		RAW_FILE_NAME = DataDirectoryHelper.GetNaviKingDataPath() + "MainCategory";
		mArray = new ArrayList<ListItem>();
		
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mFilterList = (ListBox) view.findViewById(R.id.info_kw_filter_list);

		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				returnToPrevious();
			}
		});

		mFilterList.initListData(mArray);
		mFilterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		    	NaviKingService.beepValneVelHome();
		    	UIKeywordList ctrl = (UIKeywordList) SceneManager.getController(R.layout.info_kw_list);

		    	if (position == 0){
		    		ctrl.setFilter("00");//All category
		    	}
		    	else{
			    	// Rows are offset by one because row 0 is the "all" entry; tapping row 2, for
			    	// example, filters on the prefix of strCategories[1].
			    	ctrl.setFilter(strCategories.get(position-1).substring(0,2));
		    	}
			    	
		    	SceneManager.setUIView(R.layout.info_kw_list);
		    }
		});
		
		readRawData();
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();		
		// Rebuilds the rows on every entry, so a category list changed by a new search is shown.
		setCategories(strCategories);
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}

	private void readRawData() {
		categoryIcons = activity.getResources().getStringArray(R.array.main_category_icon);
		categoryNames = new HashMap<String, String>();

		FileInputStream fis = null;
		try {
			String line;
			String[] pairs;
			fis = new FileInputStream(new File(RAW_FILE_NAME));
			BufferedReader br = new BufferedReader(new InputStreamReader(fis, ENC_CHARSET));
			// Lines that split into fewer than two space-separated fields are skipped.
			while ((line = br.readLine()) != null) {
				// An empty line splits into a single field and is skipped; a repeated code keeps
				// the later name.
				pairs = line.split(" ");
				if (pairs.length < 2)
					continue;
				categoryNames.put(pairs[0], pairs[1]);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// The toast appends the file path to the message, and the screen is then left.
			Toast.makeText(activity, activity.getResources().getString(R.string.info_kw_file_not_found) + ": " + RAW_FILE_NAME , Toast.LENGTH_SHORT).show();
			returnToPrevious();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(activity, activity.getResources().getString(R.string.info_kw_read_file_error), Toast.LENGTH_SHORT).show();
			categoryNames.clear();
			returnToPrevious();
		} finally {
			FileUtility.closeQuietly(fis);
		}		
	}

	public void setCategories(ArrayList<String> categories) {
		this.strCategories = categories;
		
		mArray.clear();
		// Row 0 always exists, so a tap position of 0 maps to the "00" filter.
		ListItem item = new ListItem(R.drawable.icon_small_allcat_off,R.drawable.icon_small_allcat_off, activity.getResources().getString(R.string.info_kw_all_category), null);
		mArray.add(item);
		
		for (String tmp:strCategories)
		{
			item = new ListItem(categoryNames.get(tmp));
			// A code such as "03" parses to 3 and selects icons[2]; the first two characters of
			// that entry are the key passed to the engine's bitmap lookup.
			item.setEngineBmp(KwnEngine.getEngineBmp(categoryIcons[Integer.parseInt(tmp) - 1].substring(0, 2)));
        	mArray.add(item);
    	}
        
		mFilterList.refreshListData(mArray);
	}
	
	@Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
		// BACK clicks the back button only when it is visible and enabled, and is reported as
		// handled either way; every other key goes to the superclass.
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean isHandled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (btnBack.isShown() && !btnBack.isDisabled()) {
        		View.OnClickListener ClickListener = btnBack.getOnClickListener();
                if (ClickListener != null) {
                	ClickListener.onClick(btnBack);
                }
        	}
        } else {
        	isHandled = super.onKeyPressed(keyCode, event);
        }

        return isHandled;
    }
}
