/*
 * Lists phone contacts from a local contact database, filtered by the text in the edit box, and
 * shows a distance and direction for each one resolved from its addresses. On create a progress
 * dialog appears while the DB state is checked. If it is not ready, an AsyncTask polls every 100
 * ms, starting an import while the state is 0, then marks the DB ready and loads the list.
 * Searches run on the UI thread: up to 30 matches appear at once, then a background thread
 * resolves the full list and swaps it in through the handler. Tapping a contact opens
 * UIInfoContactInfo with its id, name and packed address and phone strings.
 */
package com.tortafen.ui.info;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.ContactItem;
import com.tortafen.navi.SearchEngine;
import com.tortafen.ui.BaseListActivity;
import com.tortafen.utility.ContactDBAdpater;
import com.tortafen.utility.ContactHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.FormalString;
import com.tortafen.utility.KwBaseAdapter;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.adapter.ContactsListAdatper;
import com.tortafen.widget.KEditText;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_RESULT;

public class UIInfoContact extends BaseListActivity {

	//to show the empty state;
	private LinearLayout mTextLayout;
	private TextView mTitle;
	private TextView mMessageBody;
	private TextView mMessageHint;

	//UI
	private ProgressDialog mProgressdlg;
	/**
	 * Replaced both on the UI thread and on the update thread; only the handler attaches the
	 * background one to the list.
	 */
	private KwBaseAdapter mAdapter;

	//DB
	private ContactDBAdpater mContactDB;

	/**
	 * Last query result; the update thread reads it when it runs.
	 */
	private ArrayList<ContactItem> mContactsArray;

    private Handler mHandler;

	/**
	 * Number of contacts shown immediately, before the full list is resolved.
	 */
	public final int PRELOAD_SIZE = 30;
	public final int UPDATE_MORE_CONTACT = 1;

	//check DB data state
	private boolean bDBready = false;
	/**
	 * Keeps a second polling task from starting for this instance; it is never cleared here.
	 */
	private boolean bUpdating = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHandler();
		initSearchEngine();
		checkDbStatusThenUpdateUI();
		mEditText.requestFocus();
	}


	@Override
	public int getLayoutId() {
		return R.layout.info_contact;
	}

	@Override
	public String getPageViewName() {
		return getString(R.string.ga_page_view_contact_list);
	}


	@Override
    public void onResume()
    {
		super.onResume();
    }



	private void  initHandler(){
		// Created without a Looper argument on the UI thread in onCreate, so handleMessage runs
		// there, where the list view may be touched.
		mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	switch(msg.what)
            	{
            	case UPDATE_MORE_CONTACT:
            		mListView.setAdapter(mAdapter);
            		mAdapter.notifyDataSetChanged();
            		break;
            	}
                super.handleMessage(msg);
            }
        };
	}

	private void checkDbStatusThenUpdateUI(){
		// Shown on every call; it is dismissed at the end of updateListBySearchKey or in
		// onPostExecute.
		mProgressdlg = ProgressDialog.show(this, "取得連絡人", "載入中",
				true);

		// mContactDB is created in findViews; if it is null, bDBready keeps its previous value.
		// State 2 is treated as ready.
		if ( mContactDB != null ){
			if (mContactDB.getDBState() == 2) {
				bDBready = true;
			} else {
				bDBready = false;
			}
		}

		// The stored search key is reset to empty at startup.
		SettingsManager.setPhoneSearchKey(this, "");

		if (!bDBready) {
			if (!bUpdating) {
				bUpdating = true;
				// The dialog cannot be cancelled while the import and polling run.
				mProgressdlg.setCancelable(false);
				new checkContactStateTask().execute();

			}
		} else {
			updateMainList();
		}
	}

	@Override
	public void findViews() {
		super.findViews();
		mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		mTextLayout = (LinearLayout) findViewById(R.id.emptyTextExplanLayout);
		mTitle = (TextView) findViewById(R.id.title);
		mMessageBody = (TextView) findViewById(R.id.messageBody);
		mMessageHint = (TextView) findViewById(R.id.messageHint);
		if (mContactDB == null)
			mContactDB = new ContactDBAdpater(this);
	}

	@Override
	public void getBundle(Bundle bundle) {

	}

	public void updateListBySearchKeyEmpty() {
		updateListBySearchKey("");
	}

	//to update contact list
	public void updateListBySearchKey(String searchKey) {
		// Each query opens, wraps, and closes the DB, so nothing stays open between keystrokes.
		mContactDB.open();
		mContactDB.beginTransctionMode();
		mContactsArray = mContactDB.getContactsByKeyFromDB(searchKey);
		mContactDB.closeTransctionMode();
		mContactDB.close();

		if (mContactsArray != null && mContactsArray.size() > 0) {

			ArrayList<ContactItem> smallContact = new ArrayList<ContactItem>();

			// Example: 75 matches shows the first 30 now and all 75 once the thread finishes; 20
			// matches shows a copy of all 20, and updateMoreContact does nothing.
			if (mContactsArray.size() > PRELOAD_SIZE) {
				for (int i = 0; i < PRELOAD_SIZE; i++) {
					smallContact.add(mContactsArray.get(i));
				}
			} else {
				smallContact = new ArrayList<ContactItem>(mContactsArray);
			}
			// Distances must be filled before the adapter is built on this list.
			refresDist(smallContact);
			mAdapter = new ContactsListAdatper(this, smallContact );

			mListView.setAdapter(mAdapter);

			mTextLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mListView.refreshDrawableState();
			updateMoreContact();

		} else {

			// An empty key means there are no contacts at all; a non-empty key means nothing
			// matched, so different texts are shown.
			if (searchKey.length() == 0) {
				mTitle.setText(getResources().getString(
						R.string.ui_name_info_contact_no_list_title));
				mMessageBody.setText(getResources().getString(
						R.string.ui_name_info_contact_no_list_message_body));
				mMessageHint.setText(getResources().getString(
						R.string.ui_name_info_contact_no_list_message_hint));
			} else {
				mTitle.setText(getResources().getString(
						R.string.ui_name_info_contact_no_find_title));
				mMessageBody.setText(getResources().getString(
						R.string.ui_name_info_contact_no_find_message_body));
				mMessageHint.setText(getResources().getString(
						R.string.ui_name_info_contact_no_find_message_hint));
			}

			mTextLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		// Closes the initial loading dialog after the first load; later calls find it already
		// dismissed.
		if (mProgressdlg != null && mProgressdlg.isShowing()) {
			mProgressdlg.dismiss();
		}
	}

	private void updateMoreContact(){
		 new Thread(new Runnable() {
	          @Override
	          public void run() {
	        	  Log.d(TAG, "Update more Contact");
	        	  // The thread works on whatever mContactsArray holds when it runs and resolves
	        	  // distances for the whole list, not only past the first 30.
	        	  if ( mContactsArray != null && mContactsArray.size()  > PRELOAD_SIZE ){
					refresDist(mContactsArray);
	        		  mAdapter = new ContactsListAdatper(UIInfoContact.this, mContactsArray );
					  Message message = new Message();
				      message.what = UPDATE_MORE_CONTACT;
				      // Views cannot be touched off the UI thread, so the new adapter is attached
				      // through the handler.
				      mHandler.sendMessage(message);
	        	  }
	        }
		 }).start();
	}

	@Override
	public void updateMainList() {
		// Until the DB is ready, both the list and the empty-state text stay hidden.
		if (!bDBready) {
			mTextLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
		} else {
			updateListBySearchKey(mEditText.getText().toString());
			mListView.requestFocus();
		}
	}

	@Override
	public void setListener() {
		mListView.setOnItemClickListener(onListItemClick);

		mEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				KEditText.setCanclableOnAfterTextChanged(UIInfoContact.this , mEditText);

				// Text typed before the DB is ready is neither saved nor searched.
				if (bDBready ){
					SettingsManager.setPhoneSearchKey(UIInfoContact.this, s.toString());
					updateListBySearchKey(s.toString());

				}else{
					Log.d(TAG, "Still updating contact info");
				}
			}

		});

		mEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isClear = KEditText.clearTextIfOnTouchClearFunction(mEditText,
						event);

				if (isClear) {
					UIInfoContact.this.updateListBySearchKeyEmpty();
				}
				// Returning false lets the edit text still handle the touch normally.
				return false;
			}
		});
	}

	public String getSearchKey() {
		if (mEditText. getText().toString() != null) {
			return mEditText.getText().toString();
		} else {
			return null;
		}
	}

	/**
	 * Each contact is handled under the activity lock because the UI thread and the update thread
	 * can both run this on the same contacts. Each contact tries its addresses in order and stops
	 * at the first one that resolves. If none resolves, it is left with an empty distance and
	 * angle -1.
	 */
	private void refresDist(
			ArrayList<ContactItem> contactsArray) {
		if (contactsArray == null || contactsArray.size() == 0)
			return;
		for (int i = 0; i < contactsArray.size(); i++) {
			synchronized (this) {
			ArrayList<String> addresslist = contactsArray.get(i)
					.getAddresslist();

			boolean getLonLat = false;

			for (int j = 0; j < addresslist.size(); j++) {

				String addr = addresslist.get(j);

				NDB_RESULT ndbResult = SearchEngine.getNdbResultByAddress(addr);
				// Angle and distance are reset for each address, so a failed address writes -1 and
				// an empty string, and a later success overwrites them.
				int angel = -1;
				String dist="";

				if (ndbResult != null) {
					getLonLat = true;
					int distant = ndbResult.distance;
					Point citusPoint  = new Point(ndbResult.x, ndbResult.y);
					angel = SearchEngine.getAngleByCitusCoordinate(citusPoint);
					// A negative engine distance leaves the text empty even though the angle is
					// still set.
					if ( distant  >=    0 )
						dist = FormalString.convertEngineDistanceToKwDistance(distant);

				}
				contactsArray.get(i).setDistant(dist);
				// The angle is stored as a short.
				contactsArray.get(i).setAngle((short) angel);

				if (getLonLat)
					break;
			}
			}
		}
	}

	/**
	 * Runs the wait off the UI thread so the progress dialog stays responsive while contacts are
	 * imported.
	 */
	public class checkContactStateTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			if ( mContactDB == null )
		     	 mContactDB = new ContactDBAdpater(UIInfoContact.this);

			 // poll the DB state until it is ready, starting the contact import while idle
			 while ( mContactDB.getDBState() != 2  ) {

				 // Only state 0 starts an import thread; any other state below ready just waits
				 // for the next poll.
				 if (  mContactDB.getDBState() == 0 ){

						new Thread(new Runnable() {
					          @Override
					          public void run() {
					     			if (DebugHelper.checkOpen()) {
					    				Log.d(TAG, "Start Task: Get Contcat Info!");
					    			}
					    			// The import thread opens the DB around
					    			// ContactHelper.updateContactToDB and closes it afterwards.
					    			mContactDB.open();
					    			ContactHelper.updateContactToDB(UIInfoContact.this);
					    			mContactDB.close();
					        }

						}).start();

				 }
				 try{
					// Polls every 100 ms; an interruption is only printed, and polling continues.
					Thread.sleep(100);
				 }catch(Exception e ){
					 e.printStackTrace();
				 }
			 }
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread once the state reads 2, so updateMainList can query with the
			// current edit text and touch views.
			bDBready = true;
			if (mProgressdlg != null && mProgressdlg.isShowing()) {
				mProgressdlg.dismiss();
			}
			updateMainList();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int idx, long id) {
			ContactItem contacItem = (ContactItem) mListView
					.getItemAtPosition(idx);
			Intent intent = new Intent();
			// processing multiple address/phone
			String oriAddr = "0x03:"
					+ contacItem.getAddresslist().toString()
					+ " yaWgniK";
			String oriPhone = "0x0c:"
					+ contacItem.getPhoneList().toString()
					+ " yaWgniK";

			intent.putExtra("Contact_ID", contacItem.getId());
			intent.putExtra("Contact_NAME", contacItem.getName());
			intent.putExtra("Address", oriAddr);
			intent.putExtra("PhoneNumber", oriPhone);
			intent.setClass(UIInfoContact.this, UIInfoContactInfo.class);
			startActivity(intent);
		}
	};
}
