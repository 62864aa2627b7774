/*
 * Keeps accident-prone entries in a local SQLite table. It does this by passing a database file
 * name, the table's create statement and the table name to the base CMS adapter, which supplies
 * the reading, inserting and counting used here. The nested tester opens an adapter, runs one
 * operation and closes it again. Any result it produces is posted to the UI thread as a toast.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.widget.Toast;

import com.tortafen.model.navi.DT_Class;

import java.util.ArrayList;

import org.json.JSONException;

public class CMSAccidentDBAdapter extends BaseCMSAdapter {

	public CMSAccidentDBAdapter(Context _context) {
		super(_context, "cms.db",
				"CREATE TABLE accident_prone (_id INTEGER PRIMARY KEY AUTOINCREMENT,dc_content TEXT,dc_city_id INTEGER,dc_px INTEGER,dc_py INTEGER,dc_etype TEXT,road_id INTEGER,dc_happen_time TEXT,dc_update_time TEXT,dc_road_name TEXT);",
				"accident_prone");
	}
	
	/**
	 * Overridden only to narrow the return type, so callers can chain this class's calls, as in
	 * open().getCount().
	 */
	@Override
	public CMSAccidentDBAdapter open() throws SQLException {
		super.open();
		return this;
	}	
	
	public static class DBTester
	{
		public static void test_GetEntry(final Activity act)
		{						
			CMSAccidentDBAdapter cmsAdapter = new CMSAccidentDBAdapter(act);
			cmsAdapter = cmsAdapter.open();
			// The whole table is read into a list before anything is shown, so the adapter can be
			// closed at the end of this method.
			Cursor cursor = cmsAdapter.getAllEntries();
			final ArrayList<DT_Class> mList = cmsAdapter.getAllEnterisList(cursor);
			// Needs at least three entries because it shows the content at index 2; runOnUiThread
			// makes the toast appear on the UI thread whatever thread calls this.
			if(mList.size() > 2 )
			{
				act.runOnUiThread(new Runnable()
				{
					public void run()
					{
						Toast.makeText(act, mList.get(2).getContent(), Toast.LENGTH_LONG).show();
					}
				});
			}
			
			cmsAdapter.close();
		}
		
		public static void test_Insert(Context ctx) throws JSONException
		{			
			CMSAccidentDBAdapter cmsAdapter = new CMSAccidentDBAdapter(ctx);
			cmsAdapter = cmsAdapter.open();
			cmsAdapter.insertEntry(null);
			cmsAdapter.close();
		}
		
		public static void test_getEntry(Context ctx,int pos)
		{
			
		}		
		
		
		public static void test_showCount(final Activity act)
		{
			CMSAccidentDBAdapter cmsAdapter = new CMSAccidentDBAdapter(act);
			// The count is taken before close(), and finalCount gives the anonymous Runnable a
			// final copy to capture.
			int count = cmsAdapter.open().getCount();
			cmsAdapter.close();
			final int finalCount = count;
			act.runOnUiThread(new Runnable(){				
				public void run() {
					
					Toast.makeText(act, "Count:" + finalCount,Toast.LENGTH_SHORT).show();					
				}				
			});						
		}	
		
		public static void test_moveSqlToSdcard()
		{
			FileUtility.Copy("/sdcard/hi-delete.db", "/data/data/com.tortafen/databases/cms.db");
		}
	}
}
