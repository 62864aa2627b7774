/*
 * Lets the user look up a location typed in one of four forms, each on its own tab: WGS84 decimal
 * degrees, WGS84 degrees/minutes/seconds, TWD67 X/Y, or a pole ID. findViews builds the tabs and
 * binds the inputs. setListener hooks up the search button and takes over tab clicks, so each
 * switch is stored through SettingsManager. The stored tab is read in onCreate and reapplied in
 * onResume, and currentTab decides which inputs buildCoordinate parses. A search turns those
 * inputs into a Coordinate and checks its range with CoordinateParser, then either opens
 * UIInfoLocationOrGPSPhotoInfo with the position and a readable searchText or shows a toast.
 */
package com.tortafen.ui.info;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.Coordinate;
import com.tortafen.model.KwPosition;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.BaseGoogleAnalytics;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;

import com.tortafen.utility.SettingsUtil;

public class UIInfoLocation extends BaseActivity {
	private EditText wgs84EastEdit;
	private EditText wgs84NorthEdit;

	private EditText minSecDegEastEdit;
	private EditText minSecMinEastEdit;
	private EditText minSecSecEastEdit;
	private EditText minSecDegNorthEdit;
	private EditText minSecMinNorthEdit;
	private EditText minSecSecNorthEdit;

	private EditText twd67XEdit;
	private EditText twd67YEdit;

	private EditText poleIdEdit;

	private TabHost tabHost;

	Button searchButton;

	/**
	 * Tag of the tab in use. The same strings name the tab specs and are the keys of
	 * CoordinateParser.tabIndices. It is set from settings on create and by tab clicks.
	 */
	String currentTab;
	/**
	 * Readable form of the last input, written by buildCoordinate and passed to the result page as
	 * its name.
	 */
	String searchText;

	/**
	 * Opens the pole-ID intro page only while the first-launch flag is set; that page clears the
	 * flag when it is created, so it appears once.
	 */
	private void openFirstPoleIdIfNeeded() {
		if (SettingsManager.isFirstPoleIdLaunch(this)) {
			Intent firstInfo = new Intent(this, UIInfoLocationFirstPoleID.class);
			startActivity(firstInfo);
		}				
	}

	@Override
	public void findViews() {
		super.findViews();
		
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// setup() must run before addTab when the TabHost is found by id rather than hosted by a
		// TabActivity.
		tabHost.setup();

		// WGS84deg Tab
		View tabviewChild = LayoutInflater.from(this).inflate(R.layout.info_location_tab, null);
		((TextView) tabviewChild.findViewById(R.id.tab_label)).setText(R.string.ui_name_info_location_search_wgs84deg);

		// WGS84deg_min_sec Tab
		View tabviewChild2 = LayoutInflater.from(this).inflate(R.layout.info_location_tab, null);
		((TextView) tabviewChild2.findViewById(R.id.tab_label)).setText(R.string.ui_name_info_location_search_wgs84deg_min_sec);

		// TWD67 Tab
		View tabviewChild3 = LayoutInflater.from(this).inflate(R.layout.info_location_tab, null);
		((TextView) tabviewChild3.findViewById(R.id.tab_label)).setText(R.string.ui_name_info_location_search_twd67);

		// PoleId Tab
		View tabviewChild4 = LayoutInflater.from(this).inflate(R.layout.info_location_tab,
				null);
		((TextView) tabviewChild4.findViewById(R.id.tab_label))
				.setText(R.string.ui_name_info_location_search_pole_id);

		// Add tabs
		tabHost.addTab(tabHost.newTabSpec("tab_wgs84deg").setIndicator(tabviewChild).setContent(R.id.tab_wgs84deg));

		tabHost.addTab(tabHost.newTabSpec("tab_wgs84deg_min_sec").setIndicator(tabviewChild2).setContent(R.id.tab_wgs84deg_min_sec));

		tabHost.addTab(tabHost.newTabSpec("tab_twd67").setIndicator(tabviewChild3).setContent(R.id.tab_twd67));

		tabHost.addTab(tabHost.newTabSpec("tab_pole_id").setIndicator(tabviewChild4).setContent(R.id.tab_pole_id));

		wgs84EastEdit = (EditText) findViewById(R.id.location_search_wgs84deg_e);
		wgs84NorthEdit = (EditText) findViewById(R.id.location_search_wgs84deg_n);

		minSecDegEastEdit = (EditText) findViewById(R.id.location_search_wgs84deg_min_sec__deg_e);
		minSecMinEastEdit = (EditText) findViewById(R.id.location_search_wgs84deg_min_sec__min_e);
		minSecSecEastEdit = (EditText) findViewById(R.id.location_search_wgs84deg_min_sec__sec_e);
		minSecDegNorthEdit = (EditText) findViewById(R.id.location_search_wgs84deg_min_sec__deg_n);
		minSecMinNorthEdit = (EditText) findViewById(R.id.location_search_wgs84deg_min_sec__min_n);
		minSecSecNorthEdit = (EditText) findViewById(R.id.location_search_wgs84deg_min_sec__sec_n);

		twd67XEdit = (EditText) findViewById(R.id.location_search_twd67_x);
		twd67YEdit = (EditText) findViewById(R.id.location_search_twd67_y);

		poleIdEdit = (EditText) findViewById(R.id.location_search_pole_id);

		searchButton = (Button) findViewById(R.id.button_search);
	}

	@Override
	public void setListener() {
		searchButton
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// There are three outcomes. No coordinate means the input did not parse; a
						// coordinate CoordinateParser rejects gives the out-of-range toast;
						// otherwise the result page opens.
						boolean validInput = false;
						boolean validPosition = false;
						KwPosition kwPos = null;
						// buildCoordinate also refreshes searchText, so it must run before the
						// intent below is built.
						Coordinate coord = buildCoordinate();

						if (coord != null) {
							validInput = true;
							
							kwPos = KwPosition.create(coord);
							validPosition = CoordinateParser.isValidPosition(kwPos);
						}

						if (validInput == false)
							showInvalidInputError();
						else if (validPosition == true) {
							// The result page gets the position, searchText as its name and 0 as
							// the last argument.
							Intent intent = BaseNaviActivity.IntentAgent.getIntentByWGS84(
									UIInfoLocation.this, 
									UIInfoLocationOrGPSPhotoInfo.class,
									KwPosition.create(coord), 
									searchText, 
									0);
							startActivity(intent);
						} else
							showOutOfRangeError();
					}
				});

		// A click listener on a tab indicator replaces the TabHost's own switching. Each handler
		// therefore switches through selectTab, which also saves the choice.
		tabHost.getTabWidget().getChildAt(CoordinateParser.tabIndices.get("tab_wgs84deg")).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						currentTab = "tab_wgs84deg";
						selectTab(currentTab);
					}
				});

		tabHost.getTabWidget().getChildAt(CoordinateParser.tabIndices.get("tab_wgs84deg_min_sec")).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						currentTab = "tab_wgs84deg_min_sec";
						selectTab(currentTab);
					}
				});

		tabHost.getTabWidget().getChildAt(CoordinateParser.tabIndices.get("tab_twd67")).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						currentTab = "tab_twd67";
						selectTab(currentTab);
					}
				});

		tabHost.getTabWidget().getChildAt(CoordinateParser.tabIndices.get("tab_pole_id")).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The intro page is launched first; the tab still switches underneath it.
						openFirstPoleIdIfNeeded();
						
						currentTab = "tab_pole_id";
						selectTab(currentTab);
					}
				});
	}

	@Override
	public String getPageViewName() {
		return getString(R.string.ga_page_view_search_location);
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_location;
	}

	/**
	 * Reads only the inputs of currentTab and returns CoordinateParser's result, which onClick
	 * treats as invalid input when null. A tag that matches no branch also returns null and leaves
	 * searchText unchanged.
	 */
	public Coordinate buildCoordinate() {
		Coordinate coord = null;
		if (currentTab.equals("tab_wgs84deg")) {
			if (DebugHelper.checkOpen()) {
				Log.v(TAG, "TAB_WGS84DEG");
			}
			coord = CoordinateParser.createWgs84DegCoordinate(
					wgs84EastEdit.getText().toString(),
					wgs84NorthEdit.getText().toString());

			// For east "121.5" and north "25.03", searchText becomes "E 121.5, N 25.03". It is
			// built from the raw text, not the parsed values.
			searchText = "E " + wgs84EastEdit.getText().toString() + ", N "
					+ wgs84NorthEdit.getText().toString();

		} else if (currentTab.equals("tab_wgs84deg_min_sec")) {
			if (DebugHelper.checkOpen()) {
				Log.v(TAG, "TAB_WGS84DEG_MIN_SEC");
			}
			coord = CoordinateParser.createWgs84DegMinSecCoordinate(
					minSecDegEastEdit.getText().toString(),
					minSecMinEastEdit.getText().toString(),
					minSecSecEastEdit.getText().toString(),
					minSecDegNorthEdit.getText().toString(),
					minSecMinNorthEdit.getText().toString(),
					minSecSecNorthEdit.getText().toString());

			// Inputs 121, 30, 0 and 25, 2, 0 give E 121° 30' 0", N 25° 2' 0".
			searchText = "E " + minSecDegEastEdit.getText().toString() + "° "
					+ minSecMinEastEdit.getText().toString() + "' "
					+ minSecSecEastEdit.getText().toString() + "\"" + ", N "
					+ minSecDegNorthEdit.getText().toString() + "° "
					+ minSecMinNorthEdit.getText().toString() + "' "
					+ minSecSecNorthEdit.getText().toString() + "\"";

		} else if (currentTab.equals("tab_twd67")) {
			if (DebugHelper.checkOpen()) {
				Log.v(TAG, "TAB_TWD67");
			}
			coord = CoordinateParser.createTwd67Coordinate(
					twd67XEdit.getText().toString(),
					twd67YEdit.getText().toString());

			// For example, X 250000, Y 2650000.
			searchText = "X " + twd67XEdit.getText().toString() + ", Y "
					+ twd67YEdit.getText().toString();

		} else if (currentTab.equals("tab_pole_id")) {
			if (DebugHelper.checkOpen()) {
				Log.v(TAG, "TAB_POLE_ID");
			}
			coord = CoordinateParser.createPoleIdCoordinate(poleIdEdit
					.getText().toString());

			// The pole ID text itself is the search name.
			searchText = poleIdEdit.getText().toString();
		}

		return coord;
	}

	/**
	 * Only reads the saved tag; onResume applies it once the views exist.
	 */
	void restoreSelectedTab() {
		currentTab = SettingsManager.getLocationSearchTab(this);
	}

	/**
	 * Does nothing until findViews has set tabHost. Otherwise it saves the tag first and then
	 * switches.
	 */
	public void selectTab(String tab) {
		if (tabHost != null) {
			SettingsManager.setLocationSearchTab(this, tab);
			tabHost.setCurrentTab(CoordinateParser.tabIndices.get(tab));
		}
	}

	void showInvalidInputError() {
		Utility.showToast(this, R.string.data_is_not_correct_plz_check_your_input);
	}

	void showOutOfRangeError() {
		Utility.showToast(this, R.string.gps_location_is_out_of_range);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restored here and reapplied by selectTab in onResume.
		restoreSelectedTab();

		showInputMethodOnCreate(wgs84EastEdit);

		BaseGoogleAnalytics.startEasyTrackerThenSendPageView(this, getPageViewName());
	}

	@Override
	public void getBundle(Bundle state) {
	}

	@Override
	public void onPause() {
		super.onPause();

		hideInputMethodOnPause(wgs84EastEdit);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reapplies the stored or last clicked tab each time the page returns, which also writes
		// it back to settings.
		selectTab(currentTab);
	}
}
