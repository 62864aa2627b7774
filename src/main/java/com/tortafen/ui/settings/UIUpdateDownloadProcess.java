/*
 * Downloads a list of update packages on a background task, extracts the zip archives into data
 * folders and offers any downloaded APK for installation. setDownloadList arms the screen and
 * onEnter then starts the work once. The work runnable walks each list item's URLs and tries each
 * download up to three times. It extracts zips into a temp folder and moves them to a folder
 * chosen by getDestPath. Progress goes from Downloader and UnZipCB through the task's published
 * value into progressUpdate, which rewrites the current item's text. Cancel and failure flags are
 * shared between the button handlers and the worker.
 */
package com.tortafen.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.BackgroundTask;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.Downloader;
import com.tortafen.utility.FileUtility;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.UnZipCB;
import com.tortafen.utility.UnZipUtils;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CheckBox;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class UIUpdateDownloadProcess extends UIControl implements UnZipCB{
	private static final String TAG = "UPDATE_DOWNLOAD";
	protected static final int GUI_STOP_NOTIfIER = 0x108;
	protected static final int GUI_THREADING_NOTIFIER = 0x109;

	/**
	 * Codes for mMSGHandler: MSG_FILE_UPDATING is sent once every zip of an item is extracted, and
	 * MSG_UPDATE_DOWN is sent after each item is fully processed.
	 */
	public static final int MSG_FILE_UPDATING = 1;
	public static final int MSG_UPDATE_DOWN = 2;

	/**
	 * Group ids for setActiveGroupId: DOWNLOAD_PROGRESS shows group1 with only the cancel button,
	 * and CANCEL_CONFIRM shows group2 asking whether to really stop.
	 */
	public static final int DOWNLOAD_PROGRESS=1;
	public static final int CANCEL_CONFIRM=2;
	
	/**
	 * The last downloaded file of the run whose name holds ".apk". postExec opens it for install
	 * unless the run was cancelled.
	 */
	private File mApkFile;
	private CompositeButton btnCancel;
	private CompositeButton btnConfirm;
	private ListBox mListBox;
	private final String THREAD_NAME="UIUpdateThread";
	private BackgroundTask bgTask = null;
	/**
	 * Set by setDownloadList and cleared by onEnter, so each new list starts exactly one download
	 * run.
	 */
	private boolean isReadyToDownload = false;
	private ArrayList<ListItem> mArray;
	private int mCurrentItemIdx;
	private int mItemStatus;
	private ListItem mCurrentItem;
	/**
	 * Written by the confirm handler and read by the worker between download attempts, so a cancel
	 * takes effect at the next check rather than instantly.
	 */
	private boolean mIsCancel;
	private int progress;
	/**
	 * True only while a zip is being extracted. It switches the progress text to the unzip wording
	 * and tells the confirm handler to stop extraction and clear its temp folder.
	 */
	private boolean IsUnZipProgress;
	private boolean mIsFailed=false;
	private boolean mIsUpdateDone=false;
	private int mVisibleItemCount=0;
	private int mTotalItemCount=0;
	private int mCurrFirstVisibleIndex=0;
	private CheckBox mCheckbox;
	private TextView tvDownloadCancelConfirm;
	/**
	 * Remembered checkbox state: saved in onExit and restored in onEnter and in the confirm group.
	 * Unchecked at confirm time means the temp downloads are discarded.
	 */
	private boolean bCheckEnable = true;
	private int mCurrentGroupId=DOWNLOAD_PROGRESS;
	/**
	 * File index inside the current item. During download it is i and offsets the combined
	 * percentage; during extraction it is set to i+1.
	 */
	private int mCurrZipProcessIndex=0;
	private int mCount;
	private File[] mDownloadFile;
	/**
	 * ZipFileCount and UnZipedCount are both counted per item; UnZipCB uses them to turn one
	 * archive's percentage into the item's overall extraction percentage.
	 */
	private int ZipFileCount;
	private int UnZipedCount;
	private UnZipUtils mUnZip;
	//=========================
	@Override
	protected void loadSubViews() {
	}
	//=========================
	@Override
	protected void unloadSubViews() {
	}
	//=========================
	@Override
	protected void init() {
		// Binds the widgets. This must run before onEnter, which uses the checkbox and both
		// buttons right away.
		btnCancel = (CompositeButton)view.findViewById(R.id.btn_cancel);
		btnConfirm = (CompositeButton)view.findViewById(R.id.btn_confirm);
		mListBox = (ListBox)view.findViewById(R.id.update_process_listbox);
		mCheckbox=(CheckBox)view.findViewById(R.id.update_checkbox);

		tvDownloadCancelConfirm = (TextView)view.findViewById(R.id.update_label_cancelconfirm);
		// Only records the list's scroll position; scrolling itself is driven by
		// setFirstVisiblePos elsewhere.
		mListBox.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mCurrFirstVisibleIndex=firstVisibleItem;
				mVisibleItemCount=visibleItemCount;
				mTotalItemCount=totalItemCount;
			}
			
		});
	}

	/**
	 * Hides both groups, then shows one and rewires the button listeners, so the same two buttons
	 * act differently per group. The back key works by invoking whichever listener is installed
	 * here.
	 */
	public void setActiveGroupId(int viewGroupId) {
		LinearLayout mGroup1 = (LinearLayout)view.findViewById(R.id.group1);
		LinearLayout mGroup2 = (LinearLayout)view.findViewById(R.id.group2);
		
		mGroup1.setVisibility(View.GONE);
		mGroup2.setVisibility(View.GONE);
		mCurrentGroupId=viewGroupId;
		switch(viewGroupId) {
		case DOWNLOAD_PROGRESS:
			btnConfirm.setVisibility(View.INVISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
			// In the progress group, cancel only opens the confirmation; the download keeps
			// running meanwhile.
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {					
					NaviKingService.beepValneVelHome();
					setActiveGroupId(CANCEL_CONFIRM);
				}
			});
			mGroup1.setVisibility(View.VISIBLE);
			break;
		case CANCEL_CONFIRM:
			btnConfirm.setVisibility(View.VISIBLE);
			mCheckbox.setChecked(bCheckEnable);
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {					
					NaviKingService.beepValneVelHome();
					// The flag is set before the task is cancelled so the worker loop sees it on
					// its next check.
					mIsCancel=true;
					if (IsUnZipProgress) {
						mUnZip.StopUnZip();
						ClearTempUnZipPath();
					}
					// bgTask is nulled right away; progressUpdate and UnZipCB copy it to a local
					// first, so they skip publishing instead of using a null task.
					bgTask.cancel(true);
					bgTask = null;
					// An unchecked box wipes the temp folder and Downloader's saved state; a
					// checked box keeps them.
					if (!mCheckbox.isChecked()) {
						FileUtility.deleteDir(new File(DataDirectoryHelper.GetNaviKingTempPath()));
						Downloader.ClearAllState();
					}
					// Returns to whichever screen the update check was opened from, with the
					// settings main screen as the fallback.
					if (UIVersionUpdateCheck.getActiveGroup()==UIVersionUpdateCheck.ACTIVE_GROUP_FROM_HOME) {
						SceneManager.setUIView(R.layout.home);
					} else if (UIVersionUpdateCheck.getActiveGroup()==UIVersionUpdateCheck.ACTIVE_GROUP_FROM_NAVI_MAIN) {
						SceneManager.setUIView(R.layout.navi_main_dialog);
					} else if (UIVersionUpdateCheck.getActiveGroup()==UIVersionUpdateCheck.ACTIVE_GROUP_FROM_NAVI_MENU) {
						SceneManager.setUIView(R.layout.navi_menu);
					}else {
						SceneManager.setUIView(R.layout.setting_main);
					}
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {					
					NaviKingService.beepValneVelHome();
					setActiveGroupId(DOWNLOAD_PROGRESS);
				}
			});
			mGroup2.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	//=========================
	public void setDownloadList(ArrayList<ListItem> array) {
		 // Arms a new run: the next onEnter starts downloading from item 0 in the progress group,
		 // with the keep-files box checked.
		 mArray = array;
		 mCurrentItemIdx = 0;
		 isReadyToDownload = true;
		 bCheckEnable = true;
		 mCurrentGroupId=DOWNLOAD_PROGRESS;
	}
	//=========================
	private void refresh() {
		// Rebuilds the list from mArray. mArray must be non-empty here, since mCurrentItemIdx is
		// at least 0 and get() would throw on an empty list.
		mCurrentItem = null;
		if(mListBox!=null) {
			mListBox.removeAllViews();
		}
		if (mArray !=null) {
			mListBox.initListData(mArray);
			mListBox.refreshListData(mArray);
			mCurrentItem = mArray.get(mCurrentItemIdx);
			// Keeps the previous item visible above the current one; for example, with the current
			// index 3 the list scrolls so item 2 is first.
			if(mCurrentItemIdx>0) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mListBox.setFirstVisiblePos(mCurrentItemIdx-1);	
					}
				});
			}
		}
	}
	//=========================
	public void updateItem(int itemIndex, String text, int resId) {
		// Changes only the second text line and both icons of one item, then asks the list to
		// redraw. itemIndex must be within mArray.
		if (mArray !=null && mArray.size()>0) {
			ListItem item = mArray.get(itemIndex);
			if (item!=null) {
				item.setText2(text);
				item.setNormalResId(resId);
				item.setHighlightResId(resId);
			}
			if(mListBox!=null) {
				mListBox.notifyDataSetChanged();
			}
		}
	}
	//=========================
	@Override
	protected void onEnter() {
		super.onEnter();
		
		Log.v(TAG,"onEnter");
		mCheckbox.setChecked(bCheckEnable);
		// With no task yet, the screen starts uncancelled; otherwise it mirrors the existing
		// task's cancelled state.
		if (bgTask==null) {
			mIsCancel=false;
		} else {
			mIsCancel=bgTask.isCancelled();	
		}
		setActiveGroupId(mCurrentGroupId);
		btnConfirm.setLabelString(activity.getResources().getString(R.string.confirm));
		refresh();
		
		// A freshly armed list starts downloading. Re-entering after a finished run shows the done
		// state again instead of restarting.
		if(isReadyToDownload) {
			Log.v(TAG,"isReadyToDownload");
			startDownloading();
			isReadyToDownload = false;
		}
		else if (mIsUpdateDone) {
			Log.v(TAG,"mIsUpdateDone");
			ShowDoneMsg();
		}
	}
	//=========================
	public static final int URL_REQUEST_TIMEOUT_TIME=30000;
	public static final int URL_READ_TIMEOUT_TIME=10000;
	//=========================
	private void startDownloading() {
		Log.v(TAG,"startDownloading!");
		IsUnZipProgress = false;
		// Passing this as the callback routes extraction percentages to UnZipCB.
		mUnZip=new UnZipUtils(this);
		bgTask = new BackgroundTask(activity);
		bgTask.setThreadName(THREAD_NAME);
		btnCancel.setLabelString(activity.getResources().getString(R.string.cancel));
		Runnable exec = new Runnable() {	
			
			@Override
			public void run() {
				
				Log.v(TAG,"exec");
				// Removes leftovers from an earlier extraction before anything is written.
				ClearTempUnZipPath();
				mCurrentItemIdx=0;
				IsUnZipProgress = false;
				mIsFailed = false;
				mApkFile=null;
				mItemStatus=0;
				for (int j=0 ; j<mArray.size() ; j++ )
				{
					mCurrentItem = mArray.get(j);
					mCurrentItemIdx=j;
					//=========================
					mCount=0;
					//=========================
					ZipFileCount=0;
					// One slot per URL of the item; a slot stays null until its download returns a
					// file.
					mDownloadFile = new File[mCurrentItem.getUrlList().size()];
					if (mCurrentItemIdx>0) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mListBox.setFirstVisiblePos(mCurrentItemIdx-1);	
							}
						});
					}
					NaviKingUtils.SetWifiPolicyNever(activity);
					//Download Files, up to three attempts each
					for (int i=0;i<mDownloadFile.length;i++) {
						mCurrZipProcessIndex=i;
						for (int j1=0;j1<3;j1++) {
							// Stops retrying once this file has been obtained without failure, or
							// as soon as a cancel arrives.
							if ((mDownloadFile[i]!=null && !mIsFailed) || mIsCancel) {
								break;
							}
							Downloader downloader = null;
							try {
								downloader=new Downloader(NaviKing.getInstance(), bgTask, new URL(mCurrentItem.getUrlList().get(i)));
								mDownloadFile[i]=downloader.getFile(DataDirectoryHelper.GetDownloadTempPath(true));
								mIsFailed=downloader.checkFailed();
							} catch (MalformedURLException e) {
								e.printStackTrace();
							}
							if (downloader!=null) {
								downloader.stop();
							}
							// A null file or a failed flag uses up this attempt and tries again,
							// up to three in total.
							if (mDownloadFile[i]==null || mIsFailed) {
								continue;
							}
							break;
						}
						// After the attempts, a missing file (including one skipped by cancel)
						// marks the run failed and ends the worker. Later items are not processed,
						// and postExec shows the failure.
						if (mDownloadFile[i]==null || !mDownloadFile[i].exists()) {
							mIsFailed=true;
							return;
						} else {
							// indexOf > 0 matches the extension anywhere after the first
							// character; for example, "vr1.zip" gives 3 and is counted.
							if (mDownloadFile[i].getName().toLowerCase().indexOf(".zip")>0) {
								ZipFileCount++;
							} else if (mDownloadFile[i].getName().toLowerCase().indexOf(".apk")>0) {
								mApkFile=mDownloadFile[i];
							}
						}
					}
					// Reached after every file of the item is present, and still stops if a cancel
					// arrived after the last download.
					if (mIsCancel || mIsFailed) {
						break;
					}
					//	UnZip Files
					UnZipedCount=0;
					for (int i=0;i<mDownloadFile.length;i++) {
						if (mDownloadFile[i]!=null && mDownloadFile[i].exists()) {
							mCurrZipProcessIndex=i+1;
							//  若為壓縮檔進行解壓操作，若為apk不需解壓
							if (mDownloadFile[i].getName().toLowerCase().indexOf(".zip")>0) {
								progress = 0;
								IsUnZipProgress=true;
								File tmpDir=DataDirectoryHelper.GetUnZipTempPath(true);
								String strName =mDownloadFile[i].getName().toLowerCase();
								String destPath=getDestPath(strName);
								File fDestPath = new File(destPath);
								if (!fDestPath.exists()) {
									fDestPath.mkdirs();
								}
								// Downloader is told which URL is being extracted, and this is
								// reset after a successful move.
								Downloader.SetUnZipState(mCurrentItem.getUrlList().get(i));
								mUnZip.UnZipFile(mDownloadFile[i].getAbsolutePath(), tmpDir.getAbsolutePath()+"/", null);
								// On stop, only the top-level entries of the temp folder are
								// deleted here.
								if (mUnZip.IsCanceled()) {
									Log.v(TAG,"Unzip Failed or Canceled!");
									File[] files = tmpDir.listFiles();
									for (int k=0;k<files.length;k++) {
										files[k].delete();
									}
								} else {
									Log.v(TAG,"Unzip Failed or Canceled!2");
									UnZipedCount++;
									// When the last zip of the item finishes, the item's status
									// changes before its files are moved.
									if (ZipFileCount==UnZipedCount) {
										Message msg=new Message();
										msg.what = MSG_FILE_UPDATING;
										msg.arg1 = mCurrentItemIdx;
										mMSGHandler.sendMessage(msg);
									}

									moveFiles(tmpDir, destPath, true);
									mDownloadFile[i].delete();
									Downloader.SetUnZipState("");
								}
								IsUnZipProgress=false;
							}
						}
					}
					// Sent once per item whether or not it had archives, marking that item
					// finished.
					Message msg=new Message();
					msg.what = MSG_UPDATE_DOWN;
					msg.arg1 = mCurrentItemIdx;
					mMSGHandler.sendMessage(msg);
				}
			}
		};
		
		Runnable postExec = new Runnable() {
			@Override
			public void run() {
				Log.v(TAG,"postExec");
				// A cancelled run neither installs nor shows the done state. A failed run that was
				// not cancelled still reaches ShowDoneMsg, which reports the failure.
				if (!mIsCancel) {
					if (mApkFile!=null) {
						openFile(mApkFile);
					}
				}
				if (!mIsCancel) {
					ShowDoneMsg();
				}
			}	
		};
		Runnable cancel = new Runnable() {	
			@Override
			public void run() {
				Log.v(TAG,"cancel");
			}	
		};
		Runnable progressUpdate = new Runnable() {
			@Override
			public void run() {			
				// Local copy because the confirm handler may null bgTask at any time.
				BackgroundTask task = bgTask;
				if(!mIsCancel && task != null) {
				    //Show Download & UnZip status
					//Update List item data
					progress = task.getPublishProgress();
					String NotifyString = "";
					if(IsUnZipProgress) {
						NotifyString = activity.getResources().getString(R.string.version_update_check_unzip)+" "+progress+"%";
					}
					else {
						int temp = 1;
						if (mDownloadFile!=null) {
							temp=mDownloadFile.length;							
						}
						// Combines per-file download progress using integer division: with 4 URLs,
						// file index 2 at 50% gives 50/4 + 100/4*2 = 12 + 50 = 62. With 3 URLs,
						// the last file at 100% shows 33 + 66 = 99.
						progress = progress/temp+100/temp*mCurrZipProcessIndex;	
						NotifyString = activity.getResources().getString(R.string.version_update_check_download)+" "+progress+"%";
					}
					updateItem(mCurrentItemIdx, NotifyString, R.drawable.icon_downloading);
				}
			}
		};

		bgTask.execute(exec, postExec, cancel, progressUpdate);
	}
	//=========================
	/**
	 * GET Destination Path By zip file Name
	 */
	private String getDestPath(String strName) {
		// Expects the lowercased archive name. Exact names pick a folder under the user data path;
		// names starting with "navikingmap" go to the data path, and anything else goes to the
		// default data path.
		String destPath="";
		if (strName.compareTo("vr1.zip")==0) {
			destPath=DataDirectoryHelper.GetNaviKingUserDataPath()+"VR";
		}
		else if (strName.compareTo("vr3.zip")==0) {
			destPath=DataDirectoryHelper.GetNaviKingUserDataPath()+"VR";
		}
		else if (strName.compareTo("vr5.zip")==0) {
			destPath=DataDirectoryHelper.GetNaviKingUserDataPath()+"VR";
		}
		else if (strName.compareTo("vr4.zip")==0) {
			destPath=DataDirectoryHelper.GetNaviKingUserDataPath()+"VR/bin/Model";
		}
		else if (strName.compareTo("vr6.zip")==0) {
			destPath=DataDirectoryHelper.GetNaviKingUserDataPath()+"VR/bin/POIAddr";
		}else if (strName.compareTo("vr7.zip")==0) {
			destPath=DataDirectoryHelper.GetNaviKingUserDataPath()+"VR";
		}else if (strName.compareTo("vr8.zip")==0) {
			destPath=DataDirectoryHelper.GetNaviKingUserDataPath()+"VR/lib";
			// Choosing this archive also signals VRUtils that the inner engine files need
			// updating.
			VRUtils.NeedUpdateInnerEngineFile();
		}else if (strName.compareTo("vr9.zip")==0) {
			destPath=DataDirectoryHelper.GetNaviKingUserDataPath()+"VR";
		}
		else if (strName.compareTo("vr10.zip")==0) {
			destPath=DataDirectoryHelper.GetNaviKingUserDataPath()+"VR";
		}
		else if (strName.compareTo("vr11.zip")==0) {
			destPath=DataDirectoryHelper.GetNaviKingUserDataPath()+"VR";
		}
		else if (strName.compareTo("vr12.zip")==0) {
			destPath=DataDirectoryHelper.GetNaviKingUserDataPath()+"VR";
		}
		else if (strName.startsWith("navikingmap")) {
			destPath=DataDirectoryHelper.GetDataPath();							
		}
		else {
			destPath=DataDirectoryHelper.GetNaviKingDataPath();
		}
		Log.v(TAG,"Dest Path:"+destPath);
		return destPath;
	}
	//=========================
	/**
	 * Move Unzip files to destination directory
	 * @param file
	 * @param DestPath
	 * @param IsRoot
	 */
	private void moveFiles(File file,String DestPath,boolean IsRoot) {
		// Moves a tree recursively. The root folder's own name is dropped, so tmp/a/b.dat becomes
		// DestPath/a/b.dat.
		String filename="";
		if (IsRoot) {
			filename="";
		} else {
			filename="/"+file.getName();
		}
		if(file.isDirectory()) {
			File dest = new File(DestPath+filename);
			if(!dest.exists())
				dest.mkdir();
			File[] files = file.listFiles();
			for(int k = 0 ; k < files.length ; k++) {
				moveFiles(files[k], DestPath+filename, false);				
			}
			// Subfolders are removed once emptied; the root temp folder stays and is cleared by
			// ClearTempUnZipPath on the next run.
			if (!IsRoot) {
				file.delete();
			}
		} else {
			File dest = new File(DestPath+filename);
			// An existing destination file is deleted first, so the move replaces it.
			if(dest.exists())
				dest.delete();
			file.renameTo(dest);
		}
	}
	//=========================
	private void ShowDoneMsg() {
		// The cancel button becomes a close button in both outcomes.
		btnCancel.setLabelString(activity.getResources().getString(R.string.close));
		setActiveGroupId(DOWNLOAD_PROGRESS);
		// On failure, a dialog with only a close button is shown and the screen is left
		// immediately, back to where the update check was opened from.
		if (mIsFailed) {
			Activity act=SceneManager.getActivity();
			UIMessage msgDialog = new UIMessage(act);
			msgDialog.setMessageTitle(act.getString(R.string.version_update_check_download_name));
			msgDialog.setMessageBody("下載失敗", Gravity.CENTER, 0);
			msgDialog.setMessageBodyText(activity.getResources().getString(R.string.web_connecting_title), Gravity.CENTER, 0);	
			msgDialog.getPositiveBtn().setVisibility(View.INVISIBLE);
			msgDialog.getNegativeBtn().setLabelString(act.getString(R.string.close));
			msgDialog.show();

			if (UIVersionUpdateCheck.getActiveGroup()==UIVersionUpdateCheck.ACTIVE_GROUP_FROM_HOME) {
				SceneManager.setUIView(R.layout.home);
			} else if (UIVersionUpdateCheck.getActiveGroup()==UIVersionUpdateCheck.ACTIVE_GROUP_FROM_NAVI_MAIN) {
				SceneManager.setUIView(R.layout.navi_main_dialog);
			} else if (UIVersionUpdateCheck.getActiveGroup()==UIVersionUpdateCheck.ACTIVE_GROUP_FROM_NAVI_MENU) {
				SceneManager.setUIView(R.layout.navi_menu);
			}else {
				SceneManager.setUIView(R.layout.setting_main);
			}
		} else {
			// Makes a later onEnter show this done state again. Close then navigates back the same
			// way the cancel confirmation does.
			mIsUpdateDone=true;
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {					
					NaviKingService.beepValneVelHome();
					mIsCancel=true;
					if (UIVersionUpdateCheck.getActiveGroup()==UIVersionUpdateCheck.ACTIVE_GROUP_FROM_HOME) {
						SceneManager.setUIView(R.layout.home);
					} else if (UIVersionUpdateCheck.getActiveGroup()==UIVersionUpdateCheck.ACTIVE_GROUP_FROM_NAVI_MAIN) {
						SceneManager.setUIView(R.layout.navi_main_dialog);
					} else if (UIVersionUpdateCheck.getActiveGroup()==UIVersionUpdateCheck.ACTIVE_GROUP_FROM_NAVI_MENU) {
						SceneManager.setUIView(R.layout.navi_menu);
					}else {
						SceneManager.setUIView(R.layout.setting_main);
					}
				}
			});	
		}
	}
	//=========================
	/**
	 * Open a file to ready user to install .apk files
	 * @param f
	 */
	private void openFile(File f) {
		String applicationID = "com.tortafen";
		Intent intent = new Intent();

		// From Android N onward a content URI from FileProvider is needed for the installer;
		// earlier versions take a plain file URI typed by getMIMEType.
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri contentUri = FileProvider.getUriForFile(activity, applicationID + ".fileProvider", f);
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
		} else {
			String type = getMIMEType(f);
			intent.setDataAndType(Uri.fromFile(f), type);
		}
		activity.startActivity(intent);
	}
	//=========================
	private String getMIMEType(File f) {
		String type="";
		String fName = f.getName();
		// Takes the text after the last dot in lower case; with no dot, lastIndexOf is -1 and the
		// whole name is used.
		String end=fName.substring(fName.lastIndexOf(".")+1,fName.length()).toLowerCase();
		if(end.equals("m4a")||end.equals("mp3")||end.equals("mid")||
				end.equals("xmf")||end.equals("ogg")||end.equals("wav")){
			type = "audio"; 
		}else if(end.equals("3gp")||end.equals("mp4")){
			type = "video";
		}else if(end.equals("jpg")||end.equals("gif")||end.equals("png")||
				end.equals("jpeg")||end.equals("bmp")){
			type = "image";
		}else if(end.equals("apk")){
			type = "application/vnd.android.package-archive";
		}else{
			type="*";
		}
		if(!end.equals("apk")){
			type += "/*";
		}
		return type;
	}
	//=========================
	@Override
	protected void onExit() {
		super.onExit();
		// Saves the checkbox so the choice survives leaving and re-entering the screen.
		bCheckEnable=mCheckbox.isChecked();
	}
	//=========================
	private Handler mMSGHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Updates whichever instance SceneManager has registered for this layout, not
			// necessarily this object.
			UIUpdateDownloadProcess control = (UIUpdateDownloadProcess)SceneManager.getController(R.layout.update_download_process);
			switch(msg.what) {                                     
			case MSG_FILE_UPDATING:
				control.updateItem(msg.arg1, "檔案更新中", R.drawable.icon_downloading);
				break;
			case MSG_UPDATE_DOWN:
				control.updateItem(msg.arg1, "下載完成", R.drawable.icon_finished);
				break;
			}
		}
	};
	//=========================
	@Override
	public void UnZipCB(int percentage) {
		// Only called while an archive is being extracted, so ZipFileCount is at least 1. For
		// example, with 2 zips, the first done and the second at 40%, (100+40)/2 = 70.
		progress =(UnZipedCount*100+percentage)/ZipFileCount;
		if (progress>100) {
			progress=100;
		}
		BackgroundTask task = bgTask;
		if (task != null) {
			task.setPublishProgress(progress);
		}
	}
	//=========================
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean result = false;

		// Back acts like the visible button. Cancel takes priority: it opens the confirmation,
		// returns to progress, or closes when done. Confirm is used only when cancel is hidden.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			btnCancel = (CompositeButton)view.findViewById(R.id.btn_cancel);
			if (btnCancel.getVisibility() == View.VISIBLE)
			{
				View.OnClickListener ClickListener = btnCancel.getOnClickListener();
				if (ClickListener != null)
				{
					ClickListener.onClick(btnCancel);
				}
			}
			else
			{
				btnConfirm = (CompositeButton)view.findViewById(R.id.btn_confirm);
				if (btnConfirm.getVisibility() == View.VISIBLE)
				{
					View.OnClickListener ClickListener = btnConfirm.getOnClickListener();
					if (ClickListener != null)
					{
						ClickListener.onClick(btnConfirm);
					}
				}
			}

			result = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			btnConfirm = (CompositeButton)view.findViewById(R.id.btn_confirm);
			if (btnConfirm.getVisibility() == View.VISIBLE)
			{
				View.OnClickListener ClickListener = btnConfirm.getOnClickListener();
				if (ClickListener != null)
				{
					ClickListener.onClick(btnConfirm);
				}
			}

			result =  true;
		}
		else
		{
			result = super.onKeyPressed(keyCode, event);
		}
		
		return result;
	}
	//=========================
	// Returns true when the name cannot be checked
	private static boolean CheckNaviKingString(String strName) {
		boolean a =true;
		Pattern Regex;
		Matcher RegexMatcher;
		try {
			// Matches anywhere in the name (find, not full match), case-flexible on the first
			// letters; for example, "NaviKing Map.zip" matches. The unescaped dot accepts any
			// character before "zip".
			Regex=Pattern.compile("[nN]*avi[kK]*ing[\\w\\s]*.zip", Pattern.CANON_EQ);
			RegexMatcher=Regex.matcher(strName);
			a=RegexMatcher.find();
		} catch (PatternSyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return a;
	}
	//=========================
	public static void ClearTempUnZipPath() {
		File path=DataDirectoryHelper.GetUnZipTempPath(false);
		ClearTempUnZipPath(path);
	}
	//=========================
	public static void ClearTempUnZipPath(File path) {
		Log.v(TAG,"ClearTempUnZipPath");
		try {
			// Deletes the contents and then the folder itself. Errors are only logged, so the
			// caller never sees a failure.
			if (path.exists()) {
				FileUtility.deleteDir(path);
				path.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//=========================
	public static void ClearTempDownloadPath() {
		File path=DataDirectoryHelper.GetDownloadTempPath(false);
		ClearTempDownloadPath(path);
	}
	//=========================
	public static void ClearTempDownloadPath(File path) {
		// Same clearing as ClearTempUnZipPath, applied to the download temp folder.
		if (path.exists()) {
			try {
				FileUtility.deleteDir(path);
				path.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//=========================
	/**
	 * Get all files size in current folder
	 * @param dir
	 * @return
	 */
	public static long GetFolderSize(File dir) {
		// Sums file sizes recursively. dir must be an existing directory, because listFiles
		// returns null otherwise and the loop would throw.
		long size=0;
		for (File file : dir.listFiles()) {
			if (file.isFile()) {
				size += file.length();
			}
			else
				size += GetFolderSize(file);
		}
		return size;
	}
	//=========================
	public static void ClearNaviKingZipFileOnly() {
		File path=DataDirectoryHelper.GetDownloadTempPath(false);
		if (!path.exists()) {
			return;
		}
		// Only top-level files in the download temp folder whose names match CheckNaviKingString
		// are deleted; every other temp file is kept.
		File[] files2 = path.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return CheckNaviKingString(filename);
			}
		});
		File mFile;
		for (int j=0;j<files2.length;j++) {
			mFile=files2[j];
			mFile.delete();
		}
	}
}
