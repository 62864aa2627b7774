/*
 * Base for background route-planning tasks. Before the work starts it shows a progress dialog and
 * pins the screen orientation, and afterwards it hides the dialog and releases the orientation.
 * Subclasses compute the route in doInBackground, and the engine reports back through the
 * NaviRouteResultCallback methods. On success the UI thread sets the vehicle mark and either goes
 * straight to navigation or opens a route screen. On failure it shows an error dialog, stops
 * routing, clears both target managers and, for non-simulated runs, uploads the failure, with
 * subclasses tuning this through the protected hooks and getOnDismissClick.
 */
package com.tortafen.navi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;

import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.navi.model.Vehicle;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.navi.A5iRouteActivity;
import com.tortafen.ui.navi.RouteActivity;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.DialogAgent;
import com.tortafen.utility.NavikingTracking;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;

public abstract class BaseRoutingPlanTask extends AsyncTask<Object, Object, Object> implements NaviRouteResultCallback {

	public static final String TAG = "BaseRoutingPlanTask";
	
	protected ProgressDialog mProgressDialog;
	protected Activity mActivity;
	
	/**
	 * The one-argument constructor takes this from RG_IsAble. On success it chooses between
	 * starting navigation directly and opening a route screen.
	 */
	boolean mIsGotoNaviMapDirectlyIfInNavi;
	
	public BaseRoutingPlanTask(Activity activity)
	{
		mActivity = activity;
		mIsGotoNaviMapDirectlyIfInNavi = EngineApi.RG_IsAble();
	}
	
	public BaseRoutingPlanTask(Activity activity, boolean isGotoNaviMapDirectlyIfInNavi)
	{
		mActivity = activity;
		mIsGotoNaviMapDirectlyIfInNavi = isGotoNaviMapDirectlyIfInNavi;
	}

	@Override
	protected void onPreExecute() {
		showNaviRoutingDialog();
		super.onPreExecute();
		// Only a device matching these two strings reads the orientation from its configuration;
		// on it a configuration that is neither landscape nor portrait requests no lock.
		boolean notDemoDevices = (DeviceHelper.isDemoDevices("SGP521","sony") == false);
		
		if(notDemoDevices)
		{
			int rotate = Utility.getCurrentOreintation(mActivity);
			mActivity.setRequestedOrientation(rotate);
		}
		else
		{
			// lock the current orientation while the route is being calculated
			if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		hideNaviRoutingDialog();
		
		// UNSPECIFIED releases the lock set in onPreExecute and lets the system pick the
		// orientation again.
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public void onRoutePlanResultSuccess() {
		
		// Runs on the UI thread because it updates the vehicle mark and starts activities.
		mActivity.runOnUiThread(new Runnable(){
		
			public void run()
			{
				setCarMark(mActivity);
				
				boolean willBeGotoSimluteMode = willBeGotoSimulateModeIfSuccess();
				
				if(mIsGotoNaviMapDirectlyIfInNavi)
				{
					// Casts mActivity to BaseActivity, so tasks with this flag set must be built
					// with a BaseActivity.
					RouteActivity.startToCheckPermissionBeforeNavi((BaseActivity) mActivity, willBeGotoSimluteMode, RouteManager.getCurrentRouteIndex(), RouteActivity.onOpenGPSDialogCancle);
				}
				else
				{
					Intent intent;
					// The A5i edition gets its own route screen; both screens are told whether to
					// start in simulation.
					if(DeviceHelper.Edition.isA5i(mActivity))
					{
						intent = A5iRouteActivity.getIntentByIsInSimulate(mActivity, willBeGotoSimluteMode);
					}
					else
					{
						intent = RouteActivity.getIntentByIsInSimulate(mActivity, willBeGotoSimluteMode);
					}
					mActivity.startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onRoutePlanResultFail(RoutingPlanCode routingPlanCode) {
		
		
		final boolean bStopRouting = willStopRoutingAfterFail();
		final boolean bClearTargetManager = willClearTargetManagerAfterFail();
		final DialogInterface.OnClickListener onDismissClick = getOnDismissClick();
		final RoutingPlanCode code2 = routingPlanCode;
		executeRoutePlanFailCase(mActivity, code2, bClearTargetManager, bStopRouting, onDismissClick);
		
		// willBeGotoSimulateModeIfSuccess defaults to false, so every failure is uploaded unless a
		// subclass marks the run as simulation.
		boolean isNormalNavi = !willBeGotoSimulateModeIfSuccess();
		if(isNormalNavi)
		{
			NavikingTracking.ServerAgent.uploadStartAndDestRouteFail(mActivity, code2);
		}
	}
	
	/**
	 * Null means the error dialog has no dismiss action. By default the hooks below stop routing
	 * and clear targets after a failure and treat the run as normal navigation.
	 */
	public DialogInterface.OnClickListener getOnDismissClick(){
		return null;
	}

	protected boolean willClearTargetManagerAfterFail() {
		return true;
	}

	protected boolean willStopRoutingAfterFail() {
		return true;
	}

	protected boolean willBeGotoSimulateModeIfSuccess() {
		return false;
	}

	
	public static void executeRoutePlanFailCase(Activity activity,
			final RoutingPlanCode routingPlanCode,
			final boolean bClearTargetManager, 
			final boolean bStopRouting,
			final DialogInterface.OnClickListener onDialogDismiss)
	{
		// This overload always shows the error dialog.
		boolean bShowDialog = true;
		executeRoutePlanFailCase(activity, routingPlanCode, bClearTargetManager, bStopRouting, onDialogDismiss, bShowDialog);
	}
	
	public static void executeRoutePlanFailCase(final Activity activity,
			final RoutingPlanCode routingPlanCode,
			final boolean bClearTargetManager, 
			final boolean bStopRouting,
			final DialogInterface.OnClickListener onDialogDismiss,
			final boolean bShowDialog)
	{
		
		// The error dialog is shown before routing is stopped and the targets are cleared, and all
		// of it runs on the UI thread.
		activity.runOnUiThread(new Runnable(){
			public void run() {
				
				DebugHelper.debugLog(TAG , "ClearTarget:" + bClearTargetManager + ",StopRoute:" + bStopRouting);
				
				if(bShowDialog)
				{
					String titleText = routingPlanCode.getErrorTitle(activity);
					String errorText = routingPlanCode.getErrorText(activity);
					DialogAgent.getRoutePlanErrorDialog(activity,titleText,errorText,onDialogDismiss).show();
				}
				
				if(bStopRouting){NaviEngine.stopRouting();}
				if(bClearTargetManager){
					NaviEngine.getNaviTargetManger().clearAllPosition();
					NaviEngine.getSimulatetargetManager().clearAllPosition();
				}
			}
		});
	}
	
	
	public void showNaviRoutingDialog()
	{
		// The last false makes the dialog non-cancelable, so the user cannot dismiss it while the
		// route is computed.
		mProgressDialog = ProgressDialog.show(mActivity, "導航路線計算中","請稍候",false,false);
	}
	
	public void hideNaviRoutingDialog()
	{
		if(mProgressDialog != null)
		{
			// dismiss can throw IllegalArgumentException when the dialog's window is no longer
			// attached. Catching it lets onPostExecute still release the orientation.
			try 
			{
				mProgressDialog.dismiss();
			} 
			catch (IllegalArgumentException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	public void setCarMark(Context ctx)
	{
		// The vehicle type depends on the current route index, and the style index is looked up
		// for that type before both go to the engine.
		int carType = SettingsManager.VehicleSetting.getCarMarkDisplayType(ctx, RouteManager.getCurrentRouteIndex());
		int carStyleIdx = SettingsManager.VehicleSetting.getCarMarkDisplayStyleIndex(ctx, new Vehicle(carType));
		CitusApi.VehicleApi.setVehicleMark(carType, carStyleIdx);
	}
	
	public boolean checkGotoNaviMapDirectlyIfInNavi()
	{
		return mIsGotoNaviMapDirectlyIfInNavi;
	}

}
