/*
 * Reports through a two-method callback whether the N3 database directory exists, and builds a
 * non-cancelable confirmation dialog. The delete button removes the N3 engine database path
 * recursively, inside the click handler, before calling onDeleteDone. The other button only calls
 * onDeleteDone, so the caller goes on the same way whichever choice is made.
 */
package com.tortafen.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tortafen.R;
import com.tortafen.api.utility.DialogAgent;

import java.io.File;

public class N3FileChecker {

	private static final String TAG = "N3FileChecker";
	
	public interface DbDeleteInterface {
		public void onDeleteDone();
	}
	
	public interface DbCheckExistInterface {
		public void onDbExist();
		public void onDbNotExist();
	}
	
	/**
	 * Calls exactly one of the two callback methods, synchronously, depending on whether the
	 * directory exists; the callback must not be null.
	 */
	public static void checkN3DataBase(final Context ctx, DbCheckExistInterface dbCheckExistInterface) {
		if(checkN3DataBaseExist(ctx)) {
			dbCheckExistInterface.onDbExist();
		}else{
			dbCheckExistInterface.onDbNotExist();
		}
	}
	
	private static boolean checkN3DataBaseExist(final Context ctx) {
		return DataDirectoryHelper.isN3DataBaseDirExist(ctx);
	}
	
	public static AlertDialog.Builder getDialogOfDelete(final Context ctx, final DbDeleteInterface dbDeleteInterface) {
		AlertDialog.Builder dialog = DialogAgent.getBaseDialog(ctx, ctx.getString(R.string.dialog_delete_n3_database_title),
				ctx.getString(R.string.dialog_delete_n3_database_msg));
		dialog.setPositiveButton(ctx.getString(R.string.dialog_delete_n3_database_delete),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteN3DataBase(ctx);
						dbDeleteInterface.onDeleteDone();
					}
				}
		);
		dialog.setNegativeButton(ctx.getString(R.string.dialog_delete_n3_database_not_to_delete),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dbDeleteInterface.onDeleteDone();
					}
				}
		);
		// With cancel turned off, back or outside taps cannot dismiss the dialog, so one of the
		// two buttons, and with it onDeleteDone, is the only way out.
		return dialog.setCancelable(false);
	}
	
	private static void deleteN3DataBase(final Context ctx) {
		File fileOrDirectory = new File(DataDirectoryHelper.getEngineDBPathN3(ctx));
		deleteRecursive(fileOrDirectory);
	}
	
	/**
	 * Children are removed first because File.delete fails on a directory that is not empty.
	 */
	private static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
		    for (File child : fileOrDirectory.listFiles()) {
		        deleteRecursive(child);
		    }
		}   
		fileOrDirectory.delete();
	}
}
