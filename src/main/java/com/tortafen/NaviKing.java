/*
 * Main activity: it starts the navigation app, hosts its screens and ties app-wide state to the
 * Android lifecycle. onCreate installs a crash logger and checks that the map data folder exists,
 * then either offers a download or runs checkDB; checkDB verifies the check files and leads to
 * CreateProcedure. CreateProcedure builds the layout, creates the location engine and the target,
 * path and navigation managers, starts the native engine, and picks the first screen by license
 * version through delayed splashHandler messages. Much state is held in static fields (managers,
 * dialogs, the current instance), and other threads reach the UI thread through the static
 * postMessage helpers and mNaviKingHandler. The lifecycle methods post GPS open and close messages
 * to LocationEngine, and onStop either kills the process, when a close was requested, or leaves a
 * notification shortcut.
 */
package com.tortafen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.preference.Preference;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tortafen.coupon.Utils.Utils;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.navi.BluetoothManager;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.NaviHandler;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.TargetManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.navi.jni.NaviJniLib;
import com.tortafen.receiver.apkCaller;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.sms.SMSService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.navi.GPSSearchDialog;
import com.tortafen.ui.navi.MyMapView;
import com.tortafen.ui.navi.NaviMainDialog;
import com.tortafen.ui.navi.UINaviRoutingDetour;
import com.tortafen.ui.register.UIDeclareInfo;
import com.tortafen.ui.register.UIRegisterRemind;
import com.tortafen.ui.settings.UIDBDownload;
import com.tortafen.ui.settings.UIUpdateDownloadProcess;
import com.tortafen.ui.settings.UIVersionUpdateYes1;
import com.tortafen.ui.settings.UIVolumeSetting;
import com.tortafen.ui.vr.UIVRControl;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.BusNtvEngineManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.FileUtility;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.NotificationHelper;
import com.tortafen.utility.OneYearExpireChecker;
import com.tortafen.utility.POISettingManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.SyncTableManager;
import com.tortafen.utility.TargetBackupHelper;
import com.tortafen.utility.TryWinUtils;
import com.tortafen.utility.vr.VRUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * The app's single top-level activity. Other classes reach it through getInstance() and its public
 * static fields, so those fields outlive any one activity object and keep their values across
 * re-creation within the same process.
 */
@SuppressLint("HandlerLeak")
public class NaviKing extends Activity implements INaviKing {
	/**
	 * Map database version, read in CreateProcedure through DataDirectoryHelper.GetMapDBVersion();
	 * it stays 0 until CreateProcedure has run.
	 */
	public static int MapDBVer = 0;

	/**
	 * Type codes for showDialogDataDirNotExist: NONAVIFOLDER shows the UIDBDownload dialog, and
	 * NONECESSARYDATA starts a DownloadTask at once.
	 */
	public static final int NONAVIFOLDER = 0;
	public static final int NONECESSARYDATA = 1;

	/**
	 * Set elsewhere while waiting for a fix; the GPS-fixed message dismisses it and sets it back
	 * to null, and onConfigurationChanged rotates it when it is present.
	 */
	public static GPSSearchDialog gpsSearchDialog;
	/**
	 * The most recent message dialog. showDialogDataDirNotExist, getMessageDialog and
	 * DownloadTask.onPostExecute assign it; onCreateDialog returns it for MESSAGE_DIALOG, and
	 * splash message 33 dismisses it.
	 */
	public static UIMessage msgDialog ;
	/**
	 * Result of the latest dataDirExists() check, taken in onCreate and checkDB. onStart, onResume
	 * and onStopNaviKing do their data work only when it is true.
	 */
	private static boolean isDataDirExist = false;

	/**
	 * The GPS or Bluetooth prompt that is showing. When it is non-null in onResume, the user has
	 * returned from the settings screen that the prompt opened.
	 */
	public static UIMessage msgGPSPrompt;

	/**
	 * Layout id of the view to return to after a GPS prompt, or 0 when no prompt is pending.
	 * CreateProcedure skips the normal start flow when it is non-zero, handleGpsPromptCallback and
	 * the negative buttons reset it, and onStopNaviKing posts the notification shortcut only when
	 * it is 0.
	 */
	private static int gpsPromptType = 0;
	/**
	 * Highest stored voice index that is passed to the engine as it is; GetRealLangVoiceIndex maps
	 * any larger index to 0 and marks the voice as custom.
	 */
	static int LANG_VOICE_MAX_INDEX = 3;
	public static boolean isCustomLangVoice = false;
	
	/**
	 * mapView and naviHandler are created lazily by LoadLibrary and only when null, so they
	 * survive activity re-creation in the same process.
	 */
	private static MyMapView mapView;
	private static NaviHandler naviHandler;

	/**
	 * Created once in CreateProcedure and started there; later runs only log the existing engine.
	 */
	public static LocationEngine locationEngine;

	/**
	 * Assigned in CreateProcedure: from Android O these three are kept when they already exist,
	 * and on older versions they are rebuilt on every run.
	 */
	public static TargetManager targetManager;
	public static PathManager pathManager;
	public static NaviManager naviManager;

	/**
	 * Set in onCreate and again in onResume, and read by every static helper that needs a Context
	 * or Window; it is null before the first onCreate.
	 */
	private static Activity instance = null;
	
	public static Thread mUIThread = null;

	public static final boolean DEBUG = DebugHelper.checkOpen();

	// database creation procedure flag
	static boolean bCreateProcedureDone = false;

	/**
	 * Kept because CreateProcedure may run later, from a dialog button; a non-null bundle there
	 * means re-creation, so the splash is removed at once.
	 */
	private Bundle mSavedInstanceState;

	/**
	 * Records the keep-screen-on request from startAlwaysOn and endAlwaysOn, so that onResume can
	 * set the window flag again after onStopNaviKing or OnScreenOff has cleared it.
	 */
	private static boolean bKeepBacklightOn = false;
	/**
	 * Set when a voice-launched GPS prompt sends the user to location settings; onResume then
	 * keeps that prompt open if GPS is still off, and clears this flag.
	 */
	private static boolean bGpsPromptCallFromVR = false;

	/**
	 * Used both as the log tag and as the name of the preferences file that holds the
	 * "NaviKingIsOn" flag.
	 */
	static final String SHARE_PREF_NAVIKING_TAG = "NaviKing";
	/**
	 * The setting (a system property) naming a folder on this machine that holds NaviKingMap/; it
	 * is probed after the device's own storage roots.
	 */
	public static final String DATA_ROOT_SETTING = "naviking.data";

	/**
	 * Holds 3 until onCreate replaces it with the parsed API level; CheckBluetoothSDKVersion
	 * compares against it.
	 */
	public static int SDKVersion = 3;
	/**
	 * When this is true and the data folder exists, onStart clears it, marks the process for
	 * killing and finishes the activity.
	 */
	private boolean finishActivityAfterGPSSetting = false;

	/**
	 * showUIHome clears this in both of its branches.
	 */
	static boolean m_bCheckTMCGuide = true;

	/**
	 * Last call state reported to phoneStateListener, as one of the TelephonyManager CALL_STATE_*
	 * values.
	 */
	public static int nPhoneState = 0;

	/**
	 * Handed to UIDBDownload so that checkDB runs again after a data download, which re-checks the
	 * folder and the check files.
	 */
	Runnable rCreateProcedure = new Runnable() {
		@Override
		public void run()
		{
			checkDB();
		}
	};

	/**
	 * When run, deletes the whole NaviKing data folder and everything under it.
	 */
	Runnable deleteOldNaviMap = new Runnable() {
		@Override
		public void run()
		{
			String checkPath = DataDirectoryHelper.GetNaviKingDataPath();
			FileUtility.deleteDir(new File(checkPath));
		}
	};

	/**
	 * Static handler built without an explicit Looper, so it binds to the looper of the thread
	 * that first initialises this class; the static postMessage helpers queue onto it so that
	 * other threads can reach the UI.
	 */
	private static Handler mNaviKingHandler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{

			// Does something only while a search dialog is open. Navigation starts only if no
			// route has been computed yet (path size 0), and the dialog is dismissed and cleared
			// in every case, so a later fix does nothing here.
			case MSG_LOCATION_GPS_FIXED:
			{
				Log.i(SHARE_PREF_NAVIKING_TAG, "MSG_LOCATION_GPS_FIXED");
				if(NaviKing.gpsSearchDialog != null)
				{					
					if(pathManager.getRoutingPathSize() == 0)
					{
						gpsSearchDialog.onGPSFixed();
						naviManager.GoNavi();
					}
					gpsSearchDialog.dismiss();
					gpsSearchDialog = null;
				}
			}
			break;

			case MSG_SHOW_TOAST: // show a toast
			{
				// msg.obj must be a String, or the cast throws; the toast uses the current
				// instance as its Context.
				String show_message = (String) msg.obj;
				Toast.makeText(instance, show_message, Toast.LENGTH_LONG).show();
			}
			break;

			case MSG_UPDATE_STATUS_BAR: // update the home status bar
			{
				// The update is dropped unless the home layout is on screen. arg1 picks the status
				// item (0 or 1), arg2 carries its value, and any other arg1 is ignored.
				boolean bHomeLayout = (SceneManager.getCurrentViewLayoutResId() == R.layout.home) ? true : false;
				if (bHomeLayout)
				{
					UIHome controller = (UIHome) SceneManager.getController(R.layout.home);

					if (msg.arg1 == 0)
					{
						controller.updateStatusBar(0, msg.arg2);
					}
					else if (msg.arg1 == 1)
					{
						controller.updateStatusBar(1, msg.arg2);
					}
				}
			}
			break;

			case MSG_CLOSE_NAVIKING: // exit request
			{
				// Passing true lets closeSystemGPSAndProcess run onStopNaviKing at once on the
				// device builds it checks, before finish().
				NaviKing nk = (NaviKing) NaviKing.getInstance();
				if(nk != null){
					nk.closeSystemGPSAndProcess(true);
				}
			}
			break;

			case MSG_CURRENT_POSITION_UPDATED:
			{
				Log.i(SHARE_PREF_NAVIKING_TAG, "MSG_CURRENT_POSITION_UPDATED");
				GotchaDataManager.syncMyCurrPosToGotcha(true);
			}
			break;
			}
			super.handleMessage(msg);
		}
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i(SHARE_PREF_NAVIKING_TAG, "onCreate()");

		super.onCreate(savedInstanceState);
		NaviKing.instance = this;
		mSavedInstanceState = savedInstanceState;

		SDKVersion = this.getSDKVersion();
		// Load settings.
		SettingsManager.init(this);

		// Installed before the rest of startup so that failures later in onCreate are also written
		// to a log file. The handler captures the previous default when it is constructed, which
		// happens before this call replaces it.
		Thread.setDefaultUncaughtExceptionHandler(this.new MyUncaughtHandler());

		// Added before the old-map cleanup below starts reading the list on its own thread.
		String dataRoot = System.getProperty(DATA_ROOT_SETTING);
		// The contains check keeps a re-created activity from adding the same root twice.
		if (dataRoot != null && !DataDirectoryHelper.extSDList.contains(dataRoot))
			DataDirectoryHelper.extSDList.add(dataRoot);

		NaviKingUtils.deleteOldMapFolder(this);

		// Remove leftover unzip temp files.
		clearUnzipTemp();		

		// Derived only once per process. getFileStreamPath("") gives the app's files folder, and
		// its parent is the app's private data folder, for example .../<package>/files gives
		// .../<package>.
		if( DataDirectoryHelper.NAVIKING_PACKAGE_PATH == null )
		{
			File path = getApplicationContext().getFileStreamPath("");
			DataDirectoryHelper.NAVIKING_PACKAGE_PATH  = path.getParentFile().getAbsolutePath();
		}
		
		// On that device build, makes a fixed folder on external storage. mkdirs returns false
		// when the folder already exists or cannot be made, and the result is shown only in debug
		// builds.
		if(DeviceHelper.IsFreewayVersion(this))
		{
			String path = "/mnt/extsd/Android/data/com.tortafen/files";
			File dir = new File(path);
			boolean success = dir.mkdirs();
			if(DebugHelper.checkOpen())
			{
				Toast.makeText(this, success + " create path:" + path, Toast.LENGTH_LONG).show();
			}
		}
		
		// With no data folder the user is offered a download; otherwise temporary voice files are
		// removed before checkDB continues the start.
		isDataDirExist = dataDirExists();
		
		if (!isDataDirExist)
		{
			Log.i(SHARE_PREF_NAVIKING_TAG,"showDialogDataDirNotExist");
			showDialogDataDirNotExist(NONAVIFOLDER); // create Dialog
		} else
		{
			delSoundTempFile();
			checkDB();
		}

		if(DeviceHelper.IsValneVelRawGPSVersion(this))
		{
			// The service is started only while NaviKingService.m_thisContext is null, so a second
			// onCreate does not start it again while that field is set.
			if(NaviKingService.m_thisContext == null)
			{
				Intent myservice = new Intent(this, NaviKingService.class);
				this.startService(myservice);
			}
		}
		
		SharedPreferences appPref = SettingsManager.getSharedPreferences("GeoBot_common_settings");
		// The current static value is the default, so a missing key keeps the volume that is
		// already in effect.
		UIVolumeSetting.m_flVolume = appPref.getFloat("m_flVolume", UIVolumeSetting.m_flVolume);
		Log.i(SHARE_PREF_NAVIKING_TAG, "onCreate() - Leave");
	}

	/**
	 * Removes leftover unzip temp files on a background thread after a short delay.
	 */
	void clearUnzipTemp(){
		
		// Waits 2 seconds on a background thread before deleting the unzip temp path. An interrupt
		// only ends the wait early, and the cleanup still runs.
		Thread delayThread = new Thread(new Runnable(){
			@Override
			public void run() {
				
				try {
					Thread.sleep(2000L);
				} catch (InterruptedException e) {}
				
				// Clean up files
				UIUpdateDownloadProcess.ClearTempUnZipPath();
			}
		});
		delayThread.start();
	}
	
	
	/**
	 * Parses the Build.VERSION.SDK string, for example "8" gives 8, and returns 0 if parsing
	 * fails.
	 */
	public static int getSDKVersion()
	{
		int sdk_version = 0;
		try
		{
			sdk_version = Integer.parseInt(Build.VERSION.SDK);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return sdk_version;
	}

	/**
	 * With storage mounted, NONECESSARYDATA starts a DownloadTask, and any other type shows a
	 * UIDBDownload dialog that reruns checkDB when it is done. Without mounted storage, the dialog
	 * only offers to close the app.
	 */
	void showDialogDataDirNotExist(int type)
	{
		boolean ans = Environment.getExternalStorageState().equals("mounted");

		{
			if (ans)
			{
				if (type == NONECESSARYDATA)
				{
					DownloadTask downloadTask = new DownloadTask();
					downloadTask.execute(new String[] { "No necessary data" });
				} else
				{
					msgDialog = new UIDBDownload(NaviKing.instance, rCreateProcedure, 4);
				}

			} else
			{
				msgDialog = getMessageDialog(this, ans ? getString(R.string.database_lost_close_ap) : getString(R.string.card_removed_close_ap),
						getString(R.string.card_removed_close_ap_content), new View.OnClickListener() {

							@Override
							public void onClick(View v)
							{
								NaviKingService.beepValneVelHome();
								closeSystemGPSAndProcess();
								msgDialog.dismiss();

							}
						}, 4, false);
			}
			msgDialog.showDialog();
		}

	}

	/**
	 * Deletes voice/output*.wav in the data folder. The name test ignores case, so "Output1.WAV"
	 * matches. listFiles gives null when the folder is missing, and a SecurityException is only
	 * printed.
	 */
	private void delSoundTempFile()
	{
		String path = DataDirectoryHelper.GetDataPath() + getString(R.string.app_data_directory) + "voice/";
		File targetPath = new File(path);
		try
		{
			File[] files = targetPath.listFiles(new FilenameFilter()
			{

				@Override
				public boolean accept(File dir, String filename)
				{
					String str = filename.toLowerCase();
					if (str.startsWith("output") && str.endsWith(".wav"))
					{
						return true;
					}
					return false;
				}
			});

			if (files != null)
			{
				for (int i = 0; i < files.length; i++)
				{
					String tmp = files[i].getName();
					// A file that cannot be deleted is skipped without a message; only successful
					// deletions are logged.
					if (files[i].delete())
					{
						Log.i("NaviKing", "Delete " + tmp + " successfully!");
					}
				}
			}
		} catch (SecurityException se)
		{
			se.printStackTrace();
		}

	}

	/**
	 * Checks the folder again, because this also runs as the download dialog's completion
	 * callback. A non-empty CheckDBCorrect result means problems were found. Necessary-file
	 * problems come first and offer close or download; optional-file problems offer skip or
	 * re-download; if both results are empty, startup goes straight to CreateProcedure.
	 */
	private void checkDB()
	{
		isDataDirExist = dataDirExists();
		if (!isDataDirExist)
		{
			showDialogDataDirNotExist(NONAVIFOLDER); // create Dialog
			return;
		}
		
		// Register mode is switched on before the checks on that device build.
		if( DeviceHelper.IsChtITSVersion(this) ){
			DebugHelper.setRegisterModeEnabled();
		}
		String result = DataDirectoryHelper.CheckDBCorrect(this, "check_file");
		String resultNecessary = DataDirectoryHelper.CheckDBCorrect(this, "check_file_necessary");
		if (resultNecessary.length() > 0)
		{
			// This local dialog hides the static msgDialog field; only the getMessageDialog path
			// assigns the field.
			final UIMessage msgDialog = new UIMessage(this, 0);
			msgDialog.getHomeBtn().setVisibility(View.INVISIBLE);

			msgDialog.setMessageTitle(getString(R.string.app_name));
			msgDialog.setMessageBody(getString(R.string.start_navi_king_fail), Gravity.CENTER, 0);
			msgDialog.setMessageBodyText(getString(R.string.start_navi_king_fail_tip), true);

			msgDialog.getNegativeBtn().setLabelString(getString(R.string.close));
			msgDialog.setNegativeButtonListener(new View.OnClickListener() {

				public void onClick(View v)
				{
					NaviKingService.beepValneVelHome();
					closeSystemGPSAndProcess();
					msgDialog.dismiss();
				}

			});

			msgDialog.getPositiveBtn().setLabelString(getString(R.string.version_update_check_download_immediately));
			msgDialog.setPositiveButtonListener(new View.OnClickListener() {

				public void onClick(View v)
				{
					NaviKingService.beepValneVelHome();
					// NONECESSARYDATA makes showDialogDataDirNotExist start a DownloadTask at once
					// instead of showing the download dialog.
					showDialogDataDirNotExist(NONECESSARYDATA);
					msgDialog.dismiss();
				}

			});

			msgDialog.show();
		} else if (result.length() > 0)
		{

			// Second-stage confirmation, shown only from the re-download button below: its
			// negative button carries on without the missing files, and its positive button starts
			// the download.
			final UIMessage msgDialogFinish = new UIMessage(this, 0);
			msgDialogFinish.getHomeBtn().setVisibility(View.INVISIBLE);

			msgDialogFinish.setMessageTitle(getString(R.string.app_name));
			msgDialogFinish.setMessageBody(getString(R.string.start_navi_king_redownload_map), Gravity.CENTER, 0);
			msgDialogFinish.getMessageBodyText().setGravity(Gravity.CENTER);
			msgDialogFinish.setMessageBodyText(getString(R.string.start_navi_king_redownload_map_tip), true);

			msgDialogFinish.setNegativeButtonListener(new View.OnClickListener() {

				public void onClick(View v)
				{
					NaviKingService.beepValneVelHome();
					msgDialogFinish.dismiss();
					CreateProcedure();
				}

			});

			msgDialogFinish.getPositiveBtn().setLabelString(getString(R.string.version_update_check_download_immediately));
			msgDialogFinish.setPositiveButtonListener(new View.OnClickListener() {

				public void onClick(View v)
				{
					NaviKingService.beepValneVelHome();
					showDialogDataDirNotExist(NONECESSARYDATA);
					msgDialogFinish.dismiss();
				}

			});

			final UIMessage msgDialog = new UIMessage(this, 0);
			msgDialog.getHomeBtn().setVisibility(View.INVISIBLE);

			msgDialog.setMessageTitle(getString(R.string.app_name));
			msgDialog.setMessageBody(getString(R.string.start_navi_king_lose_file), Gravity.CENTER, 0);
			msgDialog.getMessageBodyText().setGravity(Gravity.CENTER);
			msgDialog.setMessageBodyText(getString(R.string.start_navi_king_lose_file_tip), true);

			msgDialog.getNegativeBtn().setLabelString(getString(R.string.pass));
			msgDialog.setNegativeButtonListener(new View.OnClickListener() {

				public void onClick(View v)
				{
					NaviKingService.beepValneVelHome();
					msgDialog.dismiss();
					CreateProcedure();
					// Runs the resume steps again: the real onResume ran while the dialog was up
					// and bCreateProcedureDone was still false, so the GPS and resume work was
					// skipped then.
					onResume();
				}

			});

			msgDialog.getPositiveBtn().setLabelString(getString(R.string.start_navi_king_re_download_btn));

			msgDialog.setPositiveButtonListener(new View.OnClickListener() {

				public void onClick(View v)
				{
					NaviKingService.beepValneVelHome();
					msgDialog.dismiss();
					// Re-download does not download yet; it opens the confirmation dialog built
					// above.
					msgDialogFinish.show();
				}

			});

			msgDialog.show();

		} else
		{
			CreateProcedure();
		}

	}

	/**
	 * Builds a dialog with the app name as title and only a negative-button listener, stores it in
	 * the static msgDialog, and returns it; the caller must still show it.
	 */
	private UIMessage getMessageDialog(Activity activity, String strBody, String strBodyText, final View.OnClickListener onClickListener, int mType, boolean isHtml)
	{
		msgDialog = new UIMessage(activity, mType);
		msgDialog.getHomeBtn().setVisibility(View.INVISIBLE);

		msgDialog.setMessageTitle(getString(R.string.app_name));
		msgDialog.setMessageBody(strBody);
		msgDialog.setMessageBodyText(strBodyText, isHtml);

		msgDialog.setNegativeButtonListener(onClickListener);

		return msgDialog;

	}

	private void CreateProcedure()
	{
		Log.i(SHARE_PREF_NAVIKING_TAG, "CreateProcedure()");
		// Both of these device builds are held in landscape orientation.
		if(DeviceHelper.IsPNDDevice(this) || DeviceHelper.IsValneVelRawGPSVersion(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		DataDirectoryHelper.DeleteCheckFile();
		DataDirectoryHelper.GetNaviKingUserDataPath(true);
		MapDBVer = DataDirectoryHelper.GetMapDBVersion();
		
		// Must come before any findViewById below, which looks up the splash image and the top
		// frame inside this layout.
		setContentView(R.layout.main);
		
		if (DeviceHelper.IsTrywinVersion(NaviKing.instance)
				|| DeviceHelper.IsJHYTSVersion(NaviKing.instance)
				|| DeviceHelper.IsJHYVersion(NaviKing.instance))
		{

			ImageView splashScreen = (ImageView) findViewById(R.id.splashscreen);
			splashScreen.setScaleType(ImageView.ScaleType.FIT_XY);
			if (DeviceHelper.IsTrywin3DXPro_Device(NaviKing.instance))
				splashScreen.setImageResource(R.drawable.startup_logo_k4a);
			else if (DeviceHelper.IsTrywin3DXMirror_Device(NaviKing.instance))
				splashScreen.setImageResource(R.drawable.startup_logo_k4a_mirror);
			else if(DeviceHelper.IsJHYTSVersion(NaviKing.instance) || DeviceHelper.IsJHYVersion(NaviKing.instance))
				splashScreen.setImageResource(R.drawable.startup_logo_m3i);
		}
		// Debug-only override that forces the top frame to DebugHelper.CHANGE_W by CHANGE_H.
		if (DebugHelper.changeSize())
		{
			RelativeLayout tf1 = (RelativeLayout) this.findViewById(R.id.top_framelayout);
			FrameLayout.LayoutParams flp = ((FrameLayout.LayoutParams) tf1.getLayoutParams());
			flp.width = DebugHelper.CHANGE_W;
			flp.height = DebugHelper.CHANGE_H;
			tf1.setLayoutParams(flp);
		}
		boolean isSMS = this.getIntent().getBooleanExtra("isSMS", false);
		boolean isapkCaller = this.getIntent().getBooleanExtra("isapkCaller", false);

		// A re-created activity, or a launch from SMS or from an external caller, skips the
		// splash, because those starts go to a service instead of the normal first screen.
		if (mSavedInstanceState != null || isSMS || isapkCaller)
		{
			this.removeSplash();
		}
		// The bus engine file is the data path plus "BUS.BIN".
		BusNtvEngineManager.setBusEnginePath(DataDirectoryHelper.GetNaviKingDataPath() + "BUS.BIN");

		if(DeviceHelper.IsValneVelRawGPSVersion(this)){
			// On that device build the volume keys adjust the alarm stream; everywhere else they
			// adjust the music stream.
			super.setVolumeControlStream(AudioManager.STREAM_ALARM);
		}
		else
			super.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		SyncTableManager.init(this);

		SceneManager.init(this);

		if (locationEngine == null)
		{
			locationEngine = new LocationEngine(this, "LocationEngine");
			locationEngine.start();
		} else
		{
			Log.i(SHARE_PREF_NAVIKING_TAG, "LocationEngine = " + locationEngine.toString());
		}
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			if (targetManager == null)
			{
				targetManager = new TargetManager(this);
			}
			if (pathManager == null)
			{
				pathManager = new PathManager(this);
			}
			if (naviManager == null)
			{
				naviManager = new NaviManager(this);
			}
		}
		else
		{
			// For navi routing, targetManager must be first new.
			targetManager = new TargetManager(this);
			pathManager = new PathManager(this);
			naviManager = new NaviManager(this);
		}

		// Runs after the managers are created, and NaviEngine.init inside it runs before
		// loadSettings pushes the stored settings into NaviEngine.
		LoadLibrary(this);

		loadSettings(false);
		
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Registered on every CreateProcedure run and removed in onDestroy.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		NaviEngine.SetTargetLine((byte) SettingsManager.getDirLineCheck());
		
		if(DeviceHelper.IsValneVelRawGPSVersion(this)){
			// Fixed engine constants are set and tunnel simulation is turned off on that device
			// build; every other build enables tunnel simulation.
			NaviJniLib.SetKernalConst(1L, 34L);
			NaviEngine.enableTunnelSim(false);
		}
		else
			NaviEngine.enableTunnelSim(true);
		
		GotchaDataManager.init(this);	
		setHamiVerPassFlag();
		
		// Non-null only when the previous activity returned its controllers from
		// onRetainNonConfigurationInstance. The screens are re-inflated and the current one shown
		// again, and the license and splash flow below is skipped.
		@SuppressWarnings("unchecked")
		Map<Integer, UIControl> controllers = (Map<Integer, UIControl>) getLastNonConfigurationInstance();
		if (controllers != null)
		{
			SceneManager.inflateLayout(instance, controllers);
			if (SceneManager.getCurrentViewLayoutResId() != -1)
				SceneManager.getController(SceneManager.getCurrentViewLayoutResId()).display();
			
		} else
		{	
			// A pending GPS prompt has priority: its callback runs and the method returns,
			// skipping the license flow and the tail that sets bCreateProcedureDone.
			if(gpsPromptType != 0){
				Log.i(SHARE_PREF_NAVIKING_TAG, "onCreate/gpsPromptType != 0");
				handleGpsPromptCallback();
				return;
			}
			else{
				Log.i(SHARE_PREF_NAVIKING_TAG, "onCreate/display home");				
			}

			SharedPreferences temp = this.getSharedPreferences("RegistrationData", 0);
			TelephonyManager tdm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Uses the stored "strIMEI" if present, otherwise the hardware id from AuthManager.
			String strIMEI = temp.getString("strIMEI", AuthManager.GetHardwareId(getApplicationContext()));

			int nVersion = AuthManager.GetVersion();
			// The scratch-card build always takes the version 0 path, whatever AuthManager
			// reports.
			if (DeviceHelper.IsScratchCard10_VersionSet(this))
			{
				nVersion = 0;
			}

			// Picks the first screen by license version. Each path that does not go to a service
			// posts a splash message after 1000 ms: 0 for home, 2 for the declaration screen, 3
			// for the register reminder. A version not listed posts nothing.
			switch (nVersion)
			{

			case 0:
			{
				// A stored safe-use value of 1 means the user chose not to see the declaration
				// again, so the start goes straight toward home.
				boolean bIsNeverShowAgain = SettingsManager.getSafeUse() == 1;

				// Authenticated, or that device build: SMS and external-caller launches hand off
				// to their services, and other launches post splash message 0 or 2.
				if (AuthManager.doAuthentication(this) || DeviceHelper.IsChtITSVersion(this))
				{
					if (isSMS)
					{
						NaviKing.startMyService(this, 0);
					} else if (isapkCaller)
					{
						NaviKing.startMyService(this, 1);
					} else
					{
						if (bIsNeverShowAgain)
						{
							Message msg = new Message();
							msg.what = 0;
							splashHandler.sendMessageDelayed(msg, 1000);
						} else
						{
							UIDeclareInfo controller = ((UIDeclareInfo) SceneManager.getController(R.layout.declare_info));
							controller.isShowedAfterRegistration(false);
							Message msg = new Message();
							msg.what = 2;
							splashHandler.sendMessageDelayed(msg, 1000);
						}
					}
				}

				else
				{
					// Not authenticated: the register reminder is queued, the header level is set
					// to 0, and the break leaves case 0 before the header choice and the register
					// file below.
					if (isSMS)
					{
						NaviKing.startMyService(this, 0);
					} else if (isapkCaller)
					{
						NaviKing.startMyService(this, 1);
					} else
					{

						Message msg = new Message();
						msg.what = 3;
						splashHandler.sendMessageDelayed(msg, 1000);
					}
					AuthManager.SettingHeader(getApplicationContext(), strIMEI, 0);
					break;
				}

				// Header level: 0 for that device pair, 1 for the scratch-card build, otherwise 2,
				// because nVersion is 0 on this path.
				if (DeviceHelper.IsTrywinVersion(NaviKing.instance) && DeviceHelper.IsTrywin3DX_Device(NaviKing.instance))
					AuthManager.SettingHeader(getApplicationContext(), strIMEI, 0);
				else if (DeviceHelper.IsScratchCard10_VersionSet(NaviKing.instance))
				{

					AuthManager.SettingHeader(getApplicationContext(), strIMEI, 1);
				}

				else if (nVersion == 0)
					AuthManager.SettingHeader(getApplicationContext(), strIMEI, 2);
				else
					AuthManager.SettingHeader(getApplicationContext(), strIMEI, 1);

				// Create the registration file on valneVel devices.
				if(DeviceHelper.IsValneVelRawGPSVersion(this))
				{
					try
					{
						String strauthSerial = temp.getString("strAuthSerial", "");
						String strauthDateKey = temp.getString("strAuthNumber", "");
						String fileName = DataDirectoryHelper.GetNaviKingUserDataPath() + "register.txt";
						File myFile = new File(fileName);
						// register.txt is written only when it does not already exist, as two
						// CRLF-ended lines: the serial, then the date key. Write errors are only
						// printed.
						if (!myFile.exists())
						{
							FileWriter fileWrier = new FileWriter(fileName, true);
							fileWrier.write(strauthSerial + "\r\n");
							fileWrier.write(strauthDateKey + "\r\n");
							fileWrier.close();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				
			}
				break;

			case 2:
			case 3:
			case 11:
			case 6:
			case 10:
			case 5:
			case 9:
			case 13:
			{
				// The expiry check runs in the background with strIMEI, and only when the network
				// is connected at this moment.
				if (AuthManager.CheckVersion(2) || DeviceHelper.IsXiaoMiVersion(this))
				{

					boolean bConnectSuccess = Utils.IsNetworkConnected(this);
					if (bConnectSuccess)
					{
						OneYearExpireChecker checkTask = new OneYearExpireChecker(this, nVersion);
						checkTask.execute(new String[] { strIMEI });
					}
				}
				if (isSMS)
				{
					NaviKing.startMyService(this, 0);
				} else if (isapkCaller)
				{
					NaviKing.startMyService(this, 1);
				} else
				{
					boolean bIsNeverShowAgain = SettingsManager.getSafeUse() == 1;
					if (bIsNeverShowAgain)
					{
						Message msg = new Message();
						msg.what = 0;
						splashHandler.sendMessageDelayed(msg, 1000);
					} else
					{
						UIDeclareInfo controller = ((UIDeclareInfo) SceneManager.getController(R.layout.declare_info));

						// True when the registration preferences have no "wsUserName", which tells
						// the declaration screen that it follows a registration.
						controller.isShowedAfterRegistration(temp.contains("wsUserName") ? false : true);

						Message msg = new Message();
						msg.what = 2;
						splashHandler.sendMessageDelayed(msg, 1000);
					}
				}

				// Versions 5 and 9 use header level 0; the other versions in this group use level
				// 1.
				boolean bUsingDemoHeader = AuthManager.CheckVersion(5)
						|| AuthManager.CheckVersion(9);

				if (bUsingDemoHeader)
					AuthManager.SettingHeader(getApplicationContext(), strIMEI, 0);
				else
					AuthManager.SettingHeader(getApplicationContext(), strIMEI, 1);
			}
				break;

			case 8:
			{
				// Version 8 runs only on PND devices. Elsewhere an error dialog is shown whose
				// only button closes the app, and no splash message is posted.
				if (DeviceHelper.IsPNDDevice(this))
				{
					if (isSMS)
					{
						NaviKing.startMyService(this, 0);
					} else if (isapkCaller)
					{
						NaviKing.startMyService(this, 1);
					} else
					{
						boolean bIsNeverShowAgain = SettingsManager.getSafeUse() == 1;
						if (bIsNeverShowAgain)
						{
							Message msg = new Message();
							msg.what = 0;
							splashHandler.sendMessageDelayed(msg, 1000);
						} else
						{
							UIDeclareInfo controller = ((UIDeclareInfo) SceneManager.getController(R.layout.declare_info));

							controller.isShowedAfterRegistration(temp.contains("wsUserName") ? false : true);

							Message msg = new Message();
							msg.what = 2;
							splashHandler.sendMessageDelayed(msg, 1000);
						}
					}

					AuthManager.SettingHeader(getApplicationContext(), strIMEI, 1);

				} else
				{
					AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);

					MyAlertDialog.setTitle("Error");
					MyAlertDialog.setMessage("Invalid hardware ID");
					MyAlertDialog.setNeutralButton("Close", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							NaviKingService.beepValneVelHome();
							closeSystemGPSAndProcess();
						}
					});

					MyAlertDialog.show();
				}

			}

				break;

			}
		}

		// On first open with version 11 and the VR flag set, sets quick button 1 and voice index
		// 4, then records that the first open is done, so this runs once. Index 4 is above
		// LANG_VOICE_MAX_INDEX, so GetRealLangVoiceIndex later sends 0 and marks the voice as
		// custom.
		if (AuthManager.CheckVersion(11) && Device1License.getSamsungVROpen()
				&& SettingsManager.GetIsFirstTimeOpen(this))
		{
			SettingsManager.setNaviQuickbutton(1);
			SettingsManager.SetNotFirstTimeOpen(this);
			SettingsManager.setLangVoice(4);
		}
		// That version set always has quick button 0, even after the first-open setup above.
		if (DeviceHelper.IsWifi_OBU_PND_VersionSet(NaviKing.instance))
		{
			SettingsManager.setNaviQuickbutton(0);
		}
		VRUtils.CheckVRHasBeenRefund(this);
		// From here on onResume does its full GPS and resume work.
		bCreateProcedureDone = true;
	}
	
	/**
	 * The flag is true only for AuthManager versions 2 and 3.
	 */
	private void setHamiVerPassFlag()
	{
		boolean isVersion3 = AuthManager.GetVersion() == 3;
		boolean isVersion2 = AuthManager.GetVersion() == 2;
		boolean ans = isVersion3 || isVersion2;
		
		SettingsManager.SetHamiVerPass(NaviKing.instance, ans);
	}

	/**
	 * Starts NaviKing afresh in a cleared task, from its splash: how other screens restart the app.
	 */
	public static void start(Context context)
	{
		Intent intent = new Intent(context, NaviKing.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	public static void startMyService(Activity mActivity, int service_mode)
	{
		// Copies the launching intent, extras included, and only retargets it to the chosen
		// service class. Any mode other than the two handled starts nothing.
		Intent service_intent = new Intent(mActivity.getIntent());

		switch (service_mode)
		{
		case SERVICE_SMS: // SMS
			service_intent.setClass(mActivity, SMSService.class);
			mActivity.startService(service_intent);
			break;
		case SERVICE_APK_CALLER: // apkCaller
			service_intent.setClass(mActivity, apkCaller.class);
			mActivity.startService(service_intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Same as the three-argument form with bVoice false.
	 */
	public void showGPSSettingsPrompt(final Activity act, final int returnViewId)
	{
		showGPSSettingsPrompt(act, returnViewId, false);
	}

	/**
	 * Records returnViewId so the return can be handled after the settings screen. The positive
	 * button does not dismiss the prompt; onResume dismisses it once the user comes back.
	 */
	public void showGPSSettingsPrompt(final Activity act, final int returnViewId, final boolean bVoice)
	{
		Log.i("NaviKing", "display GPS prompt");

		gpsPromptType = returnViewId;

		msgGPSPrompt = new UIMessage(this, 0, bVoice);
		msgGPSPrompt.setMessageTitle(getString(R.string.gps_prompt_label_gps_is_not_on));
		msgGPSPrompt.setMessageBody(getString(R.string.gps_prompt_desc_gps_is_not_on));
		if (bVoice)
			msgGPSPrompt.setRightBtn(R.string.vr_btn_back2, R.drawable.button_back_off, R.drawable.button_back_on);

		msgGPSPrompt.setPositiveButtonListener(new View.OnClickListener() {

			public void onClick(View v)
			{
				NaviKingService.beepValneVelHome();
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				act.startActivity(intent);
				Log.i(SHARE_PREF_NAVIKING_TAG, "startActivity(Settings.ACTION_LOCATION_SOURCE_SETTINGS);");

				if (bVoice)
					bGpsPromptCallFromVR = true;
				else
				{
					// info_poi_info is never switched to here; after a GPS prompt it is handled in
					// handleGpsPromptCallback, which starts navigation to the stored POI.
					if (gpsPromptType != R.layout.info_poi_info)
						SceneManager.setUIView(returnViewId);
				}

			}

		});

		msgGPSPrompt.setNegativeButtonListener(new View.OnClickListener() {

			public void onClick(View v)
			{
				NaviKingService.beepValneVelHome();
				gpsPromptType = 0;
				if (returnViewId != R.layout.info_poi_info)
				{
					if (bVoice)
					{
						UIVRControl.setIsDialogShow(false);
						SceneManager.setUIView(R.layout.vr_main);
					} else
					{
						// The controller's previous view is read before setUIView and written back
						// after it, so its back target survives the switch. If the lookup throws,
						// the main layout is used instead.
						int previous = R.layout.main;
						try
						{
							previous = SceneManager.getController(returnViewId).getPrevious();

						} catch (Exception e)
						{
						}
						SceneManager.setUIView(returnViewId);
						SceneManager.getController(returnViewId).setPrevious(previous);

					}
				}
				msgGPSPrompt.dismiss();
				msgGPSPrompt = null;
			}

		});

		msgGPSPrompt.show();

	}
	
	public void showBluetoothSettingsPrompt(final Activity act, final int returnViewId)
	{
		Log.i("NaviKing", "display Bluetooth GPS prompt");

		// The return view is recorded even when the SDK check fails and no prompt is shown.
		gpsPromptType = returnViewId;
		if (CheckBluetoothSDKVersion() )
		{

			msgGPSPrompt = new UIMessage(this, 0);
			msgGPSPrompt.setMessageTitle(getString(R.string.bt_prompt_label_gps_is_not_on));
			msgGPSPrompt.setMessageBody(getString(R.string.bt_prompt_desc_gps_is_not_on));

			msgGPSPrompt.setPositiveButtonListener(new View.OnClickListener() {

				public void onClick(View v)
				{
					NaviKingService.beepValneVelHome();
					Intent enableBtIntent = new Intent(BluetoothManager.BT_ACTION_REQUEST_ENABLE);
					// Asks the system to enable Bluetooth, with REQUEST_ENABLE_BT as the request
					// code.
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

					Log.i(SHARE_PREF_NAVIKING_TAG, "startActivity(BT_ACTION_REQUEST_ENABLE);");

					if (gpsPromptType != R.layout.info_poi_info)
					{
						SceneManager.setUIView(returnViewId);
					}
				}

			});

			msgGPSPrompt.setNegativeButtonListener(new View.OnClickListener() {

				public void onClick(View v)
				{
					NaviKingService.beepValneVelHome();
					msgGPSPrompt.dismiss();
					msgGPSPrompt = null;
					gpsPromptType = 0;
					if (returnViewId != R.layout.info_poi_info)
					{
						int previous = R.layout.main;
						try
						{
							previous = SceneManager.getController(returnViewId).getPrevious();

						} catch (Exception e)
						{
						}
						SceneManager.setUIView(returnViewId);
						SceneManager.getController(returnViewId).setPrevious(previous);
					}
				}
			});

			msgGPSPrompt.show();

		}

	}

	/**
	 * Acts on the view that was waiting for GPS. For POI and voice views it starts navigation with
	 * the values stored in the "GpsPrompt" preferences (lat/lon default 0, name "", road id -1),
	 * with voice mode for vr_list and vr_main. gpsPromptType is reset to 0 for every case.
	 */
	public void handleGpsPromptCallback()
	{
		SharedPreferences appPref1 = this.getSharedPreferences("GpsPrompt", MODE_PRIVATE);

		switch (gpsPromptType)
		{

		case R.layout.info_poi_info:
		case R.layout.vr_list:
		case R.layout.vr_main:
		{
			boolean bVoice = (gpsPromptType == R.layout.vr_list) || (gpsPromptType == R.layout.vr_main);
			float _mPOILat = appPref1.getFloat("poiLat", 0.0f);
			float _mPOILon = appPref1.getFloat("poiLon", 0.0f);
			String _mPOIName = appPref1.getString("mPOIName", "");
			int ROAD_ID = appPref1.getInt("roadId", -1);
			
			UIVRControl.setIsDialogShow(false);
			naviManager.GoNaviPrepare(_mPOILat, _mPOILon, _mPOIName, ROAD_ID, bVoice);
		}
			break;
			
			
		case R.layout.gps_internet_setting:
		{
			// Satellite GPS is switched on before the GPS settings view is shown again.
			SettingsManager.setGPSSatellite(1); // Enable satellite
			SceneManager.setUIView(gpsPromptType);
		}
			break;
			
		case R.layout.navi_main_dialog:
		{
			NaviMainDialog mNaviMainDialog = (NaviMainDialog) SceneManager.getController(R.layout.navi_main_dialog);
			mNaviMainDialog.handleGpsPromptCallback();
		}
		
		break;
			
		// These voice views need no follow-up here, so they only fall through to the reset.
		case R.layout.vr_intro:
		case R.layout.vr_hint:
			break;
		}

		gpsPromptType = 0;
	}

	public static void showUIHome()
	{
		// If the map deadline check fails, no view is set here. Otherwise the TMC guide helper is
		// shown while its tip setting is 0, and home is shown after that.
		UIRegisterRemind.blockMapDeadline();
		if (UIRegisterRemind.checkCurrentMapDeadlineAvailable())
		{
			if (SettingsManager.getTMCGuideHelperTip() == 0)
			{
				m_bCheckTMCGuide = false;
				SceneManager.setUIView(R.layout.info_tmc_guide_helper);
			} 
			else
			{
				SceneManager.setUIView(R.layout.home);
				m_bCheckTMCGuide = false;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.d(SHARE_PREF_NAVIKING_TAG, "keyCode=" + keyCode);
		// Keys go to the controller of the virtual view; with no controller, false lets the system
		// apply its default handling.
		UIControl controller = SceneManager.getController(SceneManager.getVirtualViewLayoutResId());
		return controller != null ? controller.onKeyPressed(keyCode, event) : false;
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// The returned map comes back through getLastNonConfigurationInstance in CreateProcedure,
		// so screens survive re-creation without the splash and license flow.
		return SceneManager.getControllers();
	}

	@Override
	protected void onStart()
	{
		Log.i(SHARE_PREF_NAVIKING_TAG, "onStart()");
		super.onStart();

		// Broadcasts the start for that device build.
		TryWinUtils.brocastOnStart(this);
		if (isDataDirExist && finishActivityAfterGPSSetting)
		{
			finishActivityAfterGPSSetting = false;
			setForceKillProcess(true);
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Log.i(SHARE_PREF_NAVIKING_TAG, "onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);

		// The current screen is rotated and hidden, all layouts are inflated again for the new
		// configuration, and the current screen is shown again. The virtual view is shown on top
		// when it is a different screen.
		Map<Integer, UIControl> controllers = SceneManager.getControllers();
		if (controllers != null)
		{
			if (SceneManager.getCurrentViewLayoutResId() != -1)
			{
				SceneManager.getController(SceneManager.getCurrentViewLayoutResId()).rotate();
				SceneManager.getController(SceneManager.getCurrentViewLayoutResId()).hide();
			}
			SceneManager.inflateLayout(instance, controllers);
			if (SceneManager.getCurrentViewLayoutResId() != -1)
			{
				SceneManager.getController(SceneManager.getCurrentViewLayoutResId()).display();
				if(SceneManager.getCurrentViewLayoutResId() != SceneManager.getVirtualViewLayoutResId())
					SceneManager.showUIView(SceneManager.getVirtualViewLayoutResId());
			}			
		}
		if (gpsSearchDialog != null)
		{
			gpsSearchDialog.rotate();
		}

		
	}

	@Override
	protected void onPause()
	{
		Log.i(SHARE_PREF_NAVIKING_TAG, "onPause()");
		// unregisterReceiver throwing IllegalArgumentException is caught and printed, so a
		// receiver that is not registered does not stop onPause.
		try
		{
			if(UIHome.instance != null)
				UIHome.instance.unregisterReceiver();
		} catch (IllegalArgumentException ae)
		{
			ae.printStackTrace();
		}

		// GPS is closed while paused; onResume posts the open message again once startup is done.
		LocationEngine.postMessage(new int[] { LocationEngine.MSG_CLOSE_GPS_ON_PAUSE });

		try
		{
			// if CCTV thread is running, kill it
			if (SceneManager.getControllers().containsKey(R.layout.navi_routing_cctv_detour))
			{
				UINaviRoutingDetour controller = (UINaviRoutingDetour) SceneManager.getController(R.layout.navi_routing_cctv_detour);
				if(controller != null)
					controller.stopCCTV();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		if (naviManager != null)
		{
			if (naviManager.g_NaviStatus == 0 && naviManager.g_GuideMode == 2
					&& !DebugHelper.checkTurnOffSimulator())
			{
			}
			// shilft thread in case the onResume event will not invoked
			NaviMainDialog.ShilftThreadOnExit();

		}

		// When paused on a voice screen, the voice thread is flagged to sleep; onResume clears the
		// flag and shows the same screen again.
		if (AuthManager.CheckVoiceNavi(this))
		{
			switch (SceneManager.getCurrentViewLayoutResId())
			{
			case R.layout.vr_main:
			case R.layout.vr_list:
			case R.layout.vr_intro:
			case R.layout.vr_hint:
			case R.layout.navi_dest_option_dialog:
				VRUtils.IS_VR_VOICE_THREAD_SLEEP_ENABLED = true;
				break;
			}
		}
		
		TryWinUtils.brocastOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		Log.i(SHARE_PREF_NAVIKING_TAG, "onResume()");

		// Re-set on every resume, so the static helpers use the activity in front.
		NaviKing.instance = this;
		// ValneVel Raw GPS, notify ValneVelHome current mode:
		if(DeviceHelper.IsValneVelRawGPSVersion(this)){
			if(NaviKingService.mValneVelHomeService != null){
				try {
					Log.d(SHARE_PREF_NAVIKING_TAG, "calling mValneVelHomeService.setCurrentMode("+getApplication().getPackageName().toString()+", "+getClass().getName().toString()+", "+getString(R.string.app_name)+", )");
					NaviKingService.mValneVelHomeService.setCurrentMode(getApplication().getPackageName().toString(),
							this.getClass().getName().toString(),
							this.getString(R.string.app_name));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			else{
				Log.v(SHARE_PREF_NAVIKING_TAG, "onResume() mValneVelHomeService == null, did not call mValneVelHomeService.setCurrentMode()");
				// The service may not be available yet, so try again shortly.
				Handler handler = new Handler();
				// One retry after 1 second; if the service is still null then, the mode is not
				// sent.
				handler.postDelayed(new Runnable(){
				    public void run() {
				    	if(NaviKingService.mValneVelHomeService != null){
				    		try {
				    			Log.d(SHARE_PREF_NAVIKING_TAG, "try again calling mValneVelHomeService.setCurrentMode("+getApplication().getPackageName().toString()+", "+NaviKing.this.getClass().getName().toString()+", "+getString(R.string.app_name)+", )");
								NaviKingService.mValneVelHomeService.setCurrentMode(getApplication().getPackageName().toString(),
								NaviKing.this.getClass().getName().toString(),
								getString(R.string.app_name));
							} catch (RemoteException e) {
								e.printStackTrace();
							}
				    	}
				    }
				}, 1000L);
			}
		}
		
		super.onResume();

		// Skipped until the data folder exists and CreateProcedure has finished, because the
		// managers and the map view may not exist before that.
		if (isDataDirExist && bCreateProcedureDone)
		{
			LocationEngine.postMessage(new int[] { LocationEngine.MSG_OPEN_GPS_ON_RESUME });

			// Release the map resize semaphore if it is still held.
			if(getNaviView() != null  && MyMapView.smpResizeMap != null)
			{
				// Released only when no permit is available, so this path raises a count of 0 to 1
				// and never adds a second permit.
				if(MyMapView.smpResizeMap.availablePermits() == 0)
					MyMapView.smpResizeMap.release();
			}

			if (naviManager != null)
			{
				// A finished emulation in guide mode 2 with emulator mode 2 sends call message 9
				// to the engine and puts the emulator mode back to 0.
				if (naviManager.g_NaviStatus == 0 && naviManager.g_GuideMode == 2
						&& naviManager.g_EmulatorMode == 2)
				{
					NaviEngine.SetCallMsg(9);
					naviManager.g_EmulatorMode = 0;
				}
			}

			// In internet mode, re-register the location listeners.
			int internetMode = SettingsManager.getGPSInternet();
			// With internet positioning on, the listeners that onStopNaviKing stopped are started
			// again, and a position is requested at once.
			if (internetMode == 1)
			{
				LocationEngine.postMessage(new int[] { LocationEngine.MSG_GET_INTERENT_POSITION_NOW });
				LocationEngine.postMessage(new int[] { LocationEngine.MSG_START_GET_INTERENT_POSITION });
				LocationEngine.postMessage(new int[] { LocationEngine.MSG_START_WEATHER_UPDATE });
			}
				
			if (msgGPSPrompt != null)
			{
				// A prompt opened from the normal UI is always closed on return. One opened by
				// voice stays up unless GPS is now on. GPS on runs the prompt callback; GPS off
				// marks the voice dialog as shown instead.
				boolean bContainGPS = NaviKingUtils.CheckGPSOpen(this);
				if(!bGpsPromptCallFromVR){
					msgGPSPrompt.dismiss();
					msgGPSPrompt = null;
				}
				else{
					if(bContainGPS){
						msgGPSPrompt.dismiss();
						msgGPSPrompt = null;
					}
				}
				bGpsPromptCallFromVR = false;
				(bContainGPS ? new Runnable() {

					@Override
					public void run()
					{
						handleGpsPromptCallback();

					}

				} : new Runnable() {

					public void run()
					{
						UIVRControl.SetDialogShowed();
					}

				}).run();
			}

			try
			{
				// if CCTV thread is running, resume it
				if (SceneManager.getControllers().containsKey(R.layout.navi_routing_cctv_detour))
				{
					UINaviRoutingDetour controller = (UINaviRoutingDetour) SceneManager.getController(R.layout.navi_routing_cctv_detour);
					if(controller != null)
						controller.startCCTV();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			if (AuthManager.CheckVoiceNavi(this))
			{
				// Clears the sleep flag set in onPause and shows the same voice screen again,
				// unless a voice dialog is showing.
				if (VRUtils.IS_VR_VOICE_THREAD_SLEEP_ENABLED)
				{
					VRUtils.IS_VR_VOICE_THREAD_SLEEP_ENABLED = false;
					if(!UIVRControl.mIsDialogShow)
					{
						switch (SceneManager.getCurrentViewLayoutResId())
						{
						case R.layout.vr_main:
						case R.layout.vr_list:
						case R.layout.vr_intro:
						case R.layout.vr_hint:
						case R.layout.navi_dest_option_dialog:
							SceneManager.setUIView(SceneManager.getCurrentViewLayoutResId());
							break;
						}
					}
				}
			}

			// set back Control instance if at UIVersionUpdateYes1 page.
			if  ( SceneManager.getCurrentViewLayoutResId() == R.layout.version_update_yes1  )
			{
				UIVersionUpdateYes1 controller = (UIVersionUpdateYes1) SceneManager.getController(R.layout.version_update_yes1);
				if(controller != null)
					controller.refresh();
			}

			// The keep-screen-on flag is set again, because onStopNaviKing clears it on every
			// stop.
			if (bKeepBacklightOn)
			{
				startAlwaysOn();
			}

			NaviMainDialog.ShilftThreadOnEnter();
			
			SharedPreferences pref = this.getSharedPreferences(SHARE_PREF_NAVIKING_TAG, MODE_PRIVATE);
			// Marks the app as running; the force-kill branch of onStopNaviKing writes false.
			pref.edit().putBoolean("NaviKingIsOn", true).commit();
		}

	}

	@Override
	protected void onStop()
	{
		Log.i(SHARE_PREF_NAVIKING_TAG, "onStop()");
		super.onStop();
		// onStopNaviKing is also called directly by closeSystemGPSAndProcess on some builds, so it
		// can run twice for one close.
		this.onStopNaviKing();
	}

	private void onStopNaviKing()
	{
		Log.i(SHARE_PREF_NAVIKING_TAG, "onStopNaviKing()");

		// Internet position and weather updates stop on every stop, and the keep-screen-on flag is
		// cleared even when the process stays alive.
		LocationEngine.postMessage(new int[] { LocationEngine.MSG_STOP_GET_INTERENT_POSITION });
		LocationEngine.postMessage(new int[] { LocationEngine.MSG_STOP_WEATHER_UPDATE });
		wakeLockRelease(getInstance().getWindow());
		if (isDataDirExist)
		{
			// The position is saved to preferences and to the nowloc file only when the data
			// folder exists.
			syncCurrPosToPref();
			syncCurrPosToNowLoc();
		}

		// Set by closeSystemGPSAndProcess and other close paths: GPS is closed, the running flag
		// is cleared, the notification is removed, and the process is killed at once.
		if (bForceKillProcess)
		{
			LocationEngine.postMessage(new int[] { LocationEngine.MSG_CLOSE_GPS_ON_STOP });

			SharedPreferences pref = this.getSharedPreferences(SHARE_PREF_NAVIKING_TAG, MODE_PRIVATE);
			pref.edit().putBoolean("NaviKingIsOn", false).commit();
			TryWinUtils.brocastOnDestory(this);
			NotificationManager notiMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			notiMgr.cancel(NotificationHelper.NAVIKING_NOTIFY_ID);
			android.os.Process.killProcess(android.os.Process.myPid());
		} else
		{
			SharedPreferences pref = this.getSharedPreferences(SHARE_PREF_NAVIKING_TAG, MODE_PRIVATE);
			pref.edit().putBoolean("NaviKingIsOn", true).commit();

			Preference pf = new Preference(this);
			pf.setPersistent(true);

			// No shortcut is posted while a GPS prompt is pending, that is, while the user is in a
			// settings screen opened by the app.
			if(gpsPromptType == 0)
				AddShortcutToNotiMgr();
		}

	}

	/**
	 * Uses the window's keep-screen-on flag, not a PowerManager wake lock; a null window is
	 * ignored.
	 */
	private static void wakeLockRelease(Window window)
	{
		Log.i(SHARE_PREF_NAVIKING_TAG, "wakeLock release()");
		if (window != null)
		{
			window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	private static void wakeLockAcquire(Window window)
	{
		Log.i(SHARE_PREF_NAVIKING_TAG, "wakeLock acquire()");
		if (window != null)
		{
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public static void OnScreenOff()
	{
		Log.i(SHARE_PREF_NAVIKING_TAG, "OnScreenOff()");
		wakeLockRelease(getInstance().getWindow());

		// GPS is closed on screen-off only for PND devices.
		if(DeviceHelper.IsPNDDevice(instance))
		{
			LocationEngine.postMessage(new int[] { LocationEngine.MSG_CLOSE_GPS_ON_SCREEN_OFF });
		}
	}

	public static void OnScreenOn()
	{
		Log.i(SHARE_PREF_NAVIKING_TAG, "OnScreenOn()");
	}

	@Override
	protected void onDestroy()
	{
		Log.i(SHARE_PREF_NAVIKING_TAG, "onDestroy()");
		super.onDestroy();
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Stops the listener registered in CreateProcedure.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		TryWinUtils.brocastOnDestory(this);
	}

	@Override
	public void onLowMemory()
	{
		Log.i(SHARE_PREF_NAVIKING_TAG, "onLowMemory()");
		super.onLowMemory();
	}

	private boolean bForceKillProcess;

	/**
	 * Read by onStopNaviKing: true makes the next stop kill the process.
	 */
	public void setForceKillProcess(boolean isForceKill)
	{
		Log.i(SHARE_PREF_NAVIKING_TAG, "setForceKillProcess()");
		bForceKillProcess = isForceKill;
	}

	/**
	 * Posts an ongoing-style shortcut that reopens this activity. It reuses NAVIKING_NOTIFY_ID, so
	 * it replaces any earlier one, and the force-kill path cancels it by the same id.
	 */
	private void AddShortcutToNotiMgr()
	{
		Log.i(SHARE_PREF_NAVIKING_TAG, "AddShortcutToNotiMgr");
		NotificationManager NotiMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Intent notifyIntent = new Intent(this, NaviKing.class);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);

		Notification myNoti = new Notification();
		myNoti.icon = getNotificationIcon();
		myNoti.tickerText = getString(R.string.activate);
		myNoti.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.activate), appIntent);

		NotiMgr.notify(NotificationHelper.NAVIKING_NOTIFY_ID, myNoti);
	}

	private static int getNotificationIcon()
	{
		// Lollipop (API 21) and later use the white icon.
		boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.white_notification_icon : R.drawable.notification_icon;
	}

	/**
	 * Saves the last fix to the "CURR_POS" preferences as updateTime, lon and lat. A
	 * NullPointerException, for example when locationEngine was never created, is caught and
	 * printed.
	 */
	public void syncCurrPosToPref()
	{
		try
		{
			SharedPreferences.Editor editor = this.getSharedPreferences("CURR_POS", MODE_PRIVATE).edit();
			float lon = locationEngine.fixedValue((float) LocationEngine.currPos.Lon);
			float lat = locationEngine.fixedValue((float) LocationEngine.currPos.Lat);
			editor.putLong("updateTime", LocationEngine.currPos.Updatetime);
			editor.putFloat("lon", lon);
			editor.putFloat("lat", lat);
			editor.commit();
		} catch (NullPointerException npe)
		{
			npe.printStackTrace();
		}

	}

	public static void syncCurrPosToNowLoc()
	{
		try
		{
			// Skipped when either coordinate is 0, meaning no fix yet, or when the nowloc file
			// does not exist. The file is replaced, not appended to, with "0,lon,lat", for example
			// "0,121.5,25.03".
			if (LocationEngine.currPos.Lon != 0 && LocationEngine.currPos.Lat != 0)
			{
				String fileName = DataDirectoryHelper.GetNaviKingDataPath() + "nowloc";
				File f = new File(fileName);
				if (f.exists())
				{
					FileOutputStream fStream = new FileOutputStream(fileName);
					StringBuilder stringBuilder = new StringBuilder();
					double lon = LocationEngine.fixedValue(LocationEngine.currPos.Lon);
					double lat = LocationEngine.fixedValue(LocationEngine.currPos.Lat);
					stringBuilder.append(0).append(",").append(lon).append(",").append(lat);
					fStream.write(stringBuilder.toString().getBytes());
					fStream.close();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
		// An indeterminate, cancellable progress dialog.
		case PROGRESS_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage("Please wait while loading...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			break;
		case MESSAGE_DIALOG:
			// Returns the shared msgDialog, which may be null.
			dialog = msgDialog != null ? msgDialog : null;
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	public static MyMapView getNaviView()
	{
		return mapView;
	}

	/**
	 * Pushes the stored settings into NaviEngine. The speed-warning value 5 and camera distances
	 * 1000 and 500 are fixed. Satellite GPS opens when enabled, and internet positioning starts
	 * only when bRunWebService is true, which CreateProcedure does not pass.
	 */
	public void loadSettings(boolean bRunWebService)
	{
		NaviEngine.setlangvoice(GetRealLangVoiceIndex());
		NaviEngine.SetMapStyle(SettingsManager.getMapStyle());
		NaviEngine.setmapcolor(SettingsManager.getMapDay());
		NaviEngine.setcamvoice(SettingsManager.getSpeedPic());
		NaviEngine.setwarnspeed(5); 
		NaviEngine.setwarnvoice(SettingsManager.getOverSpeed());
		
		// Use Satellite
		if (SettingsManager.getGPSSatellite() == 1)
		{
			LocationEngine.postMessage(new int[] { LocationEngine.MSG_OPEN_GPS, LocationEngine.SETTING_GPS });
		}

		// Use Online
		if (SettingsManager.getGPSInternet() == 1 && bRunWebService)
		{
			LocationEngine.postMessage(new int[] { LocationEngine.MSG_START_GET_INTERENT_POSITION });
			LocationEngine.postMessage(new int[] { LocationEngine.MSG_START_WEATHER_UPDATE });
		}
		NaviEngine.SetTargetLine((byte) SettingsManager.getDirLineCheck());
		NaviEngine.setcamdist(1000, 500);

		POISettingManager mPOISettingManager = new POISettingManager(this);
		mPOISettingManager.loadSetting();
	}

	/**
	 * Sets the flag so that onResume keeps the screen on again after a stop.
	 */
	public static void startAlwaysOn()
	{
		Log.i(SHARE_PREF_NAVIKING_TAG, "Always on started");

		wakeLockAcquire(getInstance().getWindow());
		bKeepBacklightOn = true;

	}

	public static void endAlwaysOn()
	{
		Log.i(SHARE_PREF_NAVIKING_TAG, "Always on ended");
		wakeLockRelease(getInstance().getWindow());

		bKeepBacklightOn = false;
	}

	private PhoneStateListener phoneStateListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{

			// Only the state is kept and logged; the incoming number is not used.
			nPhoneState = state;

			switch (state)
			{
			case TelephonyManager.CALL_STATE_RINGING:
				Log.i(SHARE_PREF_NAVIKING_TAG, "phone state: CALL_STATE_RINGING");
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.i(SHARE_PREF_NAVIKING_TAG, "phone state: CALL_STATE_OFFHOOK");
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				Log.i(SHARE_PREF_NAVIKING_TAG, "phone state: CALL_STATE_IDLE");
				break;

			}

			super.onCallStateChanged(state, incomingNumber);
		}

	};

	/**
	 * Returns the versionName from the package info, or "" when the package is not found.
	 */
	public static String getAppVersionName(Context ctx)
	{
		String mSwVersionName = "";
		try
		{
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			mSwVersionName = pinfo.versionName;
			Log.i(SHARE_PREF_NAVIKING_TAG, "Version " + mSwVersionName);
		} catch (PackageManager.NameNotFoundException e)
		{
			Log.d(SHARE_PREF_NAVIKING_TAG, "Can't find version name");
			e.printStackTrace();
		}
		return mSwVersionName;
	}

	private boolean dataDirExists()
	{
		// True only if the NaviKing data path exists; it may be a file as well as a folder.
		File file = new File(DataDirectoryHelper.GetNaviKingDataPath());
		Log.i(SHARE_PREF_NAVIKING_TAG, "DataDirectoryHelper.GetNaviKingDataPath()" + file.getPath());
		return file.exists();
	}

	/**
	 * Runs from splash message 1. It records whether system GPS was on at start, then, when
	 * satellite mode is on, asks the user to enable Bluetooth for an external GPS or to open
	 * location settings for the internal one.
	 */
	private void checkGPSSettings()
	{
		Log.i(NaviKing.SHARE_PREF_NAVIKING_TAG, "Check system GPS setting/onCreate");
		// check GPS availability on create
		boolean isSystemGPSOpened = NaviKingUtils.CheckGPSOpen(this);
		SharedPreferences appPref1 = this.getSharedPreferences("GpsPrompt", MODE_PRIVATE);
		appPref1.edit().putBoolean("isSystemGPSOpenedOnCreate", isSystemGPSOpened).commit();

		
		// check GPS status if it is not on
		int mode = SettingsManager.getGPSSatellite();
		if (mode == 1)
		{
			boolean useExternalGPS = SettingsManager.getIsExternalGPS();
		
			// The Bluetooth prompt is used only with an external GPS on an SDK that supports it;
			// otherwise the system GPS check below applies.
			if (useExternalGPS && CheckBluetoothSDKVersion())
			{
				if (!BluetoothManager.CheckBTOn())
				{
					// need to set a dialog to go to BT setting
					final UIMessage dialog = new UIMessage(this, 0);
					dialog.getHomeBtn().setVisibility(View.GONE);

					dialog.setMessageTitle(getString(R.string.bt_prompt_label_gps_is_not_on));
					dialog.setMessageBody(getString(R.string.bt_prompt_desc_gps_is_not_on));
					dialog.setPositiveButtonListener(new View.OnClickListener() {

						@Override
						public void onClick(View v)
						{
							NaviKingService.beepValneVelHome();
							Log.i(NaviKing.SHARE_PREF_NAVIKING_TAG, "startActivity(Settings.ACTION_LOCATION_SOURCE_SETTINGS);");
							dialog.dismiss();
							Intent enableBtIntent = new Intent(BluetoothManager.BT_ACTION_REQUEST_ENABLE);
							startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
						}

					});
					
					dialog.show();
				}
				
			} else
			{
				if (!isSystemGPSOpened)
				{
					final UIMessage dialog = new UIMessage(this, 0);
					dialog.getHomeBtn().setVisibility(View.GONE);

					dialog.setMessageTitle(getString(R.string.gps_prompt_label_gps_is_not_on));
					dialog.setMessageBody(getString(R.string.gps_prompt_desc_gps_is_not_on));
					dialog.setPositiveButtonListener(new View.OnClickListener() {

						@Override
						public void onClick(View v)
						{
							NaviKingService.beepValneVelHome();
							Log.i(NaviKing.SHARE_PREF_NAVIKING_TAG, "startActivity(Settings.ACTION_LOCATION_SOURCE_SETTINGS);");
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

							NaviKing.this.startActivity(intent);
							dialog.dismiss();
						}

					});

					dialog.show();

				}
			}
		}
	}

	public void closeSystemGPSAndProcess()
	{
		this.closeSystemGPSAndProcess(false);
	}
	
	/**
	 * Marks the process for killing so the next stop ends it. For an external caller on PND or
	 * that device build, onStopNaviKing runs at once, which kills the process before finish() is
	 * reached.
	 */
	public void closeSystemGPSAndProcess(boolean bApkCaller)
	{
		Log.i(SHARE_PREF_NAVIKING_TAG, "closeSystemGPSAndProcess()");
		setForceKillProcess(true);
		
		// That device build is told status 10 through apkCaller before closing.
		if(DeviceHelper.IsChtITSVersion(NaviKing.instance))
			apkCaller.SendStatusMessage(10);
		
		if(bApkCaller)
		{
			if(DeviceHelper.IsPNDDevice(NaviKing.instance)
					|| DeviceHelper.IsValneVelRawGPSVersion(NaviKing.instance))
			{
				onStopNaviKing();
			}
		}
		finish();
	}

	/**
	 * Looks up a code in the MainCategory file, read as Big5, where each line is "code name" split
	 * on single spaces. The first line whose code matches returns its name, and null is returned
	 * when none matches or the file fails to open, with a toast for a missing or unreadable file.
	 */
	public String getCategoryName(final String strCategory)
	{
		BufferedReader br = null;
		try
		{
			String CATEGORY_FILE = DataDirectoryHelper.GetNaviKingDataPath() + "MainCategory";
			FileInputStream fis = new FileInputStream(new File(CATEGORY_FILE));
			br = new BufferedReader(new InputStreamReader(fis, "BIG5"));

			String line;
			while ((line = br.readLine()) != null)
			{
				String[] pairs = line.split(" ");
				if (strCategory.compareTo(pairs[0]) == 0)
				{
					return pairs[1];
				}

			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.info_kw_file_not_found), Toast.LENGTH_SHORT).show();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.info_kw_read_file_error), Toast.LENGTH_SHORT).show();
		} finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return null;

	}

	public String getSubCategoryName(String strCategory)
	{

		// Codes of length 3 or 5 get a leading zero to match the file's width, for example "123"
		// becomes "0123" and "12345" becomes "012345".
		if (strCategory.length() == 5 || strCategory.length() == 3)
			strCategory = "0" + strCategory;
		BufferedReader br = null;
		try
		{
			String CATEGORY_FILE = DataDirectoryHelper.GetNaviKingDataPath() + "Category";
			FileInputStream fis = new FileInputStream(new File(CATEGORY_FILE));
			br = new BufferedReader(new InputStreamReader(fis, "BIG5"));

			String line;
			while ((line = br.readLine()) != null)
			{
				String[] pairs = line.split(" ");
				if (strCategory.compareTo(pairs[0]) == 0)
				{
					return pairs[1];
				}

			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.info_kw_file_not_found), Toast.LENGTH_SHORT).show();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.info_kw_read_file_error), Toast.LENGTH_SHORT).show();
		} finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return null;

	}

	public static boolean CheckBluetoothSDKVersion()
	{
		// Bluetooth prompts need API level ECLAIR (5) or higher.
		return SDKVersion >= Build.VERSION_CODES.ECLAIR;
	}

	public static String GetMarketPackageName(Activity mActivity)
	{
		String marketUrl = mActivity.getString(R.string.lite_navi_goto_market_url);
		return marketUrl;
	}

	public static String GetMarketAPPPackageName(Activity mActivity)
	{
		String marketUrl = mActivity.getString(R.string.lite_navi_goto_market_app_url);
		return marketUrl;
	}

	public static boolean IsSupportPhoneFeature()
	{
		// True only for devices that have a phone radio and are not one of the three device builds
		// excluded below.
		TelephonyManager mgr = (TelephonyManager) NaviKing.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		return (mgr != null) && (mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)&& (!DeviceHelper.IsPNDDevice(NaviKing.getInstance()))
		&& (!DeviceHelper.IsTrywin3DX_Device(NaviKing.getInstance()))
		&& (!DeviceHelper.IsWifi_OBU_PND_VersionSet(NaviKing.getInstance()));
		
	}

	public static int GetRealLangVoiceIndex()
	{
		// Indexes from 0 to LANG_VOICE_MAX_INDEX pass through; anything larger returns 0 and sets
		// isCustomLangVoice. For example, a stored 4 gives 0 and true, and a stored 2 gives 2 and
		// false.
		int nRetIndex = SettingsManager.getLangVoice();
		if (nRetIndex > LANG_VOICE_MAX_INDEX)
		{
			isCustomLangVoice = true;
			nRetIndex = 0;
		} else
		{
			isCustomLangVoice = false;
		}
		return nRetIndex;
	}

	public static void postMessage(Message msg)
	{
		// Queues on the handler's looper, so the message is handled after the current UI work
		// completes.
		mNaviKingHandler.sendMessage(msg);
	}
	
	public static void postMessage(Message msg, int delay)
	{
		mNaviKingHandler.sendMessageDelayed(msg, delay);
	}

	/**
	 * Send NaviKing message to main thread's handler queue.
	 */
	public static void postMessage(int... arg)
	{
		 
		// Missing values default to 0, so postMessage(MSG_UPDATE_STATUS_BAR, 1, 3) sends what =
		// MSG_UPDATE_STATUS_BAR, arg1 = 1, arg2 = 3. A null array sends nothing, and an empty
		// array sends what 0.
		int what = 0;
		int arg1 = 0;
		int arg2 = 0;
		
		if(arg != null)
		{
			if(arg.length > 0)
				what = arg[0];
			if(arg.length > 1)
				arg1 = arg[1];
			if(arg.length > 2)
				arg2 = arg[2];
			
			mNaviKingHandler.sendMessage(Message.obtain(mNaviKingHandler, what, arg1, arg2));
		}
	}

	public static Handler GetNaviHandler()
	{
		return naviHandler;
	}
	
	public static Activity getInstance(){
		return instance;
	}
	
	public static void setInstance(Activity activity){
		 instance = activity;
	}
	
	public static int getOrientation(){
		// Requires that an instance has been set; before the first onCreate, getInstance() returns
		// null.
		return getInstance().getResources().getConfiguration().orientation;
	}

	/**
	 * Creates the map view and its handler once, calls NaviEngine.init with the data path on every
	 * call, and returns true.
	 */
	public static boolean LoadLibrary(Context ctx)
	{
		String dbPath = DataDirectoryHelper.GetNaviKingDataPath();
		if (mapView == null)
			mapView = new MyMapView(ctx);
		if (naviHandler == null)
			naviHandler = new NaviHandler(mapView);

		NaviEngine.init(dbPath);
		
		return true;
	}
	
	private class DownloadTask extends AsyncTask<String, Long, Long> {

		/**
		 * Created with the task, on the thread that constructs it, which is the UI thread in
		 * showDialogDataDirNotExist, so the dialog can be shown from onPreExecute.
		 */
		UIDBDownload mCtrl = new UIDBDownload(NaviKing.instance,
				rCreateProcedure, 4, 1);

		/**
		 * WEBCONNECT_FAIL has the same value as the initial result, 1, which is returned when the
		 * network check fails.
		 */
		final long WEBCONNECT_FAIL = 1;
		final long WEBCONNECT_SUCCESS = 2;

		@Override
		protected Long doInBackground(String... urls) {

			// The whole data directory is deleted once the network check passes. Existing map
			// data is gone even when the download then fails.
			Long ret = 1l;

			// total checking.
			if (mCtrl.enforceCheckNetwork()) {

				String checkPath = DataDirectoryHelper.GetNaviKingDataPath();
				FileUtility.deleteDir(new File(checkPath));
				mCtrl.updateDownloadInfo();
				ret = WEBCONNECT_SUCCESS;
			}

			return ret;
		}

		@Override
		protected void onPreExecute() {
			mCtrl.setActiveGroupId(1);
			mCtrl.showDialog();
			mCtrl.showProgress();
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			
			mCtrl.closeProgress();

			// The Long result is unboxed to compare with 2. Success also needs the update info to
			// have loaded; then group 1 is activated only if the space check passes. Any failure
			// shows the fail message with group 4.
			if (result == WEBCONNECT_SUCCESS && mCtrl.getUpdateInfoState()) {
				
				if(mCtrl.callCheckSpace()){
					mCtrl.setActiveGroupId(1);
				}
			} else {
				mCtrl.setUpdateFailMsg();
				mCtrl.setActiveGroupId(4);
			}
			// The download controller becomes the shared msgDialog and is shown in every outcome.
			msgDialog = (UIMessage) mCtrl;
			msgDialog.showDialog();
		}
	}
	
	/**
	 * Writes the thread name and stack to uncaughtException_<yyyyMMdd_HHmmss>.log in the user data
	 * folder, then finishes the activity and passes the exception on to the default handler that
	 * was set before. Any failure while writing is swallowed so the finish still happens.
	 */
	private class MyUncaughtHandler implements Thread.UncaughtExceptionHandler {

		/**
		 * Captured when this handler is created in onCreate, before the new default is installed,
		 * so the exception goes on to the handler that was set before.
		 */
		private final Thread.UncaughtExceptionHandler mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			try {
				Log.e("MyUncaughtHandler", ex.getMessage(), ex);

				SimpleDateFormat sfTime = new SimpleDateFormat(
						"yyyyMMdd_HHmmss", Locale.US);
				final String currentTime = sfTime.format(Long.valueOf(System
						.currentTimeMillis()));

				String fileName = DataDirectoryHelper.GetNaviKingUserDataPath()
						+ "uncaughtException_" + currentTime + ".log";

				FileWriter LogStream = new FileWriter(fileName, true);
				LogStream.write("** Thread name: "
						+ Thread.currentThread().getName() + "\r\n");
				LogStream.write("** Call stack: "
						+ Log.getStackTraceString(ex) + "\r\n");
				LogStream.close();
			} catch (Exception e) {
			}
			// Runs after the log attempt whatever its result; then the exception goes to the
			// earlier handler, if there was one.
			NaviKing.this.finish();
			if (mPreviousHandler != null) {
				mPreviousHandler.uncaughtException(thread, ex);
			}
		}
	}

	/**
	 * Receives the delayed start messages from CreateProcedure: 0 for home, 1 for the GPS check, 2
	 * for the declaration screen, 3 for the register reminder, and 33 to close and kill. Messages
	 * 0, 2 and 3 also remove the splash.
	 */
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0)
			{
				// Restore a saved target first if one exists.
				boolean bTargetExist = TargetBackupHelper.CheckTargetFileExist();
				if (bTargetExist)
				{
					TargetBackupHelper.CheckTargetFromFile(instance, bTargetExist, msg.what, this);
					removeSplash();
					return;
				}
			}

			switch (msg.what) {
			case 0:
				showUIHome();
				removeSplash();
				break;
			case 1:
				checkGPSSettings();
				break;
			case 2:
				SceneManager.setUIView(R.layout.declare_info);
				removeSplash();
				break;
			case 3:
				SceneManager.setUIView(R.layout.register_remind);
				removeSplash();
				break;
			case 33:
				// Closes with the process kill flag set, then dismisses the shared msgDialog,
				// which must be non-null here.
				NaviKing.this.setForceKillProcess(true);
				finish();
				msgDialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}

	};

	private void removeSplash()
	{
		try
		{
			// Hides the splash image and removes it from the top frame; when it is already gone,
			// findViewById gives null and nothing happens. Any exception is logged and printed.
			ImageView splashScreen = (ImageView) this.findViewById(R.id.splashscreen);
			RelativeLayout topFrame = (RelativeLayout) this.findViewById(R.id.top_framelayout);
			if (splashScreen != null)
			{
				splashScreen.setVisibility(View.GONE);
				topFrame.removeView(splashScreen);
			}
		} catch (Exception e)
		{
			Log.v("NaviKing", "Splash remove exception");
			e.printStackTrace();
		}

	}
}
