/*
 * Fills an information page with the app, map, engine and market versions, the map data path, the
 * screen size and the hardware ID, once, during onCreate. Each value comes from a helper call, and
 * refreshInfo writes them into the views bound in findViews, so findViews must run first. The
 * registration panel always shows the hardware ID, and a debug build adds stored registration
 * details and device identifiers. Tapping that text shows the encoded MAC address in a dialog.
 */
package com.tortafen.ui.settings;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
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

import com.tortafen.n5.utility.CarHashCode;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.ClientUpdateHelper;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.MailHelper;
import com.tortafen.utility.Utility;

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

	/**
	 * Opens the database download screen only when the network works; otherwise a toast asks the
	 * user to check it.
	 */
	private void startDbDownload() {
		if (Utility.isNetworkWorking(this))
			startActivity(new Intent(this, UIDBDownloadActivity.class));
		else
			Utility.showToast(this, R.string.please_check_network);
	}

	/**
	 * Always starts with the hardware ID the registration is bound to. The stored registration and
	 * the device identifiers are added only in a debug build.
	 */
	private String getRegisterInfo() {
		String result = AuthManager.GetHardwareId(this);

		if (DebugHelper.checkOpen()) {
			// The stored serial and activation code default to empty strings when they are absent.
			SharedPreferences regPref = getSharedPreferences("RegistrationData", MODE_PRIVATE);
			String wifimac = AuthManager.getMacAddr();
			String internalSDString = AuthManager.getInternalSD_HardwareId();
			String showInfo = "\nRegister info in preferences :\n"
					+ "SN : " + regPref.getString("strAuthSerial", "")
					+ "\nactivecode : " + regPref.getString("strVerifyNumber", "") + "\nwifi mac : "
					+ wifimac
					+ "\nhashedwifi mac : "
					+ CarHashCode.encodeToMD5ThenBase64(wifimac)
					+ "\nhashedInternalSD : "
					+ CarHashCode.encodeToMD5ThenBase64(internalSDString);

			result += showInfo;
		}

		return result;
	}

	private String getAppVersion() {
		return MailHelper.getCurrentAPKVersion(this);
	}

	private String getMapVersion() {
		String result = ClientUpdateHelper.getMapVersion(this);

		// When the helper returns no version, the load-failure text is shown instead.
		if (result == null)
			result = getString(R.string.ui_tv_load_version_fail);

		return result;
	}

	private String getMapDataPath() {
		return DataDirectoryHelper.GetDataPath();
	}

	private String getEngineVersion() {
		return SettingEngine.getEngineVersion();
	}

	private boolean shouldShowDp() {
		return true;
	}

	private String getScreenInfo() {
		StringBuilder sb = new StringBuilder();
		Point size = Utility.getScreenSize(this);
		sb.append(size.x);
		sb.append(" * ");
		sb.append(size.y);
		sb.append(",  ");
		// Each pixel count divided by its dpi gives that side in inches, and the diagonal is their
		// hypotenuse. For example, 1080 * 1920 px at 441 dpi both ways gives 2.449 and 4.354 in,
		// so the diagonal is 4.995, printed as 5.0 with the default locale's decimal mark.
		sb.append(String.format("%.1f", Math.hypot(size.x / getResources().getDisplayMetrics().xdpi,
				size.y / getResources().getDisplayMetrics().ydpi)));
		sb.append(" inches");

		// shouldShowDp always returns true, so the dp text is always appended.
		if (shouldShowDp())
			sb.append(", " + getString(R.string.get_dp_value_string));

		return sb.toString();
	}

	private void showRegisterInfo() {
		registerInfoLayout.setVisibility(View.VISIBLE);

		registerInfoView.setText(getRegisterInfo());
		registerInfoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no MAC address the tap does nothing; otherwise the encoded value is shown
				// in a plain dialog.
				String macAddress = AuthManager.getMacAddr();

				if (macAddress == null)
					return;

				String hashedMacAddress = CarHashCode.encodeToMD5ThenBase64(macAddress);
				new AlertDialog.Builder(UIAboutNaviKingVersionInfo.this)
						.setTitle("MAC ADDRESS").setMessage(hashedMacAddress).show();
			}
		});
	}

	private void refreshInfo() {
		apkVersionView.setText(getAppVersion());
		mapVersionView.setText(getMapVersion());
		mapDataPathView.setText(getMapDataPath());
		engineVersionView.setText(getEngineVersion());
		marketVersionView.setText(MailHelper.getMarketVersion(this));
		screenInfoView.setText(getScreenInfo());
		// The hardware ID appears both here and as the first line of the registration text.
		fidInfoView.setText(AuthManager.GetHardwareId(this));
		showRegisterInfo();
	}

	@Override
	public void getBundle(Bundle savedInstanceState) {

	}

	@Override
	public void findViews() {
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
