package com.tortafen.lib.telematics.web;

import android.content.Context;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.PassCodeResult;
import com.tortafen.model.json.WebPostImpl;
import com.tortafen.web.WebItem;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Posts a telematics request to its action under WebService.BASE_URL. A request without a pass
 * code gets the device's one first. A timeout gives null.
 */
public class BaseWebAgent {

	public static String getRequestResultByAction(Context ctx, WebPostImpl request, String requestActionName) {
		if (!request.hasPassCode()) {
			PassCodeResult passCodeResult = WebAgent.PassCode.getPassTypeDevice(UtilityApi.getHardwareId(ctx));
			request.setPassCode(passCodeResult != null && passCodeResult.getPassCode() != null ? passCodeResult.getPassCode() : "");
		}
		WebItem item = new WebItem(requestActionName, WebService.BASE_URL);
		item.setPostData(request.getJSONResult());
		try {
			return WebService.getResponseByType(item);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			return null;
		}
	}
}
