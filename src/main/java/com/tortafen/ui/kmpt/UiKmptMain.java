/*
 * Hosts a two-page pager for choosing a route, reached through action-bar tabs. Position 1 holds a
 * RouteMapFragment and every other position a KmptRouteListFragment. onCreate adds the tabs and
 * pager adapter, then moves the pager to pageIndex. onPageChanged records each new page in
 * pageIndex, and onResume and restoreState bring that page back. On a configuration change the
 * tabs are rebuilt and the saved page is reselected.
 */
package com.tortafen.ui.kmpt;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tortafen.R;

import fragment.RouteMapFragment;
import util.Analytics;

public class UiKmptMain extends KmptBaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tabs and adapter must exist before selectCurrentPage moves the pager.
        setupTabs();

        selectCurrentPage();

        finishSetup();
        finishPagerSetup();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the last recorded page when the activity returns to the foreground.
        selectCurrentPage();

    }


    /**
     * Pushes the saved page index to the pager.
     */
    private void selectCurrentPage() {
        viewPager.setCurrentItem(pageIndex);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        if (savedInstanceState == null) return;

        // The page defaults to 0, the first tab, when the bundle lacks it.
        pageIndex = savedInstanceState.getInt("kmpt_main_page_index", 0);
        kmptName = savedInstanceState.getString("kmpt_name", "");

    }

    @Override
    public String getScreenName() {
        return getString(R.string.ga_page_kmpt_select);
    }

    @Override
    public int getLayoutId() {
        return R.layout.kmpt_main;
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;

        // Position 0 is the list fragment and position 1 the route map, matching the order in
        // which setupTabs adds the tabs.
        if (position == 1) {
            fragment = new RouteMapFragment();
        } else {
            fragment = new KmptRouteListFragment();
        }

        return fragment;
    }

    @Override
    public void trackPage(int pageIndex) {
        // The same screen name is sent for every page; the pageIndex argument is not used.
        String title = getString(R.string.ga_page_kmpt_select);
        Analytics.trackScreen(this, title);
    }

    @Override
    public void onPageChanged(int pageIndex) {
        this.pageIndex = pageIndex;
    }



    void setupTabs() {
        final ActionBar actionBar = getActionBar();

        // Without an action bar no tabs are added, and the pager adapter is not set either.
        if (actionBar == null) return;

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.TabListener tabListener = new ActionBar.TabListener() {


            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                // Tab selection drives the pager by position; unselection and reselection need no
                // action.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

            }
        };


        actionBar.addTab(actionBar.newTab()
                .setText(R.string.ui_name_highway)
                .setTabListener(tabListener));

        actionBar.addTab(actionBar.newTab()
                .setText(R.string.ui_name_urban_road)
                .setTabListener(tabListener));

        viewPager.setAdapter(new KmptPagerAdapter(getSupportFragmentManager()));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final ActionBar actionBar = getActionBar();

        if (actionBar == null) return;

        // pageIndex is copied first because re-adding tabs selects one, which moves the pager and
        // can change pageIndex through onPageChanged. The copy is then restored and its tab
        // reselected.
        int currentPage = pageIndex;
        actionBar.removeAllTabs();
        setupTabs();
        pageIndex = currentPage;
        actionBar.setSelectedNavigationItem(currentPage);
    }

    String kmptName;

    int pageIndex;
}
