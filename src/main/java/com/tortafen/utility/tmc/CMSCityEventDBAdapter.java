/*
 * Gives BaseCMSAdapter the database cms2.db, the city_event table and its schema, so every query,
 * insert and count comes from the base class. open() is overridden to return this type for
 * chaining. Each DBTester helper creates and opens its own adapter, does one read, insert or
 * count, and then closes it. Results are shown as Toasts posted with runOnUiThread.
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

public class CMSCityEventDBAdapter extends BaseCMSAdapter {

	public CMSCityEventDBAdapter(Context _context) {
		// The columns match the accident table, but they live in a separate file and table, so the
		// two adapters share no rows.
		super(_context,
			  "cms2.db",
			  "CREATE TABLE city_event (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "dc_content TEXT," 
				+ "dc_city_id INTEGER," 
				+"dc_px INTEGER,"
				+"dc_py INTEGER,"
				+"dc_etype TEXT,"
				+"road_id INTEGER,"
				+"dc_happen_time TEXT,"
				+"dc_update_time TEXT," 
				+"dc_road_name TEXT" +");",
				"city_event");
	}
	
	@Override
	public CMSCityEventDBAdapter open() throws SQLException {
		super.open();
		// Returning this lets callers keep a CMSCityEventDBAdapter reference, as the helpers below
		// do.
		return this;
	}
	
	public static class DBTester {
		public static void test_GetEntry(final Activity act) {
			CMSCityEventDBAdapter cmsAdapter = new CMSCityEventDBAdapter(act);
			cmsAdapter = cmsAdapter.open();
			
			Cursor cursor = cmsAdapter.getAllEntries();
			final ArrayList<DT_Class> mList = cmsAdapter.getAllEnterisList(cursor);
			
			// Toasts the content of the third row (index 2), and only when the table has at least
			// three rows.
			if ( mList.size() > 2 ) {
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(act, mList.get(2).getContent(), Toast.LENGTH_LONG).show();
					}
				});
			}
			cmsAdapter.close();
		}
		
		public static void test_getEntry(Context ctx, int rowId) {
			
		}
		
		public static void test_moveSqlToSdcard() {
			
		}
		
		public static void test_Insert(Context ctx) throws JSONException {
			CMSCityEventDBAdapter cmsAdapter = new CMSCityEventDBAdapter(ctx);
			cmsAdapter = cmsAdapter.open();
			
			cmsAdapter.insertEntry(null);
			
			cmsAdapter.close();
		}
		
		public static void test_showCount(final Activity act) {
			CMSCityEventDBAdapter cmsAdapter = new CMSCityEventDBAdapter(act);
			// The count is taken before close() and held in a final local, which the Runnable
			// reads after the adapter is closed.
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
