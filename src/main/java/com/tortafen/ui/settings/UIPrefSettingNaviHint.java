/*
 * Presents the navigation hint menu: eleven buttons, each opening a sub-page and showing an on/off
 * style summary of the setting behind it. Clicks go through openSettingPage with a target activity
 * and a key. Camera alerts and speed limit have their own activities, and the rest share
 * UIPrefSettingNaviCommonPage, differing only by key. loadSettings reads each setting from
 * SettingEngine and fills in the summaries. onResume reruns loadSettings so the summaries reflect
 * changes made on a sub-page.
 */
package com.tortafen.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.tortafen.R;
import com.tortafen.navi.SettingEngine;
import com.tortafen.ui.BaseSettingActivity;
import com.tortafen.widget.SettingsButtonWidget;




public class UIPrefSettingNaviHint extends BaseSettingActivity {

	SettingsButtonWidget tmcButton;
	SettingsButtonWidget cctvButton;
	SettingsButtonWidget complexButton;
	SettingsButtonWidget zoomInButton;
	SettingsButtonWidget cameraButton;
	SettingsButtonWidget speedLimitButton;
	SettingsButtonWidget roadDirectionButton;
	SettingsButtonWidget multiRoadButton;
	SettingsButtonWidget nationalButton;
	SettingsButtonWidget destinationButton;
	SettingsButtonWidget routeTmcButton;

	/**
	 * Filled from string resources by loadStatusLabels in onCreate. allOpenLabel and partOpenLabel
	 * feed the camera summary, so loadStatusLabels must run before loadSettings.
	 */
	private String openLabel;
	private String closeLabel;
	private String allOpenLabel;
	private String partOpenLabel;
	/**
	 * Hard-coded on and off words used for every single-flag summary, either through statusText or
	 * through inline ternaries.
	 */
	private final String onLabel = "開啟";
	private final String offLabel = "關閉";

	@Override
	public void onSetup(Bundle savedInstanceState)
	{
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_navi_hint;
	}

	@Override
	public void bindViews()
	{
		tmcButton = (SettingsButtonWidget) findViewById(R.id.btn_tmc);
		cctvButton = (SettingsButtonWidget) findViewById(R.id.btn_cctv);
		complexButton = (SettingsButtonWidget) findViewById(R.id.btn_complex);
		zoomInButton = (SettingsButtonWidget) findViewById(R.id.btn_zoomin);
		cameraButton = (SettingsButtonWidget) findViewById(R.id.btn_camera_alert);
		speedLimitButton = (SettingsButtonWidget) findViewById(R.id.btn_speed_limit);
		roadDirectionButton = (SettingsButtonWidget) findViewById(R.id.btn_road_derection);
		multiRoadButton = (SettingsButtonWidget) findViewById(R.id.btn_mult_road);
		nationalButton = (SettingsButtonWidget) findViewById(R.id.btn_national_build);
		destinationButton = (SettingsButtonWidget) findViewById(R.id.btn_destination);
		routeTmcButton = (SettingsButtonWidget) findViewById(R.id.btn_navi_tmc);
		// When route traffic is not supported, GONE removes the button from the layout. It still
		// gets a listener and a summary below.
		if (!FeatureFlags.isRouteTrafficSupported(this))
		{
			routeTmcButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void bindListeners()
	{
		tmcButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The third argument is the key handed to the shared common page. The camera and
				// speed limit buttons open dedicated activities instead.
				openSettingPage(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "TMCInfo");
			}
		});
		cctvButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				openSettingPage(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "CCTV");
			}
		});
		complexButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				openSettingPage(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "ComplexRoadSim");
			}
		});
		zoomInButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				openSettingPage(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "ComplexRoadZoomIn");
			}
		});
		cameraButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				openSettingPage(UIPrefSettingNaviHint.this, UIPrefSettingNaviForCamera.class, "CameraSpeedLimit");
			}
		});
		speedLimitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				openSettingPage(UIPrefSettingNaviHint.this, UIPrefSettingNaviForSpeedLimit.class, "RoadSpeedInfo");
			}
		});
		roadDirectionButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				openSettingPage(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "RoadDirection");
			}
		});
		multiRoadButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				openSettingPage(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "MutilRoadDirection");
			}
		});
		nationalButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				openSettingPage(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "NationalFreeway");
			}
		});
		destinationButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				openSettingPage(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "DestinationDirection");
			}
		});
		routeTmcButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				openSettingPage(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "RouteTraffic");
			}
		});
	}

	@Override
	public String getPageTitle()
	{
		return getString(R.string.ga_page_view_pref_navi_hint_setting);
	}

	/**
	 * Maps a flag to onLabel or offLabel. The inline ternaries in loadSettings produce the same
	 * two words.
	 */
	public String statusText(boolean isOpen)
	{
		return isOpen ? onLabel : offLabel;
	}

	@Override
	public void loadSettings()
	{
		boolean tmcOpen = SettingEngine.TmcView.isTMCOpen(UIPrefSettingNaviHint.this);
		tmcButton.setSummary(tmcOpen ? onLabel : offLabel);

		boolean cctvOpen = SettingEngine.TmcView.isCCTVOpen(UIPrefSettingNaviHint.this);
		cctvButton.setSummary(statusText(cctvOpen));

		boolean complexOpen = SettingEngine.NaviTipInfo.getComplexSimViewValue();
		complexButton.setSummary(statusText(complexOpen));

		boolean zoomOpen = SettingEngine.NaviTipInfo.getComplexRoadViewValue();
		zoomInButton.setSummary(statusText(zoomOpen));

		// Three-way camera summary over the five flags the camera page edits. All on gives
		// allOpenLabel, all off gives offLabel, and any mix gives partOpenLabel; for example, only
		// red light off gives partOpenLabel. The driving-distance flag uses a default of true, as
		// on the camera page, so a key that was never saved counts as on.
		if (SettingEngine.CameraWarnning.getFixedCamera() && SettingEngine.CameraWarnning.getMobileCamera()
				&& SettingEngine.getSharedPreferencesInstance(UIPrefSettingNaviHint.this).getBoolean(SettingDefaultValue.CAMERA_ALERT_FOR_DRIVING_DISTANCE, true) && SettingEngine.CameraWarnning.getRedLightCamera()
				&& SettingEngine.CameraWarnning.getDistanceCamera())
		{
			cameraButton.setSummary(allOpenLabel);
		}
		else if (!SettingEngine.CameraWarnning.getFixedCamera() && !SettingEngine.CameraWarnning.getMobileCamera()
				&& !SettingEngine.getSharedPreferencesInstance(UIPrefSettingNaviHint.this).getBoolean(SettingDefaultValue.CAMERA_ALERT_FOR_DRIVING_DISTANCE, true) && !SettingEngine.CameraWarnning.getRedLightCamera()
				&& !SettingEngine.CameraWarnning.getDistanceCamera())
		{
			cameraButton.setSummary(statusText(false));
		}
		else
		{
			cameraButton.setSummary(partOpenLabel);
		}

		// Only the voice mode decides this summary: 0 shows off, and 1 or 2 shows on. The
		// over-speed rule has no effect on it.
		int speedProps = SettingEngine.RoadSpeedLimit.getVoiceTip();
		speedLimitButton.setSummary(speedProps == 0 ? offLabel : onLabel);

		boolean roadDirectionOpen = SettingEngine.NaviTipInfo.getRoadDirection();
		roadDirectionButton.setSummary(roadDirectionOpen ? onLabel : offLabel);

		boolean multiRoadOpen = SettingEngine.NaviTipInfo.getMultiRoadDirection();
		multiRoadButton.setSummary(multiRoadOpen ? onLabel : offLabel);

		boolean nationalOpen = SettingEngine.NaviTipInfo.getNationalBuilding();
		nationalButton.setSummary(nationalOpen ? onLabel : offLabel);

		boolean destinationOpen = SettingEngine.NaviTipInfo.getDestinationGuildLine();
		destinationButton.setSummary(destinationOpen ? onLabel : offLabel);

		// Reads the same isTMCOpen flag as tmcButton, so the two summaries always show the same
		// word.
		boolean navi_tmc = SettingEngine.TmcView.isTMCOpen(UIPrefSettingNaviHint.this);
		routeTmcButton.setSummary(navi_tmc ? onLabel : offLabel);
	}

	void loadStatusLabels()
	{
		openLabel = getString(R.string.status_open);
		closeLabel = getString(R.string.status_close);
		allOpenLabel = getString(R.string.status_all_open);
		partOpenLabel = getString(R.string.status_part_open);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loadStatusLabels();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		switch (menuItem.getItemId())
		{
			case android.R.id.home:
				// Up returns to the main settings screen. CLEAR_TOP finishes the activities above
				// an existing instance instead of stacking a new one.
				Intent intent = new Intent(this, UIPrefSettingMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
		}

		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Refreshes the summaries each time the page comes back to the foreground, for example
		// after switches were toggled on the camera sub-page.
		loadSettings();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s)
	{
	}
}
