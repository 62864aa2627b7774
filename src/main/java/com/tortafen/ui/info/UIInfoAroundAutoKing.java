/*
 * Shows a grid of first-level categories from a shared KindManager, plus a trailing "more" item,
 * and opens the next screen when one is tapped. The static KindManager is fetched once through
 * UIInfoAroundQuick and then reused by every instance and by getKindManager. Latitude and
 * longitude arrive as int extras built by getIntentByLatLon and are passed on to both target
 * screens. A shared QueryAroundStack counter goes up in onCreate and down in onDestroy. Back and
 * home presses set a flag that makes onPause return to the calling activity.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tortafen.R;
import com.tortafen.model.GridViewItem;
import com.tortafen.model.LauncherRequiredTarget;
import com.tortafen.model.QueryAroundStack;
import com.tortafen.navi.SearchEngine;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.CateogryAdapter;
import com.tortafen.utility.KindManager;

import java.util.ArrayList;

public class UIInfoAroundAutoKing extends BaseActivity {

	public static final int COLUMNS_PORT_NUM = 3;
	public static final int COLUMNS_LAND_NUM = 4;

	GridView mGridView;

	public static final String BUNDLE_PROJECT_LAT = "mProjectLat";
	public static final String BUNDLE_PROJECT_LON = "mProjectLon";
	public static final String BUNDLE_KIND1_CODE = "kind1Code";

	/**
	 * Stays -1 when the bundle lacks the key, and is forwarded unchanged to the next screen either
	 * way.
	 */
	int mProjectLat = -1;
	int mProjectLon = -1;
	
	/**
	 * Set only by the back key or the home button, so onPause returns to the caller only when
	 * leaving by one of those routes.
	 */
	boolean mBackPress = false;

	final static double DOUBLE_DEFAULT = Double.MIN_VALUE;

	final public static int GRID_ICON_MORE = R.drawable.button_near_more;
	final public static String GRID_NAME_MORE = "更多";

	/**
	 * Static, so one instance serves every activity; it is created on first use and never reset
	 * here.
	 */
	static KindManager mKindManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager must exist before updateGridView, which skips building an adapter when it is
		// null; both grid calls dereference mGridView, so it must already be assigned here.
		initKindManager(this);
		setGridViewColumns();
		updateGridView();
		this.setGACategoryName(R.string.ga_category_around);
		
		// Paired with decreaseCount in onDestroy, so the counter tracks how many of these screens
		// are alive.
		QueryAroundStack.increaseCount();
		QueryAroundStack.setIsFromPoiInfo(false);
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_around_autoking;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		QueryAroundStack.decreaseCount();
	}

	@Override
	public String getPageViewName() {
		return getString(R.string.ga_event_around_page);
	}

	@Override
	public void getBundle(Bundle bundle) {
		if (bundle != null) {
			mProjectLat = bundle.getInt(BUNDLE_PROJECT_LAT, -1);
			mProjectLon = bundle.getInt(BUNDLE_PROJECT_LON, -1);

			// For an AIDL launch, the static LauncherRequiredTarget fields record that fact and
			// the package and activity to go back to, and they outlive this activity.
			bFromAidl = bundle.getBoolean("bFromAidl", false);
			if (bFromAidl) {
				LauncherRequiredTarget.IS_COME_FROM_AIDL = true;
			}

			if (bFromAidl) {
				LauncherRequiredTarget.IS_COME_FROM_AIDL = true;
				LauncherRequiredTarget.BACK_PACKAGE_NAME = bundle.getString(
						"backPackageName", null);
				LauncherRequiredTarget.BACK_ACTIVITY_NAME = bundle.getString(
						"backActivityName", null);
			}
		}
	}

	@Override
	public void findViews() {
		super.findViews();
		mGridView = (GridView) findViewById(R.id.group_gridview_category);
	}

	@Override
	public void setListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArrayList<KindManager.Kind1> kind1List = mKindManager.getKind1List();
				// positions past the kind1 list belong to the appended "more" item
				boolean isMoreItem = (position + 1) > kind1List.size();

				// Example: with 5 kind1 entries the grid holds 6 items; tapping position 5 gives 6
				// > 5, so the "more" path runs.
				if (isMoreItem) {
					onMoreClick();
				} else {
					onCategoryClick(position);
				}
			}
		});
	}

	void onMoreClick() {
		gaClickEvent(getString(R.string.ga_category_around),
				R.string.ga211_action_around_click_more);
		Intent intent = UIInfoAroundAll.createIntent(this, mProjectLat,
				mProjectLon);
		startActivity(intent);
	}

	void onCategoryClick(int position) {
		try {
			// Grid positions match kind1 indexes because "more" is appended last; a failed cast
			// only prints the stack trace and opens nothing.
			CateogryAdapter categoryAdapter = (CateogryAdapter) mGridView.getAdapter();
			String kind1Name = categoryAdapter.getIconNameByIndex(position);
			gaClickEvent(getString(R.string.ga_category_around), kind1Name);
			Intent intent = UIInfoSearchKindResult.IntentAgent.getIntentByKind1NameQuickSelect(this, kind1Name, mProjectLat, mProjectLon);
			startActivity(intent);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	public static void initKindManager(Activity activity) {
		// Only the first call fetches; later calls reuse that manager even when given a different
		// activity.
		if (mKindManager == null) {
			mKindManager = UIInfoAroundQuick.getKindManager(activity);
		}
	}

	void updateGridView() {
		if (mKindManager != null) {
			ArrayList<GridViewItem> gridList = SearchEngine.GridConvert.convertKind1OfKindManagerToGridViewItem(mKindManager.getKind1List(), false);
			insertMoreGridItem(gridList);

			CateogryAdapter gridAdapter = new CateogryAdapter(this, mGridView, gridList);
			mGridView.setAdapter(gridAdapter);
		}
	}

	private void insertMoreGridItem(ArrayList<GridViewItem> gridList) {
		// The list must not be empty: size() - 1 would be -1 and get would throw.
		GridViewItem gridViewItem = gridList.get(gridList.size() - 1);
		String lastGridName = gridViewItem.getIconName();

		// Appending only when the last item is not already "more" keeps repeated calls from adding
		// a second one.
		if (isNotMoreGridViewItem(lastGridName)) {
			gridList.add(new GridViewItem(GRID_NAME_MORE, GRID_ICON_MORE));
		}
	}

	boolean isNotMoreGridViewItem(String name) {
		return !name.equals(GRID_NAME_MORE);
	}

	private void setGridViewColumns() {
		// Always four columns, whatever the orientation.
		int columnNum = 4;
		mGridView.setNumColumns(columnNum);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if( mBackPress )
		{
			backToCallerActivity();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The flag is set after super.onBackPressed, before the onPause that follows, which then
		// calls backToCallerActivity.
		mBackPress = true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home :
				mBackPress = true;
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Static entry point that initializes the shared manager if needed before returning it.
	 */
	public static KindManager getKindManager(Activity activity) {
		initKindManager(activity);
		return mKindManager;
	}

	/**
	 * The extras written here are the keys getBundle reads back.
	 */
	public static Intent getIntentByLatLon(Activity activity, int projectLat,
			int projectLon) {
		Intent intent = new Intent(activity, UIInfoAroundAutoKing.class);
		intent.putExtra(BUNDLE_PROJECT_LAT, projectLat);
		intent.putExtra(BUNDLE_PROJECT_LON, projectLon);
		return intent;
	}
}
