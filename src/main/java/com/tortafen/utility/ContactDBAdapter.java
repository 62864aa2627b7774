/*
 * Keeps a local SQLite table of device contacts (name, phone number, postal address) and answers
 * lookups against it. The first open() in a process wipes the table and refills it from the
 * platform contacts provider via GetContactList, which merges a contact cursor with phone and
 * address cursors by contact id. A static check picks between the WrapClass queries and the older
 * Contacts provider queries, and every method that reads the provider follows that choice. Callers
 * must call open() before any query or insert and close() afterwards; init() does this once on a
 * background task so the first load happens off the calling thread.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Contacts;
import android.provider.Contacts.ContactMethods;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.tortafen.sms.SMSSender;

import java.util.ArrayList;
import java.util.Collections;

public class ContactDBAdapter {
	
    private static final String DATABASE_NAME = "contactList.db";
    private static final String DATABASE_TABLE = "contactList";
    
    private static final int DATABASE_VERSION = 1;
    /**
     * Single table; _id uses AUTOINCREMENT, which is why loadContactData also clears the
     * sqlite_sequence row for this table.
     */
    private static final String DATABASE_CREATE = 
            "CREATE TABLE " + DATABASE_TABLE+
            " (" + ContactDBAdapter.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            ContactDBAdapter.KEY_NAME + " TEXT," +
            ContactDBAdapter.KEY_NUMBER + " TEXT," +
            ContactDBAdapter.KEY_DATA + " TEXT);";
    
    private Context mContext;
    private Activity mAct;
    private SQLiteDatabase db;
    private ContactDBOpenHelper dbHelper;
    
    /**
     * Set once by the static block below and read by GetContactList, searchNameByPhoneNumber and
     * loadSIMContact to pick which provider queries to use.
     */
    private static boolean mNewClassAvailable = false;
    
    /**
     * Shared by all instances: true until one open() has finished loadContactData, so the table is
     * rebuilt only once per process.
     */
    private static boolean hasNotContactLoaded = true;
    
    static {
    	// Catching Throwable means errors raised while loading or checking the class, not only
    	// exceptions, also select the old-version path.
    	try {
    		WrapClass.checkCompatibility();
    		mNewClassAvailable = true;
    		Log.i("NaviKing", "SDK Compatibility Check: New version!");
		} catch (Throwable e) {
			mNewClassAvailable = false;
			Log.i("NaviKing", "SDK Compatibility Check: Old version!");			
		}
    }
    
    public ContactDBAdapter(Activity act) {
    	mAct = act;
        mContext = act;
        dbHelper = new ContactDBOpenHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    // Initializes the contact DB in a background task.
    public static void init(Activity act) {
    	if(DEBUG) Log.d(TAG, "init()");
    	
    	AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// open() does the one-time table load under the class lock; the adapter is closed
				// at once because only that side effect is wanted here.
				ContactDBAdapter cdb = new ContactDBAdapter(act).open();
				cdb.close();
				return null;
			}
    	};
    	task.execute();
    }
    
    public ContactDBAdapter open() throws SQLException {
    	if(DEBUG) Log.d(TAG, "open()");
    	
    		Log.d(TAG, "synchronized (ContactDBAdapter.class) begin");
    		// Locking on the class serializes opens across all instances, so two threads cannot
    		// both see hasNotContactLoaded as true and rebuild the table at the same time.
    		synchronized (ContactDBAdapter.class) {
    			Thread.currentThread().setName("ContactThread");
    			try {
        			db = dbHelper.getWritableDatabase();
        			
        			// The flag is cleared only after loadContactData returns; if the load throws a
        			// SQLiteException the flag stays true and the next open() tries again.
        			if (hasNotContactLoaded) {
        				Log.d(TAG, "Start write contact database...");
            			
            			loadContactData();
            			hasNotContactLoaded = false;
            			
            			Log.d(TAG, "End write contact database...");
            		}
        		} catch (SQLiteException e) {
        			e.printStackTrace();
        			// Fallback when a writable handle cannot be had: a read-only handle still
        			// serves the query methods, but no reload is attempted.
        			try {
        				db = dbHelper.getReadableDatabase();
        			} catch (SQLiteException e1) {
        				e1.printStackTrace();
        			} catch (Exception e1) {
        				e1.printStackTrace();
        			}
        		}
    		}
    		Log.d(TAG, "synchronized (ContactDBAdapter.class) end");
    		
        return this;
    }
    
    public void close() {
    	if(DEBUG) Log.d(TAG, "close()");
    	
    	try {
			// db is null if both opens failed; the NullPointerException that follows is caught and
			// only logged.
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Bit flags for GetContactList's Method argument; they can be OR-ed, so 3 asks for both phones
     * and addresses.
     */
    public final static int COLUMN_PHONE = 1;
    public final static int COLUMN_ADDR = 2;
    
    /**
     * Inner (non-static) class, so it can only be created through an adapter instance; null
     * constructor arguments become empty strings, so fields start non-null.
     */
    public class Contact_Item implements Comparable<Contact_Item>{
    	public String Name;
    	public String PhoneNo;
    	public String Addr;
    	public Contact_Item(String name,String phoneNo,String addr)
    	{
    		if (name!=null)
    			Name=name;
    		else
    			Name=new String("");
    		if (phoneNo!=null)
    			PhoneNo=phoneNo;
    		else
    			PhoneNo=new String("");
    		if (addr!=null)
    			Addr=addr;
    		else
    			Addr=new String("");
    	}
    	/**
    	 * Orders by Name using String.compareTo, which compares UTF-16 code units rather than
    	 * locale order; a null Name on either side is replaced in place with an empty string.
    	 */
    	public int compareTo(Contact_Item	item)
    	{
    		if (item.Name==null)
    			item.Name=new String("");
    		if (Name==null)
    			Name=new String("");
    		return Name.compareTo(item.Name);
    	}
        public String toString()
        {
        	return "Name:"+Name+",PhoneNo:"+PhoneNo+",Addr:"+Addr;
        }
    }
    private static final boolean DEBUG = DebugHelper.checkOpen();
    
    /**
     * Returns contacts that have a non-empty number or address, sorted by name. Method is a mask
     * of COLUMN_PHONE and COLUMN_ADDR; if a bit is clear, that cursor stays null and the matching
     * field stays null for every contact.
     */
    public ArrayList<Contact_Item> GetContactList(final int Method)
    {
    	if (DEBUG) Log.d(TAG, "Enter GetContactList");
    	
    	ArrayList<Contact_Item> ret=new ArrayList<Contact_Item>();
    	
    	if (mNewClassAvailable) {
    		WrapClass wc=new WrapClass(mAct);
    		Cursor cAllContacts = wc.getAllContacts();
    		if (cAllContacts !=null)
    		{
    			Log.d(TAG,"AllContacts Count="+cAllContacts.getCount());
    		}
    		Cursor cPhone=null;
	    	// When the phone bit is clear cPhone stays null, so hasPhoneDB stays false and the
	    	// phone merge loop never runs.
	    	if ((Method & COLUMN_PHONE)!=0)
	    		cPhone  = wc.getAllPhoneNo();
	    	Cursor cAddress;
	    	long idP=0;
	    	boolean hasPhoneDB=false;
	    	if (cPhone!=null&&cPhone.moveToFirst())
			{
				hasPhoneDB=true;
				idP=cPhone.getLong(0);
			}
	    	if ((Method & COLUMN_ADDR)!=0)
	    		cAddress = wc.getAllAddress();
	    	else
	    		cAddress=null;
			long idA=0;
			boolean hasAddrDB=false;
			if (cAddress!=null&&cAddress.moveToFirst())
			{
				hasAddrDB=true;
				idA=cAddress.getLong(0);
			}

	    	// Merge walk: the phone and address cursors are advanced in step with the contact
	    	// cursor by comparing their column 0 id with the contact id, which only works if all
	    	// three are in ascending id order.
	    	if (cAllContacts!=null&&cAllContacts.moveToFirst())
	    	{
	    		do
	    		{
	    	        long   contactId = cAllContacts.getLong(1);
	    	        String name = cAllContacts.getString(0);
	    	        String num=null,addr=null;
	    	        // Column 2 of the contact row gates the phone lookup; phone rows of a contact
	    	        // whose column 2 is zero are skipped later when the next contact advances past
	    	        // them.
	    	        if (cAllContacts.getInt(2)>0) {
	    	        	
	    	        	// Example: contact id 5, phone ids 3,5,5,7. Row 3 is skipped; the first
	    	        	// row 5 is read; if its number starts with +8869 or 09 the loop breaks
	    	        	// with the cursor on the second row 5, otherwise that row is read too and
	    	        	// its number replaces the first. Either way a later number never overrides
	    	        	// a matching one.
	    	        	while (idP<=contactId&&hasPhoneDB)
	    	          {
	    	        	  if (idP<contactId)
	    	        	  {
	    	        		  hasPhoneDB=cPhone.moveToNext();
	    	        		  if (hasPhoneDB)
	    	        			  idP=cPhone.getLong(0);
	    	        		  continue;
	    	        	  }
	    	        	  else if (idP==contactId)
	    	        	  {
	    	        		  num=cPhone.getString(1);
	    	        		  hasPhoneDB=cPhone.moveToNext();
	    	        		  if (hasPhoneDB)
	    	        			  idP=cPhone.getLong(0);
	    	        		  if (num!=null&&(num.startsWith("+8869")||num.startsWith("09")))
	    	        			  break;
	    	        	  }
	    	          }
	    	        	 
	    	        }
	    	        		
	    	        // Same merge for addresses: rows with a lower id are skipped, and the first
	    	        // row for this contact that yields a non-empty address ends the loop.
	    	        while(idA<=contactId&&hasAddrDB)
	    	        {
	    	        	if (idA<contactId)
	    	        	{
	    	        		hasAddrDB=cAddress.moveToNext();
	    	        		if (hasAddrDB)
	    	        			idA=cAddress.getLong(0);
	    	        		continue;
	    	        	}
	    	        	else if (idA==contactId)
	    	        	{
	    	        		
	    	        		String addr1=null,addr2=null,addr3=null,addr4=null;
	    	        		addr1 = cAddress.getString(cAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
	    	        		addr2 = cAddress.getString(cAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
	    	        		addr3 = cAddress.getString(cAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
	    	        		addr4 = cAddress.getString(cAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
	    	        		addr=(addr4!=null)?(addr4):(new String(""));
	    	        		// Taken when the formatted address is non-empty; region, city and
	    	        		// street are used only when it is empty.
	    	        		if (addr!=null&&(addr==null||addr.length()!=0))
	    	        		{
	    	        			addr=addr.replaceAll("\n","");
	    	        			addr=addr.replaceAll("，","");
	    	        			addr=addr.replaceAll(",","");
	    	        			addr=addr.replaceAll(" ","");
	    	        			// Addresses shorter than 7 characters after stripping are dropped,
	    	        			// as is any result of CityTownManager.RepairAddress that is 7
	    	        			// characters or fewer.
	    	        			if (addr.length()>=7)
	    	        			{
	    	        				addr=CityTownManager.RepairAddress(addr);
	    	        				if (addr.length()<=7)
	    	        					addr=null;
	    	        			}
	    	        			else
	    	        				addr=null;
	    	        			
	    	        		}
	    	        		else
	    	        		{
	    	        			// Fall back to region + city + street when no formatted address exists
	    	        			addr=((addr1!=null)?addr1:(""))+((addr2!=null)?addr2:(""))+((addr3!=null)?addr3:(""));
	    	        			addr=addr.replaceAll("，","");
	    	        			addr=addr.replaceAll(",","");
	    	        			addr=addr.replaceAll(" ","");
	    	        		}
	    	        		
	    	        		if (addr!=null&&addr.length()==0)
	    	        			addr=null;
	    	        			
	    	        		hasAddrDB=cAddress.moveToNext();
	    	        		if (hasAddrDB)
	    	        			idA=cAddress.getLong(0);
	    	        		
	    	        		if (addr!=null)
	        	        		break;
	    	        		
	    	        	}
	    	        }
	    	        if ((num!=null&&num.length()>0)||addr!=null&&addr.length()>0)
	    	        	ret.add(new Contact_Item(name, num, addr));
	    	        
	    		}while(cAllContacts.moveToNext());
	    		
	    	}
	    	// Each cursor is closed here whether or not it had rows.
	    	if (cAllContacts!=null)
	    		cAllContacts.close();
	    	if (cPhone!=null)
	    		cPhone.close();
	    	if (cAddress!=null)
	    		cAddress.close();
    	} else {
    		ContentResolver cr=mContext.getContentResolver();
	    	// Old-provider path: the contact query orders by _ID ascending and the phone and
	    	// address queries order by person ascending, which gives the merge loops below the
	    	// ordering they depend on.
	    	Cursor cAllContacts=cr.query(People.CONTENT_URI, new String[]{People.NAME,People._ID}, null, null, People._ID+" ASC");
	    	if (cAllContacts !=null)
	    	{
	    		Log.d(TAG,"AllContacts Count="+cAllContacts.getCount());
	    	}
	    	Cursor cPhone=null;
	    	if ((Method & COLUMN_PHONE)!=0)
	    		cPhone  = cr.query(Phones.CONTENT_URI, new String[]{"person","number"}, null, null, "person ASC");
	    	Cursor cAddress;
	    	long idP=0;
	    	boolean hasPhoneDB=false;
	    	if (cPhone!=null&&cPhone.moveToFirst())
			{
				hasPhoneDB=true;
				idP=cPhone.getLong(0);
			}
	    	if ((Method & COLUMN_ADDR)!=0)
	    		cAddress = cr.query(ContactMethods.CONTENT_URI, new String[]{"person","data"}, "data <> \"\" AND kind = "+Contacts.KIND_POSTAL, null, "person ASC");
	    	else
	    		cAddress=null;
			long idA=0;
			boolean hasAddrDB=false;
			if (cAddress!=null&&cAddress.moveToFirst())
			{
				hasAddrDB=true;
				idA=cAddress.getLong(0);
			}

	    	if (cAllContacts!=null&&cAllContacts.moveToFirst())
	    	{
	    		do
	    		{
	    	        long   contactId = cAllContacts.getLong(1);
	    	        String name = cAllContacts.getString(0);
	    	        String num=null,addr=null;
	    	        // Contacts with a null name are skipped entirely, so their phone and address
	    	        // rows are passed over when the next contact is processed.
	    	        if (name!=null) {
	    	        	if (hasPhoneDB)
	    	        	{
			    	        	while (idP<=contactId&&hasPhoneDB)
			    	          {
			    	        	  if (idP<contactId)
			    	        	  {
			    	        		  hasPhoneDB=cPhone.moveToNext();
			    	        		  if (hasPhoneDB)
			    	        			  idP=cPhone.getLong(0);
			    	        		  continue;
			    	        	  }
			    	        	  else if (idP==contactId)
			    	        	  {
			    	        		  num=cPhone.getString(1);
			    	        		  hasPhoneDB=cPhone.moveToNext();
			    	        		  if (hasPhoneDB)
			    	        			  idP=cPhone.getLong(0);
			    	        		  if (num!=null&&(num.startsWith("+8869")||num.startsWith("09")))
			    	        			  break;
			    	        	  }
			    	          }
	    	        	}
	    	        		
	    	        while(idA<=contactId&&hasAddrDB)
	    	        {
	    	        	if (idA<contactId)
	    	        	{
	    	        		hasAddrDB=cAddress.moveToNext();
	    	        		if (hasAddrDB)
	    	        			idA=cAddress.getLong(0);
	    	        		continue;
	    	        	}
	    	        	else if (idA==contactId)
	    	        	{
	    	        		addr=cAddress.getString(1);
	    	        		if (addr!=null)
	    	        			addr=addr.replaceAll("，","");
	    	        		if (addr!=null)
	    	        			addr=addr.replaceAll(",","");
	    	        		if (addr!=null)
	    	        			addr=addr.replaceAll(" ","");
	    	        		
	    	        		if (addr!=null&&addr.length()==0)
	    	        			addr=null;
	    	        			
	    	        		hasAddrDB=cAddress.moveToNext();
	    	        		if (hasAddrDB)
	    	        			idA=cAddress.getLong(0);
	    	        		
	    	        		if (addr!=null)
	        	        		break;
	    	        		
	    	        	}
	    	        	else
	    	        	{
	    	        		break;
	    	        	}
	    	        }
	    	        if ((num!=null&&num.length()>0)||(addr!=null&&addr.length()>0))
	    	        	ret.add(new Contact_Item(name, num, addr));
	    	        }
	    	        
	    		}while(cAllContacts.moveToNext());
	    		
	    	}
	    	if (cAllContacts!=null)
	    		cAllContacts.close();
	    	if (cPhone!=null)
	    		cPhone.close();
	    	if (cAddress!=null)
	    		cAddress.close();
    	}
    	
		// Sorting uses Contact_Item.compareTo, i.e. by Name.
		if (ret.size()>0)
		{
			Collections.sort(ret);
		}
		return ret;
    }
    
    private void loadContactData() {
    	if(DEBUG) Log.d(TAG, "loadContactData()");
    	
    	// Clearing all rows and the AUTOINCREMENT counter means each rebuild numbers rows again
    	// from 1.
    	db.delete(DATABASE_TABLE, null, null);
    	db.execSQL("delete from sqlite_sequence where name = '"+DATABASE_TABLE+"'");
    	ArrayList<Contact_Item> arList=GetContactList(COLUMN_PHONE|COLUMN_ADDR);
        // All inserts run in one transaction; if an insert throws, setTransactionSuccessful is
        // never reached and endTransaction rolls everything back, leaving the table empty after
        // the delete above.
        db.beginTransaction();
        try
        {
    		for(int i=0;i<arList.size();i++)
    		{
    			Contact_Item item=arList.get(i);
    			insertEntry(item.Name, item.PhoneNo, item.Addr);
    		}
	    	 db.setTransactionSuccessful();
        }
        finally
        {
        	db.endTransaction();
        }
    }
    
    // Not used.
    private void loadSIMContact() {
    	if(DEBUG) Log.d(TAG, "loadSIMContact()");
    	
    	if (!SMSSender.isSimReady(mContext)) return;
    	
    	// The SIM content URI is chosen by the same compatibility flag as the contact queries.
    	Uri simUri = Uri.parse(mNewClassAvailable?"content://icc/adn":"content://sim/adn");
    	// managedQuery ties the cursor's lifecycle to mAct, which is why it is not closed here.
    	Cursor cursor = mAct.managedQuery(simUri, PHONE_PROJECTION, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				 String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
			     String number = cursor.getString(cursor.getColumnIndex(KEY_NUMBER));
			     
			     if (number != null) {
				     // Separators are stripped so stored SIM numbers can match the prefix filters
				     // used by the phone queries.
				     number = PhoneNumberUtils.stripSeparators(number);
			     }
			     
			     insertEntry(name, number, null);
			     
			} while (cursor.moveToNext());
		}
    }
    
    public static final String KEY_ID = "_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_DATA = "data";
    public static final String DEFAULT_SORT_ORDER = KEY_NAME + " ASC";
    
	/**
	 * Column order matches the index comments, so callers can read the returned cursors by fixed
	 * index.
	 */
	public static final String[] PHONE_PROJECTION = new String[] {
        KEY_ID,		//0
		KEY_NAME,		//1
        KEY_NUMBER		//2
    };
	
	public static final String[] ADDR_PROJECTION = new String[] {
        KEY_ID,		//0
		KEY_NAME,	//1
        KEY_NUMBER,	//2
        KEY_DATA	//3
    };
	
	static final String TAG = "ContactDb";
    
    /**
     * Returns the new row id, or -1 if the insert fails. A null number or address leaves that
     * column NULL, which keeps the row out of the matching query below.
     */
    public long insertEntry(String strName,String strNumber,String strAddr)
    {	
    	if(DEBUG) Log.d(TAG, "insertEntry()");
    	
        ContentValues initData=new ContentValues();
        initData.put(KEY_NAME,strName);
        if (strNumber!=null)
        	initData.put(KEY_NUMBER,strNumber);
        if (strAddr!=null)
        {
        	// A leading 台灣 is cut off (two characters), then full-width commas, ASCII commas and
        	// spaces are removed, as GetContactList does.
        	if (strAddr.startsWith("台灣"))
        		strAddr=strAddr.substring(2);
        	strAddr=strAddr.replaceAll("，","");
        	strAddr=strAddr.replaceAll(",","");
        	strAddr=strAddr.replaceAll(" ","");
        	initData.put(KEY_DATA,strAddr);
        }
        return db.insert(DATABASE_TABLE,null,initData);
    }
    public Cursor getEntryWithAddr()
    {
    	
        // Rows whose data column is NULL are excluded too, because comparing NULL gives no true
        // result.
        String where = KEY_DATA+" <> \"\"";
        return db.query(DATABASE_TABLE, ADDR_PROJECTION, where, 
                null, null, null, DEFAULT_SORT_ORDER);
    }
    public Cursor searchEntryWithAddr(String strFilter)
    {
    	
    	String where = KEY_DATA+" <> \"\" AND "+KEY_NAME+" LIKE ?";
        // The filter is bound as a parameter and wrapped in % for a substring match on name; any %
        // or _ inside strFilter also acts as a wildcard.
        return db.query(DATABASE_TABLE, ADDR_PROJECTION, where, 
                new String[]{"%"+strFilter+"%"}, null, null, DEFAULT_SORT_ORDER);
    }
    public Cursor getEntryWithPhoneNumber()
    {
    	
    	// Only numbers stored with the +8869 or 09 prefix are returned; other numbers stay in the
    	// table but are never listed.
    	String where = KEY_NUMBER+" LIKE '+8869%' OR "+KEY_NUMBER+" LIKE '09%'";
    	
        return db.query(DATABASE_TABLE, PHONE_PROJECTION, where, 
                null, null, null, DEFAULT_SORT_ORDER);
    }
    public Cursor searchEntryWithPhoneNumber(String strFilter)
    {
    	
    	String where = "("+KEY_NUMBER+" LIKE '+8869%' OR "+KEY_NUMBER+" LIKE '09%')"+
    					" AND "+KEY_NAME+" LIKE ?";
        return db.query(DATABASE_TABLE, PHONE_PROJECTION, where, 
                new String[]{"%"+strFilter+"%"}, null, null, DEFAULT_SORT_ORDER);
    }
    
    /**
     * Returns the matching contact name, or phoneNumber itself when the old-provider query finds
     * nothing.
     */
    public String searchNameByPhoneNumber(String phoneNumber)
    {
    	String retName = phoneNumber;
    	
    	if (mNewClassAvailable) {
    		WrapClass wc=new WrapClass(mAct);
    		retName = wc.getName(phoneNumber);
    	} else {
	    	// Only the last 8 characters are kept and retried under both prefixes; e.g. 0912345678
	    	// becomes 12345678 and is matched as +886912345678 or 0912345678.
	    	phoneNumber = phoneNumber.substring(phoneNumber.length() - 8);
	
	    	ContentResolver cr = mContext.getContentResolver();
	    	Cursor cAllContacts=cr.query(People.CONTENT_URI, null, "number = ? OR number = ?", new String[]{"+8869" + phoneNumber, "09" + phoneNumber}, DEFAULT_SORT_ORDER);
	    	if (cAllContacts!=null && cAllContacts.moveToFirst())
	    	{
	    		// Several contacts can match; with DEFAULT_SORT_ORDER the first name in ascending
	    		// order is returned.
	    		retName = cAllContacts.getString(cAllContacts.getColumnIndex(KEY_NAME));
	    	}
	    	if (cAllContacts!=null)
	    		cAllContacts.close();
    	}
			
    	return retName;
    }
    
    private static class ContactDBOpenHelper extends SQLiteOpenHelper {

        public ContactDBOpenHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            _db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
            Log.w("ContactDBOpenHelper", "Upgrading from version " +
                    _oldVersion + " to " +
                    _newVersion + ", which will destroy all old data");
            // Any schema version change drops the table and recreates it empty; no data is lost
            // for good because open() rebuilds it from the contacts provider on first use in each
            // process.
            _db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(_db);
        }
    }

}
