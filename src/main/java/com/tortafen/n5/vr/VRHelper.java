/*
 * Picks the voice-recognition screen to open and supplies the checks behind that choice.
 * getVrEntrance first creates the VR data folder, then routes in a fixed order. An N5 device
 * without a purchase goes to UiVoiceRestore; since checkVRPurchased returns false, only
 * DebugHelper.IS_PASS_N5_VOICE_PURCHASED skips this. Otherwise, if every engine file listed in
 * EngineFile exists, it goes to the N5 or 3D intro or main page. If not, it goes to the engine
 * download activity when the network works. The map-version checks, the download dialog and the
 * process-wide isVoiceRecognizing flag are independent static helpers.
 */
package com.tortafen.n5.vr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.jni.AuthData;
import com.tortafen.jni.HashKey;
import com.tortafen.n5.VrDataDirectory;
import com.tortafen.n5.ui.vr.UI3DVoiceIntro;
import com.tortafen.n5.ui.vr.UIVoiceIntro;
import com.tortafen.n5.ui.vr.Ui3DVoiceMain;
import com.tortafen.n5.ui.vr.UiVoiceMain;
import com.tortafen.n5.ui.vr.UiVoiceRestore;
import com.tortafen.navi.SettingEngine;
import com.tortafen.ui.UIDBDownloadActivity;
import com.tortafen.utility.ClientUpdateHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

public class VRHelper {

	/**
	 * Lowest map version, compared as an integer, for which check3DVRMapVersion returns true.
	 */
	static final int SUPPORT_3D_VR_MAP_VERSION = 20151120;
	/**
	 * Lowest map version, compared as an integer, for which isMapVersionSupportEnglishAndTaiVoice
	 * returns true.
	 */
	static final int SUPPORT_ENGINE_AND_TAI_VOICE_MAP_VERSION = 20160721;
	public static String[] mAsrRecogResult;
	public static String mAsrAnalysisResult;

	private static String TAG = "VRHelper";
	
	/**
	 * Return forward Intent to VR intro / settings page.
	 */
	public static Intent getVrEntranceFromDownLoad(final Context ctx, int FROM_WHERE) {

		// The voice settings are applied on a new cached thread pool while the entrance Intent is
		// built and returned at once, so the caller may start the next screen before language and
		// tone are stored.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Language type 4 is written first, then tone type 2 after a 200 ms pause, so the
				// two preference and engine updates never run at the same moment.
				SettingEngine.VoiceLanaguageType.setVoiceLanguageToPrefAndEngine(ctx, 4);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					// An interrupted sleep is only printed; the tone setting is still applied.
					e.printStackTrace();
				}
				SettingEngine.TtsTonicType.setToPrefAndEngine(ctx, 2);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
		return getVrEntrance(ctx, FROM_WHERE);
	}

	/**
	 * ctx must be an Activity whenever the restore page is not chosen, because it is cast to
	 * Activity for the engine file check, the main-page Intents and the download Intent.
	 */
	public static Intent getVrEntrance(Context ctx, int FROM_WHERE){

		// make dir.
		VrDataDirectory.pathDataPath(ctx);

		Intent intent = new Intent();
		// Restore is chosen only when all three hold: no purchase, the debug bypass off, and an N5
		// device. A non-N5 device therefore always takes the VR branch, and an N5 device with the
		// bypass false always gets the restore page.
		if(    !checkVRPurchased(ctx)
				&& !DebugHelper.IS_PASS_N5_VOICE_PURCHASED
				&& DeviceHelper.N5.isNaviKingN5(ctx)			//N5
				){
			// No VR
			intent.setClass(ctx, UiVoiceRestore.class);
			// The app version travels to UiVoiceRestore under the GET_RESTORE_VERSION key.
			intent.putExtra(VRHelper.GET_RESTORE_VERSION, DeviceHelper.getAppVerion(ctx));
		}else {
			// VR
			if(checkVREngineDataExist((Activity)ctx) ){
				// A true result from checkShowVRIntro selects the intro page. NO_HISTORY keeps
				// that page off the back stack, and FROM_WHERE is carried under
				// "BUNDLE_VOICE_ENTRY_PAGE".
				if(checkShowVRIntro(ctx)){

					if(DeviceHelper.N5.isNaviKingN5(ctx)){
						//N5	
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.setClass(ctx, UIVoiceIntro.class); // First page to vr
						intent.putExtra("BUNDLE_VOICE_ENTRY_PAGE", FROM_WHERE);
					}else {

						//3D
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.setClass(ctx, UI3DVoiceIntro.class); // First page to vr
						intent.putExtra("BUNDLE_VOICE_ENTRY_PAGE", FROM_WHERE);
					}
				}else {
					// The main-page Intents are built by the screen classes themselves from the
					// same FROM_WHERE value.
					if(DeviceHelper.N5.isNaviKingN5(ctx)){
						intent = UiVoiceMain.getIntentWithCurrentPage((Activity)ctx,FROM_WHERE);
					}else{
						intent = Ui3DVoiceMain.getIntentWithCurrentPage((Activity)ctx,FROM_WHERE);
					}
				}
			}else { // Go download Voice Engine and data
				// This toast appears only when DebugHelper.checkOpen() is true.
				DebugLog.toast(ctx, DebugHelper.checkOpen(),
						"進入下載流程...");

				//check Network available here
				boolean isConnected = Utility.isNetworkWorking(ctx);
				// When offline, only a toast is shown and the empty Intent created above is
				// returned with no target class.
				if(isConnected){
					intent = UIDBDownloadActivity.getIntentWithFlag((Activity)ctx, 3, FROM_WHERE);
				}else{
					UtilityApi.showToast(ctx, R.string.ui_download_connect_fail);
				}
			}
		}
		return intent;
	}
	
	public static boolean check3DVRMapVersion(Context ctx){
		String ver = ClientUpdateHelper.getMapVersion(ctx);
		// Example: "20160721" parses to 20160721, which is at least 20151120, so the result is
		// true. A null version gives false, and a non-numeric string throws NumberFormatException
		// from Integer.valueOf.
		return ver != null
				? (Integer.valueOf(ver)) >= SUPPORT_3D_VR_MAP_VERSION
				: false; 
	}
	
	
	public static boolean isMapVersionSupportEnglishAndTaiVoice(Context ctx) {
		String ver = ClientUpdateHelper.getMapVersion(ctx);
		// Example: "20151120" gives false here but true in check3DVRMapVersion, because this
		// threshold is higher.
		return ver != null
				? (Integer.valueOf(ver) >= SUPPORT_ENGINE_AND_TAI_VOICE_MAP_VERSION)
				: false; 
			}

	/**
	 * ctx must be an Activity, since the positive button casts it. The negative button only closes
	 * the dialog.
	 */
	public static void show3DVRDBDownLoadDialog(final Context ctx){
		AlertDialog.Builder mDialog = new AlertDialog.Builder(ctx);

		mDialog.setTitle(ctx.getResources().getString(R.string.vr_3d_map_dialog_title));
		mDialog.setMessage(ctx.getResources().getString(R.string.vr_3d_map_dialog_msg));
		mDialog.setPositiveButton(ctx.getResources().getString(R.string.vr_3d_map_dialog_positive), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// go to update 

                Intent intent = new Intent();
                intent = UIDBDownloadActivity.getIntentWithFlag((Activity)ctx, 2, 2);
				ctx.startActivity(intent);
			}
		});
		mDialog.setNegativeButton(ctx.getResources().getString(R.string.vr_3d_map_dialog_negative), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Nothing happened
			}
		});
		
		mDialog.show();
		
		
	}
	/**
	 * Process-wide flag shared by every caller. It is public, so it can be read and written
	 * directly as well as through the two methods below.
	 */
	public static boolean isVoiceRecognizing = false;

	public static void setVoiceRecognizing(boolean isRecognizing){
		isVoiceRecognizing = isRecognizing;
	}

	public static boolean isVoiceRecognizing(){
		return isVoiceRecognizing;
	}

	/**
	 * Extra key under which getVrEntrance passes the app version to UiVoiceRestore.
	 */
	public static final String GET_RESTORE_VERSION = "getRestoreVersion";

	/** Always reports the VR function as not purchased. */
	public static boolean checkVRPurchased(Context context){
		return false;
	}
	
	/**
	 * Reads the stored active code and auth code and returns whatever HashKey.AuthenticationVR
	 * decides for that pair.
	 */
	public static boolean isVaildN3PurchaseData(Context ctx){
		
		String strVRActiveCode = SettingsManager.RegisterN5.getN3VRActiveCode(ctx);
		String strVRAuthCode = SettingsManager.RegisterN5.getN3VRAuthCode(ctx);
		
		new AuthData();
		boolean isVaild = HashKey.AuthenticationVR(strVRActiveCode, strVRAuthCode); 
		
		return isVaild;
	}

	/** To check if VR introduction page should show up. */
	public static boolean checkShowVRIntro(Context context){
		// In getVrEntrance, true leads to the intro page and false to the main page.
		return 	SettingsManager.hasShowVRIntro(context);
	}
	/**
	 * Check if VR engine setting and data exist. 
	 */
	public static boolean checkVREngineDataExist(Context context){
		/**
		 * VRDATA
		 */
		ArrayList<String[]> allFile;
		// N5 devices check nine groups here plus the FILE_GROUP8 libraries below. Other devices
		// check only four groups: VRMTO.bin, TalkWavFile.bin, VRRoadJunc.bin and TurnWavFile.bin.
		if(DeviceHelper.N5.isNaviKingN5(context)){
			allFile = EngineFile.allN5File;
		}else{
			allFile = EngineFile.all3DFile;
		}
		
		for (String[] groups : allFile) {
			for (String filePath : groups) {
				
				// The path is joined by plain concatenation, so the destination folder path must
				// end with a separator for entries such as bin/Model/MTB.bin to resolve inside it.
				filePath = VrDataDirectory.getVRDestFolderPath(context) + filePath;
				File f = new File(filePath);
				if(!f.exists()){
					Log.v(TAG, "VR File Checkd! Step.1 VRData : "+f.toString()+", is not found!");
					// The first missing file ends the check with false, and the remaining entries
					// are not examined.
					return false;
				}else{
					Log.v(TAG, "VR File Checkd! Step.1 VRData : "+f.toString()+", is found!");
				}
			}
		}
		
		/**
		 * SO 
		 * 
		 */
		Log.v(TAG, "extFilePath : "+VrDataDirectory.getVRLibExtResDir(context));
		
		// The libraries are checked only on N5, in the extension resource directory, with an
		// explicit "/" joining folder and name.
		if(DeviceHelper.N5.isNaviKingN5(context)){
			for (String engineFileName : EngineFile.FILE_GROUP8) {// files.
				String extFilePath = VrDataDirectory.getVRLibExtResDir(context) + "/" + engineFileName;
				File f = new File(extFilePath);
				if(!f.exists()){
					Log.v(TAG, "VR File Checkd! Step.4 SDCARD SO FILE : "+f.toString()+", is not found!");
					return false;
				}else{
					Log.v(TAG, "VR File Checkd! Step.4 SDCARD SO FILE : "+f.toString()+", is found!");
				}
			}
			return true;
		}else{
			// Non-N5 devices pass once their data files exist.
			return true;
		}
		
		
		
	}
	
	/**
	 * Relative names of the required engine files, in groups. checkVREngineDataExist walks
	 * allN5File or all3DFile and reads FILE_GROUP8 directly for the libraries.
	 */
	public static class EngineFile{
		static String[] FILE_GROUP1 = {
			"POIAddr_Android.ein"
		};

		static String[] FILE_GROUP3 = {
			"TTS.0404.bin",
			"TTS.0409.bin"
			
		};

		static String[] FILE_GROUP4 = {
			"bin/Model/FAM1.bin",
			"bin/Model/FDAM.bin",
			"bin/Model/MTB.bin"
		};

		static String[] FILE_GROUP5 = {
			"VRMTO.bin"
		};

		static String[] FILE_GROUP6 = {
			"bin/POIAddr/H_Data_Addr.bin",
			"bin/POIAddr/H_lm2_POIAddr.bin",
			"bin/POIAddr/H_TreeLex_POIAddr.bin",
			"bin/POIAddr/H_WordPool_POIAddr.bin"
		};

		public static String[] FILE_GROUP7 ={
			"TalkWavFile.bin",
		};
		static String[] FILE_GROUP8 = {
			"libCBLexMgr.0404.so",
			"libCBSDKToolPro.so",
			"libCBVSRPro16k.so",
			"libCBVSRPro8k.so",
			"libCNaviPro.so",
			"libNBestNLP_Addr.so",
		};

		static String[] FILE_GROUP9 = {
			"VSRPro_Bilingual_8k.0404.bin",
			"VSRPro_Bilingual_16k.0404.bin"
		};
		static String[] FILE_GROUP10 = {"VRRoadJunc.bin"};
		static String[] FILE_GROUP11 = {"VRRoadUniq.bin"};
		static String[] FILE_GROUP12 = {"TurnWavFile.bin"};

		/**
		 * Filled once when the class is first loaded; the list order decides which missing file is
		 * reported first.
		 */
		static ArrayList<String[]> allN5File = new ArrayList<String[]>();
		static {
			allN5File.clear();
			allN5File.add(FILE_GROUP1);
			allN5File.add(FILE_GROUP4);
			allN5File.add(FILE_GROUP5);
			allN5File.add(FILE_GROUP6);
			allN5File.add(FILE_GROUP7);
			allN5File.add(FILE_GROUP9);
			allN5File.add(FILE_GROUP10);
			allN5File.add(FILE_GROUP11);
			allN5File.add(FILE_GROUP12);
		}

		
		/**
		 * Every group in this list also appears in allN5File.
		 */
		static ArrayList<String[]> all3DFile = new ArrayList<String[]>();
		static {
			all3DFile.clear();
			all3DFile.add(FILE_GROUP5);
			all3DFile.add(FILE_GROUP7);
			all3DFile.add(FILE_GROUP10);
			all3DFile.add(FILE_GROUP12);
		}
	}
	
	

}
