/*
 * Shows a list of voice-recognition help entries built from three parallel resource arrays, with
 * one button that opens a help web page and a Next button. findViews builds the list and its
 * adapter. getBundle reads whether the screen was opened from the intro flow and shows Next only
 * in that case; Next then starts the main voice screen and closes this one. While the screen is
 * resumed it sets the shared static isUsingVoiceRecog flag on HciVoiceBaseActivity, and it clears
 * that flag again on pause.
 */
package com.tortafen.vr.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.ui.info.BaseNaviActivity;
import com.tortafen.utility.Utility;
import com.tortafen.vr.VrHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class HciVoiceHelpActivity extends BaseNaviActivity
{
	
	/**
	 * Intent extra key for a boolean; true makes the Next button visible.
	 */
	public static final String COME_FROM_WHERE = "comefromwhere";
			
	/**
	 * Map keys for one list entry; the icon is stored as the decimal text of a drawable resource
	 * id and parsed back in getView.
	 */
	private static final String ITEM_TITLE =    "item_title";
	private static final String ITEM_CONTENT =  "item_content";
	private static final String ITEM_ICON =     "item_icon";
	
	private Button mBtnCommonProblem, mBtnNext;
	private ListView vrHelpListView;
	VrHelpAdapter mVrHelpAdapter;
	
	boolean isFromIntroPage = false;
	
	private String common_problem_url =
			"http://www.vendor.example/products-smart/faq.aspx/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds the launch intent; pass true when coming from the intro so that getBundle shows Next.
	 */
	public static Intent getIntent(Activity from,boolean bFromIntro)
	{
		Intent intent = new Intent();
		intent.setClass(from, HciVoiceHelpActivity.class);
		intent.putExtra(COME_FROM_WHERE, bFromIntro);
		
		return intent; 
	}

	@Override
	protected void onResume() {
		super.onResume();
		HciVoiceBaseActivity.isUsingVoiceRecog = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		HciVoiceBaseActivity.isUsingVoiceRecog = false;
	}
	
	
	
	@Override
	public void getBundle(Bundle bundle)
	{
		super.getBundle(bundle);
		
		// mBtnNext is dereferenced here, so findViews must already have run; with a null bundle
		// the button keeps its layout visibility.
		if(bundle!=null){
			isFromIntroPage = bundle.getBoolean(COME_FROM_WHERE);
			if(isFromIntroPage){
				mBtnNext.setVisibility(View.VISIBLE);
			}else{
				mBtnNext.setVisibility(View.GONE);
			}
		}
	}
	
	
	@Override
	public void findViews()
	{	
		mBtnCommonProblem = (Button) findViewById(R.id.btn_common_problem);
		mBtnNext = (Button) findViewById(R.id.btn_next);
		vrHelpListView = (ListView) findViewById(R.id.vr_help_listview);
		// The list is read from resources once here, and the adapter keeps that same list for its
		// whole life.
		mVrHelpAdapter = new VrHelpAdapter(getVrHelpList());
		vrHelpListView.setAdapter(mVrHelpAdapter);
	}
	
	@Override
	public void setListener() 
	{
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HciVoiceHelpActivity.this, HciVoiceMainActivity.class); 
                startActivity(intent);
                // Finishing removes the help screen, so going back from the main voice screen does
                // not return here.
                finish();
			}
		});
		
		mBtnCommonProblem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utility.openWeb(HciVoiceHelpActivity.this, common_problem_url);
			}
		});
	}
	
	class VrHelpAdapter extends BaseAdapter
	{
		LayoutInflater mLayoutInflater;
		ArrayList<HashMap<String,String>> mVrArrayList;
		
		public VrHelpAdapter(ArrayList<HashMap<String,String>> mVrArrayList)
		{
			this.mVrArrayList = mVrArrayList;
		}
		
		@Override
		public int getCount() 
		{
			return mVrArrayList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return mVrArrayList.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// The inflater is fetched on the first row and reused for every later row.
			if(mLayoutInflater==null)
				mLayoutInflater = UtilityApi.getInflater(HciVoiceHelpActivity.this);
			
			LinearLayout mVrHelpListItemView = 
					(LinearLayout)mLayoutInflater.inflate(R.layout.vr_help_item, null);
			
			TextView mTitle = (TextView)mVrHelpListItemView.findViewById(R.id.vr_help_title);
			TextView mContent = (TextView)mVrHelpListItemView.findViewById(R.id.vr_help_content);
			ImageView mIcon = (ImageView)mVrHelpListItemView.findViewById(R.id.vr_help_icon);
			
			mTitle.setText(mVrArrayList.get(position).get(ITEM_TITLE).toString());
			mContent.setText(mVrArrayList.get(position).get(ITEM_CONTENT).toString());
			// Turns the stored text back into an int resource id; an icon entry with no resource
			// was stored as 0.
			mIcon.setImageResource(Integer.valueOf(mVrArrayList.get(position).get(ITEM_ICON)));
			
			return mVrHelpListItemView;
		}
	}
	
	/**
	 * Builds one map per title and takes content and icon at the same index, so the content and
	 * icon arrays need at least as many entries as the title array; for example, three titles give
	 * three maps for indexes 0 to 2.
	 */
	public ArrayList<HashMap<String,String>> getVrHelpList()
	{
		ArrayList<HashMap<String,String>> vrHelpList = new ArrayList<HashMap<String,String>>();
	
		String[] title = getResources().getStringArray(R.array.vr_help_title) ;
		String[] content = getResources().getStringArray(R.array.vr_help_content) ;
		TypedArray icon = getResources().obtainTypedArray(R.array.vr_help_icon);
		int[] iconids = new int[icon.length()];
		for(int i = 0;i < icon.length();i++)
		{
			iconids[i] = icon.getResourceId(i, 0);
			
		}
		// The typed array is recycled once the ids are copied out, which is why they are read into
		// iconids first.
		icon.recycle();
		
		//將資料放到HashMap
		for (int i = 0; i<title.length; i++)
		{
			HashMap<String,String> mHashMap = new HashMap<String,String>();
			mHashMap.put(ITEM_TITLE, title[i]);
			mHashMap.put(ITEM_CONTENT, content[i]);
			mHashMap.put(ITEM_ICON, String.valueOf(iconids[i]));
			
			vrHelpList.add(mHashMap);
		}
		return vrHelpList;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Super handling runs first, and true is returned for every item, including items the
		// switch does not match.
		super.onOptionsItemSelected(item);
		
		//Handle item selection
        switch(item.getItemId()) {
          case R.id.action_back_to_navi:
		  		VrHelper.isNeedMuteMediaStreamVoiceForGeneralVersion(this, false); 
				break;
		}
        
		return true;
	}

	@Override
	public int getLayoutId() {
		return R.layout.vr_help;
	}

}
