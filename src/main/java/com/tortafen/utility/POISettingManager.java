/*
 * Keeps the user's choice of visible POI categories, keyed by category name, and moves it between
 * that map, a custom level file and the navigation engine. The constructor loads paired name and
 * index arrays from resources and starts every category unselected. selectAll, selectNone and
 * changePOIAt edit the map, writePOISetting saves the selected indexes to the user file and
 * readCustomSetting loads them back. loadSetting hands either the default or the custom file to
 * the engine, depending on the saved POI setting.
 */
package com.tortafen.utility;

import android.app.Activity;

import com.tortafen.R;
import com.tortafen.navi.jni.NaviEngine;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

public class POISettingManager {
	/**
	 * Seeded with false for every name in nameArr, so the lookups in writePOISetting always find a
	 * value to unbox.
	 */
	private HashMap<String, Boolean> userPOISetting = new HashMap<String, Boolean>();
	private final String TAG = "POISettingManager";
	/**
	 * nameArr[i] and indexArr[i] describe the same category; writePOISetting and findPOIIndex rely
	 * on that pairing.
	 */
	private String[] nameArr;
	private String[] indexArr;
	private Activity activity;
	String cFileName;
	String dFileName;

	public POISettingManager(Activity _activity) {
		activity = _activity;
		nameArr = activity.getResources().getStringArray(
				R.array.poi_category_name_array_new);
		indexArr = activity.getResources().getStringArray(
				R.array.poi_category_index_array_new);
		cFileName = DataDirectoryHelper.GetNaviKingUserDataPath() + "POIUserDisplayLevel";
		dFileName = DataDirectoryHelper.GetNaviKingDataPath() + "POIDisplayLevel";

		int count = nameArr.length;
		for (int i = 0; i < count; i++) {
			String nameKey = nameArr[i];
			userPOISetting.put(nameKey, false);
		}
	}

	public void loadSetting() {

		// 0 selects the default file and 1 the custom one; any other value leaves the engine
		// unchanged.
		switch (SettingsManager.getPOISetting()) {
		case 0:
			readFileSetting(dFileName);
			break;
		case 1:
			/*
			 * Custom user setting
			 */
			readFileSetting(cFileName);
			break;
		default:
			break;
		}

	}

	public void writePOISetting() throws IOException {
		StringBuilder sb = new StringBuilder();
		int count = nameArr.length;
		for (int i = 0; i < count; i++) {
			if (userPOISetting.get(nameArr[i]))
				sb.append(indexArr[i] + ",");
		}
		String strPOILevel = sb.toString();
		boolean isEmpty = strPOILevel.equals("");
		// Drops the trailing comma, e.g. selected indexes 3 and 7 give "3,7".
		if (!isEmpty && strPOILevel != null)
			strPOILevel = strPOILevel.substring(0, strPOILevel.length() - 1);

		File file = new File(cFileName);

		if (file.exists())
			file.delete();

		file.createNewFile();

		if (file.exists() && file.isFile() && file.canWrite()) {
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			if (isEmpty)
				writer.write("");
			else {
				// 比照原有設定的格式，寫4行
				for (int level = 0; level <= 2; level++)
					writer.write("" + level + ";" + strPOILevel + "\n");

				// Levels 0 to 2 each get "level;list" plus a newline, and the last line has none,
				// e.g. "3;3,7".
				writer.write("" + 3 + ";" + strPOILevel);
			}
			writer.flush();
			writer.close();
		}
	}

	public HashMap<String, Boolean> getPOISettingMap() {

		// Re-reads the custom file on each call, and that only sets entries to true, so a category
		// that is saved in the file but cleared in the map is selected again.
		readCustomSetting();
		return userPOISetting;
	}

	/**
	 * Returns the category name whose index string equals index, or null when none matches.
	 */
	private String findPOIIndex(String index) {
		try {
			for (int i = 0; i < indexArr.length; i++) {

				if ((indexArr[i].equals(index)))
					return nameArr[i];
			}
		} catch (ArrayIndexOutOfBoundsException e) {

			e.printStackTrace();
		}
		return null;
	}

	public void selectAll() {

		for (String name : nameArr) {
			changePOIAt(name, true);
		}
	}

	public void selectNone() {
		for (String name : nameArr) {
			changePOIAt(name, false);
		}
	}

	public void changePOIAt(String selName, boolean isSel) {

		userPOISetting.put(selName, isSel);
	}

	public void readFileSetting(String fileName) {
		File f = new File(fileName);
		if (f.exists() && f.isFile() && f.canRead())
			NaviEngine.setpoivisible(fileName);
	}

	public void readCustomSetting() {
		File f = new File(cFileName);
		if (f.exists() && f.isFile() && f.canRead()) {

			try {
				BufferedReader in = new BufferedReader(
						new FileReader(cFileName));

				// 目前都只讀第一行
				String line = in.readLine();
				// Only the first line is used, and only the text after its first ';'. A line with
				// no ';', or one that starts with ';', selects nothing.
				int index = line == null ? -1 : line.indexOf(";");
				String name;
				String[] strSelecteds;

				if (index > 0) {
					strSelecteds = line.substring(index + 1).split("\\,");

					for (int i = 0; i < strSelecteds.length; i++) {
						name = findPOIIndex(strSelecteds[i]);
						if (name != null)
							userPOISetting.put(name, true);
					}
				}
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}
	}
}
