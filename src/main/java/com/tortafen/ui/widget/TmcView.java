/*
 * Shows the same two-segment traffic bar using three child ImageViews instead of custom drawing.
 * The first two bars get their background colour from a speed, and the third view shows either a
 * dot or a down arrow. Speeds become levels and then colours using the same thresholds and colour
 * resources as TmcSpeedView, but this class keeps its own static colour cache, so it loads the
 * colours separately.
 */
package com.tortafen.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortafen.R;
import com.tortafen.model.RouteItem;

public class TmcView extends LinearLayout {
	
	/**
	 * -1 means not yet loaded; shared by all TmcView instances.
	 */
	static int noSpeedColor = -1;
	static int greenColor = -1;
	static int yellowColor = -1;
	static int orangeColor = -1;
	static int redColor = -1;
	private ImageView speed1View = null;
	private ImageView speed2View = null;
	private ImageView dotView = null;

	public TmcView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		inflateLayout(context);
	}

	public static int colorForSpeed(Context context, int roadKind, double speed) {
		return colorForLevel(context,speedLevel(roadKind, speed));
	}
	
		/**
		 * Levels 0 to 3 give green, yellow, orange and red; -1 or any other value gives the
		 * no-speed colour. Each colour is read from resources once.
		 */
		public static int colorForLevel(Context context,int level) {
			Resources resources = context.getResources();
			if (noSpeedColor == -1)
				noSpeedColor = resources.getColor(R.color.tmc_no_speed_color);
			// change the color for speed value.
			int color=noSpeedColor;
			switch (level) {
			case 0: {
				if (greenColor == -1)
					greenColor = resources
							.getColor(R.color.tmc_large_80_green_color);
				color = greenColor;
				break;
			}
			case 1: {
				if (yellowColor == -1)
					yellowColor = resources
							.getColor(R.color.tmc_large_60_yellow_color);
				color = yellowColor;
				break;
			}
			case 2: {
				if (orangeColor == -1)
					orangeColor = resources
							.getColor(R.color.tmc_large_40_orange_color);
				color = orangeColor;
				break;
			}
			case 3: {

				if (redColor == -1)
					redColor = resources.getColor(R.color.tmc_large_0_red_color);
				color = redColor;
				break;
			}
			case -1: {
				break;
			}

			}
			return color;
		}
	
	public static int speedLevel(int roadKind, double speed) {
		// Example: kind 0 at 59.9 is level 2, kind 3 at 10.0 is level 2, and a speed of -1 gives
		// -1 and so the no-speed colour.
		if (speed > -1) {
			switch (roadKind) {
			case 0: {
				if (speed >= 80.0) {
					return 0;
				}
				if (speed < 80.0 && speed >= 60.0) {
					return 1;
				}
				if (speed < 60.0 && speed >= 40.0) {
					return 2;
				}
				if (speed < 40.0) {
					return 3;
				}
				break;
			}

			case 1: {
				if (speed >= 50.0) {
					return 0;
				}
				if (speed < 50.0 && speed >= 40.0) {
					return 1;
				}
				if (speed < 40.0 && speed >= 20.0) {
					return 2;
				}
				if (speed < 20.0) {
					return 3;
				}
				break;
			}

			case 2: {
				if (speed >= 40.0) {
					return 0;
				}
				if (speed < 40.0 && speed >= 30.0) {
					return 1;
				}
				if (speed < 30.0 && speed >= 20.0) {
					return 2;
				}
				if (speed < 20.0) {
					return 3;
				}
				break;
			}

			default: {
				if (speed >= 30.0) {
					return 0;
				}
				if (speed < 30.0 && speed >= 20.0) {
					return 1;
				}
				if (speed < 20.0 && speed >= 10.0) {
					return 2;
				}
				if (speed < 10.0) {
					return 3;
				}

			}
			}

		}
		return -1;
	}

	private void inflateLayout(Context context) {
		// Inflating with this as root attaches the views, so bindViews can find them right after.
		inflate(context, R.layout.tmc_view, this);
		bindViews();
	}

	private void bindViews() {
		speed1View = (ImageView) findViewById(R.id.speed1_iv);
		speed2View = (ImageView) findViewById(R.id.speed2_iv);
		dotView = (ImageView) findViewById(R.id.dot_iv);
	}
	
	/**
	 * A null view is skipped without error; a NotFoundException is printed and otherwise ignored.
	 */
	private void setBarColor(ImageView barView, int color) {
		if (barView != null) {
			try {
				barView.setBackgroundColor(color);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public void updateSpeeds(int firstRoadKind, double firstSpeed,
			int secondRoadKind, double secondSpeed) {
		int color1 = colorForSpeed(getContext(), firstRoadKind, firstSpeed);
		int color2 = colorForSpeed(getContext(), secondRoadKind, secondSpeed);
		this.setBarColor(this.speed1View, color1);
		this.setBarColor(this.speed2View, color2);
	}
	
	/**
	 * true shows the dot image and false the down arrow; nothing happens when the dot view was not
	 * found.
	 */
	public void setDot(boolean iconTrue) {
		if (dotView != null) {
			if (iconTrue) {
				this.dotView
						.setImageResource(R.drawable.turnpanel_turn_dot);
			} else {
				this.dotView
						.setImageResource(R.drawable.navi_route_arrow_down);
			}
		}
	}

	/**
	 * Same colouring as updateSpeeds, with the current and next road kinds and speeds taken from
	 * the item.
	 */
	public void setTmcSpeed(RouteItem trackItem) { 
		int firstRoadKind = trackItem.getKwtRoadKind();
		double firstSpeed = trackItem.getTmcAvgSpeedIfAvailable();
		int secondRoadKind = trackItem.getTmcNextRoadKindId();
		double secondSpeed = trackItem.getNextAvgSpeed();
		
		
		int color1 = colorForSpeed(getContext(), firstRoadKind, firstSpeed);
		int color2 = colorForSpeed(getContext(), secondRoadKind, secondSpeed);
		this.setBarColor(this.speed1View, color1);
		this.setBarColor(this.speed2View, color2);
	  
	}

}
