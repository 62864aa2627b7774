package com.tortafen.utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.util.Log;

public class NewClass {

	// debug utility
	static final String TAG = "ContactDBAdapter";
	private static final boolean DEBUG = DebugHelper.checkOpen();

	// variables
	private ContentResolver mCr;

	/**
	 * Constructor with activity,<br>
	 * activity needed for getting content resolver
	 * 
	 * @param act
	 */
	public NewClass(Activity act) {
		this.mCr = act.getContentResolver();
	}

	/**
	 * Get all contacts from db, containing display_name, id, and
	 * has_phone_number<br>
	 * so we can quickly determine if this contact is having phone number or not
	 * 
	 * @return Cursor containing display_name, id, and has_phone_number
	 */
	public Cursor getAllContacts() {
		if (DEBUG)
			Log.d(TAG, "Enter getAllContacts");

		String sortString = Contacts._ID + " ASC";

		String[] projection = new String[3];
		projection[0] = Contacts.DISPLAY_NAME;
		projection[1] = Contacts._ID;
		projection[2] = Contacts.HAS_PHONE_NUMBER;

		Cursor c = mCr.query(Contacts.CONTENT_URI, projection, null, null, sortString);

		if (DEBUG)
			Log.d(TAG, "Leave getAllContacts");
		return c;
	}

	/**
	 * Retrieve all phone numbers from contact db, containing CONTACT_ID and
	 * NUMBER<br>
	 * <ul>
	 * <li>contact_id - id of the contact owning the number</li>
	 * <li>number - phone number, this column will be used to get contact's name
	 * when user call controllerService from backend
	 * 
	 * @return Cursor containing CONTACT_ID and NUMBER
	 */
	public Cursor getAllPhoneNo() {
		if (DEBUG)
			Log.d(TAG, "Enter getAllPhoneNo");
		Cursor phones = null;
		String sql = null;
		String[] variable = null;
		String sortString;

		String[] projection = new String[2];
		projection[0] = Data.CONTACT_ID;
		projection[1] = Phone.NUMBER;

		sql = Data.MIMETYPE + " = ?";
		variable = new String[1];
		variable[0] = Phone.CONTENT_ITEM_TYPE;

		sortString = Data.CONTACT_ID + " ASC";
		phones = mCr.query(Data.CONTENT_URI, projection, sql, variable, sortString);

		if (DEBUG)
			Log.d(TAG, "Leave getAllPhoneNo");
		return phones;
	}

	/**
	 * Retrieve all address information from contact db, containing contact id,
	 * region, city, street, and formatted address<br>
	 * <ul>
	 * <li>region - string containing region</li>
	 * <li>city - string containing city</li>
	 * <li>street - string containing street</li>
	 * <li>formatted address - string containing the whole address</li>
	 * 
	 * @return Cursor containing CONTACT_ID, REGION, CITY, STREET, and
	 *         FORMATTED_ADDRESS
	 */
	public Cursor getAllAddress() {
		if (DEBUG)
			Log.d(TAG, "Enter getAllAddress");

		String[] projection = new String[5];
		String sql;
		String[] var = new String[1];
		String sortString;

		projection[0] = Data.CONTACT_ID;
		projection[1] = StructuredPostal.REGION;
		projection[2] = StructuredPostal.CITY;
		projection[3] = StructuredPostal.STREET;
		projection[4] = StructuredPostal.FORMATTED_ADDRESS;
		sql = Data.MIMETYPE + " = ?";
		var[0] = StructuredPostal.CONTENT_ITEM_TYPE;
		sortString = Data.CONTACT_ID + " ASC";

		Cursor c = mCr.query(Data.CONTENT_URI, projection, sql, var, sortString);

		if (DEBUG)
			Log.d(TAG, "Leave getAllAddress");
		return c;
	}

	/**
	 * Get phone number by contact id, if there are more than 1 phone numbers,
	 * phone number which begins with "+8869" or "09" would be returned
	 * first, if there's no above phone number, just return the last non-null one
	 * 
	 * @param id
	 *            the contact id which we want to find
	 * @return the phone number, or null if none was found
	 */
	public String getPhoneNumber(String id) {
		String phone = null;
		ContentResolver cr = mCr;

		// a null id matches no contact
		if (id == null)
			return null;

		Cursor pCur = cr.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, Phone.CONTACT_ID + " = ?",
				new String[] { id }, null);

		if (pCur == null)
			return null;

		// prefer a number that looks like a mobile number
		if (pCur.moveToFirst()) {
			do {
				String t = pCur.getString(0);
				if (t != null) {
					// stop if the number begins with "+8869" or "09"
					phone = t;
					if (phone.startsWith("+8869") || phone.startsWith("09")) {
						break;
					}
				}
			} while (pCur.moveToNext());
		}

		if (pCur != null) {
			pCur.close();
		}

		return phone;
	}

	/**
	 * Get contact name by phone number<br>
	 * Just compare the last 8 digit and return its contact name, we need this
	 * to display incoming call properly
	 * 
	 * @param phone
	 * @return the contact name, or the given phone number if none was found
	 */
	public String getName(String phone) {

		String phoneNo = phone.substring(Math.max(0, phone.length() - 8));
		String name = phone;
		ContentResolver cr = mCr;
		String phoneStreamlined;

		// match numbers stored with either the "+8869" or the "09" prefix
		phoneStreamlined = "data1 = ? OR data1 = ?";

		Cursor pCur = cr.query(Phone.CONTENT_URI, null, phoneStreamlined,
				new String[] { "+8869" + phoneNo, "09" + phoneNo }, null);
		if (pCur != null && pCur.moveToFirst()) {
			String tName = pCur.getString(pCur.getColumnIndex(Phone.DISPLAY_NAME));
			if (tName != null)
				name = tName;
		}
		if (pCur != null) {
			pCur.close();
		}

		return name;
	}

	/**
	 * Return first address with the given contact id
	 * 
	 * @param id
	 * @return country, region, city and street joined together, or null if
	 *         none was found
	 */
	public String getAddress(String id) {

		String address = null;
		String[] projection = new String[4];
		String[] var = new String[2];
		String sql = null;

		projection[0] = StructuredPostal.COUNTRY; // 0
		projection[1] = StructuredPostal.REGION;
		projection[2] = StructuredPostal.CITY;
		projection[3] = StructuredPostal.STREET; // 3

		sql = StructuredPostal.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
		var[0] = id;
		var[1] = StructuredPostal.CONTENT_ITEM_TYPE;

		Cursor c = mCr.query(Data.CONTENT_URI, projection, sql, var, null);

		if (c != null && c.moveToFirst()) {
			String street = c.getString(3);
			String city = c.getString(2);
			String rawRegion = c.getString(1);
			String rawCountry = c.getString(0);
			c.close();
			address = (rawCountry == null ? "" : rawCountry) + (rawRegion == null ? "" : rawRegion)
					+ (city == null ? "" : city) + (street == null ? "" : street);
		} else {
			if (c != null) {
				c.close();
			}
		}

		return address;
	}
}
