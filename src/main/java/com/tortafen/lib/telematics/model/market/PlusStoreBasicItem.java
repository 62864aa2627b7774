/*
 * Turns one store item's JSON object into typed fields, fills absent keys with defaults and keeps
 * the JSON text in mRawData. Callers read it through getters and through predicates that compare
 * the numeric type code (mType) and the purchase-state code (mBuyable) against the constant tables
 * at the top of the class. The object is passed on as a Parcel, whose write and read methods must
 * list fields in the same order. The nested Helper gathers static checks on one item or on a list
 * of items, plus a test for whether a package is installed.
 */
package com.tortafen.lib.telematics.model.market;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Patterns;

import com.tortafen.R;
import com.tortafen.lib.telematics.utility.FormalString;
import com.tortafen.lib.telematics.utility.NaviKingApiHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlusStoreBasicItem implements Parcelable, Cloneable {

    /**
     * Product type codes matched against mType. checkSubType treats 2, 8 and 9 as subscriptions;
     * Helper.isAppType groups 1, 2 and 5, isNetworkUsageType groups 3 and 4, isPlatfirmType groups
     * 8 and 9, and isCouponType groups 6 and 7.
     */
    public static final int TYPE_INAPP          = 1;
    public static final int TYPE_SUBS           = 2;
    public static final int TYPE_TRAFFIC_SUBS   = 3;
    public static final int TYPE_TRAFFIC_INAPP  = 4;
    public static final int TYPE_BUYOUT         = 5;
    public static final int TYPE_STORE_SERVICE  = 6;
    public static final int TYPE_COUPON         = 7;
    public static final int TYPE_PLATFIRM_MONTH_RENT    = 8;
    public static final int TYPE_PLATFIRM_YEAR_RENT     = 9;


    /**
     * Purchase-state codes matched against mBuyable, which is parsed from the Buyable key and can
     * be overwritten by setBuyable. The value 0, the default for a missing key, matches none of
     * them.
     */
    private static final int TYPE_HAVE_PURCHASED        = 1;
    private static final int TYPE_NO_PURCHASED          = 2;
    private static final int TYPE_NOT_AVAILABLE         = 3;
    private static final int TYPE_REPEAT_PURCHASED      = 4;
    private static final int TYPE_CAN_PURCHASED_USE_RECORDS         = 5;


    private static final int SHOW_TYPE_UNKNOW   = 0;
    private static final int SHOW_TYPE_APP      = 1;
    private static final int SHOW_TYPE_NOT_APP  = 2;
    private static final int SHOW_TYPE_CONNECT_NETWORK_VALUE  = 3;

    private static final int SERVICE_STATUS_HAS_BUY     = 1;
    private static final int SERVICE_STATUS_NOT_BUY     = 0;

    private int mPid;
    private int mMid;
    private String mPlusName;
    private String mDescription;
    private String mDeveloper;
    private String mDetailInfo;
    private String mIconUrl;
    private String mIconUrl_2;
    private String mBannerUrl;
    private String mModeName;
    private int mUseDay;
    private boolean mIsFree;
    private int mRawPrice;
    private int mPayPrice;
    private int mSpecialPrice;
    private int mType;
    private String mDetailDescription;
    private long mNtnum;
    private int mBuyable;
    private String mVersion;
    public int mPackageId;
    public String mRuleURL;

    public String mApkURL;
    public String mPackageName;

    private String mPrivacyUrl;
    private String mProductUrl;
    private String mServiceMail;
    private String mServiceTel;
    private String mFileSize;
    private long mUpdateTimeEpoch;
    private long mLimitTimeEpoch;

    private String mProductId;
    private ArrayList<PackagesImageItem> mPackagesImages;

    private String mRawData;

    /**
     * A null argument fails with a NullPointerException on the first optInt call. A JSONException
     * comes only from a PackagesImages element that is not a JSON object.
     */
    public PlusStoreBasicItem(JSONObject jsonObject) throws JSONException {
        parsingData(jsonObject);
    }

    /**
     * Each scalar key is read with an opt call and an explicit default, so a missing key gives 0,
     * false or an empty string rather than an exception. Keys are looked up exactly as spelled,
     * with mixed case such as Pid, productId, ntnum and pkgid.
     */
    private void parsingData(JSONObject jsonObject) throws JSONException {

        mPid         = jsonObject.optInt("Pid", 0);
        mMid         = jsonObject.optInt("Mid", 0);
        mRuleURL = jsonObject.optString("RuleURL", "");
        mProductId   = jsonObject.optString("productId", "");
        mPlusName    = jsonObject.optString("PlusName", "");
        mDescription = jsonObject.optString("Description", "");
        mDeveloper = jsonObject.optString("Developer", "");
        mDetailInfo = jsonObject.optString("DetailInfo", "");
        mIconUrl = jsonObject.optString("IconURL", "");
        mIconUrl_2 = jsonObject.optString("IconURL_2", "");
        mBannerUrl = jsonObject.optString("BannerURL", "");
        mModeName = jsonObject.optString("Modename", "");
        mUseDay = jsonObject.optInt("UseDays", 0);
        mIsFree = jsonObject.optBoolean("IsFree", false);
        mRawPrice = jsonObject.optInt("RawPrice", 0);
        mPayPrice = jsonObject.optInt("PayPrice", 0);
        mSpecialPrice = jsonObject.optInt("SpecialPrice", 0);
        mType = jsonObject.optInt("Type", 0);
        mDetailDescription = jsonObject.optString("DetailDescription", "");
        mNtnum = jsonObject.optLong("ntnum", 0);
        mBuyable = jsonObject.optInt("Buyable", 0);
        mVersion = jsonObject.optString("Version", "");
        mPackageId = jsonObject.optInt("pkgid", 0);
        mApkURL = jsonObject.optString("ApkURL", "");
        mPrivacyUrl = jsonObject.optString("PrivacyURL", "");
        mProductUrl = jsonObject.optString("ProductURL", "");
        mServiceMail = jsonObject.optString("ServiceMail", "");
        mServiceTel = jsonObject.optString("ServiceTel", "");
        mFileSize = jsonObject.optString("FileSize", "");
        mUpdateTimeEpoch = jsonObject.optLong("UpdateTimeEpoch", 0);
        mLimitTimeEpoch = jsonObject.optLong("LimitTimeEpoch", 0);
        mPackageName = jsonObject.optString("PackageName", "");

        // isNull is true both for a missing key and for an explicit JSON null, so in either case
        // mPackagesImages stays null rather than becoming an empty list.
        if (!jsonObject.isNull("PackagesImages")) {
            setPackageImages(jsonObject);
        }
        mRuleURL = jsonObject.optString("RuleURL", "");
        // toString re-serializes the parsed object, so mRawData holds equivalent JSON whose
        // whitespace and escaping may differ from the input text.
        mRawData = jsonObject.toString();
    }

    public String getRuleUrl() {
        return mRuleURL;
    }

    public boolean checkRuleUrl() {
        return Patterns.WEB_URL.matcher(mRuleURL).matches();
    }

    /**
     * An empty array leaves mPackagesImages null. Otherwise each element is wrapped in a
     * PackagesImageItem in array order, and getJSONObject throws JSONException for a non-object
     * element, which abandons the whole parse.
     */
    private void setPackageImages(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArrayPackagesImages = jsonObject.optJSONArray("PackagesImages");
        if ((null != jsonArrayPackagesImages) && (jsonArrayPackagesImages.length() > 0)) {
            mPackagesImages = new ArrayList<>();
            int jsonArraySize = jsonArrayPackagesImages.length();
            for (int j = 0 ; j < jsonArraySize ; j++) {
                PackagesImageItem packagesImageItem = new PackagesImageItem(jsonArrayPackagesImages.getJSONObject(j));
                mPackagesImages.add(packagesImageItem);
            }
        }
    }
    
    public int getMid() {
        return this.mMid;
    }

    public int getPid() {
        return mPid;
    }

    public String getProductId() {
        return mProductId;
    }
    
    public String getPlusName() {
        return mPlusName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDeveloper() {
        return mDeveloper;
    }

    public String getDetailInfo() {
        return mDetailInfo;
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * Prefers IconURL and falls back to IconURL_2 when NaviKingApiHelper.checkStringNotEmpty
     * rejects the first; the second value is returned without any check.
     */
    public String getIconUrl() {
        if (NaviKingApiHelper.checkStringNotEmpty(mIconUrl)) {
            return mIconUrl;
        }
        return mIconUrl_2;
    }

    public String getIconUrl2() {
        return mIconUrl_2;
    }

    public String getApkUrl() {
        return mApkURL;
    }

    public String getBannerUrl() {
        return mBannerUrl;
    }

    public String getModeName() {
        return mModeName;
    }

    public int getUseDay() {
        return mUseDay;
    }

    public String getDetailDescription() {
        return mDetailDescription;
    }

    public int getType() {
        return mType;
    }

    public int getSpecialPrice() {
        return mSpecialPrice;
    }

    public int getPayPrice() {
        return mPayPrice;
    }

    public int getRawPrice() {
        return mRawPrice;
    }

    public boolean getIsFree() {
        return mIsFree;
    }

    public long getNtNum() {
        return mNtnum;
    }

    public int getBuyable() {
        return mBuyable;
    }

    public void setBuyable(int buyable) {
        this.mBuyable = buyable;
    }

    public String getProductUrl() {
        return mProductUrl;
    }

    /**
     * Like checkRuleUrl and checkPrivacyAndPolicyUrl, this matches the whole string against
     * Android's WEB_URL pattern, so a URL with surrounding text or spaces is rejected.
     */
    public boolean checkProductUrl() {
        return Patterns.WEB_URL.matcher(mProductUrl).matches();
    }

    public String getCustomerServiceMail() {
        return mServiceMail;
    }

    public String getServiceTel() {
        return mServiceTel;
    }

    /**
     * Returns UpdateTimeEpoch as parsed, with none of the offset or millisecond scaling that
     * getLimitTimeEpoch applies.
     */
    public long getUtcTime() {
        return mUpdateTimeEpoch;
    }

    // Shifts the epoch seconds by eight hours and converts to milliseconds
    public long getLimitTimeEpoch() {
        // For example, a stored 57600 seconds becomes (57600 + 28800) * 1000 = 86400000 ms,
        // exactly one day, so a limit late in a GMT day is shown as the following calendar date.
        return (mLimitTimeEpoch + 28800) * 1000;
    }

    /**
     * A new SimpleDateFormat is built on each call, and its zone is set to GMT, so the shifted
     * value alone decides the printed date whatever the device's zone is.
     */
    public String getLimitTimeEpochStr() {
        String str = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        long millonSecond = getLimitTimeEpoch();
        TimeZone GMT = TimeZone.getTimeZone("GMT");
        Date curDate = new Date(millonSecond);
        formatter.setTimeZone(GMT);
        str = formatter.format(curDate);
        return str;
    }

    public String getPrivacyAndPolicyUrl() {
        return mPrivacyUrl;
    }

    public boolean checkPrivacyAndPolicyUrl() {
        return Patterns.WEB_URL.matcher(mPrivacyUrl).matches();
    }

    public int getPackageId() {
        return mPackageId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getFileSize() {
        return mFileSize;
    }

    /**
     * Returns the internal list itself. It is null after JSON parsing when no images were given,
     * and changes made by callers affect this item.
     */
    public ArrayList<PackagesImageItem> getPackageImage() {
        return mPackagesImages;
    }

    public String getRuleURL() {
        return mRuleURL;
    }

    public boolean checkTrafficInApp() {
        return (getType() == TYPE_TRAFFIC_INAPP);
    }

    /**
     * True only for type 8 with buyable code 2. A month rent that is already bought (1) or
     * repeat-purchasable (4) gives false.
     */
    public boolean checkPlatfirmMonthAndNoPurchased() {
        if ((getType() == TYPE_PLATFIRM_MONTH_RENT) && (getBuyable() == TYPE_NO_PURCHASED)) {
            return true;
        }
        return false;
    }

    public boolean checkCanBuyUseRecords() {
        return (getBuyable() == TYPE_CAN_PURCHASED_USE_RECORDS);
    }

    /**
     * Same test as Helper.getBuyableHasNotBuy, but reads the field directly instead of going
     * through getBuyable.
     */
    public boolean checkNoPurchased() {
        if (mBuyable == TYPE_NO_PURCHASED) {
            return true;
        }
        return false;
    }

    public boolean checkNotAvailable() {
        return (getBuyable() == TYPE_NOT_AVAILABLE);
    }

    public boolean checkSubType() {
        return (getType() == TYPE_SUBS) || (getType() == TYPE_PLATFIRM_MONTH_RENT) || (getType() == TYPE_PLATFIRM_YEAR_RENT);
    }

    /**
     * A raw price above zero is inserted as decimal text into the btn_reserve_service_money
     * string, so 300 becomes "300". Zero or a negative price selects the plain btn_reserve_service
     * label.
     */
    public String getPrice(Context context) {
        if (getRawPrice() > 0) {
            return context.getString(R.string.btn_reserve_service_money, String.valueOf(getRawPrice()));
        } else {
            return context.getString(R.string.btn_reserve_service);
        }
    }

    public String getRawData() {
        return mRawData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format, and the Parcel constructor reads the same sequence.
     * Adding, removing or reordering a field must be done in both places, or later fields are read
     * into the wrong members.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mPid);
        dest.writeInt(this.mMid);
        dest.writeString(this.mPlusName);
        dest.writeString(this.mDescription);
        dest.writeString(this.mDeveloper);
        dest.writeString(this.mDetailInfo);
        dest.writeString(this.mIconUrl);
        dest.writeString(this.mIconUrl_2);
        dest.writeString(this.mBannerUrl);
        dest.writeString(this.mModeName);
        dest.writeInt(this.mUseDay);
        dest.writeByte(this.mIsFree ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mRawPrice);
        dest.writeInt(this.mPayPrice);
        dest.writeInt(this.mSpecialPrice);
        dest.writeInt(this.mType);
        dest.writeString(this.mDetailDescription);
        dest.writeLong(this.mNtnum);
        dest.writeInt(this.mBuyable);
        dest.writeString(this.mVersion);
        dest.writeInt(this.mPackageId);
        dest.writeString(this.mApkURL);
        dest.writeString(this.mPackageName);
        dest.writeString(this.mPrivacyUrl);
        dest.writeString(this.mProductUrl);
        dest.writeString(this.mServiceMail);
        dest.writeString(this.mServiceTel);
        dest.writeString(this.mFileSize);
        dest.writeLong(this.mUpdateTimeEpoch);
        dest.writeLong(this.mLimitTimeEpoch);
        dest.writeString(this.mProductId);
        // writeList also accepts a null list, which reads back as nothing added to the
        // constructor's freshly allocated list. A parceled item whose images were null therefore
        // arrives with an empty list.
        dest.writeList(this.mPackagesImages);
        dest.writeString(this.mRuleURL);
        dest.writeString(this.mRawData);
    }

    protected PlusStoreBasicItem(Parcel in) {
        this.mPid = in.readInt();
        this.mMid = in.readInt();
        this.mPlusName = in.readString();
        this.mDescription = in.readString();
        this.mDeveloper = in.readString();
        this.mDetailInfo = in.readString();
        this.mIconUrl = in.readString();
        this.mIconUrl_2 = in.readString();
        this.mBannerUrl = in.readString();
        this.mModeName = in.readString();
        this.mUseDay = in.readInt();
        this.mIsFree = in.readByte() != 0;
        this.mRawPrice = in.readInt();
        this.mPayPrice = in.readInt();
        this.mSpecialPrice = in.readInt();
        this.mType = in.readInt();
        this.mDetailDescription = in.readString();
        this.mNtnum = in.readLong();
        this.mBuyable = in.readInt();
        this.mVersion = in.readString();
        this.mPackageId = in.readInt();
        this.mApkURL = in.readString();
        this.mPackageName = in.readString();
        this.mPrivacyUrl = in.readString();
        this.mProductUrl = in.readString();
        this.mServiceMail = in.readString();
        this.mServiceTel = in.readString();
        this.mFileSize = in.readString();
        this.mUpdateTimeEpoch = in.readLong();
        this.mLimitTimeEpoch = in.readLong();
        this.mProductId = in.readString();
        // The list is allocated before readList because readList appends into an existing list.
        // PackagesImageItem's class loader is passed so its elements can be instantiated.
        this.mPackagesImages = new ArrayList<PackagesImageItem>();
        in.readList(this.mPackagesImages, PackagesImageItem.class.getClassLoader());
        this.mRuleURL = in.readString();
        this.mRawData = in.readString();
    }

    public static final Parcelable.Creator<PlusStoreBasicItem> CREATOR = new Parcelable.Creator<PlusStoreBasicItem>() {
        @Override
        public PlusStoreBasicItem createFromParcel(Parcel source) {
            return new PlusStoreBasicItem(source);
        }

        @Override
        public PlusStoreBasicItem[] newArray(int size) {
            return new PlusStoreBasicItem[size];
        }
    };

    /**
     * Static checks on items. Each one dereferences its argument, so a null item or list throws
     * NullPointerException.
     */
    public static class Helper {

        public static boolean isAppType(PlusStoreBasicItem item) {
            return (item.getType() == TYPE_INAPP || item.getType() == TYPE_SUBS || item.getType() == TYPE_BUYOUT);
        }

        public static boolean isNetworkUsageType(PlusStoreBasicItem item) {
            return (item.getType() == TYPE_TRAFFIC_SUBS || item.getType() == TYPE_TRAFFIC_INAPP);
        }

        public static boolean isPlatfirmType(PlusStoreBasicItem item) {
            return (item.getType() == TYPE_PLATFIRM_MONTH_RENT || item.getType() == TYPE_PLATFIRM_YEAR_RENT);
        }

        public static boolean isCouponType(PlusStoreBasicItem item) {
            return (item.getType() == TYPE_STORE_SERVICE || item.getType() == TYPE_COUPON);
        }

        /**
         * Has paid.
         */
        public static boolean getBuyableHasBuy(PlusStoreBasicItem item) {
            return (item.getBuyable() == TYPE_HAVE_PURCHASED);
        }

        public static boolean getCanBuyUseRecords(PlusStoreBasicItem item) {
            return (item.getBuyable() == TYPE_CAN_PURCHASED_USE_RECORDS);
        }

        /**
         * Not purchased.
         */
        public static boolean getBuyableHasNotBuy(PlusStoreBasicItem item) {
            return (item.getBuyable() == TYPE_NO_PURCHASED);
        }

        /**
         * Codes 2, 4 and 5 allow a purchase. Code 1 (already bought), code 3 (not available) and
         * any unknown value such as 0 do not.
         */
        public static boolean getCanBuy(PlusStoreBasicItem item) {
            int buyable = item.getBuyable();
            return (buyable == TYPE_NO_PURCHASED || buyable == TYPE_REPEAT_PURCHASED || buyable == TYPE_CAN_PURCHASED_USE_RECORDS);
        }

        /**
         * Passes the item's UpdateTimeEpoch to FormalString unconverted.
         */
        public static String getUtcFormatTime(PlusStoreBasicItem item) {
            return getUtcFormatTime(item.getUtcTime());
        }

        public static String getUtcFormatTime(long utcTimeInMillis) {
            return FormalString.getDisplayMarkeUpdateTime(utcTimeInMillis);
        }

        /**
         * getPackageInfo throws NameNotFoundException when the package is absent, and that case
         * becomes false. Other exceptions are not caught.
         */
        public static boolean isPackageInstalled(Context context, String packageName) {
            try {
                context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /**
         * Stops at the first item that is type 3 with buyable code 1. An empty list gives false.
         */
        public static boolean checkHasBuyTrafficSubs(ArrayList<PlusStoreBasicItem> items) {
            for (PlusStoreBasicItem item : items) {
                if ((item.getType() == TYPE_TRAFFIC_SUBS) && getBuyableHasBuy(item)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns true at the first item of type 8 or 9 whose buyable code is 1. An empty list
         * gives false.
         */
        public static boolean checkHasBuyPlatfirmRent(ArrayList<PlusStoreBasicItem> items) {
            for (PlusStoreBasicItem item : items) {
                if (isPlatfirmType(item) && getBuyableHasBuy(item)) {
                    return true;
                }

                if ((item.getType() == TYPE_PLATFIRM_YEAR_RENT) && getBuyableHasBuy(item)) {
                    return true;
                }

            }
            return false;
        }

        /**
         * Returns the first TYPE_TRAFFIC_SUBS item in list order, or null when there is none.
         */
        public static PlusStoreBasicItem getPlusStoreBasicTrafficSubsItem(List<PlusStoreBasicItem> items) {
            for (PlusStoreBasicItem item : items) {
                if (item.getType() == TYPE_TRAFFIC_SUBS) {
                    return item;
                }
            }
            return null;
        }

    }

}
