/*
 * Downloads one or more guidebook files in the background, shows progress for each file, and lets
 * the user cancel through a confirmation view. A caller sets the items with setDownloadList, and
 * onEnter then runs startDownloading once. Its background Runnable calls getFile for each item
 * with up to three attempts, renames or reorders each finished file, and counts successes and
 * failures. The progress Runnable reads mCount and mFileSize, which the loop writes, and postExec
 * picks a done or fail message from mIsCancel and mIsFail. UI listeners set mIsCancel, and the
 * loop checks it between reads to stop early.
 */
package com.tortafen.ui.info;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.BackgroundTask;
import com.tortafen.utility.UnZipCB;
import com.tortafen.utility.UnZipUtils;
import com.tortafen.widget.CompositeButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Vector;

import org.apache.http.util.EncodingUtils;

/**
 * 下载导览检查
 *
 */
public class UIGuidebookDownloadProcess extends UIControl implements UnZipCB{
	
	/**
	 * Header caption, switched between the in-progress, confirm and finished texts by
	 * setActiveGroupId and ShowDoneMsg.
	 */
	TextView tvTitle;
	/**
	 * 下载流程状态
	 */
	public static final int DOWNLOAD_PROGRESS = 1;
	
	/**
	 * 取消确认对话框
	 */
	public static final int CANCEL_CONFIRM = 2;
	
	
	private CompositeButton btnConfirm;		// 确认按钮
	private CompositeButton btnCancel;		// 取消按钮
	
	//unzip.java callback
	private boolean IsUnZipProgress;//顯示狀態更新用
	
	
	// 此LayoutID建立结束后返回, 须设置
	private int mGoBackResIdAfterDone;
	
	private TextView tvDownloadStatus;				// 下载流程状态
	private TextView tvDownloadCancelConfirm;		// 取消确认对话框
	
	/**
	 * Items to fetch, in order; either setDownloadList overload replaces the whole list, and the
	 * background loop indexes it in step with downloadFile.
	 */
	private Vector<UIGuidebookThemeList.GuidebookCheckItem> mDownloadList = new Vector<UIGuidebookThemeList.GuidebookCheckItem>();
	
	/**
	 * Set by setDownloadList and cleared by onEnter once startDownloading is called, so entering
	 * the screen again does not start a second batch.
	 */
	private boolean isReadyToDownload = false;
	/**
	 * True once postExec has shown a result; with no batch pending, onEnter redraws that result
	 * instead of a bare progress view.
	 */
	private boolean mIsUpdateDone = false;
	/**
	 * Checked before each attempt and after each 1024-byte read in getFile; the confirm listener,
	 * both close buttons and a null stream set it.
	 */
	private boolean mIsCancel;
	/**
	 * Set only together with mIsCancel when getFile gets a null stream, so postExec shows the fail
	 * message instead of nothing.
	 */
	private boolean mIsFail;
	/**
	 * Remembers that the cancel confirmation was open, so onEnter reopens it instead of the
	 * progress view.
	 */
	private boolean isCancelStatus = false;
	/**
	 * One slot per list item; a null slot means no attempt has produced a file yet, which is what
	 * the retry loop tests.
	 */
	private File [] downloadFile;
	/**
	 * Bytes written for the current item; reset once per item, not per attempt, and read by the
	 * progress Runnable.
	 */
	private int mCount;
	private int mFileSize;
	private int progress;
	private String mGuidebookName;
	private int mSuccessCount;
	private int mFailedCount;
	
	private UnZipUtils mUnZip;

	/**
	 * Created anew for each batch in startDownloading; getFile and UnZipCB report progress through
	 * it.
	 */
	private BackgroundTask bgTask;
	
	protected static final int GUI_STOP_NOTIfIER = 0x108; 
	protected static final int GUI_THREADING_NOTIFIER = 0x109; 
	
	/**
	 * By default the finished screen's close button returns to the theme list layout;
	 * SetGoBackResIdAfterDone can change that.
	 */
	public UIGuidebookDownloadProcess(){
		this.mGoBackResIdAfterDone = R.layout.info_guidebook_theme_list;
	}
	
	
	

	@Override
	protected void loadSubViews() {
		
		
	}
	
	/**
	 * Looks up the views that setActiveGroupId, onEnter and the message methods use, so it has to
	 * run before any of them.
	 */
	@Override
	protected void init() {
		
		btnCancel = (CompositeButton)view.findViewById(R.id.btn_cancel);
		btnConfirm = (CompositeButton)view.findViewById(R.id.btn_confirm);
		tvDownloadStatus = (TextView)view.findViewById(R.id.update_label_download);
		tvDownloadCancelConfirm = (TextView)view.findViewById(R.id.update_label_cancelconfirm);
		tvTitle = (TextView)view.findViewById(R.id.update_label_name);
		btnCancel.setLabelString(activity.getResources().getString(R.string.cancel));
		tvTitle.setText("下載中");
	}
	
	@Override
	protected void unloadSubViews() {
		
	}

	/**
	 * Toggles visibility between the progress view and the cancel confirmation and rebinds
	 * btnCancel each time, because that button cancels in one view and steps back in the other;
	 * any other value changes nothing.
	 */
	public void setActiveGroupId(int viewGroupId) {
		switch(viewGroupId) {
			
		case DOWNLOAD_PROGRESS:
			
			tvDownloadStatus.setVisibility(View.VISIBLE);
			tvDownloadCancelConfirm.setVisibility(View.INVISIBLE);
			btnConfirm.setVisibility(View.INVISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
			tvTitle.setText("下載中");
			
			// 设置取消按钮功能
			btnCancel.setOnClickListener(new View.OnClickListener ()
			{
				// Opening the confirmation does not pause the download; the loop keeps running
				// until the confirm button raises mIsCancel.
				public void onClick(View arg0) {
					NaviKingService.beepValneVelHome();
					setActiveGroupId(CANCEL_CONFIRM);
					isCancelStatus = true;
				}
			});
			
			break;
			
		case CANCEL_CONFIRM:
			
			// The wording depends on whether confirming would stop an unzip or a download.
			if(IsUnZipProgress==true)
			{
				tvDownloadCancelConfirm.setText(
						activity.getResources().getString(R.string.version_update_check_cancelunzip));
			} 
			else
			{
				tvDownloadCancelConfirm.setText(
						activity.getResources().getString(R.string.version_update_check_cancelconfirm));
			}
			
			tvDownloadStatus.setVisibility(View.INVISIBLE);
			tvDownloadCancelConfirm.setVisibility(View.VISIBLE);
			btnConfirm.setVisibility(View.VISIBLE);
			tvTitle.setText("下載確認");
			
			// 设置确认按钮功能
			btnConfirm.setOnClickListener(new View.OnClickListener ()
			{
				// Confirming either stops the unzip or raises mIsCancel, which the loop sees at
				// its next read; the screen leaves at once, without waiting for the task to end.
				public void onClick(View arg0) {
					NaviKingService.beepValneVelHome();
					isCancelStatus = false;
					if(IsUnZipProgress == true)
					{
						mUnZip.StopUnZip();
					} else {
						mIsCancel = true;
					}
					
					//回到上一頁
					UIGuidebookThemeList.RefreshGuidebookArray();
					returnToPrevious();
				}
			});
			
			// 设置取消按钮功能
			btnCancel.setOnClickListener(new View.OnClickListener ()
			{
				// Closes the confirmation without stopping anything and goes back to the progress
				// view.
				public void onClick(View arg0) {
					NaviKingService.beepValneVelHome();
					isCancelStatus = false;
					setActiveGroupId(DOWNLOAD_PROGRESS);
				}
			});
			break;
		}
	}
	
	/**
	 * 设置下载项目(单个)
	 * @param Item
	 */
	public void setDownloadList(UIGuidebookThemeList.GuidebookCheckItem Item) {
		// Single-item form; clears any earlier list so that only this item is fetched.
		mDownloadList.clear();
		mDownloadList.add(Item);
		isReadyToDownload = true;
	}
	
	/**
	 * 设置下载项目
	 * @param Items
	 */
	public void setDownloadList(Vector < UIGuidebookThemeList.GuidebookCheckItem > Items) {
		mDownloadList.clear();
		mDownloadList.addAll(Items);
		isReadyToDownload = true;
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		
		// Restores the view on each entry: the confirmation if it was open, otherwise progress,
		// starting a pending batch or redrawing a finished result.
		if (isCancelStatus) {
			setActiveGroupId(CANCEL_CONFIRM);
		} else {
			setActiveGroupId(DOWNLOAD_PROGRESS);
			btnConfirm.setLabelString(activity.getResources().getString(R.string.confirm));
			btnCancel.setLabelString(activity.getResources().getString(R.string.cancel));
			if(isReadyToDownload)
			{
				// Shows 0% until the first progress update arrives.
				tvDownloadStatus.setText(activity.getResources()
						.getString(R.string.version_update_check_download)
						+ "0%");
				
				startDownloading();
				isReadyToDownload = false;
			}
			else if(mIsUpdateDone == true)
			{
				if(mIsFail == true)
				{
					ShowFailMsg();
				} else {
					ShowDoneMsg();
				}
			}
		}
	}
	/**
	 * Method for reset this class to the initial state
	 * 1.reset isCancelStatus
	 */
	public void setInit() {
		isCancelStatus = false;
	}
	
	/**
	 * Resets the result flags and counters, then hands the batch to a fresh BackgroundTask as four
	 * Runnables: work, completion, cancel and progress.
	 */
	private void startDownloading()
	{
		mIsCancel = false;
		mIsFail = false;
		mIsUpdateDone = false;
		mSuccessCount = 0;
		mFailedCount = 0;
		Log.v("Guidebook","startDownloading");
		bgTask = new BackgroundTask(activity);
		Runnable exec = new Runnable(){
			public void run() {
				IsUnZipProgress = false;
				
				downloadFile = new File[mDownloadList.size()];
				downloadLoop:
				for (int i = 0; i < mDownloadList.size() && !mIsCancel; i++){
					UIGuidebookThemeList.GuidebookCheckItem item = mDownloadList.get(i);
					mGuidebookName = item.name;
					mFileSize = item.fileSize;
					mCount = 0;
					/** If download file failed retry 3 times. **/
					for(int n = 0; n < 3; n++) {
						try {
							if (downloadFile[i] == null && !mIsCancel) {
								downloadFile[i] = getFile(item.downloadPath, item.name, item.downloadType);
							}else{
								break;
							}
						}catch (Exception e) {
							// An unexpected error stops the whole download batch.
							break downloadLoop;
						}
					}
					// A cancel during this item skips its bookkeeping and ends the batch.
					if(!mIsCancel) {
						if (downloadFile[i] != null) {
							// Type 1 replaces an installed guidebook: the old file is deleted
							// first, then substring(4) drops the temp prefix that getFile added,
							// e.g. tempCity.LYS becomes City.LYS.
							if (item.downloadType == 1) {
								if(item.filePath.length() > 0) {
									// Delete the old guidebook.
									File old = new File(item.filePath);
									old.delete();
								}
								// Rename the new downloaded guidebook.
								File n = new File(downloadFile[i].getParent() + "/" + 
										downloadFile[i].getName().substring(4));
								downloadFile[i].renameTo(n);
							}
							mSuccessCount++;
							item.delete = true;
							if (item.downloadType == 2) {
								// Set download install guidebook order to last.
								UIThemeSort.setGuidebookOrder(item.name, -1);
							}
						} else {
							// A null slot after all three attempts counts as one failure, and the
							// batch moves on to the next item.
							mFailedCount++;
						}
					} else 
						break;
				}
				// Runs on the background thread once the loop ends, whether it finished, was
				// cancelled or stopped on an exception.
				UIGuidebookThemeList.RefreshGuidebookArray();
			}
		};
		
		Runnable postExec = new Runnable() {
			public void run() {
				// Items that still fail after their retries are counted in mFailedCount and shown by
				// ShowDoneMsg. A plain user cancel shows nothing.
				if (!mIsCancel) {
					mIsUpdateDone = true;
					ShowDoneMsg();
				} else if(mIsFail == true){
					mIsUpdateDone = true;
					ShowFailMsg();
				}
			}
		};
		
		Runnable cancel = new Runnable() {
			public void run() {
			}
		};
		
		Runnable progressUpdate = new Runnable()
		{
			@Override
			public void run()
			{
				// Float division keeps the fraction: 512 of 2048 bytes gives 0.25, shown as 25%.
				// With a size of zero, 0/0 is NaN and casts to 0, while any bytes give infinity,
				// which casts to Integer.MAX_VALUE and is then capped.
				progress = (int)(((float)mCount / (float)mFileSize) * 100);
				if(progress > 100)
				{
					progress = 100;
				}
				tvDownloadStatus.setText(mGuidebookName+"\n"+ activity.getResources()
							.getString(R.string.version_update_check_download) + "："
							+ String.valueOf(progress) + "%");
			}
		};
		
		bgTask.execute(exec, postExec, cancel, progressUpdate);
	}
	
	/**
	 * Turns the progress view into a result: full success, full failure, or a mixed text that
	 * joins three strings with both counts, e.g. 2 succeeded and 1 failed; the cancel button
	 * becomes a close button that goes to mGoBackResIdAfterDone.
	 */
	private void ShowDoneMsg() {
		setActiveGroupId(DOWNLOAD_PROGRESS);
		btnCancel.setLabelString(activity.getResources().getString(R.string.close));
		isCancelStatus = false;
		
		if (mFailedCount == 0) {
			if (tvTitle != null) {
				tvTitle.setText("下載完成");
			}
			
			tvDownloadStatus.setText(String.format(
					activity.getResources().getString(R.string.guidebook_download_success),
					UIGuidebookThemeList.getTypeName()));
		} 
		else if (mSuccessCount == 0) {
			tvDownloadStatus.setText(String.format(
					activity.getResources().getString(R.string.guidebook_download_failed),
					UIGuidebookThemeList.getTypeName()));
		}
		else {
			tvDownloadStatus.setText(String.format(
					activity.getResources().getString(R.string.guidebook_download_some_failed1),
					UIGuidebookThemeList.getTypeName()) + 
					String.format(activity.getResources().getString(R.string.guidebook_download_some_failed2), 
							mSuccessCount) + 
					String.format(activity.getResources().getString(R.string.guidebook_download_some_failed3), 
							mFailedCount));
		}
		
		btnCancel.setOnClickListener(new View.OnClickListener ()
		{
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				mIsCancel = true;
				isCancelStatus = false;
				
				SceneManager.setUIView(mGoBackResIdAfterDone);
			}
		});
	}
	
	/**
	 * Used when a null stream ended the batch; unlike ShowDoneMsg, its close button returns to the
	 * previous scene, and it leaves isCancelStatus unchanged.
	 */
	private void ShowFailMsg() {
		setActiveGroupId(DOWNLOAD_PROGRESS);
		btnCancel.setLabelString(activity.getResources().getString(R.string.close));
		
		tvDownloadStatus.setText(String.format(
				activity.getResources().getString(R.string.guidebook_download_failed),
				UIGuidebookThemeList.getTypeName()));
		
		btnCancel.setOnClickListener(new View.OnClickListener ()
		{
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				mIsCancel = true;
				
				returnToPrevious();
			}
		});
	}
	
	/**
	 * Downloads one URL into the guidebook folder and returns the file, or null when no bytes were
	 * counted or any exception occurred; every exception is caught here, so it never throws.
	 */
	private File getFile(String strPath, String strName, int Type) {
		File f;
		InputStream is = null;
		FileOutputStream fos=null;
		String filePath = "";
		try {
			String fileName = strPath.substring(strPath.lastIndexOf("/") + 1, strPath.length());
			String domain = strPath.substring(0, strPath.lastIndexOf("/") + 1);
			// Only the last path segment is encoded, and the + that URLEncoder uses for a space is
			// turned back into a space, so café book.zip is requested as caf%C3%A9 book.zip.
			String ss=java.net.URLEncoder.encode(fileName, "UTF-8");
			ss = ss.replace("+", " ");
			
			Log.d("test", domain+fileName+", "+domain+ss);
			
			URLConnection conn = new URL(domain+ss).openConnection();
			conn.connect();
			is = conn.getInputStream();
			// A null stream is fatal for the whole batch: both flags are set so that postExec
			// reports failure, and the throw lands in the catch below, which returns null.
			if(is == null) {
				mIsCancel = true;
				mIsFail = true;
				Log.v("Guidebook","stream is null");
				throw new RuntimeException("stream is null");
			}
			String localFileName = strName + ".LYS";
			//---add guidebook file name---
			String content = conn.getHeaderField("content-disposition");
			if(content != null){
				int idx=-1;
				idx = content.indexOf("filename=\"");
				if(idx >= 0) {
					// Skips the ten characters of filename=" and strips the remaining quotes on
					// the next line.
					localFileName = content.substring(idx+10);
					localFileName = localFileName.replaceAll("\"", "");
					
					// Take the low byte of each UTF-16 char and decode those bytes as UTF-8.
					byte [] bb=localFileName.getBytes( "unicode");
					// getBytes with unicode puts a two-byte byte-order mark first, so length minus
					// 2, halved, gives the character count and each read starts two bytes in; five
					// characters give 12 bytes and 5 output bytes.
					byte [] zz=new byte[(bb.length - 2) >> 1];
					for(int i=0;i<zz.length;i++){
					zz[i]=bb[i*2+2];
					}
					localFileName=EncodingUtils.getString(zz, "utf-8");
				}
			}
			// Type 1 saves under a temp prefix next to the guidebook it replaces; the batch loop
			// renames the file after the old one is deleted.
			if(Type == 1)
			{
				filePath = UIGuidebookThemeList.GUIDEBOOK_PATH +"temp"+localFileName;
			}
			else
			{
				filePath = UIGuidebookThemeList.GUIDEBOOK_PATH +localFileName;
			}
			
			f = new File(filePath);
			// Rejects a server-supplied name that resolves outside the folder, such as one
			// containing ../; the IOException is caught below, so this attempt returns null.
			if (!isInsideFolder(new File(UIGuidebookThemeList.GUIDEBOOK_PATH), f)) {
				throw new IOException("file name outside guidebook folder: " + localFileName);
			}
			// delete old file and create a new one.
			if (f.exists())
				f.delete();
			f.createNewFile();
			fos = new FileOutputStream(f);
			byte buf[] = new byte[1024];
			// Copies in 1024-byte chunks, adding to mCount and publishing it after each write; a
			// cancel ends the copy after the current chunk.
			do {
				int numread = is.read(buf);
				if (numread <= 0)
				{
					Log.v("Guidebook",localFileName+" mCount="+mCount);
					break;
				}
				fos.write(buf, 0, numread);
				mCount += numread;
				bgTask.setPublishProgress(mCount);
			} while (!mIsCancel);

			fos.close();
			is.close();
			// A cancelled file is deleted, but its File is still returned when bytes were counted;
			// the batch loop checks mIsCancel before it uses the file.
			if(mIsCancel)
				f.delete();
			// No bytes counted for the item means an empty response, reported as null so that the
			// caller retries.
			if(mCount <= 0)
				f = null;
			return f;

		} catch (Exception e) {
			e.printStackTrace();
			// Closes whichever streams had opened before the failure.
			try { if (fos != null) fos.close(); } catch (IOException ignored) {}
			try { if (is != null) is.close(); } catch (IOException ignored) {}
			if(filePath!=null)
				Log.v("Guidebook","getFile Exception:"+filePath);
			f=null;
		}
		
		
		return f;
	}
	
	/**
	 * Compares canonical paths, so .. and symbolic links are resolved first; the trailing
	 * separator stops a sibling with a longer name from matching, e.g. base /data/guide/ is not a
	 * prefix of /data/guidebook2/x.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getAbsoluteFile().getCanonicalPath();
		String targetPath = target.getAbsoluteFile().getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return targetPath.startsWith(basePath);
	}
	
	private void openFile(File f) {     
	    Intent intent = new Intent();   
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
	    intent.setAction(Intent.ACTION_VIEW);   
	    String type = getMIMEType(f);   
	    intent.setDataAndType(Uri.fromFile(f), type);   
	    activity.startActivity(intent);   
	}
	
	/**
	 * 根据文件后缀名获得对应的MIME类型。
	 */ 
	private String getMIMEType(File f) { 
	    String type = "*";   
	    String fName = f.getName();   
	    String end = fName.substring(fName.lastIndexOf(".")+1,   
	                    fName.length()).toLowerCase();   
	    if(end.equals("m4a") || end.equals("mp3") || end.equals("mid") ||   
	                   end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {  
	        type = "audio";   
	    } else if(end.equals("3gp") || end.equals("mp4")) {   
	        type = "video";   
	    } else if(end.equals("jpg") || end.equals("gif") || end.equals("png") ||
	    		end.equals("jpeg")|| end.equals("bmp")) {   
	        type = "image";   
	    } else if(end.equals("apk")) {   
	        type = "application/vnd.android.package-archive";   
	    } else {
	        type="*";
	    }   
	    if(end.equals("apk")) {   
	    } else {
	        type += "/*";   
	    }   
	    return type;   
	}  
	
	/**
	 * 设置下载完成后返回的LayoutId
	 */
	public void SetGoBackResIdAfterDone(int ResId) {
		mGoBackResIdAfterDone = ResId;
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}
	//unzip.java callback
	public void UnZipCB(int percentage)
	{
		// Stores the unzip percentage and publishes it through the same task that reports download
		// bytes.
		progress = percentage;
		bgTask.setPublishProgress(progress);
	}
	
	/**
	 * Back replays the cancel button's current listener, or the confirm button's when cancel is
	 * hidden, so the key follows whatever role the buttons have; the center key replays confirm
	 * only while it is visible. Both keys are always consumed, and other keys go to the
	 * superclass.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean bKeyHandled = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			bKeyHandled = true;
			
			// 取得目前取消鈕的狀態，依當時狀態來決定要觸發哪個按鈕的事件
			btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
			
			if(btnCancel.getVisibility() == View.VISIBLE) {
				View.OnClickListener ClickListener = btnCancel.getOnClickListener();
				if(ClickListener != null){
					ClickListener.onClick(btnCancel);
				}
			}else{
				// 取消鈕不顯示時，改觸發確認鈕的事件
				btnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
				if(btnConfirm.getVisibility() == View.VISIBLE){
					View.OnClickListener ClickListener = btnConfirm.getOnClickListener();
					if(ClickListener != null){
						ClickListener.onClick(btnConfirm);
					}
				}
			}
		}else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			bKeyHandled = true;
			
			btnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
			if(btnConfirm.getVisibility() == View.VISIBLE){
				View.OnClickListener ClickListener = btnConfirm.getOnClickListener();
				if(ClickListener != null){
					ClickListener.onClick(btnConfirm);
				}
			}
			
		} else {
			bKeyHandled = super.onKeyPressed(keyCode, event);
		}
			
		return bKeyHandled;
		
	}
}
