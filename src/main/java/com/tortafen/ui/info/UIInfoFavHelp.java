/*
 * Shows a two-page swipe guide with a radio-button indicator. The start button on the second page
 * records that the guide was seen, opens the favorites list and closes the guide. getBundle also
 * sets a shared static flag when the launching extras carry bFromAidl as true.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tortafen.R;
import com.tortafen.model.LauncherRequiredTarget;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.SettingsManager;

import java.util.ArrayList;

public class UIInfoFavHelp extends BaseActivity
{
	ViewPager pager;

	RadioGroup radioGroup;

	/**
	 * Stores 1 as the first-use value before leaving. CLEAR_TOP reuses a favorites list already in
	 * the task, and finish drops the guide from the back stack.
	 */
	View.OnClickListener startButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			SettingsManager.setFirstUseFav(UIInfoFavHelp.this, 1);
			Intent fav = new Intent(UIInfoFavHelp.this, UIInfoFav.class);
			fav.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(fav);
			finish();
		}
	};

	@Override
	public void setListener()
	{

	}

	@Override
	public int getLayoutId()
	{
		return R.layout.info_fav_help;
	}

	@Override
	public void findViews()
	{
		super.findViews();
		
		pager = (ViewPager) findViewById(R.id.pager);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
	}

	@Override
	public void getBundle(Bundle extras)
	{
		if(extras == null)
		{
			return; //Do nothing.
		}
		
		// A missing key reads as false. In this class the static flag is only set to true, never
		// cleared.
		bFromAidl = extras.getBoolean("bFromAidl", false);
		
		if(bFromAidl)
		{
			LauncherRequiredTarget.IS_COME_FROM_AIDL = true;
		}
	}

	public void setupPager()
	{
		FavHelpPagerAdapter adp = new FavHelpPagerAdapter(this);
		pager.setAdapter(adp);
		pager.setOnPageChangeListener(adp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setupPager();
		
		stopAppendCallingActivity();
	}

	public class FavHelpPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
	{
		/**
		 * -1 differs from every page index, so the first scroll callback always checks a radio
		 * button.
		 */
		int currentPage = -1;
		ArrayList<View> pageViews = new ArrayList<View>();

		/**
		 * Needs one id per page, because onPageScrolled indexes it by page position.
		 */
		int[] radioIds = {
			R.id.radio0,
			R.id.radio1,};

		public FavHelpPagerAdapter(Activity context)
		{
			LayoutInflater inflater = context.getLayoutInflater();

			// Both pages are inflated once and reused, so instantiateItem and destroyItem only
			// attach and detach the same views.
			View page_00 = inflater.inflate(R.layout.info_fav_help_00, null);
			View page_01 = inflater.inflate(R.layout.info_fav_first_start, null);
			pageViews.add(page_00);
			pageViews.add(page_01);

			Button firstStartButton = (Button) page_01.findViewById(R.id.first_start);
			if(firstStartButton != null)
			{
				firstStartButton.setOnClickListener(startButtonListener);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
			Log.v(TAG, "onPageScrolled:" + arg0 + "," + arg1 + "arg2");

			// Acts only when the reported page changes, so repeated scroll callbacks for the same
			// page do nothing.
			if(currentPage != arg0)
			{
				currentPage = arg0;
				int id = radioIds[arg0];
				radioGroup.check(id);
			}
		}

		@Override
		public void onPageSelected(int arg0)
		{
		}

		@Override
		public void setPrimaryItem(ViewGroup arg0, int arg1, Object arg2)
		{
		}

		@Override
		public int getCount()
		{
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View container, Object obj)
		{
			// Identity works because instantiateItem returns the page view itself as its key.
			return container == obj;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2)
		{
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}
	}
}
