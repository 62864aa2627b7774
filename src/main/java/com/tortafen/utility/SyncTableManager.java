/*
 * Tracks, for each sync kind (park, airport, movie), whether a sync has run and when, using
 * private SharedPreferences, and edits that kind's local table file from a change list. init must
 * run first: it stores the Context that every preference call uses and resets all three flags and
 * timestamps to zero. After init, IsNeedUpdateSyncTable reports true until UpdateSyncTableRecord
 * records a sync. UpdateSyncTable parses ";"-separated "id,op[,date]" records and appends or
 * removes "id date" lines in the kind's table file. GetLatestTime reads that file back and returns
 * its newest date.
 */
package com.tortafen.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SyncTableManager {
	public static final String PREFS_SYNC_TABLE_RECORD		= "Sync_Table_Record";
	/**
	 * Set only by init; getSharedPreferences dereferences it, so calling any preference method
	 * before init throws NullPointerException.
	 */
	private static Context context;
	
	/**
	 * Kind codes passed to every method. For any other value, IsNeedUpdateSyncTable returns false
	 * and UpdateSyncTableRecord commits no change. The file methods are left with an empty file
	 * name, which never exists, so they do nothing and GetLatestTime returns null.
	 */
	public static int PARK_SYNC 				= 1;
	public static int AIRPORT_SYNC 				= 2;
	public static int MOVIE_SYNC 				= 3;
	
	public static void init(Context con){
		context = con;
		// Overwrites any earlier record, so each init makes every kind due for a sync again.
		SharedPreferences.Editor editor = getSharedPreferences(PREFS_SYNC_TABLE_RECORD).edit();
		editor.putInt("AirPort_Sync", 0);
		editor.putInt("Park_Sync", 0);
		editor.putInt("Movie_Sync", 0);
		editor.putLong("AirPort_Sync_Update_Time", 0);
		editor.putLong("Park_Sync_Update_Time", 0);
		editor.putLong("Movie_Sync_Update_Time", 0);
		
		editor.commit();
	}
	
	public static SharedPreferences getSharedPreferences(String prefName) {
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}
	
	//Check need update
	public static boolean IsNeedUpdateSyncTable(int kind){
		// The result is true when the kind's flag is still 0, or when more than 86400 seconds have
		// passed since its stored time.
		SharedPreferences sp = getSharedPreferences(PREFS_SYNC_TABLE_RECORD);
		boolean needUpdate = false;
		
		if(kind == PARK_SYNC){
			int parkSync = sp.getInt("Park_Sync", 0);
			if(parkSync == 0){
				needUpdate = true;
			}
			else {
				long parkSyncUpdateTime = sp.getLong("Park_Sync_Update_Time", 0);
				// Integer division truncates. For example, 86,400,999 ms elapsed gives 86400,
				// which is not greater than 86400, so no update is due yet; 90,000,000 ms gives
				// 90000, so an update is due. A stored time later than now gives a negative
				// interval and false.
				long intervalDaySec = (System.currentTimeMillis() - parkSyncUpdateTime)/1000;
				if(intervalDaySec > 86400){
					needUpdate = true;
				}
			}
		}
		else if(kind == AIRPORT_SYNC){
			int airPortSync = sp.getInt("AirPort_Sync", 0);
			if(airPortSync == 0){
				needUpdate = true;
			}
			else {
				long airPortSyncUpdateTime = sp.getLong("AirPort_Sync_Update_Time", 0);
				long intervalDaySec = (System.currentTimeMillis() - airPortSyncUpdateTime)/1000;
				if(intervalDaySec > 86400){
					needUpdate = true;
				}
			}
		}
		else if(kind == MOVIE_SYNC){
			int airPortSync = sp.getInt("Movie_Sync", 0);
			if(airPortSync == 0){
				needUpdate = true;
			}
			else {
				long movieSyncUpdateTime = sp.getLong("Movie_Sync_Update_Time", 0);
				long intervalDaySec = (System.currentTimeMillis() - movieSyncUpdateTime)/1000;
				if(intervalDaySec > 86400){
					needUpdate = true;
				}
			}
		}
		
		return needUpdate;
	}
	
	/**
	 * Sets the flag to 1 and stamps the current time, which restarts the one-day window that
	 * IsNeedUpdateSyncTable checks.
	 */
	public static void UpdateSyncTableRecord(int kind){
		SharedPreferences.Editor editor = getSharedPreferences(PREFS_SYNC_TABLE_RECORD).edit();
		if(kind == PARK_SYNC){
			editor.putInt("Park_Sync", 1);	
			editor.putLong("Park_Sync_Update_Time", System.currentTimeMillis());
		}
		else if(kind == AIRPORT_SYNC){
			editor.putInt("AirPort_Sync", 1);	
			editor.putLong("AirPort_Sync_Update_Time", System.currentTimeMillis());
		}
		else if(kind == MOVIE_SYNC){
			editor.putInt("Movie_Sync", 1);	
			editor.putLong("Movie_Sync_Update_Time", System.currentTimeMillis());
		}
		
		editor.commit();
	}
	
	/**
	 * Field 1 of each record picks the action: "0" deletes lines whose id is field 0, "1" appends
	 * field 0 with date field 2, and any other value is ignored. For example, "12,1,13/05/01;7,0"
	 * appends "12 13/05/01" and then removes id 7. A record that is too short throws out of this
	 * method and skips the records after it.
	 */
	public static void UpdateSyncTable(int kind, String syncInfo){
		String[] syncList = syncInfo.split(";");
		for(int i=0; i<syncList.length; i++){
			String[] syncData = syncList[i].split(",");
			if(syncData[1].compareTo("0") == 0){		//delete
				deleteListData(kind, syncData[0]);
			}
			else if(syncData[1].compareTo("1") == 0){	//add
				addListData(kind, syncData[0], syncData[2]);
			}
		}
	}
	
	private static void addListData(int kind, String id, String date){
		try{
			String fileName = "";
			// Maps the kind to its table file; deleteListData and GetLatestTime repeat the same
			// mapping, so all three must change together.
			if(kind == PARK_SYNC)
				fileName = DataDirectoryHelper.GetNaviKingDataPath() + "Table_Park_Sync";
			else if(kind == AIRPORT_SYNC)
				fileName = DataDirectoryHelper.GetNaviKingDataPath() + "Table_Air_Sync";
			else if(kind == MOVIE_SYNC)
				fileName = DataDirectoryHelper.GetNaviKingDataPath() + "Table_Movie_Sync";
			
			File f = new File(fileName);
			// Only an existing file is extended; this method never creates one.
			if(f.exists()){
				FileWriter fw = new FileWriter(f, true);
				BufferedWriter out = new BufferedWriter(fw);
			    // The leading "\r\n" starts the entry on a new line because deleteListData
			    // rewrites the file without a trailing break.
			    out.append("\r\n" + id + " " + date);
			    out.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps every line whose id field differs from the given id. Lines are rejoined with "\r\n"
	 * and no trailing break, which matches the format addListData appends to.
	 */
	private static void deleteListData(int kind, String id) {
		try {
			String fileName = "";
			if (kind == PARK_SYNC)
				fileName = DataDirectoryHelper.GetNaviKingDataPath() + "Table_Park_Sync";
			else if (kind == AIRPORT_SYNC)
				fileName = DataDirectoryHelper.GetNaviKingDataPath() + "Table_Air_Sync";
			else if (kind == MOVIE_SYNC)
				fileName = DataDirectoryHelper.GetNaviKingDataPath() + "Table_Movie_Sync";

			File f = new File(fileName);
			if (f.exists()) {
				// Reads the whole file as BIG5 into memory, then rewrites it in place.
				InputStreamReader read = new InputStreamReader(new FileInputStream(f), "BIG5");
				BufferedReader reader = new BufferedReader(read);
				String category = "";
				String line = "";

				while ((line = reader.readLine()) != null) {
					// Matches the first space-separated token exactly; every matching line is
					// dropped, duplicates included. If all lines match, the file is left empty.
					if (!line.split(" ")[0].equals(id)) {
						if (category.length() == 0)
							category += line;
						else
							category += "\r\n" + line;
					}
				}
				reader.close();

				// Without the append flag, FileWriter truncates the file before the kept lines are
				// written.
				FileWriter fw = new FileWriter(f);
				BufferedWriter out = new BufferedWriter(fw);
				out.write(category);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the latest "yy/MM/dd" date in the kind's table as the same text, or null when the
	 * file is missing, empty, or has a line without a date, since every failure is caught.
	 */
	public static String GetLatestTime(int kind){
		try{
			String fileName = "";
			if(kind == PARK_SYNC)
				fileName = DataDirectoryHelper.GetNaviKingDataPath() + "Table_Park_Sync";
			else if(kind == AIRPORT_SYNC)
				fileName = DataDirectoryHelper.GetNaviKingDataPath() + "Table_Air_Sync";
			else if(kind == MOVIE_SYNC)
				fileName = DataDirectoryHelper.GetNaviKingDataPath() + "Table_Movie_Sync";
			
			File f = new File(fileName);
			ArrayList<String> strID = new ArrayList<String>();
			ArrayList<String> strDate = new ArrayList<String>();
			
			if(f.exists()){
				InputStreamReader read = new InputStreamReader(new FileInputStream(f), "BIG5");
				BufferedReader reader = new BufferedReader(read);
				String line = "";
			 
				try {
					while((line = reader.readLine()) != null){
						// A line with no second space-separated field, such as a blank one, throws
						// here and the method returns null.
						String[] category2 = line.split(" ");
						strID.add(category2[0]);
						strDate.add(category2[1]);
					}
				} finally {
					reader.close();
				}
				
				SimpleDateFormat sdfSource = new SimpleDateFormat("yy/MM/dd");
				// Starts from the first date and keeps any later one. For example, lines "3
				// 13/05/01" and "9 13/06/02" return "13/06/02".
				Date date = sdfSource.parse(strDate.get(0));

				for(int i=0; i<strDate.size(); i++) {
					Date tmpDate = sdfSource.parse(strDate.get(i));
					if(tmpDate.compareTo(date) > 0)
						date = tmpDate;		
			    }
				return sdfSource.format(date);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
	}
	
}
