/*
 * Wraps the accident_prone table of cms.db by passing the database name, schema and table name to
 * BaseCMSAdapter, which does the actual work. open() is overridden only so that it returns this
 * subclass, which lets calls be chained. The nested DBTester helpers each open a new adapter, run
 * one read, insert or count, and then close it. Any result is shown as a Toast posted through
 * runOnUiThread, so the Toast runs on the UI thread even when the helper is called elsewhere.
 */
package com.tortafen.utility.tmc;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.widget.Toast;

import com.tortafen.utility.BaseCMSAdapter;
import com.tortafen.model.navi.DT_Class;

import java.util.ArrayList;

import org.json.JSONException;

public class CMSAccidentDBAdapter extends BaseCMSAdapter {
	
	public CMSAccidentDBAdapter(Context _context) {
		// The schema stores the position as the integers dc_px and dc_py and both times as TEXT.
		// Because _id uses AUTOINCREMENT, new rows get fresh ids even after deletes.
		super(_context,
			  "cms.db",
			  "CREATE TABLE accident_prone (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "dc_content TEXT," 
				+ "dc_city_id INTEGER," 
				+"dc_px INTEGER,"
				+"dc_py INTEGER,"
				+"dc_etype TEXT,"
				+"road_id INTEGER,"
				+"dc_happen_time TEXT,"
				+"dc_update_time TEXT," 
				+"dc_road_name TEXT" +");",
				"accident_prone");
	}
	
	@Override
	public CMSAccidentDBAdapter open() throws SQLException {
		super.open();
		return this;
	}
	
	public static class DBTester {
		public static void test_GetEntry(final Activity act) {
			CMSAccidentDBAdapter cmsAdapter = new CMSAccidentDBAdapter(act);
			cmsAdapter = cmsAdapter.open();
			
			Cursor cursor = cmsAdapter.getAllEntries();
			final ArrayList<DT_Class> mList = cmsAdapter.getAllEnterisList(cursor);
			
			// Only the third row (index 2) is shown, and only when the table has at least three
			// rows; an empty or short table shows nothing.
			if ( mList.size() > 2 ) {
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(act, mList.get(2).getContent(), Toast.LENGTH_LONG).show();
					}
				});
			}
			// The adapter is closed before the posted Runnable runs, and the Runnable reads only
			// mList.
			cmsAdapter.close();
		}
		
		public static void test_getEntry(Context ctx, int rowId) {
			
		}
		
		public static void test_moveSqlToSdcard() {
			
		}
		
		public static void test_Insert(Context ctx) throws JSONException {
			CMSAccidentDBAdapter cmsAdapter = new CMSAccidentDBAdapter(ctx);
			cmsAdapter = cmsAdapter.open();
			
			cmsAdapter.insertEntry(null);
			
			cmsAdapter.close();
		}
		
		public static void test_showCount(final Activity act) {
			CMSAccidentDBAdapter cmsAdapter = new CMSAccidentDBAdapter(act);
			// open() returns the adapter, so the count is read in one chained call. It is kept in
			// a final local so the Runnable can use it after close().
			final int count = cmsAdapter.open().getCount();
			cmsAdapter.close();
			
			act.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(act, "Count:" + count, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
