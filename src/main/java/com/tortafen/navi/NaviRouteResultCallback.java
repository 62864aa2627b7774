package com.tortafen.navi;

/**
 * 在所有路徑規劃結束後，給予各Listener一個最一致的callback method
 * */
public interface NaviRouteResultCallback {

	/**
	 * 路徑規劃成功
	 * */
	void onRoutePlanResultSuccess();

	/**
	 * 路徑規劃失敗
	 * @param routePlanCode 錯誤代碼，內容解釋參照: RoutingPlanCode
	 * */
	void onRoutePlanResultFail(RoutingPlanCode routePlanCode);

}
