/*
 * Immutable record of one car, built once with all ten values. Six values have getters; the two
 * time strings and the two epoch ints are only stored.
 */
package com.tortafen.account.model;

/** One car of a member, as GetUserOwnCars returns it. */
public class UserOwnCarsInfo {
    private final int mUserId;
    private final String mHardwareKey;
    private final String mBrand;
    private final String mModel;
    private final String mManufactureYear;
    private final String mVehicleLicense;
    private final String mCreatedTime;
    private final String mUpdateTime;
    private final int mCreateEpoch;
    private final int mUpdateEpoch;

    /**
     * Takes the hardware key, brand, model, year and license that UpdateUserCarInformationPost
     * later reads into its request body. Values are kept exactly as passed, nulls included.
     */
    public UserOwnCarsInfo(int userId, String hardwareKey, String brand, String model, String manufactureYear,
                           String vehicleLicense, String createdTime, String updateTime, int createEpoch, int updateEpoch) {
        mUserId = userId;
        mHardwareKey = hardwareKey;
        mBrand = brand;
        mModel = model;
        mManufactureYear = manufactureYear;
        mVehicleLicense = vehicleLicense;
        mCreatedTime = createdTime;
        mUpdateTime = updateTime;
        mCreateEpoch = createEpoch;
        mUpdateEpoch = updateEpoch;
    }

    public int getUserId() { return mUserId; }

    public String getHardwareKey() { return mHardwareKey; }

    public String getBrand() { return mBrand; }

    public String getModel() { return mModel; }

    public String getManufactureYear() { return mManufactureYear; }

    public String getVehicleLicense() { return mVehicleLicense; }
}
