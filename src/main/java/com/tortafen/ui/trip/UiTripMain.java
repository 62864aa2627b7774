/*
 * Hosts the trip screen as two action-bar tabs over a view pager: a suggestion page and a
 * member-trip page. setupTabs builds the tabs and the adapter, and getFragment supplies each page.
 * updateMenuStatus and updateGAStatus react to a page index. pageIndex is the shared state:
 * updateMenuStatus records it, getBundle restores it from saved state, and restoreSelectedPage
 * reapplies it on create and on every resume. The menu offers an add-trip item only when the
 * member has trips, and choosing it opens trip creation unless the stored plan count has reached
 * the limit.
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

import com.tortafen.R;
import com.tortafen.model.ActionBarMenu;
import com.tortafen.utility.TripManager;
import com.tortafen.model.PlanMainData;
import com.tortafen.model.TargetPoint;
import com.tortafen.utility.BaseGoogleAnalytics;

import java.util.ArrayList;

public class UiTripMain extends BaseTripFragementActivity {

    /**
     * Last page shown; restoreSelectedPage treats 1 as the member-trip page and any other value as
     * the suggestion page.
     */
    int pageIndex;
    /**
     * Point picked on the member-trip page, kept here so getTargetPoint can hand it to the base
     * class.
     */
    TargetPoint selectedPoint;
    String myTripPageEvent = "我的行程清單頁行為";

    private void createNewTrip() {

        // The click is logged before the limit check, so blocked attempts are counted too.
        gaClickEvent(myTripPageEvent, R.string.ga613_action_trip_click_new_trip);

        // At the limit the user gets the limit notice and no create screen opens.
        if (isTripLimitReached()) {
            PlanStore.showTripLimitReached(this);
            return;
        }

        String[] tripInfo = new String[] { "", "", "" };
        startActivity(UITripCreate.createIntent(this, tripInfo));
    }

    public static Intent newIntent(Activity source, int pageIndex) {
        Intent i = new Intent(source, UiTripMain.class);
        // If this activity is already in the task, CLEAR_TOP removes the activities above it
        // instead of adding another copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("trip_main_page_index", pageIndex);
        return i;
    }

    private void showSuggestTab() {
        // The suggestion page has no menu actions; invalidateOptionsMenu makes the bar rebuild in
        // that mode.
        setActionMenuMode(ActionBarMenu.ACTION_NONE);
        invalidateOptionsMenu();
    }

    private boolean isTripLimitReached() {
        ArrayList<PlanMainData> tripList = PlanStore.PlanDatabase.loadPlans(this);
        // A null list counts as no trips. If maxTripCount were 10, ten stored plans would already
        // block an eleventh.
        return tripList != null && tripList.size() >= PlanStore.maxTripCount;
    }

    private void restoreSelectedPage() {
        // Only index 1 moves the pager; for any other value the pager stays where it is and only
        // the menu is reset.
        if (pageIndex == 1) {
            mViewPager.setCurrentItem(1);
            updateMenuForMyTrips();
        } else {
            showSuggestTab();
        }
    }

    private void updateMenuForMyTrips() {
        ArrayList<PlanMainData> tripList = TripManager.TripDataBase.getMemberTripData(this);
        // A null or empty list leaves the bar without actions; one trip or more shows the add
        // item. This list comes from TripManager, while the limit check counts plans from
        // PlanStore.
        boolean hasTrips = tripList != null && tripList.size() != 0;
        setActionMenuMode(hasTrips ? ActionBarMenu.ACTION_TRIP_ADD_NEW : ActionBarMenu.ACTION_NONE);
        invalidateOptionsMenu();
    }

    @Override
    protected TargetPoint getTargetPoint() {
        return selectedPoint;
    }

    @Override
    public void getBundle(Bundle savedInstanceState) {
        super.getBundle(savedInstanceState);

        // Without saved state pageIndex keeps its current value, which is 0 on a fresh instance.
        if (savedInstanceState == null) {
            return;
        }

        pageIndex = savedInstanceState.getInt("trip_main_page_index", SHOW_SUGGEST_INDEX);
    }

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_event_trip_page);
    }

    @Override
    public Fragment getFragment(int pos) {
        // Any position other than the member-trip index, the suggestion index included, yields a
        // new suggestion fragment.
        switch (pos) {
            case SHOW_MEMBER_TRIP_INDEX:
                return new TripMyFragment(new TripMyFragment.NaviToCallback() {
                    @Override
                    public void onClickPoiOfTripSelected(TargetPoint point) {
                        // The point must be stored before the callback so that
                        // getTargetPoint returns it during onGotoBtnClick.
                        selectedPoint = point;
                        UiTripMain.this.onGotoBtnClick();
                    }
                });

            case SHOW_SUGGEST_INDEX:
            default:
                return new TripSuggestFragment();
        }
    }

    @Override
    public void updateGAStatus(int pageIndex) {
        // Each known index sends its own page-view name; other indexes send nothing.
        switch (pageIndex) {
            case SHOW_SUGGEST_INDEX:
                BaseGoogleAnalytics.startEasyTrackerThenSendPageView(this, getString(R.string.ga_event_trip_page));
                break;
            case SHOW_MEMBER_TRIP_INDEX:
                BaseGoogleAnalytics.startEasyTrackerThenSendPageView(this, getString(R.string.ga_event_trip_my_list_page));
                break;
        }
    }

    @Override
    public void updateMenuStatus(int index) {
        switch (index) {
            case SHOW_MEMBER_TRIP_INDEX:
                updateMenuForMyTrips();
                break;
            case SHOW_SUGGEST_INDEX:
                showSuggestTab();
                break;
        }

        // Stored after the menu update so that onResume reapplies this page through
        // restoreSelectedPage.
        pageIndex = index;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ActionBar actionBar = getActionBar();

        if ( actionBar == null) {
            return;
        }

        // setupTabs adds two tabs on every call, so the old tabs are removed first to avoid
        // duplicates; the pager also gets a fresh adapter.
        actionBar.removeAllTabs();
        setupTabs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tabs and adapter must exist before restoreSelectedPage moves the pager.
        setupTabs();
        restoreSelectedPage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class sees the item first, and every item is then reported as handled.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == ActionBarMenu.ACTION_TRIP_ADD_NEW) {
            createNewTrip();
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the remembered page so the menu reflects the trip list as it is now.
        restoreSelectedPage();
    }

    void setupTabs() {
        ActionBar ab = getActionBar();

        if ( ab == null) {
            return;
        }

        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                // The tab's position goes straight to the pager, so the order the tabs are added
                // below decides which page each one opens.
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            }
        };

        ActionBar.Tab tab1 = ab.newTab()
                .setText(R.string.ui_trip_main_suggest_title)
                .setTabListener(tabListener);
        ab.addTab(tab1);

        ActionBar.Tab tab2 = ab.newTab()
                .setText(R.string.ui_trip_main_my_title)
                .setTabListener(tabListener);
        ab.addTab(tab2);

        TripPagerAdapter adapter = new TripPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.trip_main;
    }
}
