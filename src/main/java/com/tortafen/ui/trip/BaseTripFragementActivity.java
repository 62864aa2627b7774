/*
 * Base activity for a two-page trip ViewPager. Subclasses supply the fragment for each position
 * and react to page changes. When a page is selected, the listener updates the menu, moves the
 * action bar's selected navigation item to that page, then updates analytics. setListener uses
 * mViewPager, which findViews assigns, so findViews must run first.
 */
package com.tortafen.ui.trip;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.tortafen.R;
import com.tortafen.ui.info.BaseNaviActivity;

/**
 * Trip inside Activity 之抽象
 */
public abstract class BaseTripFragementActivity extends BaseNaviActivity {


    ViewPager mViewPager;
    /**
     * These indices match the two pages the adapter reports: 0 for suggestions, 1 for member
     * trips.
     */
    public static final int SHOW_SUGGEST_INDEX = 0;
    public static final int SHOW_MEMBER_TRIP_INDEX = 1;


    @Override
    public String getPageViewName() {
        return getString(R.string.ga_page_view_trip_main);
    }

    @Override
    protected void addFavorite() {}

	@Override
	protected void updateIcon() {}

    @Override
    public void findViews() {
        super.findViews();
        mViewPager = (ViewPager)findViewById(R.id.pager);
    }

    @Override
    public void setListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int i, float v, int i2) {}

            @Override
            public void onPageSelected(int position) {
                updateMenuStatus(position);
                getActionBar().setSelectedNavigationItem(position);
                updateGAStatus(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
        mViewPager.setAdapter(new TripPagerAdapter(getSupportFragmentManager()));
    }

    public abstract void updateGAStatus(int positionType);

    public abstract Fragment getFragment(int positionType);

    public abstract void updateMenuStatus(int positionType);

    public class TripPagerAdapter extends FragmentStatePagerAdapter {

        public TripPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return getFragment(i);
        }

        @Override
        public int getCount() {
            // The count is fixed at 2, so getFragment is asked only for positions 0 and 1. A state
            // pager adapter may call it again for the same position after destroying a page.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Placeholder titles: position 0 gives "OBJECT 1" and position 1 gives "OBJECT 2".
            return "OBJECT " + (position + 1);
        }
    }


}
