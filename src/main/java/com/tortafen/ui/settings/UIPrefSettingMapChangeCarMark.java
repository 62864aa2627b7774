/*
 * Shows a map preview where the user picks a marker style for one vehicle type, given by the
 * car_type extra. The left and right buttons, and horizontal swipes on the map, step markIndex
 * within 0 to markCount-1 and push each step to the engine with setVehicleMark, so the marker
 * changes live. Apply stores the index for that vehicle and shows a dialog. If the current route
 * uses a different vehicle type, the dialog offers two choices: keep that type and restore its
 * stored marker, or switch the route to the edited type and replan when EngineApi.RG_IsAble allows
 * it. onResume reloads the stored index and enables car display mode; onDestroy and the replan's
 * pre-execute step turn it off.
 */
package com.tortafen.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.tortafen.R;
import com.tortafen.navi.BaseRoutingPlanTask;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.RouteManager;
import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.navi.model.Vehicle;
import com.tortafen.navi.model.VehicleHelper;
import com.tortafen.ui.info.BaseMapActivity;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.utility.SettingsManager;

public class UIPrefSettingMapChangeCarMark extends BaseMapActivity {

	// vars
	int carType;
	
	/**
	 * Exclusive upper bound for markIndex, set to 3 by loadMarkCount on each resume.
	 */
	int markCount;
	
	/**
	 * Kept between 0 and markCount-1 by the arrow handlers, and reloaded from stored settings on
	 * each resume.
	 */
	int markIndex;
	
	// UI references
	ImageButton leftButton;
	
	ImageButton rightButton;
	
	Button applyButton;

	@Override
	public void getBundle(Bundle savedInstanceState) {
		super.getBundle(savedInstanceState);
		if (getIntent() != null) {
			carType = getIntent().getIntExtra("car_type", 0);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_change_car_mark;
	}

	/**
	 * Plans the current route again for the new car type.
	 */
	protected void startBackgroundTask() {
		new BaseRoutingPlanTask(this) {
			@Override
			protected Object doInBackground(Object... params) {
				// Replans the route at the current route index; `this` passes the task itself to
				// the engine call.
				return NaviEngine.doReRoutePlan(RouteManager.getCurrentRouteIndex(), NaviEngine.isAutoStartPos(), this);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Turns car display mode off before the replan runs, leaving the preview mode
				// enabled in onResume.
				setDisplayCarMode(false);
			}
		}.execute();
	}

	@Override
	public void moveToMapCenter() {
	}

	@Override
	protected void onMapTouchDown() {
	}

	@Override
	public String getPoiId() {
		return "";
	}

	@Override
	public void findViews() {
		super.findViews();
		leftButton = (ImageButton) findViewById(R.id.ImageButton_left);
		rightButton = (ImageButton) findViewById(R.id.imageButton_right);
		applyButton = (Button) findViewById(R.id.button_apply);
	}

	@Override
	public void setListener() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Steps only while the result stays at 0 or above; at markIndex 0 a click does
				// nothing.
				if (markIndex - 1 >= 0) {
					markIndex -= 1;
					CitusApi.VehicleApi.setVehicleMark(carType, markIndex);
					updateArrowVisibility();
				}
			}
		});
		
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With markCount 3, index 2 is the last one, so a click there does nothing.
				if (markIndex + 1 < markCount) {
					markIndex += 1;
					CitusApi.VehicleApi.setVehicleMark(carType, markIndex);
					updateArrowVisibility();
				}
			}
		});
		
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The index is saved before the dialog appears, so both dialog choices act on the
				// stored value.
				saveMark();
				buildConfirmDialog(UIPrefSettingMapChangeCarMark.this).show();
			}

			void saveMark() {
				SettingsManager.VehicleSetting.setCarMarkDisplayStyleIndex(UIPrefSettingMapChangeCarMark.this,
						new Vehicle(carType),
						markIndex);
			}
		});
		
		// horizontal swipe switches to the previous / next mark
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			// Per-gesture state. swiping allows at most one step between ACTION_DOWN and
			// ACTION_UP.
			float lastX;
			float downX;
			boolean swiping;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					swiping = true;
					downX = event.getX();
					break;

				case MotionEvent.ACTION_MOVE:
					if (swiping) {
						lastX = event.getX();
						// A drag of 50 px or more to the right selects the previous mark, and 50
						// px to the left the next. Example: down at x=100 and a move to x=160
						// gives 60, so the left button is clicked once.
						if (lastX - downX >= 50.0f) {
							leftButton.performClick();
							swiping = false;
						} else if (lastX - downX <= -50.0f) {
							rightButton.performClick();
							swiping = false;
						}
					}
					break;

				case MotionEvent.ACTION_UP:
					swiping = false;
					break;
				}
				// Consumes every touch, so the map itself never receives these events.
				return true;
			}
		});
	}
	
	void updateTitle() {
		setTitle(getCarTypeName(carType));
	}
	
	/**
	 * Every car type offers three marks.
	 */
	private void loadMarkCount () {
		markCount = 3;
	}
	
	void updateArrowVisibility() {
		leftButton.setVisibility(markIndex - 1 >= 0 ? View.VISIBLE : View.INVISIBLE);
		rightButton.setVisibility(
				markIndex + 1 < markCount? View.VISIBLE : View.INVISIBLE);
	}
	
	void applyCurrentCarMark() {
		// Reads the current route's vehicle type and that vehicle's stored index, then puts that
		// marker back in the engine, replacing whatever the preview left there.
		int type = SettingsManager.VehicleSetting.getCarMarkDisplayType(this, RouteManager.getCurrentRouteIndex());
		int index = SettingsManager.VehicleSetting.getCarMarkDisplayStyleIndex(this, new Vehicle(type));
		
		CitusApi.VehicleApi.setVehicleMark(type, index);
	}
	
	AlertDialog.Builder buildConfirmDialog(Context context) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String carTypeStr = getCarTypeName(carType);
		builder.setTitle(String.format(getString(R.string.car_mark_done), carTypeStr));

		// The warning path runs only when the edited type differs from the vehicle of the current
		// route.
		if (SettingsManager.VehicleSetting.getCarMarkDisplayType(this, RouteManager.getCurrentRouteIndex()) != carType) {
			builder.setMessage(String.format(getString(
					R.string.car_mark_change_car_type_warning),
					carTypeStr));
			
			builder.setPositiveButton(R.string.car_mark_not_modify_car_type,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// user does not modify carType
							applyCurrentCarMark();
							openMapView();
						}
					});
			builder.setNegativeButton(R.string.car_mark_modify_car_type,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// user modify carType
							updateCarType();	
							// With RG_IsAble true, the map opens and the route is replanned for
							// the new vehicle. Otherwise only the route vehicle's marker is
							// restored.
							if (EngineApi.RG_IsAble()) {
								openMapView();
								startBackgroundTask();
							} else {
								applyCurrentCarMark();
								openMapView();
							}
						}

						void updateCarType() {
							// Stores carType as the route vehicle through SettingEngine, with 0 as
							// the second argument.
							SettingEngine.RouteOption.setVehicleIndex(
									UIPrefSettingMapChangeCarMark.this, 0, carType);
						}
					});
		} else {
			builder.setPositiveButton(R.string.car_mark_view, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openMapView();
				}
			});
		}
		

		builder.create();
		return builder;
	}

	String getCarTypeName(int carType) {
		// carType must be a valid index into the returned array, or the lookup throws
		// ArrayIndexOutOfBoundsException.
		return VehicleHelper.getVehicleNameList(this)[carType];
	}

	void openMapView() {
		Intent intentMapView = new Intent(this, MapViewActivity.class);
		startActivity(intentMapView);
	}

	void finishWithResult() {
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	private void setDisplayCarMode(boolean enable) {
		EngineApi.MV3D_SetDisplayCarMode(enable);
	}
	
	private void applyVehicleMark() {
		markIndex = SettingsManager.VehicleSetting.getCarMarkDisplayStyleIndex(this, new Vehicle(carType));
		CitusApi.VehicleApi.setVehicleMark(carType, markIndex);
	}
	
	private void shiftScreenCenter() {
		float xPecent = 0.0f;
		float yPercent = -0.15f;
		// Moves the map's screen center by 0 horizontally and -0.15 vertically, given as fractions
		// of width and height.
		CitusApi.shiftScreenCenterByPrecentWidthAndHeight(xPecent, yPercent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sets RESULT_OK after the back handling. The caller's onActivityResult restores the
		// marker whatever the result code.
		finishWithResult();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateTitle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setDisplayCarMode(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finishWithResult();
			break;

		// The base class handles the item first; the current route vehicle's marker is then put
		// back so the preview does not remain.
		case R.id.action_back_to_navi:
			super.onOptionsItemSelected(item);
			applyCurrentCarMark();
			break;
		}
		
		// Returns true for every item, including ones no case handles.
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		shiftScreenCenter();
		// Reloading the stored index on each resume discards any preview step that was not
		// applied.
		applyVehicleMark();
		// Must come before updateArrowVisibility, which compares markIndex with markCount.
		loadMarkCount();
		updateArrowVisibility();
		setDisplayCarMode(true);
		EngineApi.MV3D_SetStandardView();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.surfaceChanged(holder, format, width, height);
	}

	public static Intent createIntent(Context context, int carType) {
		Intent intent = new Intent(context, UIPrefSettingMapChangeCarMark.class);
		// The car_type key must match the one read in getBundle.
		intent.putExtra("car_type", carType);
		return intent;
	}
	
}
