/*
 * Keeps city-event entries in their own SQLite database file and table, using the same
 * base-adapter pattern and column layout as the accident adapter. The constructor supplies the
 * file name, the create statement and the table name; querying and inserting come from the base
 * class. The nested tester runs one open–operate–close cycle per method and reports results as
 * toasts on the UI thread.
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

public class CMSCityEventDBAdapter extends BaseCMSAdapter {
	
	public CMSCityEventDBAdapter(Context _context) {
		super(_context, "cms2.db",
				"CREATE TABLE city_event (_id INTEGER PRIMARY KEY AUTOINCREMENT,dc_content TEXT,dc_city_id INTEGER,dc_px INTEGER,dc_py INTEGER,dc_etype TEXT,road_id INTEGER,dc_happen_time TEXT,dc_update_time TEXT,dc_road_name TEXT);",
				"city_event");
	}
	
	/**
	 * Returns this with the subclass type so that open() can start a call chain, as test_showCount
	 * does.
	 */
	@Override
	public CMSCityEventDBAdapter open() throws SQLException {
		super.open();
		return this;
	}
	
	
	public static class DBTester
	{
		public static void test_GetEntry(final Activity act)
		{						
			CMSCityEventDBAdapter cmsAdapter = new CMSCityEventDBAdapter(act);
			cmsAdapter = cmsAdapter.open();
			// Every row is turned into the list first; only after that is the adapter closed at
			// the end of the method.
			Cursor cursor = cmsAdapter.getAllEntries();
			final ArrayList<DT_Class> mList = cmsAdapter.getAllEnterisList(cursor);
			// Index 2 is the third entry, so the toast is shown only when the list holds more than
			// two.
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
			CMSCityEventDBAdapter cmsAdapter = new CMSCityEventDBAdapter(ctx);
			cmsAdapter = cmsAdapter.open();
			cmsAdapter.insertEntry(null);
			cmsAdapter.close();
		}
		
		public static void test_getEntry(Context ctx,int pos)
		{
			
		}		
		
		
		public static void test_showCount(final Activity act)
		{
			CMSCityEventDBAdapter cmsAdapter = new CMSCityEventDBAdapter(act);
			// Open, count and close happen before the toast is posted, so the database is not held
			// open while the UI thread runs.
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
		}
	}
}
