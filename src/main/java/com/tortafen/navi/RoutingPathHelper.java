/*
 * Maps a pair of guidance codes, an info code and a direction code, to a turn-arrow image, either
 * as an Android drawable ID or as a drawable name. A positive info code wins. The direction code
 * is used only when no info-code branch chose an image, and zero or unknown values fall back to
 * arrow01_00. The NaviMap methods first reduce the direction code to a side (1, -1 or 0) and a
 * sharp-turn flag, which pick a variant within an info-code family. The name and ID methods hold
 * parallel tables, so a change to one mapping needs the same change in its twin.
 */
package com.tortafen.navi;

import com.tortafen.R;

public class RoutingPathHelper {

	/**
	 * A positive info code picks from its own table and ignores the direction. Otherwise a
	 * positive direction code is used, and if both are zero or less the result is arrow01_00. For
	 * example, (0, 3) gives arrow01_03, while (12, 3) gives arrow01_01.
	 */
	static int getRoutePathResId(int snd_info_code,int snd_dir_code) {
		int imageId = R.drawable.arrow01_00;
		if (snd_info_code > 0) {
			switch (snd_info_code) {
			case 1:
				imageId = R.drawable.arrow01_00;
				break;
			case 3:
				imageId = R.drawable.arrow01_00;
				break;
			case 5:
				imageId = R.drawable.arrow01_01;
				break;
			case 6:
				imageId = R.drawable.arrow01_01;
				break;
			case 7:
				imageId = R.drawable.arrow01_00;
				break;
			case 8:
				imageId = R.drawable.arrow01_00;
				break;
			case 9:
				imageId = R.drawable.arrow01_00;
				break;
			case 12:
			case 13:
				imageId = R.drawable.arrow01_01;
				break;
			case 24:
				imageId = R.drawable.arrow01_05;
				break;
			case 25:
				imageId = R.drawable.arrow01_01;
				break;
			case 26:
				imageId = R.drawable.arrow01_01;
				break;
			case 27:
				imageId = R.drawable.arrow01_01;
				break;
			case 28:
				imageId = R.drawable.arrow01_00;
				break;

			default:
				imageId = R.drawable.arrow01_00;
				break;
			}
		} else {

			if (snd_dir_code > 0) {
				imageId = getTurnResIdBySoundDirCode(snd_dir_code);
			}
		}

		return imageId;
	}

	/**
	 * Codes 18 to 25 and 28 to 30 are not listed and fall to the default. Codes 31 to 36 split
	 * between arrow01_02 and arrow01_05.
	 */
	public static int getTurnResIdBySoundDirCode(int snd_dir_code) {
		int imageId;
		switch (snd_dir_code) {
		case 0:
		case 11:
			imageId = R.drawable.arrow01_00;
			break;
		case 1:
			imageId = R.drawable.arrow01_01;
			break;
		case 2:
			imageId = R.drawable.arrow01_01;
			break;
		case 3:
			imageId = R.drawable.arrow01_03;
			break;
		case 4:
			imageId = R.drawable.arrow01_04;
			break;
		case 5:
			imageId = R.drawable.arrow01_04;
			break;
		case 6:
			imageId = R.drawable.arrow01_06;
			break;
		case 7:
			imageId = R.drawable.arrow01_07;
			break;
		case 8:
			imageId = R.drawable.arrow01_01;
			break;
		case 9:
			imageId = R.drawable.arrow01_02;
			break;
		case 10:
			imageId = R.drawable.arrow01_05;
			break;
		case 12:
			imageId = R.drawable.arrow01_01;
			break;
		case 13:
			imageId = R.drawable.arrow01_02;
			break;
		case 14:
			imageId = R.drawable.arrow01_03;
			break;
		case 15:
			imageId = R.drawable.arrow01_04;
			break;
		case 16:
			imageId = R.drawable.arrow01_05;
			break;
		case 17:
			imageId = R.drawable.arrow01_06;
			break;
		case 26:
			imageId = R.drawable.arrow01_04;
			break;
		case 27:
			imageId = R.drawable.arrow01_01;
			break;

		case 31:
		case 33:
		case 34:
			imageId = R.drawable.arrow01_02;
			break;
		case 32:
		case 35:
		case 36:
			imageId = R.drawable.arrow01_05;
			break;

		default:
			imageId = R.drawable.arrow01_00;
			break;
		}
		return imageId;
	}

	public static String getTurnResNameInNaviMapCode(int snd_info_code,
			int snd_dir_code) {
		int l_r_side = 0;//0:直行
		boolean l_r_turn = false;//0:普通流出入轉向
		// Codes 1, 2, 12 and 27 give side 1. Codes 3, 9, 13 and 14 give side 1 with the turn flag.
		// Codes 4, 5, 15 and 26 give side -1. Codes 6, 10, 16 and 17 give side -1 with the flag.
		// Any other code leaves side 0 and no flag.
		switch (snd_dir_code) {
		case 1:
		case 2:
		case 12:
		case 27:
			l_r_side = 1;
			break;
		case 3:
		case 9:
		case 13:
		case 14:
			l_r_turn = true;
			l_r_side = 1;
			break;
		case 4:
		case 5:
		case 15:
		case 26:
			l_r_side = -1;
			break;
		case 6:
		case 10:
		case 16:
		case 17:
			l_r_turn = true;
			l_r_side = -1;
			break;
		}
		
		String imageName = "";
		
		// Every branch below sets a non-empty name, so imageName stays empty only when
		// snd_info_code is zero or negative.
		if (snd_info_code > 0) {
			switch (snd_info_code) {
			// Only side 1 gets the _02 image here; sides 0 and -1 both get _01. This differs from
			// info code 28, where side 0 gets _00.
			case 1:
				if (l_r_side == 1) {
					imageName = "arrow_overpass_02";
				} else {
					imageName = "arrow_overpass_01";
				}
				break;
			case 3:
				switch (l_r_side) {
				case -1:
					imageName = "arrow_underpass_01";
					break;
				case 1:
					imageName = "arrow_underpass_02";
					break;
				default:
					imageName = "arrow_underpass_00";
					break;
				}
				break;
			// Example: info 5 with direction 6 gives side -1 with the flag, so arrow_enter_hi_05.
			// Direction 1 gives side 1 without the flag and falls into default, so
			// arrow_enter_hi_01.
			case 5:
			case 26:
			case 29:
			case 30:
				switch (l_r_side) {
				case -1:
					if (l_r_turn)
						imageName = "arrow_enter_hi_05";
					else
						imageName = "arrow_enter_hi_02";

					break;
				case 0:
					imageName = "arrow_enter_hi_00";
					break;

				default:
					if (l_r_turn)
						imageName = "arrow_enter_hi_04";
					else
						imageName = "arrow_enter_hi_01";
					break;
				}
				break;
			case 6:
			case 27:
				switch (l_r_side) {
				case -1:
					if(l_r_turn)
						imageName = "arrow_exit_hi_05";
					else
						imageName = "arrow_exit_hi_02";

					break;
				case 0:
					imageName = "arrow_exit_hi_00";
					break;

				default:
					if(l_r_turn)
						imageName = "arrow_exit_hi_04";
					else
						imageName = "arrow_exit_hi_01";
					break;
				}
				
				break;
			case 7:
				imageName = "arrow_waypoint";
				break;
			case 8:
				imageName = "arrow_goal";
				break;
			case 9:
				imageName = "arrow_tunnel";
				break;
			case 12:
			case 13:
				imageName = "arrow01_01";
				break;
			case 14:
				// The roundabout family reads the raw direction code, not the side. Codes 19 to 25
				// give arrow_circle_02 to _08, and any other code gives arrow_circle_01.
				switch (snd_dir_code) {
				case 19:
					imageName = "arrow_circle_02";
					break;
				case 20:
					imageName = "arrow_circle_03";
					break;
				case 21:
					imageName = "arrow_circle_04";
					break;
				case 22:
					imageName = "arrow_circle_05";
					break;
				case 23:
					imageName = "arrow_circle_06";
					break;
				case 24:
					imageName = "arrow_circle_07";
					break;
				case 25:
					imageName = "arrow_circle_08";
					break;

				default:
					imageName = "arrow_circle_01";
					break;
				}
				break;
			// Side 0 resolves differently in these two cases: info 24 gives arrow01_11, but info
			// 25 gives arrow01_10.
			case 24:
				if (l_r_side == 1) {
					imageName = "arrow01_10";
				} else {
					imageName = "arrow01_11";
				}
				break;
			case 25:
				if (l_r_side == -1) {
					imageName = "arrow01_11";
				} else {
					imageName = "arrow01_10";
				}
				break;
			case 28:
				switch (l_r_side) {
				case -1:
					imageName = "arrow_overpass_01";
					break;
				case 1:
					imageName = "arrow_overpass_02";
					break;
				default:
					imageName = "arrow_overpass_00";
					break;
				}
				break;
			default:
				imageName = "arrow01_00";
				break;
			}
		}

		// Fallback example: info 0 with direction 9 goes to getTurnResNameBySoundDirCode and gives
		// arrow01_02. Info 0 with direction 0 ends at arrow01_00.
		if (imageName.equals("") && snd_dir_code > 0) {

			imageName = getTurnResNameBySoundDirCode(snd_dir_code);
		} else {
			if (imageName.equals("")) {
				imageName = "arrow01_00";
			}

		}

		return imageName;
	}
	
	/**
	 * Holds the same code-to-image table as getTurnResIdBySoundDirCode, but returns drawable names
	 * instead of IDs.
	 */
	public static String getTurnResNameBySoundDirCode(int snd_dir_code) {
		String imageName;
		switch (snd_dir_code) {
		case 0:
		case 11:
			imageName = "arrow01_00";
			break;
		case 1:
			imageName = "arrow01_01";
			break;
		case 2:
			imageName = "arrow01_01";
			break;
		case 3:
			imageName = "arrow01_03";
			break;
		case 4:
			imageName = "arrow01_04";
			break;
		case 5:
			imageName = "arrow01_04";
			break;
		case 6:
			imageName = "arrow01_06";
			break;
		case 7:
			imageName = "arrow01_07";
			break;
		case 8:
			imageName = "arrow01_01";
			break;
		case 9:
			imageName = "arrow01_02";
			break;
		case 10:
			imageName = "arrow01_05";
			break;
		case 12:
			imageName = "arrow01_01";
			break;
		case 13:
			imageName = "arrow01_02";
			break;
		case 14:
			imageName = "arrow01_03";
			break;
		case 15:
			imageName = "arrow01_04";
			break;
		case 16:
			imageName = "arrow01_05";
			break;
		case 17:
			imageName = "arrow01_06";
			break;
		case 26:
			imageName = "arrow01_04";
			break;
		case 27:
			imageName = "arrow01_01";
			break;

		case 31:
		case 33:
		case 34:
			imageName = "arrow01_02";
			break;
		case 32:
		case 35:
		case 36:
			imageName = "arrow01_05";
			break;

		default:
			imageName = "arrow01_00";
			break;
		}
		return imageName;
	}
	
	/**
	 * Follows the same side, flag and family logic as getTurnResNameInNaviMapCode, but returns
	 * R.drawable IDs.
	 */
	public static int getTurnResIdInNaviMapCode(int snd_info_code,
			int snd_dir_code) {
		int l_r_side = 0;//0:直行
		boolean l_r_turn = false;//0:普通流出入轉向
		switch (snd_dir_code) {
		case 1:
		case 2:
		case 12:
		case 27:
			l_r_side = 1;
			break;
		case 3:
		case 9:
		case 13:
		case 14:
			l_r_turn =true;
			l_r_side = 1;
			break;
		case 4:
		case 5:
		case 15:
		case 26:
			l_r_side = -1;
			break;
		case 6:
		case 10:
		case 16:
		case 17:
			l_r_turn =true;
			l_r_side =-1;
			break;
		}

		// 0 marks that no image is chosen yet; generated Android resource IDs are non-zero, so 0
		// cannot be mistaken for a real image.
		int imageId = 0;
		if (snd_info_code > 0) {
			switch (snd_info_code) {
			case 1:
				if (l_r_side == 1) {
					imageId = R.drawable.arrow_overpass_02;
				} else {
					imageId = R.drawable.arrow_overpass_01;
				}
				break;
			case 3:
				switch (l_r_side) {
				case -1:
					imageId = R.drawable.arrow_underpass_01;
					break;
				case 1:
					imageId = R.drawable.arrow_underpass_02;
					break;
				default:
					imageId = R.drawable.arrow_underpass_00;
					break;
				}
				break;
			case 5:
			case 26:
			case 29:
			case 30:
				switch (l_r_side) {
				case -1:
					if(l_r_turn)
						imageId =R.drawable.arrow_enter_hi_05;
					else
						imageId =R.drawable.arrow_enter_hi_02;
					break;
				case 0:
					imageId =R.drawable.arrow_enter_hi_00;
					break;

				default:
					if (l_r_turn) 
						imageId =R.drawable.arrow_enter_hi_04;
					else 
						imageId =R.drawable.arrow_enter_hi_01;
					break;
				}
				break;
			case 6:
			case 27:
				switch (l_r_side) {
				case -1:
					if(l_r_turn)
						imageId = R.drawable.arrow_exit_hi_05;
					else
						imageId = R.drawable.arrow_exit_hi_02;

					break;
				case 0:
					imageId = R.drawable.arrow_exit_hi_00;
					break;

				default:
					if(l_r_turn)
						imageId = R.drawable.arrow_exit_hi_04;
					else
						imageId = R.drawable.arrow_exit_hi_01;
					break;
				}
				
				break;
			case 7:
				imageId = R.drawable.arrow_waypoint;
				break;
			case 8:
				imageId = R.drawable.arrow_goal;
				break;
			case 9:
				imageId = R.drawable.arrow_tunnel;
				break;
			case 12:
			case 13:
				imageId = R.drawable.arrow01_01;
				break;
			case 14:
				switch (snd_dir_code) {
				case 19:
					imageId = R.drawable.arrow_circle_02;
					break;
				case 20:
					imageId = R.drawable.arrow_circle_03;
					break;
				case 21:
					imageId = R.drawable.arrow_circle_04;
					break;
				case 22:
					imageId = R.drawable.arrow_circle_05;
					break;
				case 23:
					imageId = R.drawable.arrow_circle_06;
					break;
				case 24:
					imageId = R.drawable.arrow_circle_07;
					break;
				case 25:
					imageId = R.drawable.arrow_circle_08;
					break;

				default:
					imageId = R.drawable.arrow_circle_01;
					break;
				}
				break;
			case 24:
				if (l_r_side == 1) {
					imageId = R.drawable.arrow01_10;
				} else {
					imageId = R.drawable.arrow01_11;
				}
				break;
			case 25:
				if (l_r_side == -1) {
					imageId = R.drawable.arrow01_11;
				} else {
					imageId = R.drawable.arrow01_10;
				}
				break;
			case 28:
				switch (l_r_side) {
				case -1:
					imageId = R.drawable.arrow_overpass_01;
					break;
				case 1:
					imageId = R.drawable.arrow_overpass_02;
					break;
				default:
					imageId = R.drawable.arrow_overpass_00;
					break;
				}
				break;
			default:
				imageId = R.drawable.arrow01_00;
				break;
			}
		}

		// As in the name version, 0 remains only when the info code is not positive. The direction
		// table then decides, and arrow01_00 is the last default.
		if (imageId == 0 && snd_dir_code > 0) {
			imageId= getTurnResIdBySoundDirCode(snd_dir_code);
		} else {
			if (imageId == 0) {
				imageId = R.drawable.arrow01_00;
			}
		}

		return imageId;
	}
	

}
