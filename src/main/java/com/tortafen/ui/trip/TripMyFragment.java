/*
 * Shows the signed-in member's saved trip plans in a grid, or one of three other panels: no trips,
 * not logged in, or network needed. When the view is created, the fragment finds and wires its
 * views. If the member is logged in and the network works, it starts a background task that
 * fetches the member's trips and then uploads or re-downloads changed plans. Each refresh ends in
 * updateUI, which reloads plans from the local database, drops those without a server time, sorts
 * them newest first and binds a fresh adapter. Tapping a plan opens its preview. Tapping a row's
 * shortcut icon opens a dialog of that plan's points of interest, grouped by day, and picking one
 * hands a TargetPoint to the NaviToCallback.
 */
package com.tortafen.ui.trip;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.account.utility.KingwayAccountSdk;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.PlanMainData;
import com.tortafen.model.TargetPoint;
import com.tortafen.model.TripPoiDetail;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.SwitchActiveGroupInterface;
import com.tortafen.ui.login.UILoginMain;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.FormalString;
import com.tortafen.utility.KwBaseAdapter;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.TripManager;
import com.tortafen.utility.TripUpdateInterface;
import com.tortafen.utility.Utility;
import com.tortafen.utility.WebImageLoader;
import com.tortafen.utility.adapter.KwBaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.Executors;

public class TripMyFragment extends Fragment implements SwitchActiveGroupInterface {

	private static final String TAG = "TripMyFragment";
	
	/** parameter of main*/
	ArrayList<PlanMainData> mPlansDatas;
	/**
	 * The running fetch-and-sync task, kept so onDestroy can cancel it.
	 */
	UpdateMemberTripDataInBackground mBackgroundUpdateTrip;
	/**
	 * Refresh callback for the background fetch and sync; on completion it only reloads the list
	 * and shows no dialog.
	 */
	TripUpdateInterface mBackGroundUpdateUiInterface;
	/**
	 * Callback that shows a blocking progress dialog while a sync runs, switches to the network
	 * panel on error and reloads the list on completion.
	 */
	TripUpdateInterface mUpdateUiInterface;
	/**
	 * Built lazily on the first OnStart of mUpdateUiInterface.
	 */
	ProgressDialog mProgessDialog;
	TripListAdapter mTripListAdapter;
	/**
	 * Receives the chosen destination; with the no-argument constructor it stays null, and clicks
	 * on the dialog's points then do nothing.
	 */
	NaviToCallback mNaviToCallback;

	
	/** parameter of fragment UI creation. */
	public static final int VIEW_PAGER_INDEX = 1;
	public static final int TITLE_RES_ID = R.string.ui_trip_main_my_title;
	
	/** parameter of ui of screen adapter */
	LinearLayout mMainLinearLayout;
	/**
	 * Divisor of the screen width for the row image in portrait; for example, 1080 px / 2.7 gives
	 * 400 px.
	 */
	public static final float IMAGE_SCREEN_RATE_PORTRAIT = 2.7f;
	/**
	 * Landscape divisor; for example, 1920 px / 4.5 gives 426 px after truncation.
	 */
	public static final float IMAGE_SCREEN_RATE_LANDSPACE = 4.5f;

	
	/** Parameter fir group view states. */
	int mGroupViewStatus;
	LinearLayout mGroupNoTrip;
	LinearLayout mGroupHasTrip;
	LinearLayout mGroupNotLogin;
	LinearLayout mGroupNeedNetwork;
	GridView mGridView;
	TextView mTextViewFeatureOnlyForMember;
	
	/** Parameters of buttons. */
	Button mBtnAddTrip;
	Button mBtnLogin;
	
	
	/** Parameters and layouts for GA */
	String GA_EVENT_CATEGORY_NAME;
	
	public TripMyFragment() {
		
	}
	
	public TripMyFragment(NaviToCallback naviToCallback) {
		mNaviToCallback = naviToCallback;
	}
	
	
	private void setGACategoryName() {
		GA_EVENT_CATEGORY_NAME = getActivity().getString(
				R.string.ga_category_my_trip);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the XML layout_ attributes of the root element are not
		// applied against the container.
		mMainLinearLayout = (LinearLayout) inflater.inflate(R.layout.trip_my_fragment, null);
		return mMainLinearLayout;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// findViews must run first because every later step dereferences the found views.
		findViews();
		setupViews();
		setListenser();
		// Callbacks must exist before init, which may start the background task that passes
		// mBackGroundUpdateUiInterface to the server agent.
		setUiCallBack();
		init();
		setGACategoryName();
		// Does nothing on first creation unless an adapter already exists; setAdpater calls it
		// again once data is bound.
		adjustUi();
	}
	
	/**
	 * Sizes row images from the screen width and orientation, keeping the TripManager aspect
	 * ratio. For example, in portrait 1080 px becomes 400 px wide, and the height is 400 *
	 * IMAGE_HEIGHT_RATE / IMAGE_WIDTH_RATE, computed in float before truncation.
	 */
	void adjustUi() {
		if(mTripListAdapter!=null) {
			Point dateWindowsize=Utility.getScreenSize(getActivity());
			int imageWidth = dateWindowsize.x;
			if (getResources().getConfiguration().orientation 
					== Configuration.ORIENTATION_LANDSCAPE) {
				imageWidth =(int) (imageWidth/IMAGE_SCREEN_RATE_LANDSPACE);
			} else {
				imageWidth =(int) (imageWidth/IMAGE_SCREEN_RATE_PORTRAIT);
			}
			int imageHeight = (int) (((float)imageWidth)*
					TripManager.IMAGE_HEIGHT_RATE/TripManager.IMAGE_WIDTH_RATE);
			mTripListAdapter.setImageSize(imageWidth,imageHeight);
			mTripListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Relies on getView(), so it is only valid after onCreateView; onConfigurationChanged calls it
	 * again.
	 */
	void findViews() {
		mGroupNoTrip = (LinearLayout) getView().findViewById(R.id.groupViewNoTrip);
		mGroupHasTrip = (LinearLayout) getView().findViewById(R.id.groupViewHasTrip);
		mGroupNotLogin =  (LinearLayout) getView().findViewById(R.id.groupViewNotLogin);
		mGroupNeedNetwork =  (LinearLayout) getView().findViewById(R.id.groupViewNeedNetwork);
		mGridView = (GridView) getView().findViewById(R.id.myTripGridView);
		mTextViewFeatureOnlyForMember = (TextView) getView().findViewById(R.id.textView_feature_only_for_member);
		mBtnAddTrip = (Button) getView().findViewById(R.id.buttonAddNewTrip);
		mBtnLogin = (Button) getView().findViewById(R.id.buttonLogin);
	}
	
	private void setupViews() {
		// On this device model, the member prompt and button lead to a privacy and terms page
		// instead of login.
		if (DeviceHelper.isA5i3DPlus(getActivity())) {
			mTextViewFeatureOnlyForMember.setText(R.string.naviking_a5i_3d_plus_trip_feature_only_for_member);
			mBtnLogin.setText(R.string.naviking_a5i_3d_plus_open_privacy_and_terms_page);
		} else {
			mTextViewFeatureOnlyForMember.setText(R.string.remind_login_and_sync_fav);
			mBtnLogin.setText(R.string.trip_btn_login_or_register);
		}
	}

	
	void setListenser() {
		mBtnAddTrip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = UITripCreate.createIntent(getActivity(), 
						new String[]{"","",""});
				startActivity(i);
			}
		});
		
		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (DeviceHelper.isA5i3DPlus(getActivity())) {
					KingwayAccountSdk.intentToAdsClauseActivity(getActivity(), false);
				} else {
					final Intent i = UILoginMain.createIntentFromActivity(getActivity(), MemberHelper.LOGIN_FROM_TRIP);
					startActivity(i);
				}
			}
		});
		
		//for trip list
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view , int position,
					long id) {
				// The row tag is the plan name set in getView, used only as the analytics label.
				String poiName = view.getTag().toString();
				((BaseActivity)getActivity()).gaClickEvent(
						GA_EVENT_CATEGORY_NAME,
						R.string.ga60_action_trip_click_trip, poiName);
				String planName;
				// position indexes mPlansDatas, the same list the adapter was given in setAdpater,
				// so positions line up.
				planName = mPlansDatas.get(position).mPlanId;
				final Intent intent = UITripPreview.newIntent(getActivity(),
						planName, 2);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * The view is a row's shortcut icon, whose R.id.tag_poi_name tag holds that row's plan id.
	 */
	void showPoiOfTripSelectedDiaog(View view) {
		PoiOfTripSelectedDialog dialog = new PoiOfTripSelectedDialog(getActivity(),view);
		 dialog.show();
	}
	
	/**
	 * One shared listener for every row's shortcut icon; the clicked view carries the plan id.
	 */
	View.OnClickListener onClickGoTo = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showPoiOfTripSelectedDiaog(v);			
		}
	};
	
	/**
	 * Builds a dialog listing the selected plan's points per day. The constructor order matters:
	 * content is set before _findViews looks up the list, and the listeners and adapter need that
	 * list.
	 */
	class PoiOfTripSelectedDialog extends Dialog {
		ExpandableListView mExpendableView;
		TripExpandableAdapter mExpandAdapter;
		ArrayList<ArrayList<TripPoiDetail>> allOfDailyPlan;
		HashMap<Integer, ArrayList<TripPoiDetail>> childData;

		
		public PoiOfTripSelectedDialog(Activity activity, View view) {
			super(activity);
			setContentView(R.layout.dialog_trip_select_poi_of_trip_to_navi);
			setCancelable(true);
			setTitle(R.string.alert_dia_titile_selete_navi_to_destination);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); 
			_findViews();
			_setLisetner();
			setExpendAdapter(activity, view);
			
		}
		private void _setLisetner() {
			mExpendableView.setOnGroupExpandListener(
					new ExpandableListView.OnGroupExpandListener() {
						@Override
						public void onGroupExpand(int groupPosition) {
							// Keep only one day expanded at a time
							if (allOfDailyPlan != null && allOfDailyPlan.size() >= 0) {
								// For example, expanding day 2 of 4 collapses groups 0, 1 and 3.
								int count = allOfDailyPlan.size();
								for (int i = 0; i < count; i++) {
									if (i != groupPosition) {
										mExpendableView.collapseGroup(i);

									}
								}
							}
						}
					});
			mExpendableView
					.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {

							if (mNaviToCallback != null) {
								((BaseActivity) getActivity())
										.gaClickEvent(
												GA_EVENT_CATEGORY_NAME,
												R.string.ga612_action_trip_click_quick_navi);

								// childData is keyed by the same day index as the group position,
								// so this lookup matches the tapped row.
								TripPoiDetail mTripPoiDetail = childData.get(
										groupPosition).get(childPosition);
								// Coordinates are stored as integer millionths of a degree; for
								// example, 25033964 becomes 25.033964, within float precision.
								float lat = ((float) mTripPoiDetail.mLat / (float) 1000000);
								float lon = ((float) mTripPoiDetail.mLon / (float) 1000000);
								TargetPoint targetPoint = new TargetPoint(lat,
										lon, mTripPoiDetail.mPoiname);
								mNaviToCallback
										.onClickPoiOfTripSelected(targetPoint);
							}
							// Returning false reports the click as unhandled to the list.
							return false;
						}
					});
		}
		/**
		 * Loads the plan's per-day point lists by plan id and copies each day into its own list,
		 * keyed 0..n-1. If the lookup returns null, no adapter is set and the dialog shows an
		 * empty list.
		 */
		private void setExpendAdapter(Activity activity, View view) {
			allOfDailyPlan = TripManager.getAllOfDailyPois(activity, view
					.getTag(R.id.tag_poi_name).toString());
			childData = new HashMap<Integer, ArrayList<TripPoiDetail>>();
			if (allOfDailyPlan != null) {
				for (int i = 0; i < allOfDailyPlan.size(); i++) {
					ArrayList<TripPoiDetail> data = new ArrayList<TripPoiDetail>();
					for (int j = 0; j < allOfDailyPlan.get(i).size(); j++) {
						data.add(allOfDailyPlan.get(i).get(j));
					}
					childData.put(i, data);
				}

				mExpendableView.setAdapter(new TripExpandableAdapter(
						getActivity(), allOfDailyPlan.size(), childData));
				// Opens the first day by default.
				if (allOfDailyPlan != null && allOfDailyPlan.size() > 0) {
					mExpendableView.expandGroup(0);
				}
			}
		}
		
		public void _findViews() {
			mExpendableView = (ExpandableListView)findViewById(R.id.tripExpendableList);
		}
		
		/**
		 * Differs from _setLisetner, which the constructor calls; calling this would replace the
		 * child-click listener with one that only shows a toast.
		 */
		public void _setListener() {
			mExpendableView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					naviTo();
					return false;
				}
			});
		}
		
		void naviTo() {
			Utility.showToast(getActivity(), "Navi to~");
		}
	}	
	
	/**
	 * Grid adapter over the plan list. It inflates a row per call and fills in the title, day
	 * count, date, coupon badge, web image and shortcut icon.
	 */
	class TripListAdapter extends BaseAdapter {
		/**
		 * An update UTC below this is treated as having no server time, so the stored mUpdateTime
		 * text is shown. For example, 0 shows that text, while 1500000000 is formatted as seconds.
		 */
		int NO_SERVER_UTC_TIME_THRESHOLD = 10000;
		ArrayList<PlanMainData> mPlanDatas;
		LayoutInflater mLayoutInflater;
		/**
		 * Zero means adjustUi has not run yet; rows then keep the XML image size.
		 */
		int mWidth=0;
		int mHeight=0;
		
		public TripListAdapter(ArrayList<PlanMainData> planDatas) {
			this.mPlanDatas = planDatas;
		}

		@Override
		public int getCount() {
			return (mPlanDatas != null) ? mPlanDatas.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mPlanDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0; the grid click handler uses the position, not the id.
			return 0;
		}
		
		private String getItemName(int position) {
			return mPlanDatas.get(position).mPlanName;
		} 
		
		private String getItemDays(int position) {
			// Appends a fixed day suffix to the day count.
			return mPlanDatas.get(position).mDaysOfPlan + "天";
		} 
		public void setImageSize(int width, int height) {
			mWidth = width;
			mHeight = height;
		}
		
		
		private String getItemDate(int position) {
			
			return (mPlanDatas.get(position).mUpdateTimeUtc < NO_SERVER_UTC_TIME_THRESHOLD) ? 
					mPlanDatas.get(position).mUpdateTime :
					FormalString.getTripTimeStringByUtcSecond(
							mPlanDatas.get(position).mUpdateTimeUtc,true);
		}
		
		private boolean isItemHasCoupon(int position) {
			return mPlanDatas.get(position).mIsCoupon;
		}
		
		private String getImageUrl(int position) {
			return mPlanDatas.get(position).mImageUrl;
		}
		

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			if(null == mLayoutInflater) {
				mLayoutInflater = UtilityApi.getInflater(getActivity());
			}
			View itemView = mLayoutInflater.inflate(R.layout.include_trip_my_item, null);
			LinearLayout layout = (LinearLayout) itemView;

			FrameLayout iconLayout = (FrameLayout)layout.findViewById(R.id.icon_layout);
			TextView titile = (TextView)layout.findViewById(R.id.trip_title);
			TextView days = (TextView)layout.findViewById(R.id.trip_day);
			TextView date = (TextView)layout.findViewById(R.id.trip_date);
			TextView coupon = (TextView)layout.findViewById(R.id.trip_hasCoupon);
			ImageView imageViewUrl = (ImageView)layout.findViewById(R.id.main_icon);
			ImageView imageViewGoto =  (ImageView) layout.findViewById(R.id.imageViewShortCut);
			
			// Overrides the XML image size only after adjustUi has supplied both dimensions.
			if(mWidth != 0 && mHeight != 0) {
				iconLayout.getLayoutParams().width = mWidth;
				iconLayout.getLayoutParams().height = mHeight;
			}

			titile.setText(getItemName(position));
			days.setText(getItemDays(position));
			date.setText(getItemDate(position));
			coupon.setVisibility(isItemHasCoupon(position) ? View.VISIBLE : View.INVISIBLE);		
			
	
			// An empty URL skips loading and leaves the layout's default image; otherwise each
			// bind starts its own loader task.
			if(!getImageUrl(position).isEmpty()) {
				WebImageLoader webImageLoaderTask;
				webImageLoaderTask = new WebImageLoader(getActivity(),
						imageViewUrl,
						getImageUrl(position));
				webImageLoaderTask.execute();
			}

			imageViewGoto.setOnClickListener(onClickGoTo);
			// The shortcut icon carries the plan id that PoiOfTripSelectedDialog reads back.
			imageViewGoto.setTag(R.id.tag_poi_name, mPlanDatas.get(position).mPlanId);
			// The row tag is read by the grid's item click handler as the analytics label.
			itemView.setTag(getItemName(position));
			return layout;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes image sizes for the new orientation, then re-finds the views and restores the
		// panel that was showing.
		adjustUi();
		findViews();
		setActiveGroup(mGroupViewStatus);
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the local database on each resume, so plans changed on other screens appear
		// on return.
		updateUI();
	}
	
	void runBackgroundTask() {
		mBackgroundUpdateTrip = 
			new UpdateMemberTripDataInBackground();
	    // Runs on a new cached thread pool instead of AsyncTask's default serial executor.
	    mBackgroundUpdateTrip.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	void clearBackgroundTask() {
		if(null!= mBackgroundUpdateTrip)
			mBackgroundUpdateTrip.cancel(true);
	}
	
	@Override 
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt the worker thread; onPostExecute does not run for a cancelled
		// task.
		clearBackgroundTask();
	}
	
	/**
	 * Rebuilds the visible state from local data. It is guarded on getActivity because completion
	 * callbacks may arrive after the fragment detaches.
	 */
	void updateUI() {
		if(getActivity() != null){
			boolean needLogin = 
					MemberHelper.isLoginLocalMember(getActivity().getApplicationContext()) ? false : true;
			if(needLogin) 
				setActiveGroup(SHOW_NOT_LOGIN);
			else{
				mPlansDatas = new ArrayList<PlanMainData>();
				// The filtered list is never null, so an empty result falls through to the no-trip
				// panel.
				mPlansDatas = getFullContentPlan();
				if (mPlansDatas != null && mPlansDatas.size() > 0) {
					sortByClientUpdateTime();
					setActiveGroup(SHOW_TRIP_LISTVIEW);
					setAdpater(mPlansDatas);
				} else {
					setActiveGroup(SHOW_TRIP_NONE);
				}
			}
		}
	}
	
	/**
	 * Sorts mPlansDatas in place; an empty or null list is left untouched.
	 */
	void sortByClientUpdateTime() {
		if(mPlansDatas == null || mPlansDatas.size() <=0)
			return;
		else 
			Collections.sort(mPlansDatas, comperatorTime);
	}

	/** Sorts plans by client update time, newest first. */
	static Comparator<PlanMainData> comperatorTime = new Comparator<PlanMainData>() {
		@Override
		public int compare(PlanMainData object1, PlanMainData object2) {
			// Uses comparisons instead of subtraction, so large values cannot overflow. For
			// example, times 5 and 9 sort as 9 first.
			return (object1.mClientUpdateTime == object2.mClientUpdateTime ) ? 0 :
				(object1.mClientUpdateTime > object2.mClientUpdateTime ) ? -1 : 1;
		}
	};
	
	/**
	 * Keeps plans that have a positive server UTC time and deletes the rest from the local
	 * database one id at a time. An empty result list is returned, not null.
	 */
	ArrayList<PlanMainData> getFullContentPlan() {
		ArrayList<PlanMainData> clientPlansDatas = 
				TripManager.TripDataBase.getMemberTripData(getActivity());
		ArrayList<PlanMainData> plansDatas = 
				new ArrayList<PlanMainData>();
		for(PlanMainData plan: clientPlansDatas) {
			if(plan.mUpdateTimeUtc > 0) {
				plansDatas.add(plan);
			} else {
				ArrayList<String> ids = new ArrayList<String>();
				ids.add(plan.mPlanId);
				TripManager.TripDataBase.deleteTripDataByIds(getActivity(), ids);
			}		
		}
		return plansDatas;
	}
	
	/**
	 * Not logged in shows the login panel at once. Logged in without network starts nothing, and
	 * onResume's updateUI shows local data.
	 */
	void init() {
		boolean needLogin = 
			MemberHelper.isLoginLocalMember(getActivity()) ? false : true;
		if(needLogin) 
			setActiveGroup(SHOW_NOT_LOGIN);
		else {
			if(Utility.isNetworkWorking(getActivity().getApplicationContext()))
				runBackgroundTask();
		}
	}
	
	void setUiCallBack() {
		mBackGroundUpdateUiInterface = 
				new TripUpdateInterface() {
					
					@Override
					public void OnStart() {
					}
					
					@Override
					public void OnError() {
						
					} 
					@Override
					public void OnComplete() {
						updateUI();
					}
				};
		mUpdateUiInterface =
				new TripUpdateInterface() {
					
					@Override
					public void OnStart() {
						
		  				// Created once and non-cancelable, so the user waits until OnError or
		  				// OnComplete dismisses it.
		  				if(mProgessDialog== null){
		  					mProgessDialog = 
		  							Utility.buildProgressDialogAndSetCancelIfDismiss
		  								(getActivity(),R.string.trip_downloading, 
		  										R.string.ui_dialog_body_msg_wait, null);		
		  					mProgessDialog.setCancelable(false);
			 			}
		  				if(!mProgessDialog.isShowing()) {
		  					mProgessDialog.show();
		  					// Switches the dialog to determinate mode after showing it.
		  					mProgessDialog.setIndeterminate(false);
		  					
		  				}
					}
					
					@Override
					public void OnError() {
						setActiveGroup(SHOW_NEED_NETWORK);
						if(mProgessDialog.isShowing()) {
							mProgessDialog.dismiss();
						}
					} 
					@Override
					public void OnComplete() {
						updateUI();
						if(mProgessDialog.isShowing()) {
							mProgessDialog.dismiss();
						}
					}
				};
	}

	/**
	 * Asks TripManager.Sync which plans need re-downloading (argument 0) and which need uploading.
	 * If both lists are empty, it only refreshes locally; otherwise the server agent syncs and
	 * reports through the given callback.
	 */
	void updateTripDataFromServer(final TripUpdateInterface updateUiInterface) {
		String[] needRedownloadPlanIds = TripManager.Sync.getNeedRedownloadPlanIds(getActivity(), 0);
		String[] needUploadPlanIds = TripManager.Sync.getNeedUploadPlanIds(getActivity());
		if(Utility.isStringArrayEmpty(needUploadPlanIds) && Utility.isStringArrayEmpty(needRedownloadPlanIds)) {
			DebugHelper.debugLog(TAG, "Nothing need to update");
			updateUI();
		} else {
			TripManager.ServerAgent.syncMemberPlanData(getActivity(), updateUiInterface, needUploadPlanIds, needRedownloadPlanIds);
		}	
	}
	
	/**
	 * A new adapter is built for each refresh; adjustUi then gives it the current image size.
	 */
	void setAdpater(ArrayList<PlanMainData> planDatas) {
		
		mTripListAdapter = 
			new TripListAdapter(planDatas);
		mGridView.setAdapter(mTripListAdapter);
		adjustUi();
	}
	/**
	 * Shows the group view matching the given state and hides the others.
	 * @param GROUP_STATE one of SHOW_TRIP_NONE, SHOW_TRIP_LISTVIEW, SHOW_NOT_LOGIN, SHOW_NEED_NETWORK.
	 */
	@Override
	public void setActiveGroup(int GROUP_STATE) {
		// All four panels are hidden first, so exactly one becomes visible; an unknown state
		// leaves all of them hidden.
		mGroupViewStatus = GROUP_STATE;
		mGroupNoTrip.setVisibility(View.GONE);
		mGroupHasTrip.setVisibility(View.GONE);
		mGroupNotLogin.setVisibility(View.GONE);
		mGroupNeedNetwork.setVisibility(View.GONE);
		
		switch (GROUP_STATE) {
		
		case SHOW_TRIP_NONE:
			mGroupNoTrip.setVisibility(View.VISIBLE);
			break;
		case SHOW_TRIP_LISTVIEW:
			mGroupHasTrip.setVisibility(View.VISIBLE);
			break;	
		case SHOW_NOT_LOGIN:
			mGroupNotLogin.setVisibility(View.VISIBLE);			
			break;
		case SHOW_NEED_NETWORK:
			mGroupNeedNetwork.setVisibility(View.VISIBLE);
			break;			
		default:
			break;
		}
	}

	/**
	 * Two-stage refresh. doInBackground fetches the member's trips on a worker thread, and
	 * onPostExecute, on the main thread, runs the upload and re-download step.
	 */
	public class UpdateMemberTripDataInBackground extends AsyncTask<Void,Void,Void> {

		@Override
		protected void onPreExecute() {
			DebugHelper.debugLog(TAG, "update member trip in background");
		}

		@Override
		protected Void doInBackground(Void... params) {
			//Network update
			TripManager.ServerAgent.getMemberTrip(getActivity().getApplicationContext(),
					mBackGroundUpdateUiInterface);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			updateTripDataFromServer(mBackGroundUpdateUiInterface);
		}
	}

	void hideProgressDialog() {
		if(mProgessDialog.isShowing())  mProgessDialog.dismiss();
	}

	
	/**
	 * Expandable adapter for the dialog: one group per day, totalDays in all, with children read
	 * from childData by group position.
	 */
	class TripExpandableAdapter extends KwBaseExpandableListAdapter {
		HashMap<Integer,ArrayList<TripPoiDetail>> childData;
		int totalDays;
        public TripExpandableAdapter (Context context ,int totalDays,HashMap<Integer,ArrayList<TripPoiDetail>> childData){
            super(context);
            this.childData = childData;
            this.totalDays = totalDays;
           
        }
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses a recycled group row when the list supplies one.
			if (view == null) {  
				view = KwBaseAdapter.inflateLayout(getActivity(), 
						R.layout.expendlist_group_item);
			}	
			TextView titleText = (TextView)view.findViewById(R.id.exp_list_group_title);
			titleText.setText((String)getGroup(groupPosition));
			TextView countText = (TextView)view.findViewById(R.id.exp_list_group_count);
			countText.setText(String.valueOf(getChildrenCount(groupPosition)));
			
			setExpandBarIcon(isExpanded, view, titleText);			
			return view;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		@Override
		public Object getGroup(int groupPosition) {
			// One-based day label; group 0 shows day 1.
			return "第" + (groupPosition+1)+"天";
		}
		@Override
		public int getGroupCount() {
			return totalDays;
		}
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
				String poiName = (String)getChild(groupPosition, childPosition);
				LinearLayout rLayout = KwBaseAdapter.setExpendChildLayout(mContext,
						childPosition,poiName, convertView); 
				ImageView imageView = (ImageView)rLayout.findViewById(R.id.item_icon);
				// Child rows show only the point's name, so the item icon is hidden.
				imageView.setVisibility(View.GONE);
				return rLayout;		
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Assumes a childData entry for every group below totalDays, which setExpendAdapter
			// fills for each day.
			ArrayList<TripPoiDetail> mListData = childData.get(groupPosition);
            return mListData.get(childPosition).mPoiname;
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			ArrayList<TripPoiDetail> mListData = childData.get(groupPosition);
			return mListData.size();
		}

	}	   
	/**
	 * Implemented by the host to start navigation to the point chosen in the dialog.
	 */
	public interface NaviToCallback {
		public void onClickPoiOfTripSelected(TargetPoint mTargetPoint);
	}
}
