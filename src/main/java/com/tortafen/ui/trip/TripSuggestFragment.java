/*
 * Shows the suggested trips as a grid of cards and refreshes them from the server when the network
 * works. On view creation, init does one of three things: it re-downloads the plan details whose
 * ids TripManager lists, or it fetches the suggestion list when SettingsManager reports it has not
 * been fetched, or it goes straight to updateUI. Downloads report through mUpdateUiInterface,
 * whose OnComplete also calls updateUI. updateUI reloads suggested plans from the local database
 * and either builds the grid adapter or shows the need-network group. adjustUi sizes each card
 * from screen width and orientation, and it runs on configuration change and after the adapter is
 * set.
 */
package com.tortafen.ui.trip;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.PlanMainData;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.SwitchActiveGroupInterface;
import com.tortafen.utility.FormalString;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.TripManager;
import com.tortafen.utility.TripUpdateInterface;
import com.tortafen.utility.Utility;
import com.tortafen.utility.WebImageLoader;

import java.util.ArrayList;
import java.util.Arrays;

public class TripSuggestFragment extends Fragment implements SwitchActiveGroupInterface {

	private static final String TAG = TripSuggestFragment.class.getSimpleName();
	
	public static final int VIEW_PAGER_INDEX = 0;
	public static final int TITLE_RES_ID = R.string.ui_trip_main_suggest_title;
	
	/**
	 * Filled in onCreate from a string resource and used as the analytics category for grid item
	 * clicks.
	 */
	String GA_EVENT_CATEGORY_NAME;
	
	TripListAdapter mTripListAdapter;	
	LinearLayout mGroupNoTrip;
	LinearLayout mGroupHasTrip;
	LinearLayout mGroupNeedNetwork;
	TripUpdateInterface mUpdateUiInterface;
	ProgressDialog mProgessDialog;
	/**
	 * Replaced on each updateUI call. The click listener indexes this field, so it must be the
	 * same list the adapter was built from in setAdpater.
	 */
	ArrayList<PlanMainData> mPlansDatas;
	ViewHolder mViewHolder = new ViewHolder();
	
	/**
	 * Grid column counts by orientation. adjustUi also divides the screen width by the landscape
	 * count so that two cards fit side by side.
	 */
	public static final int GRID_VIEW_PORTRAIT_SIZE = 1;
	public static final int GRID_VIEW_LANDSPACE_SIZE = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setGACategoryName();
	}
	
	private void setGACategoryName() {
		GA_EVENT_CATEGORY_NAME = getActivity().getString(R.string.ga_category_suggest_trip);		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout is not attached here; the fragment framework
		// adds the returned view.
		LinearLayout mLinearLayout = (LinearLayout)inflater.inflate(R.layout.trip_main_suggest, null);
		return mLinearLayout;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews();
		setListener();
		init();
		adjustUi();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Only landscape and portrait change the column count. Any other orientation value keeps
		// the current count but still resizes the cards.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mViewHolder.mGridView.setNumColumns(GRID_VIEW_LANDSPACE_SIZE);
			
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	mViewHolder.mGridView.setNumColumns(GRID_VIEW_PORTRAIT_SIZE);
        }
		
		adjustUi();
	}		
	
	void adjustUi(){
		// Does nothing until setAdpater has created the adapter. setAdpater calls this method
		// itself, so the first size is applied then.
		if(mTripListAdapter!=null){

			Point size = Utility.getScreenSize2(getActivity());
			int width = size.x;
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				// Example: a 1080-pixel-wide screen keeps a card width of 1080 in portrait, and in
				// landscape it gives 1080 / 2 = 540.
				width = width/GRID_VIEW_LANDSPACE_SIZE;
			}
			// Width is cast to float so the ratio is computed in floating point, and the result is
			// truncated toward zero by the int cast.
			int height = (int) ((float)width * TripManager.IMAGE_HEIGHT_RATE / TripManager.IMAGE_WIDTH_RATE);
			mTripListAdapter.setLayoutSize(width,height);
			mTripListAdapter.notifyDataSetChanged();
		}
	}
	
	void findViews(){
		// Uses getView(), so this must run after onCreateView has returned a view, which is why
		// onViewCreated calls it.
		mViewHolder.mGridView = (GridView) getView().findViewById(R.id.gridView);
		mGroupNoTrip = (LinearLayout) getView().findViewById(R.id.groupViewNoTrip);
		mGroupHasTrip = (LinearLayout) getView().findViewById(R.id.groupViewHasTrip);
		mGroupNeedNetwork = (LinearLayout) getView().findViewById(R.id.groupViewNeedNetwork);
	}
	
	void setListener(){
	}
	
	void setAdpater(){
		// A new adapter is built on each call over the current mPlansDatas, replacing any earlier
		// one on the grid.
		mTripListAdapter = new TripListAdapter(mPlansDatas);	
		
		mViewHolder.mGridView.setAdapter(mTripListAdapter);		
		
		//設置監聽器		
		mViewHolder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes mPlansDatas directly, and the plan name becomes the
				// analytics label.
				String title = mPlansDatas.get(position).mPlanName;
				((BaseActivity)getActivity()).gaClickEvent(GA_EVENT_CATEGORY_NAME, R.string.ga60_action_trip_click_trip, title);
				
				String planId = mPlansDatas.get(position).mPlanId;

				//最後一個參數為分頁的位址(index)
				Intent intent = UITripPreview.newIntent(getActivity(),planId, 1);
				startActivity(intent);
			}
		});
		adjustUi();
	}
	
	void init(){
		if(Utility.isNetworkWorking(getActivity().getApplicationContext())){
			setUiCallBack();
			if(SettingsManager.Trip.hasGetSuggestListWhenAppStartOnce(getActivity())){
				String[] ids = TripManager.Sync.getNeedRedownloadPlanIds(getActivity(), 1);
				// All three checks must pass before details are downloaded. Example: ids = {""}
				// fails the second check, so only local data is shown.
				if(ids.length>0&&!ids[0].equals("")&&!Arrays.toString(ids).equals("[]")){							
					TripManager.ServerAgent.getPlanDetail(getActivity().getApplicationContext(), ids, mUpdateUiInterface);
				}else{
					updateUI();
				}			
			}else{
				// The final argument is passed as true; its meaning lies in TripManager.
				TripManager.ServerAgent.getSuggestTrip(getActivity().getApplicationContext(), mUpdateUiInterface,true);
			}
		}else{
			// Without network no callback is created, and the grid is filled from whatever the
			// local database holds.
			updateUI();
		}					
	}
	
	void setUiCallBack(){
		mUpdateUiInterface = new TripUpdateInterface() {
			@Override
			public void OnStart() {
				// The dialog is created on the first OnStart and reused on later ones. Making it
				// non-cancelable keeps it on screen until OnComplete or OnError dismisses it.
				if(mProgessDialog==null){
					mProgessDialog = Utility.buildProgressDialogAndSetCancelIfDismiss(getActivity(),
							R.string.trip_downloading, R.string.ui_dialog_body_msg_wait, null);
					mProgessDialog.setCancelable(false);
				}
				if(!mProgessDialog.isShowing()){
					mProgessDialog.show();
					mProgessDialog.setIndeterminate(false);
				}
			}
			
			@Override
			public void OnComplete() {
				// Resets the stored suggestion re-download ids to an empty string before the grid
				// is rebuilt.
				SettingsManager.Trip.setSuggestRedownloadPlanIds(getActivity(), "");
				updateUI();
				// mProgessDialog is only assigned in OnStart, so this relies on OnStart having run
				// before completion.
				if(mProgessDialog.isShowing()){
					mProgessDialog.dismiss();	
				}					
			}
			
			@Override
			public void OnError() {
				// Shows the need-network group.
				setActiveGroup(SHOW_NEED_NETWORK);
				if(mProgessDialog.isShowing()){
					mProgessDialog.dismiss();	
				}	
			}
		};
	}
	
	
	void updateUI(){
		mPlansDatas = getFullContentPlan();
		if(mPlansDatas != null&&mPlansDatas.size()>0){
			// SHOW_NEED_NETWORK is used for an empty list as well as for no network.
			setActiveGroup(SHOW_TRIP_LISTVIEW);
			setAdpater();
		}else{
			// Reached both when no plans are stored and when every stored plan lacks a
			// description.
			setActiveGroup(SHOW_NEED_NETWORK);
		}
	}
	
	/**
	 * 建議行程需要行程內容 再顯示<br>
	 * 只保留描述(mDetailInfo)不為空的行程
	 */
	ArrayList<PlanMainData> getFullContentPlan(){
		ArrayList<PlanMainData> clientPlansDatas = TripManager.TripDataBase.getSuggestTripData(getActivity());
		ArrayList<PlanMainData> plansDatas = new ArrayList<PlanMainData>();
		// Example: three stored plans, one with a null description and one with "", give a list of
		// one plan.
		for( PlanMainData plan :  clientPlansDatas ){
			if(plan.mDetailInfo!=null&&!plan.mDetailInfo.equals("")){
				plansDatas.add(plan);
			}
		}
		return plansDatas;
	}
	

    @Override
    public void setActiveGroup(int GROUP_STATE) {

        // All groups are hidden first, so at most one is visible. A value other than
        // SHOW_TRIP_NONE, SHOW_TRIP_LISTVIEW or SHOW_NEED_NETWORK leaves all three hidden.
        mGroupNoTrip.setVisibility(View.GONE);
        mGroupHasTrip.setVisibility(View.GONE);
        mGroupNeedNetwork.setVisibility(View.GONE);

        // The state constants come from SwitchActiveGroupInterface.
        switch (GROUP_STATE) {

            case SHOW_TRIP_NONE:
                mGroupNoTrip.setVisibility(View.VISIBLE);
                break;
            case SHOW_TRIP_LISTVIEW:
                mGroupHasTrip.setVisibility(View.VISIBLE);
                break;
            case SHOW_NEED_NETWORK:
                mGroupNeedNetwork.setVisibility(View.VISIBLE);
                break;
        }
	}
	
	
	void hideProgressDialog(){
		// Like the callbacks, this requires OnStart to have created the dialog first.
		if(mProgessDialog.isShowing()){
			 mProgessDialog.dismiss();
		}
	}
	
	/**
	 * Renders one card per plan from the list given at construction. Width and height start at 0,
	 * which means rows keep their XML size.
	 */
	class TripListAdapter extends BaseAdapter{
			
		LayoutInflater mLayoutInflater;
		public int mHeight = 0;
		public int mWidth = 0;
		ArrayList<PlanMainData> mPlansDatas;
		
		public TripListAdapter(ArrayList<PlanMainData> plansDatas) {
			super();
			this.mPlansDatas = plansDatas;
		}

		@Override
		public int getCount() {
			return mPlansDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mPlansDatas.get(position);
		}

		public String getItemTitle (int position){
			return mPlansDatas.get(position).mPlanName;
		}
		
		public String getItemDays (int position){
			// Appends a day-unit suffix to the plan's day count.
			return mPlansDatas.get(position).mDaysOfPlan+" 天";
		}
		
		public String getItemUpdateTime (int position){			
			String updateDate = FormalString.getTripTimeStringByUtcSecond(mPlansDatas.get(position).mUpdateTimeUtc, true);
			return 	updateDate;
		}
		
		public boolean hasCoupon (int position){
			return mPlansDatas.get(position).mIsCoupon;
		}
		
		public String getItemImageUrl (int position){
			return mPlansDatas.get(position).mImageUrl;
		}
		public void setLayoutSize(int width,int height) {
			this.mWidth = width;
			this.mHeight = height;
		}		
		
		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so the click listener relies on position rather than id.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			
			ViewHolderTrip vh;
			
			if(mLayoutInflater == null){
				mLayoutInflater = UtilityApi.getInflater(getActivity());
			}
			
			// New rows are inflated once and carry their view holder in the tag; recycled rows
			// take the holder back from the tag instead of looking up views again.
			if(view == null){
				view = mLayoutInflater.inflate(R.layout.include_trip_item, null);
				vh = new ViewHolderTrip();
				LinearLayout layout = (LinearLayout)view;				
				vh.mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);				
				vh.textTitile = (TextView) layout.findViewById(R.id.trip_title);
				vh.textCoupon = (TextView) layout.findViewById(R.id.coupon);
				vh.textDays = (TextView) layout.findViewById(R.id.day);
				vh.textUpdateTime = (TextView) layout.findViewById(R.id.update_time);
				vh.imageViewIcon = (ImageView) layout.findViewById(R.id.main_icon);
				view.setTag(vh);
			}else{
				vh = (ViewHolderTrip)view.getTag();
			}
			// Card size is applied only once setLayoutSize has given non-zero values.
			if(mWidth!=0&&mHeight!=0){				
				myimageviewsize(vh.mainLayout);			
			}
			
			vh.textTitile.setText(getItemTitle(position));		
			vh.textDays.setText(getItemDays(position));
			// INVISIBLE rather than GONE keeps the coupon label's space, so rows with and without
			// a coupon line up.
			vh.textCoupon.setVisibility(hasCoupon(position)? View.VISIBLE : View.INVISIBLE);
			vh.textUpdateTime.setText(getItemUpdateTime(position));
			// A reused row drops its earlier load and shows the default image until the new one arrives.
			if(vh.imageLoaderTask != null){
				vh.imageLoaderTask.cancel(true);
				vh.imageLoaderTask = null;
			}
			vh.imageViewIcon.setImageResource(R.drawable.trip_default);
			// An empty URL leaves the default image in place and starts no loader.
			if(!getItemImageUrl(position).isEmpty()){
				WebImageLoader webImageLoaderTask = new WebImageLoader( getActivity(), vh.imageViewIcon, getItemImageUrl(position));
				webImageLoaderTask.setFitToScreenWhileDisplay();
				webImageLoaderTask.execute();				
				// The task is kept so the next reuse of this row can cancel it.
				vh.imageLoaderTask = webImageLoaderTask;
			}		
			return view;
		}	
		
		private void myimageviewsize(LinearLayout layout){
			if(layout!=null){
				ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
				// A freshly inflated row may have no layout params yet, so new ones are created.
				// Otherwise the existing params are changed in place.
				if(layoutParams==null){
					layout.setLayoutParams(new ViewGroup.LayoutParams(mWidth,mHeight));
				}else{	
					layout.getLayoutParams().width=mWidth;
					layout.getLayoutParams().height=mHeight;	
				}	
			}
		}
		class ViewHolderTrip {
			LinearLayout mainLayout;
			public TextView textTitile;
            public TextView textCoupon;
            public TextView textDays;
            public TextView textUpdateTime;
            public ImageView imageViewIcon;            
            public WebImageLoader imageLoaderTask;
        }
	}
	
	class ViewHolder{
		/**
		 * The fragment's grid, kept here so onConfigurationChanged and adjustUi can reach it.
		 */
		GridView mGridView;
		
	}
}
