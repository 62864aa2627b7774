/*
 * Static helpers that save and load account, device, network-limit and service settings in
 * SharedPreferences files. User, NetworkLimit and PlusService each open their own named file the
 * same way: when mIsHost is true the file comes from the caller's own context, otherwise it comes
 * from the package named by ACCOUNT_SYSTEM_PACKAGENAME through createPackageContext. Both static
 * fields are global, so setSharedUserIdHost and setAccountSystemPackagenameByVersion should run
 * before any read or write, because a later change sends all later calls to a different file. When
 * that package can't be opened, setters do nothing and getters return their defaults. Launcher
 * does not use this switch and always uses a private file of the caller.
 */
package com.tortafen.account.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.tortafen.account.model.DeviceInfo;
import com.tortafen.account.model.UserInfo;

public class SettingsManager {

    /**
     * This field is public and can be changed. Every non-host lookup in User, NetworkLimit and
     * PlusService reads it again, so changing it at runtime moves those groups to another
     * package's files.
     */
    public static String ACCOUNT_SYSTEM_PACKAGENAME = "com.android.launcher";

    /**
     * This starts as false, so until setSharedUserIdHost(true) runs, every lookup goes through the
     * other package rather than the caller's own context.
     */
    private static boolean mIsHost = false;

    /**
     * The flag is shared by User, NetworkLimit and PlusService, so one call switches the storage
     * mode for all three.
     */
    public static void setSharedUserIdHost(boolean isHost) {
        mIsHost = isHost;
    }

    /**
     * A true argument selects the phone package and false restores the initial value. Files opened
     * before the switch stay in place, and only later lookups follow the new name.
     */
    public static void setAccountSystemPackagenameByVersion(boolean isPhoneVersion) {
        if (isPhoneVersion) {
            ACCOUNT_SYSTEM_PACKAGENAME= "com.tortafen.autoking";
        } else {
            ACCOUNT_SYSTEM_PACKAGENAME= "com.android.launcher";
        }
    }

    public static final String ACCOUNT_SYSTEM_SHARED_USER_ID = "com.tortafen.shareduserid";

    /**
     * Profile fields, device registration, cached JSON strings, ad consent and expiry flags all
     * live in one preferences file and share its lookup rules.
     */
    public static class User {

        /**
         * Only the int from getValue is persisted, never the enum name. Renumbering these
         * constants would change how values already saved on devices are read.
         */
        public enum AdsClauseState {

            INIT(0),
            AGREE(1),
            DISAGREE(2);

            private final int value;

            AdsClauseState(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }

        /**
         * Host and shared modes use the same file name and keys, so the host app and the other
         * callers read and write the same entries.
         */
        private static String PREFS_NAME_USER_INFO = "userinfo_settings";

        private static final String PREF_USER_CARINFO = "user_carinfo";
        private static final String PREF_CAR_USER_ID = "car_user_id";
        private static final String PREF_CAR_INFORMATION = "car_information";
        private static final String PREF_CAR_REGISTER_TIME_MILLIS = "car_register_time_millis";
        private static final String PREF_CAR_EXPIRY_TIME_MILLIS = "car_expiry_time_millis";
        private static final String PREF_CAR_IS_EXPIRED = "car_is_expired";
        private static final String PREF_ACCOUNT_EXPIRED = "account_expired";
        private static final String PREF_PASSCODE_LAST_UPDATED_TIME = "passcode_last_updated_time";
        private static final String PREF_GET_PASSCODE = "getpasscode";

        private static final String PREF_ADS_CLAUSE = "ads_clause";

        private static final String PREF_LOCALKING_MEMBER_ACCOUNT = "localking_member_account";
        private static final String PREF_LOCALKING_MEMBER_PASSWORD = "localking_member_password";
        private static final String PREF_LOCALKING_MEMBER_USER_NAME = "localking_member_user_name";
        private static final String PREF_LOCALKING_MEMBER_BIRTHDAY = "localking_member_birthday";
        private static final String PREF_LOCALKING_MEMBER_GENDER = "localking_member_gender";
        private static final String PREF_LOCALKING_MEMBER_EMAIL = "localking_member_email";
        private static final String PREF_LOCALKING_MEMBER_LIVING = "localking_member_living";
        private static final String PREF_LOCALKING_MEMBER_CAR_BRANDS = "localking_member_car_brands";
        private static final String PREF_LOCALKING_MEMBER_CAR_TYPE = "localking_member_car_type";
        private static final String PREF_LOCALKING_MEMBER_CAR_YEAR = "localking_member_car_year";
        private static final String PREF_LOCALKING_MEMBER_VEHICLE_LICENSE = "localking_member_vehicle_license";
        private static final String PREF_LOCALKING_MEMBER_IMAGEURL = "localking_member_imageurl";

        /**
         * This clears the whole file, not just the profile. Device info, car JSON, passcode JSON,
         * ad consent and both expiry flags are removed as well.
         */
        public static void clearUserInfo(Context context) {

            SharedPreferences prefs = getSharedPreferences(context);
            if (prefs != null) {
                prefs.edit().clear().apply();
            }
        }

        /**
         * All twelve fields are written in one editor batch with apply, so other code in the same
         * process sees them at once while the disk write finishes in the background. Birthday and
         * gender are stored in the form returned by their ForServer getters, and getUserInfo
         * passes that stored form back into the UserInfo constructor. userInfo must be non-null.
         */
        public static void setUserInfo(Context context, UserInfo userInfo) {
            SharedPreferences prefs = getSharedPreferences(context);

            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();

                editor.putString(PREF_LOCALKING_MEMBER_ACCOUNT, userInfo.getAccount());
                editor.putString(PREF_LOCALKING_MEMBER_PASSWORD, userInfo.getPassword());
                editor.putString(PREF_LOCALKING_MEMBER_USER_NAME, userInfo.getUserName());
                editor.putString(PREF_LOCALKING_MEMBER_BIRTHDAY, userInfo.getBirthdayForServer());
                editor.putString(PREF_LOCALKING_MEMBER_GENDER, userInfo.getGenderForServer());
                editor.putString(PREF_LOCALKING_MEMBER_EMAIL, userInfo.getEmail());
                editor.putString(PREF_LOCALKING_MEMBER_LIVING, userInfo.getLiving());
                editor.putString(PREF_LOCALKING_MEMBER_CAR_BRANDS, userInfo.getCarBrands());
                editor.putString(PREF_LOCALKING_MEMBER_CAR_TYPE, userInfo.getCarType());
                editor.putString(PREF_LOCALKING_MEMBER_CAR_YEAR, userInfo.getCarYear());
                editor.putString(PREF_LOCALKING_MEMBER_VEHICLE_LICENSE, userInfo.getVehicleLicense());
                editor.putString(PREF_LOCALKING_MEMBER_IMAGEURL, userInfo.getUserImageUrl());

                editor.apply();
            }

        }

        /**
         * Each missing key reads as "", so a profile that was never saved gives a UserInfo built
         * from twelve empty strings. Only a store that can't be opened gives the no-argument
         * UserInfo instead.
         */
        public static UserInfo getUserInfo(Context context) {

            UserInfo info;

            final SharedPreferences prefs = getSharedPreferences(context);

            if (prefs == null) {

                info = new UserInfo();

            } else {

                String account = prefs.getString(PREF_LOCALKING_MEMBER_ACCOUNT, "");
                String password = prefs.getString(PREF_LOCALKING_MEMBER_PASSWORD, "");
                String user_name = prefs.getString(PREF_LOCALKING_MEMBER_USER_NAME, "");
                String birthday =  prefs.getString(PREF_LOCALKING_MEMBER_BIRTHDAY, "");
                String gender = prefs.getString(PREF_LOCALKING_MEMBER_GENDER, "");
                String email = prefs.getString(PREF_LOCALKING_MEMBER_EMAIL, "");
                String living = prefs.getString(PREF_LOCALKING_MEMBER_LIVING, "");
                String carBrand = prefs.getString(PREF_LOCALKING_MEMBER_CAR_BRANDS, "");
                String carType = prefs.getString(PREF_LOCALKING_MEMBER_CAR_TYPE, "");
                String carYear = prefs.getString(PREF_LOCALKING_MEMBER_CAR_YEAR, "");
                String vehicleLicense = prefs.getString(PREF_LOCALKING_MEMBER_VEHICLE_LICENSE, "");
                String userImageUrl = prefs.getString(PREF_LOCALKING_MEMBER_IMAGEURL, "");

                info = new UserInfo(account, password, user_name, birthday, gender, email, living,
                        carBrand, carType, carYear, vehicleLicense, userImageUrl);

            }

            return info;
        }

        /**
         * Four fields go into the same file as the profile, so clearUserInfo removes them too.
         * deviceInfo must be non-null.
         */
        public static void setUserDeviceInfo(Context context, DeviceInfo deviceInfo) {
            SharedPreferences prefs = getSharedPreferences(context);

            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();

                editor.putInt(PREF_CAR_USER_ID, deviceInfo.getUserId());
                editor.putLong(PREF_CAR_REGISTER_TIME_MILLIS, deviceInfo.getRegisterTimeMillis());
                editor.putLong(PREF_CAR_EXPIRY_TIME_MILLIS, deviceInfo.getExpiryTimeMillis());
                editor.putBoolean(PREF_CAR_IS_EXPIRED, deviceInfo.isExpired());

                editor.apply();
            }

        }

        /**
         * Both branches start with new DeviceInfo(). Only an open store overwrites the fields,
         * using 0, 0, 0 and false for keys that are missing. For example, after a fresh install
         * the user id is 0 and isExpired is false.
         */
        public static DeviceInfo getUserDeviceInfo(Context context) {

            DeviceInfo deviceInfo;

            final SharedPreferences prefs = getSharedPreferences(context);

            if (prefs == null) {

                deviceInfo = new DeviceInfo();

            } else {

                deviceInfo = new DeviceInfo();
                deviceInfo.setUserId(prefs.getInt(PREF_CAR_USER_ID, 0));
                deviceInfo.setRegisterTimeMillis(prefs.getLong(PREF_CAR_REGISTER_TIME_MILLIS, 0));
                deviceInfo.setExpiryTimeMillis(prefs.getLong(PREF_CAR_EXPIRY_TIME_MILLIS, 0));
                deviceInfo.setIsExpired(prefs.getBoolean(PREF_CAR_IS_EXPIRED, false));

            }

            return deviceInfo;
        }

        /**
         * The JSON text is stored as given and is never parsed here. It is read back only through
         * getUserCarInfo.
         */
        public static void setUserCarInfo(Context context, String jsonResult) {
            SharedPreferences prefs = getSharedPreferences(context);

            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();

                editor.putString(PREF_USER_CARINFO, jsonResult);

                editor.apply();
            }


        }

        /**
         * The method returns "" both when the store can't be opened and when nothing was saved, so
         * callers cannot tell these two cases apart.
         */
        public static String getUserCarInfo(Context context) {

            SharedPreferences prefs = getSharedPreferences(context);

            return prefs == null ? "" : prefs.getString(PREF_USER_CARINFO, "");
        }

        /**
         * This uses a different key from setUserCarInfo, so the two JSON strings are kept apart
         * and neither overwrites the other.
         */
        public static void setCarInformation(Context context, String jsonResult) {
            SharedPreferences prefs = getSharedPreferences(context);

            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();

                editor.putString(PREF_CAR_INFORMATION, jsonResult);

                editor.apply();
            }
        }

        public static String getCarInformation(Context context) {

            SharedPreferences prefs = getSharedPreferences(context);

            return prefs == null ? "" : prefs.getString(PREF_CAR_INFORMATION, "");
        }

        public static void setAdsClauseState(Context context, AdsClauseState clauseState) {
            SharedPreferences prefs = getSharedPreferences(context);

            if (prefs != null) {
                prefs.edit().putInt(PREF_ADS_CLAUSE, clauseState.getValue()).apply();
            }
        }

        /**
         * The method returns the raw int, not an AdsClauseState. It gives 0 (INIT) when the store
         * is unreachable or no value was saved, so callers should compare the result with
         * getValue() of a constant.
         */
        public static int getAdsClauseState(Context context) {
            SharedPreferences prefs = getSharedPreferences(context);
            return prefs == null ? AdsClauseState.INIT.getValue() : prefs.getInt(PREF_ADS_CLAUSE, AdsClauseState.INIT.getValue());
        }

        public static void setAccountExpired(Context context, boolean isExpired) {
            SharedPreferences prefs = getSharedPreferences(context);

            if (prefs != null) {
                prefs.edit().putBoolean(PREF_ACCOUNT_EXPIRED, isExpired).apply();
            }

        }

        /**
         * If the other package can't be opened, this returns false, so the account counts as not
         * expired.
         */
        public static boolean isAccountExpired(Context context) {
            SharedPreferences prefs = getSharedPreferences(context);

            return prefs != null && prefs.getBoolean(PREF_ACCOUNT_EXPIRED, false);
        }

        /**
         * The millisecond value is stored unchecked under the passcode last-updated key.
         * getUserInfoLastUpdatedTime reads the same key.
         */
        public static void setUserInfoLastUpdatedTime(Context context, long currentTimeMillis) {
            SharedPreferences prefs = getSharedPreferences(context);

            if (prefs != null) {
                prefs.edit().putLong(PREF_PASSCODE_LAST_UPDATED_TIME, currentTimeMillis).apply();
            }

        }

        /**
         * A return of 0 means either that the store couldn't be opened or that no time was ever
         * saved.
         */
        public static long getUserInfoLastUpdatedTime(Context context) {
            SharedPreferences prefs = getSharedPreferences(context);

            return prefs == null ? 0 : getSharedPreferences(context).getLong(PREF_PASSCODE_LAST_UPDATED_TIME, 0);
        }

        /**
         * The passcode JSON is stored exactly as given. A later call replaces the earlier value
         * completely.
         */
        public static void setPassCodeJsonString(Context context, String passCodeJsonString) {
            SharedPreferences prefs = getSharedPreferences(context);

            if (prefs != null) {
                prefs.edit().putString(PREF_GET_PASSCODE, passCodeJsonString).apply();
            }

        }

        public static String getPassCodeJsonString(Context context) {
            SharedPreferences prefs = getSharedPreferences(context);

            return prefs == null ? "" : prefs.getString(PREF_GET_PASSCODE, "");
        }

        /**
         * CONTEXT_RESTRICTED opens the other package's context only to reach its files. If the
         * package is missing (NameNotFoundException) or a null context causes a
         * NullPointerException, the error is swallowed and null is returned, which is why every
         * caller checks for null.
         */
        private static SharedPreferences getSharedPreferencesOnShareId(Context context) {
            SharedPreferences packageContext = null;
            try {
                Context accountContext = context.createPackageContext(ACCOUNT_SYSTEM_PACKAGENAME, Context.CONTEXT_RESTRICTED);
                packageContext = accountContext.getSharedPreferences(PREFS_NAME_USER_INFO, Context.MODE_MULTI_PROCESS);
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                //no need to deal with this exception
            }
            return packageContext;
        }

        /**
         * This single switch decides which file every User method touches. MODE_MULTI_PROCESS
         * makes the framework check for changes written by other processes when the file is
         * fetched.
         */
        private static SharedPreferences getSharedPreferences(Context context) {
            return mIsHost ?
                    context.getSharedPreferences(PREFS_NAME_USER_INFO, Context.MODE_MULTI_PROCESS)
                    : getSharedPreferencesOnShareId(context);
        }
    }

    /**
     * This group holds one 4G-limit flag in its own file. The file is found the same way as in
     * User, so it follows mIsHost and the package name in the same way.
     */
    public static class NetworkLimit {

        /**
         * The file name is public and can be changed. Changing it moves later reads and writes to
         * a different file.
         */
        public static String PREFS_NAME_NETWORK_LIMIT = "network_limit_settings";

        private static final String PREF_4G_limit = "4g_limit";

        public static void setIs4GLimit(Context context, boolean is4GLimit) {
            SharedPreferences prefs = getSharedPreferences(context);

            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();

                editor.putBoolean(PREF_4G_limit, is4GLimit);

                editor.apply();
            }

        }

        /**
         * The result is true both when the store can't be opened and when no value was saved, so
         * the limit is on unless false was saved. For example, a fresh install gives true.
         */
        public static boolean is4GLimit(Context context) {
            SharedPreferences prefs = getSharedPreferences(context);

            return prefs == null || prefs.getBoolean(PREF_4G_limit, true);
        }

        /**
         * This follows the same pattern as User's method but opens the network-limit file, so
         * failures also return null here.
         */
        private static SharedPreferences getSharedPreferencesOnShareId(Context context) {
            SharedPreferences packageContext = null;
            try {
                Context accountContext = context.createPackageContext(ACCOUNT_SYSTEM_PACKAGENAME, Context.CONTEXT_RESTRICTED);
                packageContext = accountContext.getSharedPreferences(PREFS_NAME_NETWORK_LIMIT, Context.MODE_MULTI_PROCESS);
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                //no need to deal with this exception
            }
            return packageContext;
        }

        private static SharedPreferences getSharedPreferences(Context context) {

            return mIsHost ?
                    context.getSharedPreferences(PREFS_NAME_NETWORK_LIMIT, Context.MODE_MULTI_PROCESS)
                    : getSharedPreferencesOnShareId(context);
        }
    }

    /**
     * This group stores one JSON string in its own file and finds that file with the same host or
     * shared-package switch.
     */
    public static class PlusService {

        private static String PREFS_NAME_PLUS_SERVICE = "plus_service_settings";

        /**
         * Despite its lowercase name, this constant is the key for the JSON value, not a file
         * name.
         */
        private static final String plus_service_settings = "plus_service_json_string";

        public static void setPlusServiceJsonString(Context context, String jsonResult) {
            SharedPreferences prefs = getSharedPreferences(context);

            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();

                editor.putString(plus_service_settings, jsonResult);

                editor.apply();
            }

        }

        /**
         * Returns "" when the store can't be opened and also when no value has been saved.
         */
        public static String getPlusServiceJsonString(Context context) {
            SharedPreferences prefs = getSharedPreferences(context);

            return prefs == null ? "" : prefs.getString(plus_service_settings, "");
        }

        private static SharedPreferences getSharedPreferencesOnShareId(Context context) {
            SharedPreferences packageContext = null;
            try {
                Context accountContext = context.createPackageContext(ACCOUNT_SYSTEM_PACKAGENAME, Context.CONTEXT_RESTRICTED);
                packageContext = accountContext.getSharedPreferences(PREFS_NAME_PLUS_SERVICE, Context.MODE_MULTI_PROCESS);
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                //no need to deal with this exception
            }
            return packageContext;
        }

        private static SharedPreferences getSharedPreferences(Context context) {

            return mIsHost ?
                    context.getSharedPreferences(PREFS_NAME_PLUS_SERVICE, Context.MODE_MULTI_PROCESS)
                    : getSharedPreferencesOnShareId(context);
        }
    }

    /**
     * This group always uses a private file of the calling app. It ignores mIsHost and
     * ACCOUNT_SYSTEM_PACKAGENAME, so its value is never shared through the other package.
     */
    public static class Launcher {

        private static String PREF_LAUNCHER = "pref_launcher";
        private static String PREF_LAUNCHER_ALL_APPS_CLING = "pref_launcher_all_apps_cling";

        private static SharedPreferences getSharedPreferences(Context context) {
            SharedPreferences sp = context.getSharedPreferences(PREF_LAUNCHER, Context.MODE_PRIVATE);
            return sp;
        }

        /**
         * true means the all-apps cling should not be shown again. There is no null check here,
         * because the store comes straight from the caller's context.
         */
        public static void setNotShowAllAppsCling(Context context, boolean bNotShowAgain) {
            SharedPreferences sp = getSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();

            editor.putBoolean(PREF_LAUNCHER_ALL_APPS_CLING, bNotShowAgain);

            editor.apply();
        }

        /**
         * The result is false until something is saved, so the cling is shown by default.
         */
        public static boolean isNotShowAllAppsCling(Context context) {
            SharedPreferences sp = getSharedPreferences(context);
            return sp.getBoolean(PREF_LAUNCHER_ALL_APPS_CLING, false);
        }
    }
}
