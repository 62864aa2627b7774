/*
 * Chooses the background drawable for a speed button in two steps: a road type from the road's id,
 * then a color band from the speed under that road type's thresholds, then a drawable from the
 * color band and an arrow direction. The adapter calls getRoadTypeByKmptRoad,
 * getSpeedImageResIdBySpeed and getImageResIdBySpeedColorIndex in that order. Under each road
 * type, a speed of zero or below, including -1, falls into GREY, and each band's lower bound is
 * inclusive.
 */
package com.tortafen.widget;

import com.tortafen.R;
import com.tortafen.model.webdata.response.kmpt.KmptRoad;

public class KmptSpeedColorUtil {
	enum RoadType {
		HIGHWAY, EXPRESSWAY, INTERCHANGE
	}
	
	/**
	 * Rules: a null road, a null id, an id starting with "N", or any other non-empty id gives
	 * HIGHWAY; an id starting with "F" gives EXPRESSWAY; an empty id gives INTERCHANGE.
	 */
	static RoadType getRoadTypeByKmptRoad(KmptRoad kmptRoad) {
		RoadType type = RoadType.HIGHWAY;
		if (kmptRoad != null) {			 
			String kmptRoadIdType = kmptRoad.getId();
			if (kmptRoadIdType == null) {
				type = RoadType.HIGHWAY;
			} else if (kmptRoadIdType.startsWith("N")) {
				type = RoadType.HIGHWAY;
			} else if (kmptRoadIdType.startsWith("F")) {
				type = RoadType.EXPRESSWAY;
			} else if (kmptRoadIdType.isEmpty()) {
				type = RoadType.INTERCHANGE;
			} else {
				type = RoadType.HIGHWAY;
			}
		}
		return type;
	}
	
	enum SpeedColorIndex {
		GREEN, ORAGE, YELLOW, RED, GREY
	}
	
	enum DrawableDirection {
		UP, DOWN, LEFT, RIGHT
	}	
	
	/**
	 * Dispatches to the threshold table for the road type; GREY is the starting value before the
	 * switch.
	 */
	static SpeedColorIndex getSpeedImageResIdBySpeed(RoadType roadType, int speed) {
		SpeedColorIndex speedColorIndex = SpeedColorIndex.GREY;
		
		switch (roadType) {
		case HIGHWAY:
			speedColorIndex = getHightwaySpeedImageResId(speed);
			break;
		case EXPRESSWAY:
			speedColorIndex = getExpressSpeedImageResId(speed);
			break;
		case INTERCHANGE:
			speedColorIndex = getInterchangeSpeedImageResId(speed);
			break;			
		}
		
		return speedColorIndex;
	}

	/**
	 * Bands are 80 and up GREEN, 60 to 79 YELLOW, 40 to 59 ORAGE, 1 to 39 RED; for example 65
	 * gives YELLOW and 0 gives GREY.
	 */
	private static SpeedColorIndex getHightwaySpeedImageResId(int speed) {
		SpeedColorIndex speedColorIndex = SpeedColorIndex.GREY;
		if (speed >= 80) {
			speedColorIndex = SpeedColorIndex.GREEN;
		} else if ((speed < 80) && (speed >= 60)) {
			speedColorIndex = SpeedColorIndex.YELLOW;
		} else if ((speed < 60) && (speed >= 40)) {
			speedColorIndex = SpeedColorIndex.ORAGE;
		} else if ((speed < 40) && (speed > 0)) {
			speedColorIndex = SpeedColorIndex.RED;
		}
		return speedColorIndex;
	}	

	/**
	 * Lower bands than highways: 45 gives YELLOW, 25 gives ORAGE, 19 gives RED.
	 */
	private static SpeedColorIndex getExpressSpeedImageResId(int speed) {
		SpeedColorIndex speedColorIndex = SpeedColorIndex.GREY;
		if (speed >= 50) {
			speedColorIndex = SpeedColorIndex.GREEN;
		} else if ((speed < 50) && (speed >= 40)) {
			speedColorIndex = SpeedColorIndex.YELLOW;
		} else if ((speed < 40) && (speed >= 20)) {
			speedColorIndex = SpeedColorIndex.ORAGE;
		} else if ((speed < 20) && (speed > 0)) {
			speedColorIndex = SpeedColorIndex.RED;
		}
		return speedColorIndex;
	}	
	
	
	/**
	 * Bands start at 40, 30, 20 and 1, so 35 gives YELLOW here but RED on a highway.
	 */
	private static SpeedColorIndex getInterchangeSpeedImageResId(int speed) {
		SpeedColorIndex speedColorIndex = SpeedColorIndex.GREY;
		if (speed >= 40) {
			speedColorIndex = SpeedColorIndex.GREEN;
		} else if ((speed < 40) && (speed >= 30)) {
			speedColorIndex = SpeedColorIndex.YELLOW;
		} else if ((speed < 30) && (speed >= 20)) {
			speedColorIndex = SpeedColorIndex.ORAGE;
		} else if ((speed < 20) && (speed > 0)) {
			speedColorIndex = SpeedColorIndex.RED;
		}
		return speedColorIndex;
	}
	
	/**
	 * RIGHT and any unmatched direction share the right-pointing drawables.
	 */
	public static int getImageResIdBySpeedColorIndex(SpeedColorIndex speedColorIndex, DrawableDirection drawableDirection) {
		int retImageResId = 0;
		switch (drawableDirection) {
		case UP:			
			retImageResId = getUpSpeedImageResId(speedColorIndex);
			break;
		case DOWN:			
			retImageResId = getDownSpeedImageResId(speedColorIndex);
			break;
		case LEFT:
			retImageResId = getLeftSpeedImageResId(speedColorIndex);
			break;
		case RIGHT:
		default:
			retImageResId = getRightSpeedImageResId(speedColorIndex);
			break;
		}
		return retImageResId;
	}
	
	/**
	 * UP uses the plain drawables with no direction suffix; GREY and any other value fall to the
	 * grey one.
	 */
	private static int getUpSpeedImageResId(SpeedColorIndex speedColorIndex) {
		int imageResId = 0;
		switch (speedColorIndex) {
		case GREEN:			
			imageResId = R.drawable.bg_speed_green;
			break;
		case ORAGE:
			imageResId = R.drawable.bg_speed_orange;
			break;
		case YELLOW:
			imageResId = R.drawable.bg_speed_yellow;
			break;
		case RED:
			imageResId = R.drawable.bg_speed_red;
			break;
		default:
			imageResId = R.drawable.bg_speed_grey;
			break;
		}
		return imageResId;
	}
		
	private static int getDownSpeedImageResId(SpeedColorIndex speedColorIndex) {
		int imageResId = 0;
		switch (speedColorIndex) {
		case GREEN:			
			imageResId = R.drawable.bg_speed_green_down;
			break;
		case ORAGE:
			imageResId = R.drawable.bg_speed_orange_down;
			break;
		case YELLOW:
			imageResId = R.drawable.bg_speed_yellow_down;
			break;
		case RED:
			imageResId = R.drawable.bg_speed_red_down;
			break;
		default:
			imageResId = R.drawable.bg_speed_grey_down;
			break;
		}
		return imageResId;
	}
	
	private static int getLeftSpeedImageResId(SpeedColorIndex speedColorIndex) {
		// The initial value is always replaced, since every enum value is covered by a case or the
		// default.
		int imageResId = R.drawable.bg_speed_green_left;
		switch (speedColorIndex) {
		case GREEN:			
			imageResId = R.drawable.bg_speed_green_left;
			break;
		case ORAGE:
			imageResId = R.drawable.bg_speed_orange_left;			
			break;
		case YELLOW:
			imageResId = R.drawable.bg_speed_yellow_left;
			break;
		case RED:
			imageResId = R.drawable.bg_speed_red_left;
			break;
		default:
			imageResId = R.drawable.bg_speed_grey_left;
			break;
		}
		return imageResId;
	}
	
	private static int getRightSpeedImageResId(SpeedColorIndex speedColorIndex) {
		int imageResId = R.drawable.bg_speed_green_right;
		switch (speedColorIndex) {
		case GREEN:			
			imageResId = R.drawable.bg_speed_green_right;
			break;
		case ORAGE:
			imageResId = R.drawable.bg_speed_orange_right;			
			break;
		case YELLOW:
			imageResId = R.drawable.bg_speed_yellow_right;
			break;
		case RED:
			imageResId = R.drawable.bg_speed_red_right;
			break;
		default:
			imageResId = R.drawable.bg_speed_grey_right;
			break;
		}
		return imageResId;
	}
}
