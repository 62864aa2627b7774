/*
 * Saves the current navigation destinations to a BIG5 JSON file in the user data directory and
 * restores them later. The file holds an object keyed "0", "1", … with Name, Lon and Lat in route
 * order. UpdateTargetToFile writes it from TargetManager, and setBackupTarget followed by
 * saveBackupTarget writes it from TargetPoint objects. CheckTargetFileExist reads it back into
 * TargetManager on its first call only and builds mTargetName. CheckTargetFromFile then shows
 * mTargetName in a dialog that either starts navigation or discards the backup. IsPND returns
 * false, so its guards never return early.
 */
package com.tortafen.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.KwPosition;
import com.tortafen.model.TargetPoint;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.Position;
import com.tortafen.navi.TargetManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.UIMessage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class TargetBackupHelper {
	private static final String TAG = "TargetBackupHelper";	
	private static final String TARGET_BACKUP_FILENAME = "TargetBackup";
	/**
	 * Restore reads only keys "0" to "2"; the writers do not cap the count, so any later
	 * destinations are ignored on restore.
	 */
	private static final int MAX_DESTINATION_NUM = 3;
	
	/**
	 * Set by the first CheckTargetFileExist call and never reset in this class, so the backup is
	 * restored at most once.
	 */
	private static boolean mIsChecked = false;
	/**
	 * Only appended to, by CheckTargetFileExist; it is built once because that method's body runs
	 * once.
	 */
	private static String mTargetName = "";
		
	public static boolean IsChecked() {
		return mIsChecked;
	}
	
	public static void UpdateTargetToFile() {
		
		if(IsPND() == true) {
			return;
		}			
		
		try {
			//delete exist file
			TargetManager targetMgr = NaviKing.targetManager;
			File backupFile = new File(DataDirectoryHelper.GetNaviKingUserDataPath() + TARGET_BACKUP_FILENAME);
			// The old file is deleted before the count check, so an empty destination list leaves
			// no file and the next restore finds nothing.
			if(backupFile.exists() == true) {
				backupFile.delete();
			}
			
			if(0 == targetMgr.GetDestCount()) {
				return;
			}
			
			//create file from target data
			if(backupFile.createNewFile() == true) {
				JSONObject jsRoot = new JSONObject();				
				for(int i=0; i < targetMgr.GetDestCount(); i++) {
					
					Position DestData = targetMgr.DestData(i);
					
					JSONObject jsTarget = new JSONObject();
					// The name comes from the path manager's name table by nameID, and the
					// coordinates from its location table by pointID.
					jsTarget.put("Name", NaviKing.pathManager.g_NameTable.get(DestData.nameID));
					jsTarget.put("Lon", NaviKing.pathManager.g_LocationTable.get(DestData.pointID).lon);
					jsTarget.put("Lat", NaviKing.pathManager.g_LocationTable.get(DestData.pointID).lat);
					
					// Keys are consecutive indexes because restore stops at the first missing key.
					jsRoot.put(Integer.toString(i), jsTarget);
				}
				
				BufferedWriter bw = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(backupFile), "BIG5") );
				
				// toString(1) indents by one space; the reader joins lines, so the layout does not
				// affect parsing.
				bw.write(jsRoot.toString(1));				
				bw.close();	
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/** Targets of the route being planned, kept by setBackupTarget until saveBackupTarget writes them. */
	private static TargetPoint[] mBackupTargets = new TargetPoint[0];

	/**
	 * Replaces any earlier pair; either slot may be null, and saveBackupTarget skips it.
	 */
	public static void setBackupTarget(TargetPoint mid1, TargetPoint dest) {
		mBackupTargets = new TargetPoint[]{mid1, dest};
	}

	/**
	 * Writes the valid targets given to setBackupTarget, in route order, in the same file and
	 * format that UpdateTargetToFile writes and CheckTargetFileExist reads.
	 */
	public static void saveBackupTarget(Context context) {
		if(IsPND() == true) {
			return;
		}

		try {
			JSONObject jsRoot = new JSONObject();
			int count = 0;
			// Kept targets are numbered consecutively, so no key gap appears. For example, a null
			// mid1 and a valid dest store dest under "0".
			for (TargetPoint target : mBackupTargets) {
				if (target == null || !target.isAvaliable()) {
					continue;
				}
				KwPosition position = target.toKwPosition();
				JSONObject jsTarget = new JSONObject();
				jsTarget.put("Name", target.getTargetName());
				jsTarget.put("Lon", position.getLon());
				jsTarget.put("Lat", position.getLat());
				jsRoot.put(Integer.toString(count++), jsTarget);
			}

			// The JSON is built before the old file is deleted, so a JSONException leaves the
			// previous backup in place. When no target is valid, the old file is removed and
			// nothing is written.
			File backupFile = new File(DataDirectoryHelper.GetNaviKingUserDataPath() + TARGET_BACKUP_FILENAME);
			if(backupFile.exists() == true) {
				backupFile.delete();
			}
			if (count == 0) {
				return;
			}
			BufferedWriter bw = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(backupFile), "BIG5") );
			bw.write(jsRoot.toString(1));
			bw.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when at least one destination was added to TargetManager. Every call after the
	 * first returns false without reading the file.
	 */
	public static boolean CheckTargetFileExist() {
		if(mIsChecked == true) {
			return false;
		}
		
		mIsChecked = true;
		File backupFile = new File(DataDirectoryHelper.GetNaviKingUserDataPath() + TARGET_BACKUP_FILENAME);
		
		try {
			if(backupFile.exists() == true) {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(new FileInputStream(backupFile), "BIG5") );
				
				String strLine;
				String strJson = "";
				// Lines are joined without separators, which JSON parsing tolerates because line
				// breaks are only whitespace there.
				while ((strLine = br.readLine()) != null){
					strJson += strLine;
				}
				
				br.close();
				
				PathManager pathMgr = NaviKing.pathManager;
				TargetManager targetMgr = NaviKing.targetManager;
				JSONObject jsRoot = new JSONObject(strJson);
				boolean bAdded = false;
				
				if(jsRoot != null) {					
					for(int i=0; i < MAX_DESTINATION_NUM; i++) {
						// Restores keys in order and stops at the first missing one.
						if(jsRoot.has(Integer.toString(i)) == true) {
							JSONObject jsTarget = jsRoot.getJSONObject(Integer.toString(i));
							if(jsTarget == null) {
								return bAdded;
							}
							
							Position Dest = new Position();
							String name = jsTarget.getString("Name");
							Dest.nameID = pathMgr.GetNewUserPOINameID(name);
							// Builds the dialog text; two names A and B give "＜A＞、＜B＞".
							mTargetName += (i==0 ? "＜" : "、＜") + name + "＞";
							double lon = jsTarget.getDouble("Lon");
							double lat = jsTarget.getDouble("Lat");
							// The coordinates are passed latitude first.
							Dest.pointID = pathMgr.GetNewUserPOIID2(lat, lon);
							
							targetMgr.AddDest(Dest, false);
							bAdded = true;
						}
						else {
							break;
						}
					}
				}
				
				// Any exception goes to the catch and returns false, even when earlier
				// destinations were already added.
				return bAdded;
			}
		
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
		return false;
		
	}
	
	
	public static void ClearTargetFile() {	
		File backupFile = new File(DataDirectoryHelper.GetNaviKingUserDataPath() + TARGET_BACKUP_FILENAME);
		if(backupFile.exists() == true) {
			backupFile.delete();
		}
	}
	
	public static boolean IsPND(){
		return false;
	}
	
	/**
	 * bFileExist is expected to be the result of CheckTargetFileExist, and the dialog appears only
	 * when it is true. Confirming starts navigation with the restored destinations. Cancelling
	 * clears them, deletes the file and sends msg_what to splashHandler. Only the cancel path
	 * sends that message.
	 */
	public static void CheckTargetFromFile(final Context context, boolean bFileExist, final int msg_what, final Handler splashHandler){
		if(IsPND() == true) {
			return;
		}
		
		if(bFileExist == true) {
			final UIMessage MsgDlg = new UIMessage(context, UIMessage.DIALOG_CONFIRM_CANCEL);
			MsgDlg.setTimerClick();
			MsgDlg.setTitle(context.getString(R.string.app_target_backup_title));
			MsgDlg.getHomeBtn().setVisibility(View.GONE);
			MsgDlg.setMessageBody(context.getString(R.string.app_target_backup_desc) + "\n" + mTargetName + "?");
			MsgDlg.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL);				
			MsgDlg.setMessageBodyText("(5秒後將自動規劃)");
			
			MsgDlg.setPositiveButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NaviKingService.beepValneVelHome();
					NaviKing.naviManager.GoNavi();
					MsgDlg.dismiss();
					// Both buttons stop the timer started by setTimerClick after dismissing the
					// dialog.
					MsgDlg.stopTimerClick();
				}
			});
			
			MsgDlg.setNegativeButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NaviKingService.beepValneVelHome();
					NaviKing.targetManager.ClearDest();
					ClearTargetFile();
					Message msg = new Message();
					msg.what = msg_what;
					splashHandler.sendMessage(msg);
					MsgDlg.dismiss();
					MsgDlg.stopTimerClick();
				}
			});
			
			MsgDlg.show();
		}
	}
}
