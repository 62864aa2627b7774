/*
 * Runs the map data download dialog: it checks the network and free storage, asks the web service
 * for the data package entry with Cate 2, downloads that archive on a BackgroundTask, unzips it
 * into a temp folder and moves the single NaviKingMap folder into place. setActiveGroupId swaps
 * which labels and buttons show and rebinds the shared buttons for each panel. Worker-thread code
 * sets mIsFailed and mIsUnzipFail, and postExec reads them to choose the next panel. Calls must
 * follow this order: EnvCheck fills mFileSize, mStrUrl and mVersion, then CheckSpace sets
 * mDownloadPath, which DBDownload and the temp path helpers build on.
 */
package com.tortafen.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.BackgroundTask;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.Downloader;
import com.tortafen.utility.FileUtility;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.UnZipCB;
import com.tortafen.utility.UnZipUtils;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CheckBox;
import com.tortafen.widget.CompositeButton;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UnZipCB so that UnZipUtils can report unzip percentages, which are fed into the same
 * BackgroundTask progress counter the download uses.
 */
public class UIDBDownload extends UIMessage implements UnZipCB{
	private final static String TAG = "Download";
	public final static String THREAD_NAME = "DBDownload";
	
	//Panel group GUI definitions
	public final static int ACTIVE_GROUP_UPDATE_CHECK		= 0;
	public final static int ACTIVE_GROUP_UPDATE_DOWNLOAD	= 1;
	public final static int ACTIVE_GROUP_DOWNLOAD_PROGRESS	= 2;
	public final static int ACTIVE_GROUP_CANCEL_CONFIRM		= 3;
	public final static int ACTIVE_GROUP_FAIL_MSG			= 4;
	public final static int ACTIVE_GROUP_UNZIP_FAIL_MSG=5;
	/**
	 * Static, so the last panel shown outlives the dialog; the first constructor reopens on it.
	 */
	private static int mActiveGroup		= 0;
	
	public final static String UNIT_KB			= "   KB";
	public final static String UNIT_MB			= "   MB";
	private static final boolean DEBUG = DebugHelper.checkOpen();
	
	/**
	 * True while unzipping; it switches the progress text to the unzip label and makes the cancel
	 * confirmation stop the unzip.
	 */
	private boolean 	IsUnZipProgress;
	/**
	 * Result of syncStart; the response is parsed only when it equals 1.
	 */
	private byte 		mbWsResult;
	
	private TextView 	tvUpdateCheckText;	// 中間提示文字
	private TextView tvUpdateCheck;
	private TextView 	tvDownloadStatus;	// 下載進度
	private TextView 	tvDownloadCancelConfirm;	// 確認取消提示
	private CompositeButton 	btnUpdate;			// 中間主要功能按鈕
	private CheckBox 	mCheckbox;
	
	private String 		mStrUrl;
	private String 		mVersion;
	
	/**
	 * Written both by UI checks and by the worker thread; postExec and progressUpdated read it.
	 */
	private boolean mIsFailed = false;
	private int 	mProgress;//進度
	/**
	 * Taken from the "Size" field; CheckSpace divides it by 1024 twice, treating it as bytes.
	 */
	private int 	mFileSize 	= 0;		//檔案大小
	private String 	mStrFileSize;	
	/**
	 * Mirrors the checkbox and is pushed back into it on every setActiveGroupId, so switching
	 * panels keeps the user's choice.
	 */
	private boolean bCheckEnable 	= true;
	private BackgroundTask bgTask;
	private static String mSwVersionName;
	private static String mDataVersionName;
	/**
	 * Set only when a Cate 2 entry was parsed; EnvCheck uses it to pick the download panel or the
	 * failure panel.
	 */
	private boolean mUpdateFinish = false;
	private static File mDownloadFile;
	/**
	 * Run after a successful download, move and favorite upgrade, once the dialog is dismissed.
	 */
	private final Runnable rCreateProcedure;
	private Activity mActivity;
	
	UIInternetConnecting mWebConn;	
	ProgressDialog mProgressdialog = null;
	private UnZipUtils mUnZip;
	public boolean mIsUnzipFail = false;
	/**
	 * Starts at -1 so the first reported value always differs and is drawn; it is static and
	 * shared by every instance.
	 */
	static int mLastProgress = -1;	//輸出進度上一次資料，相同則忽略

	/**
	 * Assigned only by CheckSpace when enough space is found; every temp and map path is built
	 * under it.
	 */
	String mDownloadPath = null ;//下載與解壓縮使用之資料路徑
	
	/**
	 * Restores the static active group, so a reopened dialog shows the panel that was last active.
	 */
	public UIDBDownload(Activity _activity, Runnable _rCreateProcedure, int dialogType) {
		super(_activity,dialogType);
		setContentView(R.layout.db_download_dialog);
		
		mActivity = _activity;
		rCreateProcedure = _rCreateProcedure;
		bCheckEnable = true;
		
		negButton	= (CompositeButton) findViewById(R.id.msg_dialog_btn_cancel);
		posButton	= (CompositeButton) findViewById(R.id.msg_dialog_btn_confirm);
		
		tvUpdateCheck = (TextView) findViewById(R.id.update_label_check);
		
		tvUpdateCheckText 		= (TextView) findViewById(R.id.update_label_check_text);
		tvDownloadStatus 		= (TextView) findViewById(R.id.update_label_download);
		tvDownloadCancelConfirm = (TextView) findViewById(R.id.update_label_cancelconfirm);
		btnUpdate			= (CompositeButton) findViewById(R.id.update_btn_check);
		mCheckbox			= (CheckBox) findViewById(R.id.update_checkbox);
		mCheckbox.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener() {

			@Override
			public void OnCheckStateChanged(CheckBox view, boolean isChecked) {
				if (view != null)
					bCheckEnable = isChecked;
			}
		});
		setActiveGroupId(mActiveGroup);
	}
	
	/**
	 * Clears all download state through initData but selects no panel, so the layout keeps its
	 * initial visibility until setActiveGroupId runs.
	 */
	public UIDBDownload(Activity _activity, Runnable _rCreateProcedure, int dialogType, int mActiveGroup){
		super(_activity,dialogType);
		setContentView(R.layout.db_download_dialog);
		
		mActivity = _activity;
		rCreateProcedure = _rCreateProcedure;
		bCheckEnable = true;
		
		negButton	= (CompositeButton) findViewById(R.id.msg_dialog_btn_cancel);
		posButton	= (CompositeButton) findViewById(R.id.msg_dialog_btn_confirm);
		
		tvUpdateCheck = (TextView) findViewById(R.id.update_label_check);
		
		tvUpdateCheckText 		= (TextView) findViewById(R.id.update_label_check_text);
		tvDownloadStatus 		= (TextView) findViewById(R.id.update_label_download);
		tvDownloadCancelConfirm = (TextView) findViewById(R.id.update_label_cancelconfirm);
		btnUpdate			= (CompositeButton) findViewById(R.id.update_btn_check);
		mCheckbox			= (CheckBox) findViewById(R.id.update_checkbox);
		mCheckbox.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener() {

			@Override
			public void OnCheckStateChanged(CheckBox view, boolean isChecked) {
				if (view != null)
					bCheckEnable = isChecked;
			}
		});
		initData();
	}
	
	/**
	 * Drops the results of any earlier check so that a new EnvCheck starts clean; the check button
	 * calls it right before EnvCheck.
	 */
	void initData(){
		mSwVersionName = null;
		mDataVersionName = null;
		mDownloadFile = null;	
		bgTask = null;		
		mUnZip = null;
		IsUnZipProgress = false;
		mIsFailed = false;		
		mProgress = 0;			
		mFileSize = 0;		
		mStrFileSize = null;
		mStrUrl = null;
		mVersion= null;
		bCheckEnable = true;		
	}
	/**
	 * WS Connect for Version info
	 */
	public void updateDownloadInfo(){
		
		// Blocking web service query, run off the UI thread by EnvCheck. It sends the app and data
		// versions and reads the Table_Version array; any exception is printed and leaves
		// mUpdateFinish false.
		try{
			mUpdateFinish = false;
			
			// 啟動 Web Service
			GeoBotWSClient wstemp = new GeoBotWSClient();
			
			WebServiceCommand wscTemp = new WebServiceCommand(WebServiceCommand.GEOBOT_UPDATE_NEW);
			getVersionString(mActivity);
			wscTemp.setProgramVersion(mSwVersionName);
			wscTemp.setDataVersion(mDataVersionName);
			wstemp.setCommand(wscTemp);
			mbWsResult = wstemp.syncStart();
			
			if (mbWsResult == 1) {
				// The response is expected to hold Table_Version inside its first object.
				JSONArray jarray = wscTemp.getRespJsonArray().getJSONObject(0).getJSONArray("Table_Version");
				JSONObject jsonObj;
				for(int i=0;i < jarray.length();i++){
					jsonObj = jarray.getJSONObject(i);
					// When several Cate 2 entries exist, each overwrites the last, so the final
					// one wins.
					if(jsonObj.getInt("Cate")==2){
						mFileSize = jsonObj.getInt("Size");
						mStrUrl = jsonObj.getString("Website").trim();
						mVersion = jsonObj.getString("Version").trim();
						mUpdateFinish =true;
					}
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean getUpdateInfoState(){
		return mUpdateFinish;
	}
	
	//chech wifi or 3G ,
	public boolean enforceCheckNetwork(){
		// Returns the CheckNetwork result unchanged; with no network that call has already
		// switched to the failure panel.
		boolean state = CheckNetwork();
		if(state){
			state=true;
		}
		return state ;
	}
	
	/**
	 * Modal spinner shown while the web service query runs.
	 */
	public void showProgress(){
		mProgressdialog = ProgressDialog.show(mActivity, mActivity.getResources().getString(R.string.app_name), "檢查中");	
	}
	
	public void closeProgress(){
		if(mProgressdialog!=null){
			mProgressdialog.dismiss();
		}
	}	

	/**
	 * Checks the network first; only then does the query run on a new thread. The result is
	 * handled back on the UI thread, because CheckSpace and setActiveGroupId touch views.
	 */
	public void EnvCheck(){
		//先判斷網路，再判斷空間
		if(CheckNetwork()){
			//get map and sw version from WebSerivce
			showProgress();
			new Thread(new Runnable(){
				@Override
				public void run() {
					updateDownloadInfo();
					closeProgress();
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							if(getUpdateInfoState()){
								// CheckSpace has to run after updateDownloadInfo because it sizes
								// from mFileSize. On a shortfall it shows the failure panel
								// itself.
								if(CheckSpace()){
									setActiveGroupId(UIDBDownload.ACTIVE_GROUP_UPDATE_DOWNLOAD);
								}
							}else{
								setUpdateFailMsg();
								setActiveGroupId(UIDBDownload.ACTIVE_GROUP_FAIL_MSG);
							}
						}
						});
				}
			}).start();
		}		
	}
	/**
	 * DB Download
	 */
	public void DBDownload(){
		// Repeats both checks because time may have passed since EnvCheck; CheckSpace also sets
		// mDownloadPath again.
		if (!CheckNetwork()) { // 再次確認有網路
			return;
		}
		if(!CheckSpace()){ // 再次確認檔案下載與解壓出來的空間是足夠 
			return;
		}
		
		// Preloads the failure labels, since the FAIL_MSG panel shows whatever text they already
		// hold.
		tvUpdateCheck.setText(mActivity.getResources().getString(R.string.db_download_err_network_disconnected1));
		tvUpdateCheckText.setText(mActivity.getResources().getString(R.string.db_download_err_network_disconnected2));
		tvUpdateCheckText.setTextColor(Color.WHITE);
		this.mIsFailed=false;
		IsUnZipProgress = false;
		
		// This dialog is the unzip callback, so UnZipCB receives the percentages.
		mUnZip = new UnZipUtils(this);		
		bgTask = new BackgroundTask(mActivity);
		bgTask.setThreadName(THREAD_NAME);
			
		// Runs on the background thread: it downloads, then unzips, and records the outcome only
		// through flags.
		Runnable exec = new Runnable() {
			public void run() {
					mIsFailed=false;
					
					mDownloadFile = null;
					Log.v(TAG,"BG:exec");
					//Clear temp path
					File file = new File(getNaviKingTempUnzip(mDownloadPath,false));
					UIUpdateDownloadProcess.ClearTempUnZipPath(file);
					URL url = null;
					try {
						url = new URL(mStrUrl);
						NaviKingUtils.SetWifiPolicyNever(mActivity);
						int k=0;
						// 最多重試三次
						while( k<3 && mDownloadFile ==null  && !mIsFailed){
							//Start to download
							Downloader downloader = new Downloader(NaviKing.getInstance(),bgTask,url);							
							File dPathFile = new File(getNaviKingTempDownload(mDownloadPath));
							mDownloadFile = downloader.getFile(dPathFile);
							mIsFailed = downloader.checkFailed();
							k++;
						}
						// A null or missing file, or a reported failure, ends exec before any
						// unzip.
						if((mDownloadFile ==null) || (mDownloadFile !=null && !mDownloadFile.exists()) || mIsFailed){
							mIsFailed = true;
							return;
						}
					}catch (Exception e){
						mIsFailed = true;
						e.printStackTrace();
					}
					// Unzip errors set a separate flag so postExec can show the unzip failure
					// panel instead of the general one.
					try{
						unZipFile(url);
					}catch (Exception e){
						e.printStackTrace();
						mIsUnzipFail = true;
					}
				}
			}; 
			
			// Picks the outcome after exec. mIsFailed is checked before mIsUnzipFail; success
			// moves the favorite data, dismisses the dialog and runs the creation callback.
			Runnable postExec	= new Runnable() {
				public void run() {
					Log.v(TAG,"BG:postExec");
					if(mIsFailed){
						setActiveGroupId(UIDBDownload.ACTIVE_GROUP_FAIL_MSG);
					}else if(mIsUnzipFail){
						setActiveGroupId(UIDBDownload.ACTIVE_GROUP_UNZIP_FAIL_MSG);
					}					
					
					if ( !mIsFailed && !mIsUnzipFail ) {
						//Upgrade Favorite
						FileUtility.moveFavoriteData(mDownloadPath);
						
						dismiss();
						rCreateProcedure.run();
					}
				}
			};
			

			Runnable cancel		= new Runnable() {
				public void run() {
					Log.v(TAG,"下載即解壓過程失敗，dothing...");			
				}
			};
			// Reads the shared percentage from bgTask and clamps it to 100. Repeats of the last
			// value are skipped, and IsUnZipProgress chooses between the unzip label and the
			// download label with the size.
			Runnable progressUpdated = new Runnable() {
				public void run() {
					if ( !mIsFailed ) {
						mProgress = bgTask.getPublishProgress();
						if(mProgress != mLastProgress){
							mProgress = mProgress>100?100:mProgress;
							mLastProgress = mProgress;
							String progress;
							if ( IsUnZipProgress) {
								progress = mActivity.getResources().getString(R.string.version_update_check_unzip)+"："+mProgress+"%";
							} else {
								progress = String.format("檔案大小(%s)\n\n", mStrFileSize ) +  
								mActivity.getResources().getString(R.string.version_update_check_download)+"："+mProgress+"%";
							}
							
							tvDownloadStatus.setText(progress);	
						}										
					}
				}
			};	
			
			// Hands all four runnables to the task: work, completion, cancel and progress.
			bgTask.execute(exec, postExec, cancel, progressUpdated);
			
	}
			
	// download data process
	private void unZipFile( URL url ) throws Exception {
		// Unzips into NaviKingTemp/UnZip, then replaces NaviKingMap with the single extracted
		// folder. Every failure throws, so exec sets mIsUnzipFail.
		Log.v(TAG,"Start UnZip");
		// The name must contain ".zip" after its first character: "map.zip" gives 3 and passes,
		// while ".zip" gives 0 and fails.
		if(mDownloadFile.getName().toLowerCase().indexOf(".zip")>0){
			mProgress = 0;
			//解壓縮
			IsUnZipProgress = true;		
			File dataDir = new File(getNaviKingMap(mDownloadPath));
			final File  tmpDir = new File(getNaviKingTempUnzip(mDownloadPath));
			// The URL is recorded with Downloader before unzipping and cleared with an empty
			// string only after a successful move, so any failure leaves it set.
			Downloader.SetUnZipState(url.toString());
			boolean bUnZipSuccess =  mUnZip.UnZipFile(mDownloadFile.getAbsolutePath(), tmpDir.getAbsolutePath()+"/",null);
			if(mUnZip.IsCanceled() || !bUnZipSuccess){
				throw new Exception("Unzip failed");
			}
			//搬移解壓縮檔案
			File []file = tmpDir.listFiles(new FilenameFilter() {
			public  boolean accept(File dir, String filename) {
				
				return filename.toLowerCase().startsWith("navikingmap") && (dir.getAbsolutePath().compareTo(tmpDir.getAbsolutePath())==0);
			}});
			
			// Exactly one match is required; zero or several matches throw.
			if(file!=null && file.length==1){//確保只有一個才搬移
					//刪除資料夾
					if(dataDir.exists() ){
						//刪除舊檔案
						for(File fileOld:dataDir.listFiles()){
							fileOld.delete();
						}
						dataDir.delete();
					}
					// renameTo reports failure by returning false, which is turned into an
					// exception here.
					if(!file[0].renameTo(dataDir)){//搬移
						throw new Exception("Unzip failed");
					}
				String clearFailCase = "";
				Downloader.SetUnZipState(clearFailCase);
				//Clear temp path
				File folder = new File(getNaviKingTemp(mDownloadPath,false));
				UIUpdateDownloadProcess.ClearTempDownloadPath(folder);
			}else{
				throw new Exception("Unzip failed");
			}
			// Reset only on the success path; a thrown failure leaves it true.
			IsUnZipProgress = false;
		}else{
			throw new Exception("Unzip failed");
		}
	}
	
	
	/**
	 * Sets mIsFailed and fills the failure labels; it serves both a failed version query and a
	 * missing network.
	 */
	public void setUpdateFailMsg(){
		mIsFailed=true;
		tvUpdateCheck.setText(mActivity.getResources().getString(R.string.db_download_err_not_wifi));
		tvUpdateCheckText.setText(mActivity.getResources().getString(R.string.db_download_warning_wifi));
		tvUpdateCheckText.setTextColor(Color.RED);
	}
	
	/**
	 * 檢查網路
	 */
	private boolean CheckNetwork(){
		// True only when an active network exists and is available; otherwise it switches to the
		// failure panel itself.
		boolean result = false;
		
		ConnectivityManager connectivitymanager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
		if ((networkinfo != null) && (networkinfo.isAvailable())) {
			result = true;
		}else{
			setUpdateFailMsg();
			setActiveGroupId(UIDBDownload.ACTIVE_GROUP_FAIL_MSG);
		}
		return result;
	}	
	
	public boolean callCheckSpace(){
		return CheckSpace();
	}
	
	private boolean CheckSpace()
	{
	
	 	// Worked example: 1536000 bytes / 1024 = 1500 KB, which is above 1024, so 1500 / 1024
	 	// gives "1.46MB". 800000 bytes gives 781 KB and "781KB".
	 	double dSize = mFileSize/1024;
		String strSize;
		String strUnit;

		if ( dSize > 1024 ) {
			dSize /= 1024;
			strSize = String.format("%4.2f", dSize);
			strUnit = "MB";
		} else {
			strSize = String.format("%d", (int)dSize);
			strUnit = "KB";
		}	
		
		mStrFileSize = strSize + strUnit;
		
		//default
		String checkPath = DataDirectoryHelper.GetDefaultDataPath();
		int dlUnzipSize = (int)dSize;
		// A positive result is the shortfall in MB; zero or less means enough space.
		int space = CheckAvailSpaceEnough(dlUnzipSize, checkPath, this.getNaviKingTemp(checkPath, false));
		//預設路徑空間不足，改查外接空間
		if ( space > 0 ){
			checkPath = DataDirectoryHelper.GetExternalPath();
			if(checkPath!=null){// 如有外接空間
				space = CheckAvailSpaceEnough((int)dSize, checkPath, this.getNaviKingTemp(checkPath));
				Log.i(TAG,"Check path:"+checkPath);
			}
		}
		//路徑位於 /mnt/sdcard/ 時，預設路徑空間足夠則改用預設路徑
		if ( space <= 0 && checkPath.startsWith("/mnt/sdcard/") ){
			String defaultPath = DataDirectoryHelper.GetDefaultDataPath();
			space = CheckAvailSpaceEnough((int)dSize, defaultPath, getNaviKingTemp( defaultPath ,false ));
			if ( space <= 0 ){
				checkPath = defaultPath;
			}else{
				space = 0;
			}
		}
		
		boolean result = true;
		
		// The message reports three times the size, matching the need computed in
		// CheckAvailSpaceEnough.
		if ( space > 0 ) {
			mIsFailed=true;
			String strTmpWarn;
			tvUpdateCheck.setText(String.format(mActivity.getResources().getString(R.string.version_update_check_msg_available_space_not_enough1_1)));
			strTmpWarn = String.format(mActivity.getResources().getString(R.string.version_update_check_msg_available_space_not_enough2),((int)dSize)*3);
			tvUpdateCheckText.setText(strTmpWarn);
			tvUpdateCheckText.setTextColor(Color.WHITE);
			setActiveGroupId(UIDBDownload.ACTIVE_GROUP_FAIL_MSG);
			result = false;
		}else{
			// Only a successful check sets the download root.
			mDownloadPath = checkPath ;
			Log.d(TAG,"CheckSpace() mDownloadPath="+mDownloadPath+", return "+result);
		}
		return result;
	}
	
	/**
	 * Needs three times the file size in MB. Space already used by the temp folder counts as
	 * available. Example: size 500, free 1200 MB and temp 100 MB give 1500 - 1300 = 200, a
	 * shortfall of 200 MB.
	 */
	private static int CheckAvailSpaceEnough(int mFileSize, String checkPath , String mTempFolder){
		File root = new File(checkPath);
		StatFs sf = FileUtility.GetStatFs(root.getPath());
		File mFolder = new File( mTempFolder );
		long tempSize = FileUtility.GetFolderSize(mFolder)/(1024L * 1024L);
		
		long blockSize = sf.getBlockSize();		
		long availCount = sf.getAvailableBlocks();		
		long AvailSpace = (availCount * blockSize) / (1024L * 1024L);	
		AvailSpace += tempSize;
		
		return (int) ((mFileSize * 3L ) - AvailSpace);
	}
	
	/**
	 * 取得程式版號與資料版號
	 */
	private void getVersionString( Context context ) {
		// The app version comes from NaviKing; the data version is a fixed literal sent with the
		// query.
		try {
			mSwVersionName = NaviKing.getAppVersionName(context);
			mDataVersionName = "20100510;1.0.0.0;1.0.0.0"; // 內建MAP version
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getActiveGroupId(){
		return mActiveGroup;
	}
	
	public String getNaviKingTemp(String folderPath){
		return this.getNaviKingTemp( folderPath , true );
	}
	
	/**
	 * With bCreateFolder false, only the path is returned, which lets size checks and cleanup
	 * avoid creating the folder.
	 */
	public String getNaviKingTemp(String folderPath ,boolean bCreateFolder){
		File path = new File( folderPath + "/NaviKingTemp");
		if(!path.exists()&&bCreateFolder){
			path.mkdir();
		}
		return path.getAbsolutePath();
	}
	
	public String getNaviKingTempUnzip(String folderPath ,boolean bCreate){
		// The parent NaviKingTemp is always created through the one-argument overload, even when
		// bCreate is false.
		File path = new File(getNaviKingTemp(folderPath)+"/UnZip");
		if(!path.exists() && bCreate){
			path.mkdirs();
		}
		return path.getAbsolutePath();
	}
	public String getNaviKingTempUnzip(String folderPath){
		return getNaviKingTempUnzip(folderPath , true);
	}
	
	/**
	 * Always creates the Download subfolder, because the Downloader writes into it.
	 */
	public String getNaviKingTempDownload(String folderPath){
		File path = new File(getNaviKingTemp(folderPath)+"/Download");
		if(!path.exists()){
			path.mkdirs();
		}
		Log.i(TAG,"getNaviKingTempDownload:"+path.getAbsolutePath());
		return path.getAbsolutePath();
	}
	
	/**
	 * Only builds the final map path; unZipFile creates it by renaming.
	 */
	public String getNaviKingMap(String folderPath){
		return folderPath + "/NaviKingMap"; 
	}
	
	/**
	 * The same labels and buttons serve every panel, so each case sets all visibilities and
	 * rebinds the click listeners.
	 */
	public void setActiveGroupId(int viewGroupId) {
		mActiveGroup = viewGroupId;
		mCheckbox.setChecked(bCheckEnable);
		switch ( viewGroupId ) {
			case ACTIVE_GROUP_UPDATE_CHECK:
				//檢查更新
				tvUpdateCheck.setText(mActivity.getResources().getString(R.string.db_download_text));
				tvUpdateCheckText.setText(mActivity.getResources().getString(R.string.db_download_warning_wifi));
				tvUpdateCheckText.setTextColor(Color.RED);
				
				tvUpdateCheck.setVisibility(View.VISIBLE);
				tvUpdateCheckText.setVisibility(View.VISIBLE);
				tvDownloadStatus.setVisibility(View.INVISIBLE);
				tvDownloadCancelConfirm.setVisibility(View.INVISIBLE);
				btnUpdate		.setVisibility(View.VISIBLE);
				posButton		.setVisibility(View.INVISIBLE);
				negButton		.setVisibility(View.VISIBLE);
				mCheckbox		.setVisibility(View.INVISIBLE);

				
				btnUpdate		.setLabelString(mActivity.getResources().getString(R.string.version_update_check));
				btnUpdate		.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Clears earlier results before starting a fresh network and version
						// check.
						NaviKingService.beepValneVelHome();
						initData();
						EnvCheck();
					}
				});
				negButton		.setIconNormal(R.drawable.button_cancel_off);
				negButton		.setIconHighlite(R.drawable.button_cancel_on);
				negButton		.setLabelString(mActivity.getResources().getString(R.string.close));
				negButton		.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						NaviKingService.beepValneVelHome();
						// Closing here ends the whole app process after the dialog is dismissed.
						dismiss();
						forceClose();
					}
				});
				break;
			case ACTIVE_GROUP_UPDATE_DOWNLOAD:
				tvUpdateCheck.setText(mActivity.getResources().getString(R.string.db_download_version_and_size));
				tvUpdateCheckText.setText("v"+mVersion+"("+mStrFileSize+")");
				tvUpdateCheckText.setTextColor(Color.WHITE);
				
				tvUpdateCheck.setVisibility(View.VISIBLE);
				tvUpdateCheckText.setVisibility(View.VISIBLE);
				tvDownloadStatus.setVisibility(View.INVISIBLE);
				tvDownloadCancelConfirm.setVisibility(View.INVISIBLE);
				btnUpdate.setVisibility(View.VISIBLE);
				posButton		.setVisibility(View.INVISIBLE);
				negButton		.setVisibility(View.VISIBLE);
				mCheckbox		.setVisibility(View.INVISIBLE);

				btnUpdate		.setLabelString(mActivity.getResources().getString(R.string.version_update_check_download_immediately));
				btnUpdate		.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						NaviKingService.beepValneVelHome();
						// The progress panel is shown before DBDownload; if its rechecks fail they
						// switch straight to FAIL_MSG.
						setActiveGroupId(UIDBDownload.ACTIVE_GROUP_DOWNLOAD_PROGRESS);
						DBDownload();
					}
				});
				
				negButton		.setIconNormal(R.drawable.button_back_off);
				negButton		.setIconHighlite(R.drawable.button_back_on);
				negButton		.setLabelString(mActivity.getResources().getString(R.string.back));
				negButton		.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						NaviKingService.beepValneVelHome();
						setActiveGroupId(UIDBDownload.ACTIVE_GROUP_UPDATE_CHECK);
					}
				});
				break;
			case ACTIVE_GROUP_DOWNLOAD_PROGRESS:
				tvUpdateCheck.setVisibility(View.INVISIBLE);
				tvUpdateCheckText.setVisibility(View.INVISIBLE);
				tvDownloadStatus.setVisibility(View.VISIBLE);
				mCheckbox.setVisibility(View.INVISIBLE);
				tvDownloadCancelConfirm.setVisibility(View.INVISIBLE);
				btnUpdate		.setVisibility(View.INVISIBLE);
				posButton		.setVisibility(View.INVISIBLE);
				negButton		.setVisibility(View.VISIBLE);
				negButton		.setLabelString(mActivity.getResources().getString(R.string.cancel));
				negButton		.setIconNormal(R.drawable.button_cancel_off);
				negButton		.setIconHighlite(R.drawable.button_cancel_on);
				negButton		.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						NaviKingService.beepValneVelHome();
						// Only asks for confirmation; the download keeps running meanwhile.
						setActiveGroupId(UIDBDownload.ACTIVE_GROUP_CANCEL_CONFIRM);
						
					}
				});
				break;
			case ACTIVE_GROUP_CANCEL_CONFIRM:
				tvDownloadCancelConfirm.setText(mActivity.getResources().getString(R.string.version_update_check_cancelconfirm));
				tvUpdateCheck.setVisibility(View.INVISIBLE);				
				tvUpdateCheckText.setVisibility(View.INVISIBLE);		
				tvDownloadStatus.setVisibility(View.INVISIBLE);		
				tvDownloadCancelConfirm.setVisibility(View.VISIBLE);	

				btnUpdate		.setVisibility(View.INVISIBLE);
				posButton		.setVisibility(View.VISIBLE);
				negButton		.setVisibility(View.VISIBLE);
				negButton		.setLabelString(mActivity.getResources().getString(R.string.cancel));
				negButton		.setIconNormal(R.drawable.button_cancel_off);
				negButton		.setIconHighlite(R.drawable.button_cancel_on);				
				mCheckbox		.setVisibility(View.VISIBLE);
				
				posButton		.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						NaviKingService.beepValneVelHome();
						// A running unzip is stopped before cleanup.
						if ( IsUnZipProgress ) {
							mUnZip.StopUnZip();
						} 
						// A checked box keeps the temp data; an unchecked box deletes NaviKingTemp
						// and clears the Downloader states.
						if ( ! mCheckbox.isChecked() ) {
							//Clear temp path
							File folder = new File(getNaviKingTemp(mDownloadPath));
							FileUtility.deleteDir(folder);
							Downloader.ClearAllState();
						} 
						// Setting the flag stops progressUpdated from redrawing before the process
						// is killed.
						mIsFailed = true;
						dismiss();
						forceClose();
					}
				});
				
				negButton		.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						NaviKingService.beepValneVelHome();
						setActiveGroupId(UIDBDownload.ACTIVE_GROUP_DOWNLOAD_PROGRESS);
					}
				});
				break;
			// Sets no text of its own, so the message written by the step that failed stays
			// visible.
			case ACTIVE_GROUP_FAIL_MSG:
				tvUpdateCheck.setVisibility(View.VISIBLE);
				tvUpdateCheckText.setVisibility(View.VISIBLE);
				tvDownloadStatus.setVisibility(View.INVISIBLE);				
				tvDownloadCancelConfirm.setVisibility(View.INVISIBLE);
							
				btnUpdate		.setVisibility(View.INVISIBLE);	
				posButton		.setVisibility(View.INVISIBLE);
				negButton		.setVisibility(View.VISIBLE);
				mCheckbox		.setVisibility(View.INVISIBLE);
				negButton		.setLabelString(mActivity.getResources().getString(R.string.close));
				negButton		.setIconNormal(R.drawable.button_back_off);
				negButton		.setIconHighlite(R.drawable.button_back_on);
				// The second label call wins, so the button reads "back" and returns to the check
				// panel.
				negButton		.setLabelString(mActivity.getResources().getString(R.string.back));
				
				negButton		.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						NaviKingService.beepValneVelHome();
						setActiveGroupId(UIDBDownload.ACTIVE_GROUP_UPDATE_CHECK);
					}
				});
				break;
			case ACTIVE_GROUP_UNZIP_FAIL_MSG:
				tvDownloadStatus.setVisibility(View.INVISIBLE);				
				tvDownloadCancelConfirm.setVisibility(View.INVISIBLE);	
				btnUpdate		.setVisibility(View.INVISIBLE);	
				posButton		.setVisibility(View.INVISIBLE);
				mCheckbox		.setVisibility(View.INVISIBLE);					
				tvUpdateCheck.setVisibility(View.VISIBLE);
				tvUpdateCheckText.setVisibility(View.VISIBLE);
				tvUpdateCheck.setText("壓縮檔驗證失敗");
				tvUpdateCheckText.setText("可能下載檔案有誤，如果依然無法正常下載解壓縮，建議利用電腦至官網手動下載N3圖資後，解壓縮放置手機記憶卡中即可");
				
				negButton		.setVisibility(View.VISIBLE);
				negButton		.setLabelString(mActivity.getResources().getString(R.string.close));
				negButton		.setIconNormal(R.drawable.button_cancel_off);
				negButton		.setIconHighlite(R.drawable.button_cancel_on);
				negButton		.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						NaviKingService.beepValneVelHome();
						Toast.makeText(mActivity, "壓縮檔刪除中...", Toast.LENGTH_LONG).show();
						// Deletes the temp downloads under the chosen root before the app process
						// is killed.
						UIUpdateDownloadProcess.ClearTempDownloadPath(new File(getNaviKingTemp(mDownloadPath,false)));
						dismiss();
						forceClose();
					}
				});
				break;	
			default:
				break;
		}
	}
	private void forceClose() {
		// Kills the app's own process; every close and confirm-cancel path ends here.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	public CompositeButton getNegativeBtn() {
		return negButton;
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void UnZipCB(int percentage) {
			// Unzip percentages go through the same counter as the download, so progressUpdated
			// draws them with the unzip label.
			bgTask.setPublishProgress(percentage);
	}
}
