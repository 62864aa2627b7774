/*
 * Copies device contacts from the Android contacts provider into the adapter's table and reads
 * them back. All methods share one static adapter, created lazily with the Context of whichever
 * call comes first. initContactToDb starts a background thread running updateContactToDB while the
 * shared state is NO_INIT. That method sets UPDATING, clears the table inside one transaction, and
 * walks three cursors sorted by contact id (contacts, phone rows, postal rows) side by side to
 * pick one phone and one processed address per contact. It inserts contacts that have an address,
 * then commits and sets FINISHED; getAllContactsFromDB returns null until then. getSingleContact
 * and updateMoreContactToDB instead query each contact separately and store lists of phones and
 * addresses that getContactsPhone and getContactsAddr tag with type prefixes and a fixed tail.
 */
package com.tortafen.utility;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.util.Log;

import com.tortafen.model.ContactItem;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class ContactHelper {
	/**
	 * Shared by every static method and by the background thread started in initContactToDb.
	 */
	private static ContactDBAdpater mContactDB = null;
	
	private static final String TAG = "ContactHelper";
	public static ArrayList<ContactItem> m_contactlist;
	
	/**
	 * Prefixes that getContactsPhone puts before a number, chosen by the provider's phone type;
	 * the address prefixes below reuse some of the same strings.
	 */
	public final static String CONTACT_POHNE_TYPE_HOME = "0x01:";
	public final static String CONTACT_POHNE_TYPE_MOBILE = "0x02:";
	public final static String CONTACT_POHNE_TYPE_WORK = "0x03:";
	public final static String CONTACT_POHNE_TYPE_FAX_WORK = "0x04:";
	public final static String CONTACT_POHNE_TYPE_FAX_HOME = "0x05:";
	public final static String CONTACT_POHNE_TYPE_PAGER = "0x06:";
	public final static String CONTACT_POHNE_TYPE_OTHER = "0x07:";
	public final static String CONTACT_POHNE_TYPE_MAIN = "0x0c:";	

	public final static String CONTACT_ADDR_TYPE_HOME = "0x01:";
	public final static String CONTACT_ADDR_TYPE_WORK = "0x02:";
	public final static String CONTACT_ADDR_TYPE_OTHER = "0x03:";
	
	/**
	 * Appended by getContactsPhone and getContactsAddr after every entry they add.
	 */
	public final static String CONTACT_FIXED_TAIL = " yaWgniK";
	/**
	 * Equals the length of each type prefix above; every one of them is five characters.
	 */
	public final static int FIXED_PRE_TITLE_LENGTH = 5;
	static int temp = 0;
	
	/**
	 * Opens and closes the shared database around the read and returns null, not an empty list,
	 * until the state is FINISHED.
	 */
	public static ArrayList<ContactItem> getAllContactsFromDB(Context mContext)
	{
		ArrayList<ContactItem> _contactlist = new ArrayList<ContactItem>();
		
    	if(mContactDB == null)
    		mContactDB = new ContactDBAdpater(mContext);
		
        if(mContactDB.getDBState() != ContactDBAdpater.FINISHED) {
        	_contactlist = null;
        }
        else {
        	mContactDB.open();
        	_contactlist = mContactDB.getAllContactsFromDB();
        	mContactDB.close();
        }
        
        return _contactlist;
	}
	
	
	public static void updateContactToDB(Context mContext) {
		long StartTime = System.currentTimeMillis();
		 
    	if(mContactDB == null)
    		mContactDB = new ContactDBAdpater(mContext);
    	
        mContactDB.open();
        String strName = null;
        String strPhone = null;
        String strAddr = null;
        // Set before the table is cleared, so getAllContactsFromDB returns null while rows are
        // missing.
        mContactDB.setDBState(ContactDBAdpater.UPDATING);
        // The clear and every insert below commit together in closeTransctionMode.
        mContactDB.beginTransctionMode();
        
        mContactDB.removeAllEntries();

        ContentResolver cr = mContext.getContentResolver();
        
        // Contacts, phones and addresses are all sorted by contact id and walked side by side.
        Cursor allCursor = getAllContacts(cr);
        // Phone cursor columns are contact id (0) and number (1). idP holds the contact id of the
        // current phone row, and hasPhoneDB turns false once that cursor is empty or used up.
        Cursor curPhone = getAllPhoneNo(cr);
        long idP = 0;
        boolean hasPhoneDB = false;
        if(curPhone!=null && curPhone.moveToFirst()) {
        	hasPhoneDB = true;
            idP = curPhone.getLong(0);
        }
        Cursor curAddr = getAllAddress(cr);
        long idA = 0;
        boolean hasAddrDB = false;
        if(curAddr!=null && curAddr.moveToFirst()) {
        	hasAddrDB = true;
            idA = curAddr.getLong(0);
        }
        
        ArrayList<String> address = new ArrayList<String>();
        
        // Contact id of the current contact row, which the phone and address cursors are matched
        // against.
        long nIndex = 0;
    	String state, city, street, oriAddr;
    	
        
        if(allCursor!=null && allCursor.moveToFirst())
        {
        	do {
                strName = allCursor.getString(0);
                nIndex = allCursor.getLong(1);
                strAddr = null;
                strPhone = null;

				// phone
				int hasPhoneNum = allCursor.getInt(2); 
                if (hasPhoneNum>0) {
                	if(hasPhoneDB) {
                		// Merge step: phone rows with lower ids are skipped, and rows equal to
                		// nIndex are read until one looks mobile. If none does, the last number
                		// read stays. Example: phone ids 3, 5, 5, 8 with contact 5 skip row 3,
                		// read both rows for 5, and stop at 8, which is left for contact 8.
                		while(idP <= nIndex && hasPhoneDB) {
                			if(idP < nIndex) {
                            	hasPhoneDB = curPhone.moveToNext();
                                if(hasPhoneDB) {
                                    idP = curPhone.getLong(0);
                                }
                			}
                			else if(idP == nIndex){
                            	strPhone = curPhone.getString(1);
                            	hasPhoneDB = curPhone.moveToNext();
                                if(hasPhoneDB) {
                                    idP = curPhone.getLong(0);
                                }
                            	// Prefer a mobile number; keep looking otherwise.
                            	if(strPhone != null 
                            			&& (strPhone.startsWith("+8869") 
                            			|| strPhone.startsWith("09"))) {
                            		break;
                            	}
                			}
                		}
                	}
                }
                
                // Gather addr
				while(idA <= nIndex && hasAddrDB) {
        			if(idA < nIndex) {
                    	hasAddrDB = curAddr.moveToNext();
                        if(hasAddrDB) {
                            idA = curAddr.getLong(0);
                        }
        			}
        			else if(idA == nIndex){
        				state = curAddr.getString(curAddr.getColumnIndex(StructuredPostal.REGION));    
        				city = curAddr.getString(curAddr.getColumnIndex(StructuredPostal.CITY));    
        				street = curAddr.getString(curAddr.getColumnIndex(StructuredPostal.STREET));
        				String formattedAddr = curAddr.getString(curAddr.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS));
                		oriAddr = formattedAddr;
                		// Formatted-address path: newlines, full-width commas, commas and spaces
                		// are removed. The text needs at least 7 characters before processing and
                		// more than 7 after, or no address is kept. Example: "12 Main St" becomes
                		// "12MainSt" (8 characters) and goes to processAddressString.
                		if(oriAddr != null 
                			&& (address == null || oriAddr.length() != 0)) {
                            oriAddr = oriAddr.replaceAll("\n", "");
                            oriAddr = oriAddr.replaceAll("\uff0c", "");
                            oriAddr = oriAddr.replaceAll(",", "");
                            oriAddr = oriAddr.replaceAll(" ", "");
                            if(oriAddr.length() >= 7) {
	                            strAddr = AddressRuleChecker.processAddressString(mContext, oriAddr, false, true);
	                            if(strAddr.length() <= 7) {
	                            	strAddr = null;
	                            }
                            }
                            else {
                            	strAddr = null;
                            }
                		}
                		else {
                			oriAddr = "";
                			oriAddr = oriAddr + ((state == null) ? "" : state)
                    		+ ((city == null) ? "" : city)
                    		+ ((street == null) ? "" : street);
                            
                    		oriAddr = oriAddr.replaceAll("\uff0c", "");
                    		oriAddr = oriAddr.replaceAll(",", "");
                    		oriAddr = oriAddr.replaceAll(" ", "");
                    		
                    		strAddr = oriAddr;
                		}
                		// An empty join counts as no address, so the merge goes on to this
                		// contact's next postal row.
                		if(strAddr != null && strAddr.length() == 0)
                			strAddr = null;
                		
						hasAddrDB = curAddr.moveToNext();
                        if(hasAddrDB) {
                            idA = curAddr.getLong(0);
                        }
            			if(strAddr != null)
            				break; 
           			}
				}

				// Only contacts with an address get a row; contacts without one are not stored at
				// all.
				if (strAddr != null && strAddr.length() > 0)
					mContactDB.insertEntry(strName, strPhone, strAddr, nIndex);
            
            } while(allCursor.moveToNext());
        }
        
        if(allCursor != null) {
        	allCursor.close();
        }
        
        if(curPhone != null) {
        	curPhone.close();
        }
        
        if(curAddr != null) {
        	curAddr.close();
        }
        
        // Commits only after all three cursors are closed, then marks the table ready for readers.
        mContactDB.closeTransctionMode();
        mContactDB.setDBState(ContactDBAdpater.FINISHED);
        mContactDB.close();
        
		// The elapsed time is logged only when DebugHelper.checkOpen() returns true.
		long processTime = System.currentTimeMillis() - StartTime;
		if (DebugHelper.checkOpen())
			Log.d(TAG, "updateContactToDB : " + processTime + " ms");
	}
	
	/**
	 * Runs one phone query and one address query per contact. It neither clears the table nor
	 * changes the state, so each call appends another row for every contact that has an address.
	 */
	public static void getSingleContact(Context mContext){
		long StartTime = System.currentTimeMillis();
		
    	if(mContactDB == null)
    		mContactDB = new ContactDBAdpater(mContext);
    	
        mContactDB.open();
        long id;
        String strName;
        
        ContentResolver cr = mContext.getContentResolver();
		String[] projection = new String[] {
				Contacts._ID,
				Contacts.DISPLAY_NAME,
				};
		Cursor cursor = cr.query(Contacts.CONTENT_URI, projection, null, null, null);
		
        ArrayList<String> address = new ArrayList<String>();
        ArrayList<String> phoneNumber = new ArrayList<String>();
        
		for (int i=0;i<cursor.getCount();i++)
		{
			cursor.moveToPosition(i);
			id = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
			strName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
			address = getContactsAddr(mContext, String.valueOf(id));
            phoneNumber = getContactsPhone(mContext, String.valueOf(id));
            
        	// getContactsAddr returns an empty list when no address passes its validity check, and
        	// that contact is then skipped.
        	if(address.size()==0) continue;
        	
			// Both lists are stored in ArrayList.toString form, as one bracketed, comma-separated
			// string.
			mContactDB.insertEntry(strName, phoneNumber.toString(), address.toString(), id);
		}
		
		cursor.close();
		mContactDB.close();
	}
	
	/**
	 * Same per-contact path as getSingleContact, but the table is first cleared and the state
	 * moves from UPDATING to FINISHED. There is no transaction, so each insert commits on its own.
	 */
	public static void updateMoreContactToDB(Context mContext){
		
    	if(mContactDB == null)
    		mContactDB = new ContactDBAdpater(mContext);
    	
        mContactDB.open();
        long id;
        String strName;
        
        mContactDB.setDBState(ContactDBAdpater.UPDATING);
        mContactDB.removeAllEntries();

        ContentResolver cr = mContext.getContentResolver();
		String[] projection = new String[] {
				Contacts._ID,
				Contacts.DISPLAY_NAME,
				};
		Cursor cursor = cr.query(Contacts.CONTENT_URI, projection, null, null, null);
		
        ArrayList<String> address = new ArrayList<String>();
        ArrayList<String> phoneNumber = new ArrayList<String>();
        
		for (int i=0;i<cursor.getCount();i++)
		{
			cursor.moveToPosition(i);
			id = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
			strName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
			address = getContactsAddr(mContext, String.valueOf(id));
            phoneNumber = getContactsPhone(mContext, String.valueOf(id));
            
        	if(address.size()==0) continue;
        	
			mContactDB.insertEntry(strName, phoneNumber.toString(), address.toString(), id);
		}
		
		cursor.close();
		mContactDB.setDBState(ContactDBAdpater.FINISHED);
		mContactDB.close();	
	}
	
	/**
	 * Reads every phone row of one contact and tags each number with a type prefix; unknown types
	 * get the other prefix. The TYPE column is read as text and parsed with Integer.valueOf.
	 */
	public static ArrayList<String> getContactsPhone(Context mContext, String id) {

        ArrayList<String> strPhone = new ArrayList<String>();
        ContentResolver cr = mContext.getContentResolver();

		Cursor pCur = cr.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				null, 
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?", 
				new String[] { id }, 
				null);

		while (pCur != null && pCur.moveToNext()) 
		{
			int code;

			String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			
            // An empty number gets no prefix, but it still gets the tail below.
            if(!phone.equals("")) {
				code = Integer.valueOf(pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)));
			
    		switch(code) {
    		case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
    			phone = CONTACT_POHNE_TYPE_HOME + phone;
    			break;
    		case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
    			phone = CONTACT_POHNE_TYPE_MOBILE + phone;
    			break;
    		case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
    			phone = CONTACT_POHNE_TYPE_WORK + phone;
    			break;
    		case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
    			phone = CONTACT_POHNE_TYPE_FAX_WORK + phone;
    			break;
    		case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
    			phone = CONTACT_POHNE_TYPE_FAX_HOME + phone;
    			break;
    		case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
    			phone = CONTACT_POHNE_TYPE_PAGER + phone;
    			break;
    		case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
        		phone = CONTACT_POHNE_TYPE_OTHER + phone;
    			break;
    		case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
        		phone = CONTACT_POHNE_TYPE_MAIN + phone;
    			break;
    		default:
        		phone = CONTACT_POHNE_TYPE_OTHER + phone;
    			break;
    		}
       	}
    		
			phone = phone + CONTACT_FIXED_TAIL;
        	strPhone.add(phone);
        }
		
		pCur.close();
		
		// The list is never empty. A contact with no phone rows yields [""], whose toString is
		// "[]".
		if(strPhone.size() == 0)
			strPhone.add("");
	    return strPhone;
	}

	/**
	 * Projection order sets the indexes updateContactToDB reads: name 0, id 1, has-phone 2.
	 * Ascending id order is what its merge walk needs.
	 */
	public static Cursor getAllContacts(ContentResolver mCr) {
		Log.d(TAG, "Enter getAllContacts");
	        final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
	                Contacts.DISPLAY_NAME,
	                Contacts._ID,
	                Contacts.HAS_PHONE_NUMBER,
	        };
		    final String SORT_ORDER = Contacts._ID
	        + " ASC";

	        Cursor allCursor = mCr.query(
	                Contacts.CONTENT_URI, 
	                CONTACTS_SUMMARY_PROJECTION, 
	                null, 
	                null, 
	                SORT_ORDER);
	        
	        Log.d(TAG, "Leave getAllContacts");
	        return allCursor;
	}
	
	/**
	 * Postal rows come from the Data table, filtered by mimetype, with contact id in column 0 and
	 * sorted ascending so they line up with the contacts cursor.
	 */
	public static Cursor getAllAddress(ContentResolver mCr) {
        Log.d(TAG, "Enter getAllAddress");
        final String WHERE = "mimetype = ?";
        final String[] WHERE_PARAMS = new String[] {
        		StructuredPostal.CONTENT_ITEM_TYPE,
        	};
        final String[] CONTACTS_ADDR_PROJECTION = new String[] {
        		CommonDataKinds.StructuredPostal.CONTACT_ID,
        		CommonDataKinds.StructuredPostal.REGION,
        		CommonDataKinds.StructuredPostal.CITY,
        		CommonDataKinds.StructuredPostal.STREET,
                CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
        };
	        
        final String SORT_ORDER = StructuredPostal.CONTACT_ID + " ASC";
        
        Cursor allCursor = mCr.query(
                Data.CONTENT_URI, 
                CONTACTS_ADDR_PROJECTION, 
                WHERE, 
                WHERE_PARAMS, 
                SORT_ORDER);
        
		Log.d(TAG, "Leave getAllAddress");
        return allCursor;
	}	
	
	/**
	 * Sorting by StructuredPostal.CONTACT_ID works here because it names the same contact_id
	 * column as Phone.CONTACT_ID.
	 */
	public static Cursor getAllPhoneNo(ContentResolver mCr) {
			Log.d(TAG, "Enter getAllPhoneNo");

			final String WHERE = "mimetype = ?";
	        final String[] WHERE_PARAMS = new String[] {
	        		Phone.CONTENT_ITEM_TYPE,
	        	};
	        final String[] CONTACTS_PHONE_PROJECTION = new String[] {
	        		Phone.CONTACT_ID,
	        		Phone.NUMBER,
	        };
		        
	        final String SORT_ORDER = StructuredPostal.CONTACT_ID + " ASC";
	        
	        Cursor allCursor = mCr.query(
	                Data.CONTENT_URI, 
	                CONTACTS_PHONE_PROJECTION, 
	                WHERE, 
	                WHERE_PARAMS, 
	                SORT_ORDER);
			
			Log.d(TAG, "Leave getAllPhoneNo");
	        return allCursor;
		}	
	
    /**
     * Column 0 here is the formatted address. Validity is judged on the raw text before processing
     * and prefixing. Only valid entries are added, each with the tail, so the list can be empty.
     */
    public static ArrayList<String> getContactsAddr(Context mContext, String id) {
        String addrWhere;
        String[] addrWhereParams;
        int code;
        
		boolean isVaildAddr;
		
        ArrayList<String> strAddress = new ArrayList<String>();
        ContentResolver cr = mContext.getContentResolver();
        
        addrWhere = StructuredPostal.CONTACT_ID + " = ? AND " 
                      + Data.MIMETYPE + " = ?";
        addrWhereParams = new String[]{id, 
        		StructuredPostal.CONTENT_ITEM_TYPE};
        
        String [] projection = {
        		StructuredPostal.FORMATTED_ADDRESS,
        		StructuredPostal.TYPE,
        		};
        
        Cursor addrCur = cr.query(Data.CONTENT_URI, projection, addrWhere, addrWhereParams, null); 

        while (addrCur.moveToNext()) {
        	String street = addrCur.getString(0);
        	String address = "";
        	address = address + ((street == null) ? "" : street);
        	
		   isVaildAddr = AddressRuleChecker.isVaildAddress(address);
		   if (address.length() > 0) {
               address = AddressRuleChecker.processAddressString(mContext, address, false, true);
           	   

                // The TYPE column is read as text and parsed; only the home type gets its own
                // prefix here.
                code = Integer.valueOf(addrCur.getString(addrCur.getColumnIndex(StructuredPostal.TYPE)));
        		switch(code) {
        		case StructuredPostal.TYPE_HOME:
        			address = CONTACT_ADDR_TYPE_HOME + address;
        		break;    		
        		case StructuredPostal.TYPE_WORK:
        			address = CONTACT_ADDR_TYPE_OTHER + address;
        		break;
        		default:
        			address = CONTACT_ADDR_TYPE_OTHER + address;
        		break;
        		}
           }
           if(isVaildAddr) {
        	   address = address + CONTACT_FIXED_TAIL;
        	   strAddress.add(address);    
           }
        }

        addrCur.close();

        return strAddress;
    }
	
	
	/**
	 * Reads the photo blob from the contact's photo directory. It returns null when there is no
	 * cursor, no row or a null blob. The stream wraps the byte array already copied out, so it
	 * stays usable after the finally block closes the cursor.
	 */
	public static InputStream getPhoto(Context mContext, long id) {
		byte[] photoBlob ;
		long contactId = id;
		String [] projection={Photo.PHOTO};
		Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), Contacts.Photo.CONTENT_DIRECTORY);
		
		Cursor cursor = mContext.getContentResolver().query(photoUri, projection, null,null,null);
		if(cursor != null)
		try{
		
			if(cursor.moveToFirst())
			{
				photoBlob = cursor.getBlob(0);
				if (photoBlob == null) return null;
				
				return new ByteArrayInputStream(photoBlob);
				
				
			}
			
		} finally{
			cursor.close();
		}
		
		
		return null;
	}
	
	    /**
	     * Same lookup as getPhoto, but the id arrives as text; Long.valueOf throws
	     * NumberFormatException when it is not numeric.
	     */
	    public static InputStream openPhoto(Context mContext, String Id, String strName) {
			byte[] photoBlob ;
			
			if(strName.equals("1\u5563\u61ad\u62c7")){
    			Log.e("", "");
    		}
			long contactId = Long.valueOf(Id);
			String [] projection={Photo.PHOTO};
			Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), Contacts.Photo.CONTENT_DIRECTORY);
			
			Cursor cursor = mContext.getContentResolver().query(photoUri, projection, null,null,null);
			if(cursor != null)
			try{
			
				if(cursor.moveToFirst())
				{
					
					photoBlob = cursor.getBlob(0);

					if(photoBlob != null)
					return new ByteArrayInputStream(photoBlob);
					
				}
				
			} finally{
				cursor.close();
			}
			
			
			return null;
	    }
	    
	    /**
	     * Acts only on the first call in a process, because later calls find the shared adapter
	     * already built. Open and close bracket the state check. When the state is still NO_INIT,
	     * the full sync runs on a new thread rather than on the caller's thread.
	     */
	    public static void initContactToDb(final Context context){
	    	if(mContactDB == null)
	    	{
	    		mContactDB = new ContactDBAdpater(context);
	    		
        		mContactDB.open();
        		if(mContactDB.getDBState() == ContactDBAdpater.NO_INIT ){
        			mContactDB.close();
        			
        			Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							updateContactToDB(context);
						}
					});
        			thread.start(); 
        		}
        		else
        			mContactDB.close();
	    	}
	    }
}
