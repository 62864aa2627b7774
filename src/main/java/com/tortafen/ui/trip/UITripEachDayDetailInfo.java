/*
 * Shows a trip plan day by day, with one detail fragment per day in a ViewPager and one action bar
 * tab per day, and keeps the tab and the pager on the same position. Plan id, day count and start
 * page arrive as extras that createIntent writes and getBundle reads. Selecting a tab moves the
 * pager, and swiping the pager selects the tab. Tapping a POI in a day fragment stores it as
 * targetPoint before onGotoBtnClick runs. The map menu item opens UITripMap on the pager's current
 * day.
 */
package com.tortafen.ui.trip;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.model.ActionBarMenu;
import com.tortafen.model.TargetPoint;

public class UITripEachDayDetailInfo extends BaseTripFragementActivity {

	TargetPoint targetPoint;
	String planId;
	int dayCount;
	int currentPage;
	
	String gaCategory;
	
	/**
	 * Adds one tab per day in page order; i is raised before the label is built, so with dayCount
	 * 3 the tabs at positions 0, 1, 2 are labelled with days 1, 2, 3.
	 */
	private void addDayTabs(ActionBar bar) {
		if (dayCount > 0) {
			for (int i = 0; i < dayCount;) {
				i++;
				String tabName = "第"+i+"天";
				bar.addTab(bar.newTab()
					.setText(tabName)
					.setTabListener(tabListener));
			}
		}
	}

	/**
	 * The extra keys must match the ones getBundle reads back.
	 */
	public static Intent createIntent(Activity activity, String planId, int dayCount, int currentPage) {
		Intent intent = new Intent(activity, UITripEachDayDetailInfo.class);
		intent.putExtra("trip_plan_id", planId);
		intent.putExtra("trip_day_count", dayCount);
		intent.putExtra("trip_current_page", currentPage);
		return intent;
	}
	
	private void loadGaCategory() 
	{
		gaCategory = getString(R.string.ga_category_detail_trip);
	}
	
	private void openTripMap() {
		gaClickEvent(gaCategory, R.string.ga611_action_trip_click_map);
		Intent intent = new Intent(this, UITripMap.class);
		intent.putExtra("trip_plan_id", planId);
		// UITripMap.getBundle reads this key as its selected day, so the map opens on the same
		// zero-based day that the pager shows.
		intent.putExtra("trip_daily_page_index", viewPager.getCurrentItem());
		startActivity(intent);
	}
	
	@Override
	protected TargetPoint getTargetPoint() {
		return targetPoint;
	}
	
	ViewPager viewPager;
	
	@Override
	public void findViews() {
		super.findViews();
		viewPager = (ViewPager) findViewById(R.id.pager);
	}

	@Override
	public void getBundle(Bundle args) {
		super.getBundle(args);
		// With no extras the activity shows a message and finishes, and dayCount stays 0, so no
		// tabs are added and the adapter has no pages.
		boolean hasArgs = args != null;
		
		if (hasArgs) {
			planId = args.getString("trip_plan_id");
			dayCount = args.getInt("trip_day_count");
			currentPage = args.getInt("trip_current_page");
		}
		else {
			Toast.makeText(this, "資料錯誤", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * Only selection matters here; the tab position is used directly as the pager index, so the
	 * tab order must match the page order.
	 */
	ActionBar.TabListener tabListener = new ActionBar.TabListener() {
		
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
		
		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			viewPager.setCurrentItem(tab.getPosition());
		}
		
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	};
	
	@Override
	public void setListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				ActionBar actionBar = getActionBar();
				actionBar.setSelectedNavigationItem(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// The adapter is created after the page listener is set, so page changes made while the
		// pager fills are passed on to the action bar.
		viewPager.setAdapter(new DayPagerAdapter(getSupportFragmentManager()));
	}
	
	@Override
	public String getPageViewName() {
		return getString(R.string.ga_event_trip_detail_page);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.trip_each_day_detail;
	}
	
	/**
	 * Has dayCount pages and builds each one on demand through getFragment; its titles are
	 * numbered from 1 rather than from 0.
	 */
	public class DayPagerAdapter extends FragmentStatePagerAdapter {

		public DayPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return dayCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "OBJECT " + (position + 1);
		}

		@Override
		public Fragment getItem(int position) {
			return getFragment(position);
		}
	}
	
	@Override
	public void updateMenuStatus(int position) {
	}
	
	@Override
	public void updateGAStatus(int position) {
	}
	
	@Override
	public Fragment getFragment(int day) {
		// The callback stores the tapped POI before onGotoBtnClick runs, so getTargetPoint returns
		// that POI during the call.
		Fragment f = new TripDetailInfoFragment(new TripDetailInfoFragment.NaviToCallback() {

			@Override
			public void onClickPoiOfTripSelected(TargetPoint p) {
				targetPoint = p;
				onGotoBtnClick();
			}
		});

		Bundle args = new Bundle();
		args.putString("trip_plan_id", planId);
		// day is the zero-based pager position, not the one-based number shown on the tab.
		args.putInt("trip_day", day);
		
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The adapter is rebuilt and the pager is kept on the page the user had moved to.
		int page = viewPager.getCurrentItem();
		viewPager.setAdapter(new DayPagerAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(page);
		
		ActionBar actionBar = getActionBar();
		if (actionBar == null) return;

		actionBar.removeAllTabs();
		setupActionBar();
		// Re-adding tabs can fire onTabSelected, which moves the pager, so the saved page is set
		// again once the tabs exist.
		viewPager.setCurrentItem(page);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// setupActionBar and selectCurrentPage use viewPager, so the view must already be found
		// when they run.
		setupActionBar();
		selectCurrentPage();
	
		setActionMenuMode(ActionBarMenu.ACTION_TRIP_SHOW_MAP);
		
		loadGaCategory();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
			case ActionBarMenu.ACTION_TRIP_SHOW_MAP: {
				openTripMap();
				break;
			}
		}
		// Returns true for every item, including items that are not handled in the switch.
		return true;
	}
	
	void setupActionBar() {
		ActionBar actionBar = getActionBar();
		
		if (actionBar == null) return;
		
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		addDayTabs(actionBar);
	}
	
	void selectCurrentPage() {
		int page = currentPage;
		// Page 0 is skipped because it is where the pager starts.
		if (page > 0) {
			viewPager.setCurrentItem(page);
		}
	}
}
