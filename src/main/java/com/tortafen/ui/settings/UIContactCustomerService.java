/*
 * Shows the customer-service contact page. The paid or free service number is dialled when the
 * matching button handler runs. Two private helpers build the report text: one makes a subject
 * line from the app label, and one makes a multi-line report. The report lists the app version,
 * platform name, map data version, engine version, storage path, screen size, package name, device
 * model and Android release.
 */
package com.tortafen.ui.settings;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.ActionBarMenu;
import com.tortafen.navi.SettingEngine;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.ClientUpdateHelper;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.Utility;
import com.tortafen.utility.auther.AuthManager;

/**
 * 聯絡客服
 */
public class UIContactCustomerService extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionMenuMode(ActionBarMenu.ACTION_NONE);
		stopAppendCallingActivity();
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_contact_customer_service;
	}

	@Override
	public String getPageViewName() {
		return getString(R.string.ga_page_view_pref_contact_customer_service);
	}
	
	@Override
	protected void getBundle(Bundle b) {}

	@Override
	public void setListener() {}

	/**
	 * The single View parameter fits the signature Android requires for handlers named in a
	 * layout's onClick attribute; both dial handlers read their number from string resources.
	 */
	public void onClickPayCall(View v){
		Utility.dailPhoneNumber(UIContactCustomerService.this, getString(R.string.ui_customer_service_phone_number));
	}
	
	public void onClickfreeCall(View v){
		Utility.dailPhoneNumber(UIContactCustomerService.this, getString(R.string.ui_free_customer_service_phone_number));
	}
	
	public void onClickContactByEmail(View v){
	}
	
	/**
	 * Reads the label resource from the application info, then wraps it as "<" + label + "
	 * Android> " followed by the fixed suffix. For example, a label App gives "<App Android>
	 * 問題與建議".
	 */
	private String getAppNameAndReportSubject(){
		int appNameId = getApplicationInfo().labelRes;
		StringBuilder formString=new StringBuilder();
		formString.append("<")
		.append(this.getString(appNameId))
		.append(" Android> 問題與建議");
		return formString.toString();
	}
	
	private String getAppAndDeviceInfo(){
		StringBuilder deviceInfo = new StringBuilder();
		// Each line is "label: value" and ends with a newline, and the report ends with one extra
		// blank line. In the resolution line, the y component is written before x.
		deviceInfo.append("程式版本: " + getCurrentAPKVersion())
		.append(" (" + getMarketVersion() + ")")
		.append("\n")
		.append("地圖資料庫: " + getCurrentMapVersion())
		.append("\n")
		.append("導航引擎版本: " + getEngineVersion())
		.append("\n")
		.append("存放位置: " + getCurrentSdCardPath())
		.append("\n")
		.append("解析度: " + Utility.getScreenSize2(this).y + " * " + Utility.getScreenSize2(this).x)
		.append("\n")
		.append("PackageName: " + getPackageName())
		.append("\n")
		.append("Device Model: " + Build.MODEL)
		.append("\n")
		.append("Android Version: " + Build.VERSION.RELEASE)
		.append("\n")
		.append("\n");
		return deviceInfo.toString();
	}
	
	
	private String getMarketVersion(){
		String marketVer = AuthManager.getPlatformName(UIContactCustomerService.this);
		return marketVer;
	}
	
	private String getEngineVersion(){
		return SettingEngine.getEngineVersion();
	}
	private String getCurrentAPKVersion(){
		return UtilityApi.AppInfo.getAppVersionName(UIContactCustomerService.this);
	}
	
	private String getCurrentMapVersion(){
		String mapVersion = ClientUpdateHelper.getMapVersion(UIContactCustomerService.this);
        // A null map version is replaced with the load-failure string, so the report never shows
        // the literal text null from string concatenation.
        if(mapVersion == null){
        	mapVersion = getString(R.string.ui_tv_load_version_fail);
        }
       return mapVersion;
	}
	
	private String getCurrentSdCardPath(){
		return DataDirectoryHelper.getEngineDBPath(UIContactCustomerService.this);
	}
}
