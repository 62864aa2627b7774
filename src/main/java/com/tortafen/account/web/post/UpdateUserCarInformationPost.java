/*
 * Builds a car body from five UserOwnCarsInfo values: hardware key, brand, model, manufacture year
 * and vehicle license. They are read when getJSONResult runs; the user id and the time values are
 * not sent.
 */
package com.tortafen.account.web.post;

import android.content.Context;

import com.tortafen.account.model.UserOwnCarsInfo;
import com.tortafen.api.model.WebPostImpl;

public class UpdateUserCarInformationPost extends WebPostImpl {

	UserOwnCarsInfo mUserOwnCarsInfo;

	public UpdateUserCarInformationPost(Context context, UserOwnCarsInfo userOwnCarsInfo) {
		this.mUserOwnCarsInfo = userOwnCarsInfo;
	}

	@Override
	public String getJSONResult() {
		return PostJson.build(mPassCode,
				"HardwareKey", mUserOwnCarsInfo.getHardwareKey(),
				"Brand", mUserOwnCarsInfo.getBrand(),
				"Model", mUserOwnCarsInfo.getModel(),
				"ManufactureYear", mUserOwnCarsInfo.getManufactureYear(),
				"VehicleLicense", mUserOwnCarsInfo.getVehicleLicense());
	}
}
