/*
 * Loads a one-time static menu tree of car services from a UTF-16 asset file. CheckServiceList
 * reads space-separated lines: the first line of each new group number starts a CarServiceMenu,
 * and later lines with the same number add CarServiceItems to the last menu, each with integer
 * area codes decoded from the fifth field. The result lives in the shared static ServiceList, and
 * a flag makes later calls return at once.
 */
package com.tortafen.model;

import android.app.Activity;

import com.tortafen.NaviKing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CarService {
	private static boolean ServiceListChecked = false;
	public static ArrayList<CarServiceMenu> ServiceList = new ArrayList<CarServiceMenu>();
	
	public static class CarServiceMenu {
		public String Menustring;
		public String IconImageName;
		public String DialogTitle;
		public ArrayList<CarServiceItem> MenuItems;
		public CarServiceMenu(String MenuName, String IconPath, String DlgTitle) {
			Menustring = MenuName;
			IconImageName = IconPath;
			DialogTitle = DlgTitle;
			MenuItems = new ArrayList<CarService.CarServiceItem>();
		}
	}
	
	public static class CarServiceItem {
		public String strMenuItem;
		public String KeyWord;
		public String CategoryList;
		public ArrayList<Integer> CityTownList;
		public CarServiceItem(String MenuName, String KW, String Category) {
			strMenuItem = MenuName;
			// A field written as two double quotes means empty, leaving KeyWord or CategoryList
			// null.
			if (!KW.equals("\"\""))
				KeyWord = KW;
			if (!Category.equals("\"\""))
				CategoryList = Category;
			CityTownList = new ArrayList<Integer>();
		}
	}
	
	public static void CheckServiceList(String filename) {
		if (ServiceListChecked)
			return;
		try {
			Activity activity = NaviKing.getInstance();
			int CateGroup = -1;
			BufferedReader bfReader = new BufferedReader(new InputStreamReader(activity.getAssets().open(filename) , "UTF-16"));
			try {
			String szLine = bfReader.readLine();
			// Reading stops at end of file or at the first empty line; lines with fewer than five
			// fields are skipped.
			while (szLine != null && !szLine.equals("")) {
				String[] szFields = szLine.split(" ");
				if (szFields != null && szFields.length >= 5) {
					int No = Integer.parseInt(szFields[0]);
					// Group numbers are compared only with the previous line, so one group's lines
					// must be contiguous; a number seen again after another group starts a second
					// menu.
					if (CateGroup != No) {
						CateGroup = No;
						String IconFileName = szFields[2];
						ServiceList.add(new CarServiceMenu(szFields[1], IconFileName, szFields[3]));
					} else {
						// An item line whose group number equals the starting value -1 arrives
						// before any menu exists and is dropped.
						if (ServiceList.size() > 0) {
							ArrayList<CarServiceItem> items = ServiceList.get(ServiceList.size()-1).MenuItems;
							items.add(new CarServiceItem(szFields[1], szFields[2], szFields[3]));
							CarServiceItem item = items.get(items.size()-1);
							int ctcode = 0;
							if (szFields[4].equals("\"\""))
								szFields[4] = "CAFHOJKBNMPIQDETXVUG";
							int len = szFields[4].length();
							// Each code is a letter (its char value) followed by optional digits;
							// a bare letter is scaled by 100.
							for (int i=0;i<len;++i) {
								if (szFields[4].charAt(i)>='A' && szFields[4].charAt(i)<='Z') {
									if (ctcode != 0) {
										if (ctcode < 100) {
											ctcode = ctcode * 100; 
											item.CityTownList.add(ctcode);
										} else 
											item.CityTownList.add(ctcode);				
									}
									// For "A12B": A gives 65, the digits make 651 then 6512, which
									// is stored when B arrives; B alone stays 66 and becomes 6600.
									ctcode = (int)szFields[4].charAt(i);
								} else if (szFields[4].charAt(i)>='0' && szFields[4].charAt(i)<='9') {
									ctcode = ctcode*10 + ((int)szFields[4].charAt(i)-48);
								}
							}
							// Flushes the last code, which the loop stores only when a later
							// letter appears.
							if (ctcode != 0) {
								if (ctcode < 100) {
									ctcode = ctcode * 100;
									item.CityTownList.add(ctcode);
								} else 
									item.CityTownList.add(ctcode);
							}
						}
					}
				}
				szLine = bfReader.readLine();
			} // while loop
			
			} finally {
				bfReader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
            e.printStackTrace();
		}
		// The flag is set even after an exception, so a failed load is not retried and ServiceList
		// keeps whatever was added before the error.
		ServiceListChecked = true;
	}
}
