/*
 * Shows a list preference dialog whose rows each carry a vehicle icon and a radio button, and
 * turns a tap on a button into a saved vehicle setting. onPrepareDialogBuilder must run first: it
 * loads mEntries and mEntryValues and empties mButtonList, which the adapter and each row holder
 * then use. Checking a button unchecks the other registered buttons and calls selectVehicle with
 * the row position. selectVehicle writes the entry value to default shared preferences, passes it
 * to SettingsManager and CitusApi, and the listener then dismisses the dialog.
 */
package com.tortafen.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.tortafen.R;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.model.Vehicle;
import com.tortafen.navi.model.VehicleHelper;
import com.tortafen.utility.SettingsManager;

import java.util.ArrayList;

public class CustomListPreference extends ListPreference {
	
	/** The adapter class */
	private class CustomListPreferenceAdapter extends BaseAdapter {

		public CustomListPreferenceAdapter(Context context) {
		}	
		

		/**************Required methods for base adapter class*****************/

		public int getCount() {
			// mEntries is null until onPrepareDialogBuilder has run, so the adapter is only usable
			// inside the dialog it builds.
			return mEntries.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {			
			View row;
			boolean bselect;			
			//get selected value
			String value = mPrefs.getString(getKey(), "0");
			int selectIdx = Integer.valueOf(value);		
			if(selectIdx == position) {
				bselect = true;
			} else {
				bselect = false;
			}
			//set custom widget view
	        row = mInflater.inflate(R.layout.custom_list_preference_row, null, false);
	        CustomHolder holder = new CustomHolder(row, position, bselect);
	        row.setTag(holder);				
			row.setClickable(true);
						
			return row;
		}
		
		/***************************************************************************/
		
		/** 
		 * The class hold the views and update views.
		 * */
		class CustomHolder {	
			private RadioButton radioButton = null;
		    private ImageView icon = null;
		    
		    CustomHolder(View row, int position, boolean bselect) {
		    	//create icon
				icon = (ImageView)row.findViewById(R.id.custom_list_view_row_icon);
				// The icon is chosen from the entry label text: "image0" to "image3" give scooter,
				// big bike, car and van, and any other label gives the truck icon.
				if(mEntries[position].toString().equals("image0")) {
		        	icon.setImageResource(R.drawable.icon_type_scooter);
		        } else if(mEntries[position].toString().equals("image1")) {		            	
		        	icon.setImageResource(R.drawable.icon_type_bigbike);
		        } else if(mEntries[position].toString().equals("image2")) {	
		        	icon.setImageResource(R.drawable.icon_type_car);
		        } else if(mEntries[position].toString().equals("image3")) {		            	
		        	icon.setImageResource(R.drawable.icon_type_van);
		        } else {	
		        	icon.setImageResource(R.drawable.icon_type_truck);
		        } 
		    	//create radio buttons
			    radioButton = (RadioButton)row.findViewById(R.id.custom_list_view_row_radio_button);		     
			    // The view id is set to the row position so the listener can get the index back
			    // with getId and the list below can find earlier buttons for the same row.
			    radioButton.setId(position);	
			    radioButton.setChecked(bselect);
			    // A re-inflated row would leave its old button in the list, so any button with
			    // this position is removed first, walking backwards so removals don't skip items.
			    for (int i = mButtonList.size() - 1; i >= 0; i--) {
			    	if (mButtonList.get(i).getId() == position) {
			    		mButtonList.remove(i);
			    	}
			    }
			    mButtonList.add(radioButton);
			    
			    radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unchecking the other buttons fires this listener again with isChecked
						// false, and those calls are ignored here.
						if (isChecked == true) {
							for (RadioButton rb : mButtonList) {
								if(rb != buttonView) {
									rb.setChecked(false);
								}
							}
							int index = buttonView.getId();
							selectVehicle(index);
							                                        
							//close dialog
							Dialog mDialog = getDialog();
							mDialog.dismiss();
						}
					}
				});	
		    }
		}
	}
	
	Context mContext;
	SharedPreferences mPrefs;
	SharedPreferences.Editor mEditor;
	CharSequence[] mEntries;
	CharSequence[] mEntryValues;
	private LayoutInflater mInflater;
	String mKey;
	ArrayList<RadioButton> mButtonList;
	CustomListPreferenceAdapter mCustomListPreferenceAdapter = null;
	
	public CustomListPreference(Context context, AttributeSet attrs) {        
        super(context, attrs);		        
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mButtonList = new ArrayList<RadioButton>();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		mEditor = mPrefs.edit();
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);		
		// With the positive button cleared, a choice is made only by tapping a radio button.
		builder.setPositiveButton(null, null);	

		//get entries and entry values
		mEntries = getEntries();
		mEntryValues = getEntryValues();
		if (mEntries == null || mEntryValues == null || mEntries.length != mEntryValues.length) {
			throw new IllegalStateException("ListPreference requires an entries array and an entryValues array which are both the same length");
		} 

		//customize adapter
		mButtonList.clear();
		mCustomListPreferenceAdapter = new CustomListPreferenceAdapter(mContext);
		// The click listener is empty because selection is handled by the radio button listeners.
		builder.setAdapter(mCustomListPreferenceAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});	
	}
	
	public void selectVehicle(int index) {		
		
		//save in editor
	    int carTypeIndex = Integer.valueOf((String)mEntryValues[index]);
	    
		mEditor.putString(this.getKey(), (String)mEntryValues[index]);
		mEditor.commit();

		String carKeyName = getKey();					
		
		// set vehicle type
		SettingsManager.VehicleSetting.setCarMarkDisplayStyleIndex(mContext, new Vehicle(index), carTypeIndex);
		CitusApi.VehicleApi.setVehicleMark(VehicleHelper.getCarType(getContext(), carKeyName), carTypeIndex);		
		Log.i("Vehicle", "VehicleKetName:" + carKeyName + ",CarType:" + VehicleHelper.getCarType(getContext(), carKeyName) + ",CarIdx:" + carTypeIndex);				
	}
}
