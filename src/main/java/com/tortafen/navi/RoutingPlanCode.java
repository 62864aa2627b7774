/*
 * Holds a route-planning result code, taken from an int or a WrapInt. It turns the code into a
 * localized title and message, and decides whether the route counts as usable. Codes fall into a
 * 1000-range block and a small two-digit set.
 */
package com.tortafen.navi;

import android.content.Context;

import com.tortafen.R;

import kr.co.citus.engine.wrap.WrapInt;

public class RoutingPlanCode {
	public static final int RP_ERROR_SUCCESS = 0;

	public static final int RP_ERROR_NO_START_POS = 1000;
	public static final int RP_ERROR_NO_END_POS = 1001;
	public static final int RP_ERROR_NO_VIA_POS = 1002;

	public static final int RP_ERROR_TOO_CLOSE_START_END = 1003;
	public static final int RP_ERROR_TOO_CLOSE_START_VIA = 1004;
	public static final int RP_ERROR_TOO_CLOSE_VIA_END = 1005;
	public static final int RP_ERROR_TOO_CLOSE_VIA_VIA = 1006;

	public static final int RP_ERROR_WRONG_START_POS = 1007;
	public static final int RP_ERROR_WRONG_END_POS = 1008;

	public static final int RP_ERROR_ISOLATED_START_END = 1009;
	public static final int RP_ERROR_ISOLATED_VIA_END = 1010;

	public static final int RP_ERROR_SHOULD_USE_FERRY = 1011;
	public static final int RP_ERROR_HAS_UNREACHABLE = 1012;

	
	/**
	 * These codes sit outside the 1000 block, and 21 is declared after 22 to 24.
	 */
	public static final int RP_ERROR_LOOP_OVER_FLOW = 14;
	
	public static final int RP_ERROR_CANNOT_MAKE_ROUTE = 22;
	public static final int RP_ERROR_ROAD_BLOCKED_START = 23;
	public static final int RP_ERROR_ROAD_BLOCKED_END = 24;
	public static final int RP_ERROR_NETWORK_ROAD_CONNECTION = 21;
	
	public static final int RP_ERROR_BECAUSE_AVOID = 25;

	
	
	/**
	 * Package-private, and set only by the constructors shown here.
	 */
	int mRoutingPlanErrorCode = 0;
	
	public RoutingPlanCode(int errorCode) {
		mRoutingPlanErrorCode = errorCode;
	}
	
	/**
	 * Copies wrapInt.value once; later changes to the wrapper are not seen by this object.
	 */
	public RoutingPlanCode(WrapInt wrapInt) {
		this(wrapInt.value);
	}
	
	public int getErrorCode() {
		return mRoutingPlanErrorCode;
	}
	
	public String getErrorTitle(Context context) {
		
		// For example, code 1003 gives the route_plan_fail string followed by "(1003)".
		return context.getString(R.string.route_plan_fail)+"("+mRoutingPlanErrorCode+")";
	}
	
	
	public String getErrorText(Context context) {
		
		String errorText = "";

		// Only seven codes map to a message. Every other code, including success and the NO_*_POS
		// codes, returns an empty string, so callers must handle "".
		switch (mRoutingPlanErrorCode) {
		case RoutingPlanCode.RP_ERROR_TOO_CLOSE_START_END:
			errorText = context.getString(R.string.rp_error_code_too_close_start_end);
			break;
			
		case RoutingPlanCode.RP_ERROR_TOO_CLOSE_START_VIA:
			errorText = context.getString(R.string.rp_error_code_too_close_start_via);
			break;
			
		case RoutingPlanCode.RP_ERROR_TOO_CLOSE_VIA_END:
			errorText = context.getString(R.string.rp_error_code_too_close_via_end);
			break;
			
		case RoutingPlanCode.RP_ERROR_WRONG_START_POS:
			errorText = context.getString(R.string.rp_error_code_wrong_start_pos);
			break;
			
		case RoutingPlanCode.RP_ERROR_WRONG_END_POS:
			errorText = context.getString(R.string.rp_error_code_wrong_end_pos);
			break;
			
		// ISOLATED_START_END shares its message with BECAUSE_AVOID.
		case RoutingPlanCode.RP_ERROR_ISOLATED_START_END:
		case RoutingPlanCode.RP_ERROR_BECAUSE_AVOID:
			errorText = context.getString(R.string.rp_error_code_because_avoid);
			break;
			
		case RoutingPlanCode.RP_ERROR_ISOLATED_VIA_END:
			errorText = context.getString(R.string.rp_error_code_is_olated_via_end);
			break;
			
		default:
			errorText = "";
			break;
		}
		
		return errorText;
	}
	
	
	/**
	 * HAS_UNREACHABLE (1012) counts as success alongside 0. Every other code, including 14 and 21
	 * to 25, counts as failure.
	 */
	public boolean isRouteSuccess() {
		return mRoutingPlanErrorCode == RP_ERROR_SUCCESS ||
				mRoutingPlanErrorCode == RP_ERROR_HAS_UNREACHABLE;
	}
}
