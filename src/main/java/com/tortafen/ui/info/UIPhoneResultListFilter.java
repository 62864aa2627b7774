/*
 * Lets the user choose one main category to filter the phone result list. init reads the main
 * category file into a code-to-name map and wires the buttons; setCategories builds the rows, an
 * "all categories" row first and then one row per code, and onEnter rebuilds them from the last
 * list given. A tap sends "00" for the first row, or that row's code, to
 * UIPhoneResultList.setFilter and shows that list again.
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

public class UIPhoneResultListFilter extends UIControl {
	private static final String TAG = "UIPhoneResultListFilter";
	
	/**
	 * The list passed by the result screen; row i+1 shows entry i.
	 */
	private ArrayList<String> strCategories;
	private ArrayList<ListItem> mArray;
	private CompositeButton btnBack;
	private CompositeButton btnHome;
	private ListBox mFilterList;
	
	
	private String RAW_FILE_NAME;
	private static final String ENC_CHARSET = "BIG5";
	/**
	 * Icon names indexed by the numeric main code minus one.
	 */
	private String[] categoryIcons;
	/**
	 * Main category code to display name, filled from the data file.
	 */
	private HashMap<String, String> categoryNames;
	
	@Override
	protected void init() {
		Log.v(TAG, " init");
		
		RAW_FILE_NAME = DataDirectoryHelper.GetNaviKingDataPath()+"MainCategory";
		
		mArray = new ArrayList<ListItem>();
		
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mFilterList = (ListBox) view.findViewById(R.id.info_phone_result_filter_list);
		
		
		btnHome.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
	
		btnBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				NaviKingService.beepValneVelHome();
				returnToPrevious();
			}
		});
		
		mFilterList.initListData(mArray);
		mFilterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) 
			{
				NaviKingService.beepValneVelHome();
				UIPhoneResultList ctrl = (UIPhoneResultList) SceneManager.getController(R.layout.info_phone_result_list);
				// The first entry means "all categories"
				if(position == 0)
				{
					ctrl.setFilter("00");
				}
				else
				{
					// Shifted by one for the "all" row, so position 2 selects
					// strCategories.get(1).
					ctrl.setFilter(strCategories.get(position - 1));
				}
				SceneManager.setUIView(R.layout.info_phone_result_list);
			}
		});
		
		// Loaded after the listeners are set, since a failed read calls returnToPrevious.
		readRawData();
		
	}

	@Override
	protected void loadSubViews() {
		
	}


	@Override
	protected void onEnter() {
		super.onEnter();
		setCategories(strCategories);
		
	}

	@Override
	protected void onExit() {
		super.onExit();
		
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
/**
 * Each line is split on spaces into a code and a name; a later line with the same code replaces
 * the earlier name. A missing file shows a toast with its path and leaves the screen, a read error
 * shows a toast, empties the map and leaves, and an unsupported charset is only printed. The file
 * stream is closed in every case.
 */
private void readRawData() {
		
		categoryIcons = activity.getResources().getStringArray(R.array.main_category_icon);
		categoryNames = new HashMap<String, String>();
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(RAW_FILE_NAME));
			BufferedReader br = new BufferedReader(new InputStreamReader(fis, ENC_CHARSET));
			String line;
			String[] pairs;

			while((line = br.readLine()) != null) {
				pairs = line.split(" ");
				categoryNames.put(pairs[0], pairs[1]);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(activity, activity.getResources().getString(R.string.info_phone_result_list_file_not_found) + ": " + RAW_FILE_NAME
					, Toast.LENGTH_SHORT).show();
			returnToPrevious();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(activity, activity.getResources().getString(R.string.info_phone_result_list_file_read_file_error), Toast.LENGTH_SHORT).show();
			categoryNames.clear();
			returnToPrevious();
		} finally {
			FileUtility.closeQuietly(fis);
		}
	}

	/**
	 * Rebuilds the rows from scratch each call, so repeated entries do not pile up.
	 */
	public void setCategories(ArrayList<String> categories)
	{
		strCategories = categories;

		mArray.clear();
		
		mArray.add(new ListItem(R.drawable.icon_small_allcat_off, R.drawable.icon_small_allcat_off, 
				activity.getResources().getString(R.string.info_phone_result_list_file_all_category), null));
		
		
		for (String tmp : strCategories) 
		{
			ListItem item = new ListItem(categoryNames.get(tmp));
			// For example "05" parses to 5 and takes categoryIcons[4].
			item.setEngineBmp(KwnEngine.getEngineBmp(categoryIcons[Integer.parseInt(tmp)-1]));
			mArray.add(item);
		}
		
		mFilterList.refreshListData(mArray);
	}
	
	/**
	 * Back runs the Back button's listener when that button is shown and enabled, and is reported
	 * handled even when it is not; other keys go to the base class.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean bRet = false;
		
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (btnBack.isShown() && !btnBack.isDisabled())
			{
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnBack);
			}
					
			bRet = true;
		}		
		else
			bRet = super.onKeyPressed(keyCode, event);
		return bRet;
	}

}
