/*
 * Lets the user choose a start, an optional middle and a destination point for a simulated drive,
 * then plans that route. Each point button records in static fields which slot is being set and
 * opens the search page. onCreate then stores the point this instance was given, either in the
 * slot pointSetMode names or as the destination when no pick is pending, and refreshes the labels.
 * Every point is read and written through getRoutePoints. Planning runs on a background task that
 * moves into simulation on success.
 */
package com.tortafen.ui.navi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.tortafen.R;
import com.tortafen.model.KwPosition;
import com.tortafen.model.TargetPoint;
import com.tortafen.ui.info.UIInfoMainA5i;

import com.tortafen.navi.BaseRoutingPlanTask;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.TargetManager;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.MyLocationManager;
import com.tortafen.utility.Utility;

import java.util.concurrent.Executors;

/**
 * Screen for picking the start, optional middle and destination points of a simulated route. The
 * points live in the shared simulation target manager, not in this activity, so they outlive it
 * until back is pressed.
 */
public class UISetSimulate extends BaseActivity
{
	Button startButton;
	Button midButton;
	Button destButton;
	Button addMidButton;
	Button deleteMidButton;
	Button exchangeButton;
	Button simulateStartButton;
	LinearLayout midLayout;
	RelativeLayout exchangeLayout;
	TargetPoint targetPoint;
	// Which point the search page was opened for; kept across the new instance that brings the pick back.
	static int pointSetMode;
	/**
	 * True from a point button's tap until the next onCreate or onRestart; while it is set,
	 * onCreate stores the incoming point in the slot named by pointSetMode instead of as the
	 * destination.
	 */
	static boolean isSettingPoint;

	/**
	 * Every read and write of the route points goes through this engine-held manager, so route
	 * planning and later instances of this screen see the same points.
	 */
	private static TargetManager getRoutePoints()
	{
		return NaviEngine.getSimulatetargetManager();
	}
	
	/**
	 * The extra key must match the one getBundle reads. CLEAR_TOP removes the activities above an
	 * existing instance of this screen in the task, so arriving here ends the search page.
	 */
	public static Intent createIntent(Activity source, TargetPoint targetPoint)
	{
		Intent i = new Intent(source, UISetSimulate.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("bundle_simulator_target_point", targetPoint);
		return i;
	}
	
	@Override
	public String getPageViewName()
	{
		return getString(R.string.ga_page_view_set_simulate);
	}

	/**
	 * With no bundle, targetPoint stays null: applyTargetPoint then leaves the destination alone,
	 * but a pending pick in applyPointMode writes null into its slot.
	 */
	@Override
	protected void getBundle(Bundle savedInstanceState)
	{
		if( savedInstanceState == null )
			return;
		
		targetPoint = savedInstanceState.getParcelable("bundle_simulator_target_point");
	}

	@Override
	public void findViews()
	{
		super.findViews();
		
		startButton = (Button) this.findViewById(R.id.btn_set_start);
		midButton = (Button) this.findViewById(R.id.btn_set_mid);
		destButton = (Button) this.findViewById(R.id.btn_set_dest);
		addMidButton = (Button) this.findViewById(R.id.btn_add_mid);
		deleteMidButton = (Button) this.findViewById(R.id.btn_del_mid);
		exchangeButton = (Button) this.findViewById(R.id.btn_exchange);
		simulateStartButton = (Button) this.findViewById(R.id.btn_simulate_start);
		midLayout = (LinearLayout) this.findViewById(R.id.layout_set_mid);
		exchangeLayout = (RelativeLayout) this.findViewById(R.id.layout_exchange);
	}

	@Override
	public void setListener()
	{
		startButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 1 means start in applyPointMode; the middle and destination buttons use 3 and 2.
				pointSetMode = 1;
				isSettingPoint = true;
				
				Intent intent = new Intent(UISetSimulate.this, UIInfoMainA5i.class);
				startActivity(intent);
			}
			
		});
		
		midButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pointSetMode = 3;
				isSettingPoint = true;
				
				Intent intent = new Intent(UISetSimulate.this, UIInfoMainA5i.class);
				startActivity(intent);
			}
			
		});
		
		destButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pointSetMode = 2;
				isSettingPoint = true;
				
				Intent intent = new Intent(UISetSimulate.this, UIInfoMainA5i.class);
				startActivity(intent);
			}
			
		});
		
		addMidButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Showing the middle row hides the swap row, so start and destination can't be
				// swapped while a middle point is shown.
				midLayout.setVisibility(View.VISIBLE);
				exchangeLayout.setVisibility(View.INVISIBLE);
			}
			
		});
		
		deleteMidButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				midLayout.setVisibility(View.INVISIBLE);
				exchangeLayout.setVisibility(View.VISIBLE);
				
				// Removing the row also drops the middle point from the route and restores the
				// button's prompt text.
				getRoutePoints().setMid1Position(null);
				midButton.setText(getString(R.string.simulate_press_for_insert_mid_point));
			}
			
		});
		
		exchangeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Swaps start and destination in the manager and on the labels. With no start, the
				// last known location becomes the new destination, named as the current position,
				// if its latitude and longitude are both nonzero; otherwise the destination
				// becomes null and its label is cleared.
				TargetPoint start = getRoutePoints().getStartPosition();
				TargetPoint dest = getRoutePoints().getDestPosition();
				
				if( dest != null )
				{
					startButton.setText(dest.getTargetName());
				}
				else
				{
					startButton.setText("");
				}
				
				if( start == null )
				{	
					KwPosition position = MyLocationManager.getLastKnowKwPositionLocation(UISetSimulate.this);
					if( (position != null) && (position.getLat() != 0) && (position.getLon() != 0) )
					{
						start = new TargetPoint(position, getString(R.string.ui_set_simulate_current_pos));
						destButton.setText(start.getTargetName());
					}
					else
					{
						destButton.setText("");
					}
				}
				else
				{
					destButton.setText(start.getTargetName());
				}
				
				getRoutePoints().setStartPosition(dest);
				getRoutePoints().setDestPosition(start);
			}
		});
		
		simulateStartButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A destination is the only point checked before planning; without one a toast is
				// shown instead.
				if( getRoutePoints().hasDestPostion() )
					UISetSimulate.this.startRoutePlanning();
				else
					Utility.showToast(UISetSimulate.this, "沒有設定目的地點");
			}
			
		});
	}

	/**
	 * Replaces any existing destination with the point this instance was given.
	 */
	public void applyTargetPoint()
	{
		TargetPoint targetPoint = this.targetPoint;
		if( targetPoint == null )
			return;
		// Nothing is set as destination when no point was passed in.
		getRoutePoints().setDestPosition(targetPoint);
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.navi_set_simulate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The point passed in is the destination, unless it is the one picked on the search page.
		// The picked point must be stored before the labels are refreshed, or the new name would
		// not show.
		if( !isSettingPoint )
			applyTargetPoint();
		applyPointMode();
		// Clearing the flags here makes the next creation treat its point as a destination again.
		isSettingPoint = false;
		pointSetMode = 0;
		// Only non-null points change their labels, so unset slots keep the layout's default text.
		refreshPointButtons();
		
		if( Utility.isPortrait(this) )
			adjustSimulateButtonHeight();
		
		resetSimulator();
	}
	
	private void resetSimulator()
	{
		SettingEngine.resetNaviSimulatorSpeed();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Coming back to this same instance means the search page closed without a pick.
		isSettingPoint = false;
		pointSetMode = 0;
	}
	
	private void adjustSimulateButtonHeight()
	{
		// A quarter of the screen height; for example, a screen 1920 px tall gives a 480 px button
		// whose width fills the parent.
		int buttonHeight = Utility.getScreenSize(this).y / 4;
		LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight);
		simulateStartButton.setLayoutParams(llp);
	}

	/**
	 * A stored middle point also brings back the middle row and removes the swap row from the
	 * layout (GONE), matching the state the add button leaves.
	 */
	private void refreshPointButtons()
	{
		TargetPoint start = getRoutePoints().getStartPosition();
		if( start != null )
			startButton.setText(start.getTargetName());
		
		TargetPoint dest = getRoutePoints().getDestPosition();
		if( dest != null )
			destButton.setText(dest.getTargetName());
		
		TargetPoint middle = getRoutePoints().getMid1Position();
		if( middle != null )
		{
			midButton.setText(middle.getTargetName());
			
			midLayout.setVisibility(View.VISIBLE);
			exchangeLayout.setVisibility(View.GONE);
		}
	}
	
	// Stores the point picked on the search page: 1 start, 2 destination, 3 middle point
	private void applyPointMode()
	{
		// Any other value, including 0 after the reset in onCreate, stores nothing.
		switch( pointSetMode )
		{
			case 1 :
				getRoutePoints().setStartPosition(targetPoint);
				break;
			case 2 :
				getRoutePoints().setDestPosition(targetPoint);
				break;
			case 3 :
				getRoutePoints().setMid1Position(targetPoint);
		}
	}

	public void startRoutePlanning()
	{
		// Runs the route calculation as a task that shows progress and goes on to the simulation.
		// Each call creates a new cached thread pool.
		new BaseRoutingPlanTask(this)
		{
			@Override
			protected boolean willBeGotoSimulateModeIfSuccess()
			{
				return true;
			}
			
			@Override
			protected Object doInBackground(Object... params)
			{
				// The running route is stopped before the route is recalculated.
				NaviEngine.stopRouting();
				NaviEngine.naviToByGuideMode(UISetSimulate.this, getRoutePoints(), false, this);
				
				return null;
			}
			
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every item goes to the base class first, and true is returned for all of them, so each
		// one counts as handled.
		super.onOptionsItemSelected(item);
		
		switch( item.getItemId() )
		{
			// Fills a missing start from the last known location, using the same nonzero check as
			// the swap button, then plans the route when a destination exists or shows a toast
			// otherwise.
			case 32768 :
			{
				if( getRoutePoints().getStartPosition() == null )
				{
					KwPosition position = MyLocationManager.getLastKnowKwPositionLocation(this);
					if( (position != null) && (position.getLat() != 0) && (position.getLon() != 0) )
					{
						TargetPoint start = new TargetPoint(position, getString(R.string.ui_set_simulate_current_pos));
						getRoutePoints().setStartPosition(start);
					}
				}
				
				if( getRoutePoints().hasDestPostion() )
					startRoutePlanning();
				else
					Utility.showToast(this, "沒有設定目的地點");
				
				break;
			}
				
		}
		
		return true;
	}

	public String getTitleText() {
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration cfg)
	{
		super.onConfigurationChanged(cfg);
	}

	@Override
	public void onBackPressed() {
		// Clearing the shared manager before leaving makes the next visit start with every slot
		// empty.
		getRoutePoints().clearAllPosition();
		super.onBackPressed();
	}
}
