/*
 * Builds the system information screen and wires up its buttons. init runs once and attaches the
 * click handlers. Home and cancel return to the home or settings-main layouts, an optional
 * registration button leads to the registration-reminder screen, an underlined link opens a
 * third-party license notice read from assets, and in debug mode the logo opens a debug list. Each
 * onEnter rebuilds the text in the shared builder and puts it in the provider TextView. The text
 * comes from the package version, the native map, bus and routing data versions, the voice engine
 * versions and the stored registration preferences, with lines and suffixes chosen by device and
 * version checks.
 */
package com.tortafen.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.RouteNtvEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.register.UIRegisterRemind;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class UISystemInfo extends UIControl {

		/**
		 * Shared by all instances, but every onEnter replaces it with a new builder, so text never
		 * builds up across visits.
		 */
		private static StringBuilder sb = null;
		/**
		 * Holds the assembled info text. It is assigned in init, so init must run before onEnter
		 * can display anything.
		 */
		private TextView tvProviderInfo;
		
		@Override
		protected void init(){
			final CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
			final CompositeButton btnCancel = (CompositeButton) view.findViewById(R.id.info_btn_cancel);
			tvProviderInfo = (TextView) view.findViewById(R.id.system_info_provider);
			final Button btnZXing = (Button) view.findViewById(R.id.btn_ZXingNotice);
			
			btnHome.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Each handler beeps first, then switches the scene by layout id.
					NaviKingService.beepValneVelHome();
					SceneManager.setUIView(R.layout.home);
				}
			});
			
			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					NaviKingService.beepValneVelHome();
					SceneManager.setUIView(R.layout.setting_main);
				}
			});
			
			/********************************************************************
			 * Registration function.
			 * 	 Just for ScratchCard10 Version.
			 ********************************************************************/
			if(DeviceHelper.IsScratchCard10_VersionSet(activity)
					&& !DeviceHelper.IsNECVOXVersion(activity)
					&& !DeviceHelper.IsJHYTSVersion(activity)
					&& !DeviceHelper.IsJPVersion(activity)
					&& !DeviceHelper.IsJHYVersion(activity)
					&& !DeviceHelper.IsFreewayVersion(activity))
			{
				// The registration button is configured only inside this branch; for any other
				// build its visibility stays as the layout sets it.
				final CompositeButton btnRegister = (CompositeButton) view.findViewById(R.id.info_btn_register);
				
				final SharedPreferences regPref = activity.getSharedPreferences("RegistrationData", Activity.MODE_PRIVATE);
				String strIMEI = AuthManager.GetHardwareId(activity);
				String strAuthNumber = regPref.getString("strAuthNumber", "");
				String strVerifyNumber = regPref.getString("strVerifyNumber", "");
				String strAuthSerial = regPref.getString("strAuthSerial", "");
				
				// Check Authentication Condition ...
				boolean isAuthPass = UIRegisterRemind.doAuthentication(strIMEI, strAuthNumber, strVerifyNumber);
				
				// The extend path needs both a stored serial and a doAuthentication pass on the
				// hardware id with the stored auth and verify numbers. For example, an empty
				// serial with a passing check still lands in the authorize path.
				if(strAuthSerial.length() > 0
						&& true == isAuthPass)
				{
					btnRegister.setVisibility(View.VISIBLE);
					btnRegister.setLabelString(activity.getString(R.string.register_extend));
					btnRegister.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							NaviKingService.beepValneVelHome();

							// NOTE: Remind dead line extend ...
							UIRegisterRemind uiRRemind = (UIRegisterRemind) 
									SceneManager.getController(R.layout.register_remind);
							
							// The reminder controller is put into extend-deadline mode before
							// setUIView, so the screen is already prepared when it is entered.
							uiRRemind.extendDeadLine();
							// NOTE: Set UI view ...
							SceneManager.setUIView(R.layout.register_remind);
						}
					});
				}
				else {
					btnRegister.setVisibility(View.VISIBLE);
					btnRegister.setLabelString(activity.getString(R.string.register_authorize));
					btnRegister.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							NaviKingService.beepValneVelHome();
		
							// NOTE: Guide to registration ...
							UIRegisterRemind uiRRemind = (UIRegisterRemind) 
									SceneManager.getController(R.layout.register_remind);
							
							// Same ordering as the extend path: guide mode is set before the
							// reminder view is shown.
							uiRRemind.guideToRegister();
							// NOTE: Set UI view ...
							SceneManager.setUIView(R.layout.register_remind);
						}
					});
				}
					
			}
			
			/**************************************************************************************************
			* BEGIN: ZXing notice.
			**************************************************************************************************/
			btnZXing.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

			// Opens the license notice dialog; if the asset cannot be read, no dialog appears.
			btnZXing.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					NaviKingService.beepValneVelHome();
					showZXingNotice();
				}
			});
			/**************************************************************************************************
			* END
			**************************************************************************************************/
			
			if(DebugHelper.checkOpen())
			{
				// Only when the debug check passes does tapping the logo open the debug list;
				// otherwise this image gets no click handler here.
				ImageView img = (ImageView) view.findViewById(R.id.ImageView01);
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NaviKingService.beepValneVelHome();
						SceneManager.setUIView(R.layout.debug_list);
					}
				});
			}
		}
			
		@Override
	    protected void loadSubViews(){}
	    
	    @Override
	    protected void onEnter()
	    {
	    	super.onEnter();
	    	String mapVer = "";
	    	String busVer = "";
	    	String vrVer = "";
	    	String routingVer = "";
	    	String strVersion = "";
	    	String newLine = "\n";
	    	
	    	// A fresh builder on every entry, so the text reflects the current preferences and
	    	// data files.
	    	sb = new StringBuilder();
	    	// Any exception in this block, such as a failed package lookup, a failing native call
	    	// or a version array shorter than four, is caught below. Values not yet assigned stay
	    	// empty, and the text is still assembled with them.
	    	try		
	    	{
	    		PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
	    		String swVer = pinfo.versionName;
				mapVer = RouteNtvEngine.GetMapVersion(DataDirectoryHelper.GetNaviKingDataPath());
				
				if(DebugHelper.checkOpen())
				{
					// Debug-only toasts showing the data path, the map version and whether that
					// path exists.
					Toast.makeText(activity, "DataPath:"+DataDirectoryHelper.GetNaviKingDataPath(), Toast.LENGTH_LONG).show();
					Toast.makeText(activity, "MapVersion:"+mapVer, Toast.LENGTH_LONG).show();
					Toast.makeText(activity, "FileExist:"+new File(DataDirectoryHelper.GetNaviKingDataPath()).exists(), Toast.LENGTH_LONG).show();
				}
				
				// Skipped for ValneVelRawGPS builds; the bus line is also left out further down under
				// the same test.
				if(false == DeviceHelper.IsValneVelRawGPSVersion(activity))
				{
					byte[] getVersion;
					
					getVersion = BusNtvEngine.GetDataBaseVersion(DataDirectoryHelper.GetNaviKingDataPath() + "BUS.BIN");
					
					busVer = new StringBuilder()
					.append((int)getVersion[0])
					.append(".")
					.append((int)getVersion[1])
					.append(".")
					.append((int)getVersion[2])
					.append(".")
					.append((int)getVersion[3])
					.toString();
				}
				
				// Routing version text read from a file in the data directory. When it is empty no
				// label is added, and only a blank line shows later.
				routingVer = RouteNtvEngine.GetVersionInfoInText(DataDirectoryHelper.GetNaviKingDataPath()+"routing_rule_ver.txt");
				if(routingVer.length() > 0){
					routingVer = new StringBuilder().append(activity.getResources().getString(R.string.system_info_routing_ver)).append(routingVer).toString();
				}
				
				
		    	// The software line starts as the localized label followed by the package
		    	// versionName.
		    	strVersion = new StringBuilder()
		    		.append(activity.getResources().getString(R.string.system_info_sw_ver))
		    		.append(swVer).toString();
		    	
		    	{
		    		// Show Version Name ...
		    		if(true == AuthManager.CheckVersion(0) ||
		    				DeviceHelper.IsScratchCard10_VersionSet(activity)){
		    			// ( Pure is Default. ) 
		    			;
		    		}else {
		    			// The version name suffix in parentheses is added only when
		    			// CheckVersion(0) fails and the build is not in the ScratchCard10 set.
		    			strVersion = new StringBuilder().append(strVersion)
								.append(" (")
								.append(AuthManager.GetVersionName())
								.append(")").toString();	    			
		    		}
		    	}

		    	// Time Limited Version show.
		    	String szBuildTime = "20191023";
		    	// Stays empty unless set below. With a positive limit date it becomes "
		    	// <stamp~limit>"; otherwise it is the build stamp minus its first two characters.
		    	String strTimeLimited = "";
		    	
		    	if(DeviceHelper.m_iLimitedDate > 0)
		    	{
		    		// m_iLimitedDate is printed as a raw int right after the stamp.
		    		strTimeLimited = " <" + szBuildTime + "~" + DeviceHelper.m_iLimitedDate + ">";
		    	}else if(szBuildTime.length() > 0){
		    		strTimeLimited = " <" + szBuildTime.substring(2) + ">";
		    	} // end if
		    	
		    	// The first matching build check wins. Each branch appends a fixed tag, and every
		    	// branch except the Trywin one also appends the time-limit text. A build matching
		    	// none of them gets no tag and no time limit.
		    	if(DeviceHelper.IsOBU_STDVersion(activity))
		    	{
		    		strVersion = new StringBuilder().append(strVersion).append(" (A3i").append(")").append(strTimeLimited).toString();	
		    	}
		    	else if(DeviceHelper.IsTrywinVersion(activity))
		    	{
		    		// Trywin devices show no time limit.
		    		if(DeviceHelper.IsTrywin3DXPro_Device(activity))
		    		{
			    		// A Trywin build that matches neither device model leaves the version line
			    		// unchanged.
			    		strVersion = new StringBuilder().append(strVersion).append(" (Trywin 3DX Pro)").toString();
		    		}
		    		else if(DeviceHelper.IsTrywin3DXMirror_Device(activity))
		    		{
		    			strVersion = new StringBuilder().append(strVersion).append(" (Trywin 3DX Mirror)").toString();
		    		}
		    	} 
		    	else if(DeviceHelper.IsPigBearVersion(activity))
		    	{
	    			strVersion = new StringBuilder().append(strVersion).append(" (A3i-PB)").append(strTimeLimited).toString();
		    	}
		    	else if(DeviceHelper.IsDCBPVersion(activity))
		    	{
		    		strVersion = new StringBuilder().append(strVersion).append(" (A3i-DN)").append(strTimeLimited).toString();
		    	}
		    	else if(DeviceHelper.IsBolyminVersion(activity))
		    	{
		    		strVersion = new StringBuilder().append(strVersion).append(" (A3i-BM)").append(strTimeLimited).toString();
		    	}
		    	else if(DeviceHelper.IsSTBVersion(activity))
		    	{
		    		strVersion = new StringBuilder().append(strVersion).append(" (A3i-SB)").append(strTimeLimited).toString();
		    	}
		    	else if(DeviceHelper.IsTeamPowerVersion(activity))
		    	{
		    		strVersion = new StringBuilder().append(strVersion).append(" (A3i-TP)").append(strTimeLimited).toString();
		    	}
		    	else if(DeviceHelper.IsJoinLinkVersion(activity))
		    	{
		    		strVersion = new StringBuilder().append(strVersion).append(" (A3i-JL)").append(strTimeLimited).toString();
		    	}
				else if(DeviceHelper.IsValneVelRawGPSVersion(activity))
				{
					strVersion = new StringBuilder().append(strVersion).append(" (A3i-EL)").append(strTimeLimited).toString();
				}
		    	else if(DeviceHelper.IsNECVOXVersion(activity))
		    	{
		    		strVersion = new StringBuilder().append(strVersion).append(" (A3i-NV)").append(strTimeLimited).toString();
		    	}
		    	else if(DeviceHelper.IsHyundaiVersion(activity))
		    	{
		    		strVersion = new StringBuilder().append(strVersion).append(" (A3i-HD)").append(strTimeLimited).toString();
		    	}
		    	else if(DeviceHelper.IsAutonetSTDVersion(activity))
		    	{
		    		strVersion = new StringBuilder().append(strVersion).append(" (A3i-AS)").append(strTimeLimited).toString();
		    	}
		    	else if(DeviceHelper.IsFreewayVersion(activity))
		    	{
		    		strVersion = new StringBuilder().append(strVersion).append(" (A3i-FW)").append(strTimeLimited).toString();
		    	}
		    	else if(DeviceHelper.IsZendaVolkswagenVersion(activity))
		    	{
		    		strVersion = new StringBuilder().append(strVersion).append(" (A3i-ZV)").append(strTimeLimited).toString();
		    	}
		    	else if(DeviceHelper.IsSoaenimVersion(activity))
		    	{
		    		strVersion = new StringBuilder().append(strVersion).append(" (A3i-SM)").append(strTimeLimited).toString();
		    	}
		    	else if(DeviceHelper.IsJHYTSVersion(activity))
		    	{
		    		strVersion = new StringBuilder().append(strVersion).append(" (M3i-JHYTS)").append(strTimeLimited).toString();
		    	}
		    	else if(DeviceHelper.IsJPVersion(activity))
		    	{
		    		strVersion = new StringBuilder().append(strVersion).append(" (A3i-JP)").append(strTimeLimited).toString();
		    	}
		    	else if(DeviceHelper.IsJHYVersion(activity))
		    	{
		    		strVersion = new StringBuilder().append(strVersion).append(" (M3i-JHY)").append(strTimeLimited).toString();
		    	}
		    	else if(DeviceHelper.IsWifi_OBU_PND_VersionSet(activity)){
		    		strVersion = new StringBuilder().append(strVersion).append(" (WiFi)").append(strTimeLimited).toString();
		    	}

				// Computed last inside the try, so an exception anywhere earlier leaves it empty.
				vrVer = getVoiceVersion();

			} 
			catch (Exception e){ e.printStackTrace(); }
	    	
	    	if(AuthManager.CheckVersion(13))
	    	{
	    		// When CheckVersion(13) passes, the extra about text goes first, followed by a
	    		// blank line.
	    		sb.append(activity.getString(R.string.app_about_xiaomi)).append(newLine).append(newLine);;
	    	}
			sb.append(strVersion).append(newLine);
			sb.append(activity.getString(R.string.system_info_map_ver)).append(mapVer).append(newLine);
			
			if(false == DeviceHelper.IsValneVelRawGPSVersion(activity))
			{
				sb.append(activity.getString(R.string.system_info_bus_ver)).append(busVer).append(newLine);
			}
			
			// Appended even when empty, which leaves a blank line in the text.
			sb.append(routingVer).append(newLine);

			// The voice section appears only when voice navigation is authorized and VR display is
			// not suppressed.
			if(AuthManager.CheckVoiceNavi(activity) && !VRUtils.IsNotShowVR(activity))
			{
				sb.append(activity.getString(R.string.system_info_vr_ver)).append(newLine)
				.append(vrVer).append(newLine);
				sb.append(activity.getString(R.string.system_info_des_vr)).append(newLine);
				
			}
			
			sb.append(activity.getString(R.string.system_info_des2)).append(newLine);
			
			// Reads the same "RegistrationData" preferences as init, here through the app
			// instance.
			SharedPreferences regPref = NaviKing.getInstance()
											.getSharedPreferences("RegistrationData", Activity.MODE_PRIVATE);
		
			boolean isAuthorizedVersion = false;
			// These builds skip the map deadline line.
			if(DeviceHelper.IsTrywinVersion(activity)
					|| DeviceHelper.IsNECVOXVersion(activity)
					|| DeviceHelper.IsJHYTSVersion(activity)
					|| DeviceHelper.IsJPVersion(activity)
					|| DeviceHelper.IsJHYVersion(activity)
					|| DeviceHelper.IsFreewayVersion(activity))
			{
				isAuthorizedVersion = true;
			}
			
			if(false == isAuthorizedVersion)
			{
				// The leading four digits of the authorization number give the map deadline (YYMM).
				String strAuthNumber = regPref.getString("strAuthNumber", "");
				String strDeadline = "";
				// The auth number needs more than four characters. The loop stops at the first
				// non-digit among the first four, so strDeadline is shorter than four whenever one
				// of them is not a digit.
				if(strAuthNumber.length() > 4)
				{
					int i = 0;
					for( ; i< 4; i++){
						if(Character.isDigit(strAuthNumber.charAt(i))){
							;
						}else{
							break;
						}
					}
					strDeadline = strAuthNumber.substring(0, i);
				}
				
				if(strDeadline.length() == 4)
				{
					// Leading digits ABCD become "20AB/CD" after the deadline label.
					strDeadline = activity.getString(R.string.system_info_map_deadline) + "20" + strDeadline.substring(0, 2) + "/" + strDeadline.substring(2,4);
					sb.append(strDeadline).append(newLine);
				}
				
			}
			
			/********************************************************************
			 * Registration function.
			 * 	 Just for ScratchCard10 Version.
			 ********************************************************************/
			
			if(DeviceHelper.IsScratchCard10_VersionSet(activity))
			{
				// The serial line shows only for the ScratchCard10 set, and only when a serial is
				// stored.
				String strAuthSerial = regPref.getString("strAuthSerial", "");
				if(strAuthSerial.length() > 0){
					sb.append(activity.getString(R.string.system_info_auth_serial))
					.append(strAuthSerial).append(newLine);
				}
			}
			sb.append(activity.getString(R.string.system_info_des3)).append(newLine);
			
			/**************************************************************************************************
			* BEGIN: ZXing third party notice.
			**************************************************************************************************/
			sb.append(newLine).append(activity.getString(R.string.system_info_3rd_party));
			/**************************************************************************************************
			* END
			**************************************************************************************************/
			
			if(sb != null)
				tvProviderInfo.setText(sb.toString());
	    }
	    
	    @Override
	    protected void onExit()
	    {
	    	super.onExit();
	    }
	    
	    @Override
	    protected void unloadSubViews(){
	    	
	    }
	    
	    private String getVoiceVersion()
	    {
	    	String ver2;
			
	    	// The argument 1 is passed through as-is.
	    	ver2 = VRUtils.GetAllVrEngineDataVersion(activity, 1);
			// Puts each comma-separated engine version on its own line, e.g. "a,b" becomes "a,"
			// then CRLF then "b".
			ver2 = ver2.replaceAll(",", ",\r\n");
			
			return ver2;
	    }
	    
	    @Override
	    public boolean onKeyPressed(int keyCode, KeyEvent event)
	    {
	        boolean 					isResult   		= true;
	    	Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
	    	
	        switch (keyCode)
	        {
        		case KeyEvent.KEYCODE_BACK:
	            {
			        // The back key replays the cancel button's listener, so it beeps and returns
			        // to the settings main screen. The key is reported as handled even when no
			        // listener is set.
			        CompositeButton 			btnBack 			= (CompositeButton) view.findViewById(R.id.info_btn_cancel);
					OnClickListener 			ClickListener 		= btnBack.getOnClickListener();
					
					if(ClickListener != null)
					{
						ClickListener.onClick(btnBack);
					}
	            }
	            break;
				
	            default :
	            {
	            	// Other keys go to the base class, and its result is returned.
	            	isResult = super.onKeyPressed(keyCode, event);
	            }
	            break;
	        } // end switch
	    	
	        return isResult;
	    }
			
		/**************************************************************************************************
		* BEGIN: ZXing notice.
		**************************************************************************************************/
	    private void showZXingNotice()
		{
			// The app instance serves as the context for both asset access and the dialog.
			Context context = NaviKing.getInstance();

			String szMsg = "";

			try
			{
				InputStream inStrm = context.getAssets().open("ZXingNOTICE.txt");

				BufferedReader brNotice = new BufferedReader(new InputStreamReader(inStrm));
		
				// Each line gets a newline appended, so the message keeps the file's line breaks
				// plus a trailing newline.
				for (String line = brNotice.readLine(); line != null; line = brNotice.readLine())
				{
					line += "\n";
					szMsg += line;
				}
				
				brNotice.close();

			} catch (Exception e) {
				e.printStackTrace();
				
				// On a read failure the method returns without showing any dialog.
				return;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setMessage(szMsg);
			
			// Confirm only beeps; an AlertDialog button press also dismisses the dialog.
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					NaviKingService.beepValneVelHome();
				}
			});

			builder.create().show();
		}
	    /**************************************************************************************************
		* END
		**************************************************************************************************/
}
