/*
 * Filters a route table down to the routes of one road.
 */
package com.tortafen.utility.kmpt;

import com.tortafen.model.webdata.response.kmpt.KmptRoute;

import java.util.ArrayList;

public class KmptManager {
	/**
	 * Returns null, not an empty list, when no non-null entry has foundRoadId; the list is created
	 * on the first match and keeps table order.
	 */
	public static ArrayList<KmptRoute> findRouteIdsByRoadId(ArrayList<KmptRoute> kmptRouteTable, int foundRoadId) {
		if (kmptRouteTable != null && kmptRouteTable.size() == 0) {
		}
		ArrayList<KmptRoute> foundKmptRoute = null;
		for (KmptRoute kmptRoute : kmptRouteTable) {
			if (kmptRoute == null || foundRoadId != kmptRoute.getRoadId()) {
				continue;
			}
			if (foundKmptRoute == null) {
				foundKmptRoute = new ArrayList<KmptRoute>();
			}
			foundKmptRoute.add(kmptRoute);
		}
		return foundKmptRoute;
	}

}
