/*
 * Lists the attractions of the plan being edited, with a delete button per row that asks for
 * confirmation first. On confirm, it deletes the entry through TripManager using the plan id and
 * page index stored in SettingsManager. It then removes the entry from the list, refreshes the
 * rows, tells DataCallBack whether the list is now empty, and notifies the menu callback. Row
 * widgets are held in adapter fields shared by every getView call, so each call finds, fills and
 * wires one row completely before the next one starts.
 */
package com.tortafen.ui.trip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.UploadPlanData;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.TripManager;

import java.util.ArrayList;


class UITripAttractionsAdapter  extends BaseAdapter{

	private static final String TAG = UITripAttractionsAdapter.class.getSimpleName();

	Context mContext;
	ArrayList<UploadPlanData> mDataList;
	
	DataCallBack mDataCallBack;
	UITripAttractions.RefreshMeunCallBack refreshMuenCallBack;	
	
	public UITripAttractionsAdapter(Context context ,ArrayList<UploadPlanData> dataList ,DataCallBack callBack,UITripAttractions.RefreshMeunCallBack meunCallBack ){
		mContext = context;
		mDataCallBack = callBack;
		refreshMuenCallBack = meunCallBack;
		// mDataList is always null at this point, so an empty list is created. It is then replaced
		// by the caller's list, which is kept rather than copied.
		if(mDataList == null){
			mDataList = new ArrayList<UploadPlanData>();
		}
		if(dataList!=null)
			mDataList = dataList;
	}

	public void addData (UploadPlanData data){
		// Does not call notifyDataSetChanged, so the list view updates only when the adapter is
		// next refreshed.
		mDataList.add(data);
	}
	
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			
			final LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			convertView = mInflater.inflate(R.layout.trip_attraction_list_item,null);
			// Rows inflated without a parent get explicit params here: full width, with height
			// wrapping the content.
			convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT ));
		}
		// Every call rebinds the row, recycled or new, through the shared mTextViewName and
		// mImageButtonDelete fields.
		findViews(convertView);	
		setViews(position, mDataList.get(position));
		setListeners();
		
		return convertView;
	}
	
	TextView mTextViewName;		
	ImageButton mImageButtonDelete;
	
	private void findViews(View convertView){
		//bind widgets
		mTextViewName = (TextView) convertView.findViewById(R.id.textview_name);		
		mImageButtonDelete = (ImageButton) convertView.findViewById(R.id.imagebutton_delete);	
	}
	
	private void setViews(int position, UploadPlanData data){
		//set widgets data
		mTextViewName.setText(data.mName);	
		// The row position travels in the button's tag, and removeListener reads it back when the
		// button is clicked.
		mImageButtonDelete.setTag(position);
	}
	
	private void setListeners(){
		// A new listener replaces the old one on each bind, so a recycled button never keeps a
		// stale callback.
		mImageButtonDelete.setOnClickListener(new removeListener(mContext,refreshMuenCallBack));		
	}
	
	
	class  removeListener implements View.OnClickListener{
		
		AlertDialog.Builder builder;
		int position;
		String name;	
		Context context;
		UITripAttractions.RefreshMeunCallBack refreshMuenCallBack;
		
		public removeListener(Context context,UITripAttractions.RefreshMeunCallBack updateMeun ){
			this.context = context;
			this.refreshMuenCallBack = updateMeun;
		}

		@Override
		public void onClick(View v) {
			// The position is read at click time and kept in the listener for the confirm button,
			// which runs later.
			position = (Integer) v.getTag();
            name = mDataList.get(position).mName;
			setDialog();
		}
		
		private void setDialog(){
			
			builder = new AlertDialog.Builder(mContext);				
			// The attraction name is substituted into the confirmation message resource.
			builder.setMessage(String.format( mContext.getString(R.string.trip_remove_data), name));
			builder.setCancelable(false);
			setPositiveButton();
			setNeutralButton();
			AlertDialog dialog = builder.create();			
			dialog.show();									
		}

		private void setPositiveButton(){
			builder.setPositiveButton(context.getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							String planId = SettingsManager.Trip.getCurrentEditOrCreatePlanID(context);					
							int page = SettingsManager.Trip.getCurrentEditPageIndex(context);
							// The context is cast to Activity, so the adapter must be constructed
							// with an Activity.
							TripManager.deletePoiOrderInplan((Activity)context, planId, page , position);
							// ArrayList.remove(int) removes by index, so later rows shift down one
							// place. The refresh that follows rebinds their tags to the new
							// positions.
							mDataList.remove(position);
							notifyDataSetChanged();
							// Passes true when the last attraction has just been removed.
							mDataCallBack.changeViewDependsOnData(mDataList.isEmpty());							
							refreshMuenCallBack.onClickDeleteConfirm();
						}
					}); 
		}

		private void setNeutralButton(){
			builder.setNeutralButton(context.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Closes the dialog without touching the plan or the list.
							dialog.cancel();
						}
					}); 
		}
		
	}
	
}
