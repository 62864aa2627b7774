package com.tortafen.service;

import kr.co.citus.engine.ApiProxy;
import kr.co.citus.engine.citus_api;
import kr.co.citus.engine.wrap.WrapString;

/**
 * The name of the road the car is matched to, for the status bar and remote clients.
 */
public class RoadNameProvider {

	public static String getCurrentRoadName() {
		WrapString hn_str = new WrapString();
		WrapString road_str = new WrapString();
		int hn = citus_api.SYS_GetHouseNumber_CurrMMPos(road_str, hn_str);
		String roadName = ApiProxy.getString(2, "");
		// The house number is appended with no separator, and only when the returned count is
		// positive.
		if (hn > 0)
			roadName += hn_str.value;

		return roadName;
	}
}
