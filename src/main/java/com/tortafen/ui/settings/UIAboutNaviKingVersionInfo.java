package com.tortafen.ui.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.navi.SettingEngine;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UIDBDownloadActivity;

import d2.AppCleaner;

import e3.AppBuildInfo;
import e3.DialogUtil;
import e3.GpsLogFiles;
import e3.SettingsUtil;
import e3.UiUtil;

import h3.AnalyticsUtil;

import m2.LicenseUtil;


import u1.ConnectionCheck;

public class UIAboutNaviKingVersionInfo extends BaseActivity {
	LinearLayout appVersionLayout = null;
	LinearLayout registerInfoLayout = null;

	TextView apkVersionView;
	TextView mapVersionView;
	TextView mapDataPathView;
	TextView engineVersionView;
	TextView marketVersionView;
	TextView screenInfoView;
	TextView registerInfoView;
	Button downloadButton;
	ImageView barCodeView;
	TextView fidInfoView;

	private void startDbDownload() {
		// Opens the database download page only with a network. Otherwise only a toast is shown.
		if (UiUtil.isNetworkAvailable(this))
			startActivity(new Intent(this, UIDBDownloadActivity.class));
		else
			showToast(R.string.please_check_network);
	}

	/**
	 * Always starts with the license info. The preference and device identifier dump is added only
	 * while ConnectionCheck.INSTANCE is enabled.
	 */
	private String getRegisterInfo() {
		String result = LicenseUtil.getLicenseInfo(this);

		if (ConnectionCheck.INSTANCE.isEnabled()) {
			String testActiveCode = null;
			// Loads the license only when none is in memory yet.
			if (LicenseUtil.getLicense() == null)
				LicenseUtil.loadLicense(this);

			testActiveCode = SettingsUtil.SettingsStore.getActiveCode(this);

			String wifimac_full = SettingsUtil.getFullWifiMac(this);
			String wifimac_instead = SettingsUtil.getWifiMac(this);

			// The shortened MAC is the value shown on both the short and the hashed lines.
			wifimac_instead = LicenseUtil.shortenMac(wifimac_instead);
			String internalSDString = SettingsUtil.getInternalSdId(this);
			String imeiString = SettingsUtil.getImei(this);
			String serialString = SettingsUtil.getSerial(this);
			String showInfo = "\nRegister info in preferences :\n"
					+ "SN : " + SettingsUtil.SettingsStore.getSerialNumber(this)
					+ "\nactivecode : " + testActiveCode + "\nFullwifi mac : "
					+ wifimac_full + "\nShorterwifi mac : " + wifimac_instead
					+ "\nhashedShorterwifi mac : "
					+ LicenseUtil.hash(this, wifimac_instead)
					+ "\nhashedInternalSD : "
					+ LicenseUtil.hash(this, internalSDString) + "\nhashedImei : "
					+ LicenseUtil.hash(this, imeiString) + "\nhashedSerial : "
					+ LicenseUtil.hash(this, serialString);

			result += showInfo;
		}

		return result;
	}

	private String getAppVersion() {
		return AppCleaner.AppVersion.getName(this);
	}

	private String getMapVersion() {
		String result = AppBuildInfo.getMapVersion(this);

		// A null map version is shown as the load-failure text.
		if (result == null)
			result = getString(R.string.ui_tv_load_version_fail);

		return result;
	}

	private String getMapDataPath() {
		return GpsLogFiles.getMapDataPath(this);
	}

	private String getEngineVersion() {
		return SettingEngine.getEngineVersion();
	}

	private boolean shouldShowDp() {
		// Always true, so the dp text is always appended.
		return true;
	}

	private String getScreenInfo() {
		// Builds text such as "1080 * 1920,  5.0 inches, " followed by the dp string.
		StringBuilder sb = new StringBuilder();
		sb.append(UiUtil.getScreenWidth(this));
		sb.append(" * ");
		sb.append(UiUtil.getScreenHeight(this));
		sb.append(",  ");
		sb.append(UiUtil.getScreenInches(this));
		sb.append(" inches");

		if (shouldShowDp())
			sb.append(", " + getString(R.string.get_dp_value_string));

		return sb.toString();
	}

	private void showRegisterInfo() {
		registerInfoLayout.setVisibility(View.VISIBLE);

		registerInfoView.setText(getRegisterInfo());
		// A tap shows the hashed MAC in a dialog. Nothing happens when no MAC address is
		// available.
		registerInfoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String macAddress = AppCleaner.getMacAddress(
						UIAboutNaviKingVersionInfo.this, false);

				if (macAddress == null)
					return;

				String hashedMacAddress = LicenseUtil.hash(
						UIAboutNaviKingVersionInfo.this, macAddress);
				DialogUtil
						.createMessageDialog(UIAboutNaviKingVersionInfo.this,
								"MAC ADDRESS", hashedMacAddress).show();
			}
		});
	}

	/**
	 * Called once from onCreate, so the views must already be bound when super.onCreate returns.
	 */
	private void refreshInfo() {
		apkVersionView.setText(getAppVersion());
		mapVersionView.setText(getMapVersion());
		mapDataPathView.setText(getMapDataPath());
		engineVersionView.setText(getEngineVersion());
		marketVersionView.setText(AnalyticsUtil.getMarketVersion(this));
		screenInfoView.setText(getScreenInfo());
		fidInfoView.setText(UiUtil.getFid(this));
		showRegisterInfo();
	}

	@Override
	public void getBundle(Bundle savedInstanceState) {

	}

	@Override
	public void findViews() {
		// Does not call super.findViews, unlike the other pages.
		appVersionLayout = (LinearLayout) findViewById(R.id.app_version_lay);
		registerInfoLayout = (LinearLayout) findViewById(R.id.register_info_linear_layout);
		apkVersionView = (TextView) findViewById(R.id.tv_apk_version);
		mapVersionView = (TextView) findViewById(R.id.tv_map_version);
		mapDataPathView = (TextView) findViewById(R.id.tv_map_data_path);
		engineVersionView = (TextView) findViewById(R.id.engine_version);
		marketVersionView = (TextView) findViewById(R.id.market_version);
		screenInfoView = (TextView) findViewById(R.id.tv_device_screen_info);
		registerInfoView = (TextView) findViewById(R.id.tv_device_register_info);
		barCodeView = (ImageView) findViewById(R.id.bar_code_iv);
		fidInfoView = (TextView) findViewById(R.id.fid_info);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActionBar() != null) getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		refreshInfo();
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_about_naviking_version_info;
	}

	@Override
	public void setListener()
	{
		// The listener is attached only when the button exists.
		if( downloadButton != null )
		{
			downloadButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startDbDownload();
				}
				
			});
		}
	}

	@Override
	public String getPageViewName()
	{
		return getString(R.string.ga_page_view_pref_about_version);
	}
}
