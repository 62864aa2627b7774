/*
 * Holds twelve profile strings and moves them between components as a Parcel, written and read in
 * one fixed order. Fields start as empty strings, so a default-built instance returns "" rather
 * than null until a setter or the full constructor supplies another value. The car fields and the
 * license have getters only, so they come from the constructor or the Parcel.
 */
package com.tortafen.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.api.utility.Encoder;
import com.tortafen.utility.encode.TokenEncode;

import java.io.UnsupportedEncodingException;

/** The member's profile; the password is kept Base64-encoded, as the login screen stores it. */
public class UserInfo implements Parcelable {
    private String mAccount = "";
    private String mPassword = "";
    private String mUserName = "";
    private String mBirthday = "";
    private String mGender = "";
    private String mEmail = "";
    private String mLiving = "";
    private String mCarBrands = "";
    private String mCarType = "";
    private String mCarYear = "";
    private String mVehicleLicense = "";
    private String mUserImageUrl = "";

    /**
     * Reads the twelve strings in the order writeToParcel writes them and passes them straight to
     * the full constructor. Adding a field therefore means adding it at the same position in both
     * places.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString());
        }

        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public UserInfo() {
    }

    public UserInfo(String account, String password, String userName, String birthday, String gender, String email,
                    String living, String carBrands, String carType, String carYear, String vehicleLicense,
                    String userImageUrl) {
        mAccount = account;
        mPassword = password;
        mUserName = userName;
        mBirthday = birthday;
        mGender = gender;
        mEmail = email;
        mLiving = living;
        mCarBrands = carBrands;
        mCarType = carType;
        mCarYear = carYear;
        mVehicleLicense = vehicleLicense;
        mUserImageUrl = userImageUrl;
    }

    public String getAccount() { return mAccount; }

    public void setAccount(String account) { mAccount = account; }

    public String getPassword() { return mPassword; }

    public void setPassword(String password) { mPassword = password; }

    /** The password as the server takes it: the token of the decoded password. */
    public String getPasswordEncode() throws UnsupportedEncodingException {
        // Decodes the stored Base64 first, so the password must have been set in that form; the
        // declared UnsupportedEncodingException passes to the caller.
        return TokenEncode.getPhoneID(Encoder.getBase64Decode(mPassword));
    }

    public String getUserName() { return mUserName; }

    public void setUserName(String userName) { mUserName = userName; }

    /**
     * This getter and getGenderForServer return their fields unchanged; no conversion takes place.
     */
    public String getBirthdayForServer() { return mBirthday; }

    public void setBirthday(String birthday) { mBirthday = birthday; }

    public String getGenderForServer() { return mGender; }

    public void setGender(String gender) { mGender = gender; }

    public String getEmail() { return mEmail; }

    public void setEmail(String email) { mEmail = email; }

    public String getLiving() { return mLiving; }

    public void setLiving(String living) { mLiving = living; }

    public String getCarBrands() { return mCarBrands; }

    public String getCarType() { return mCarType; }

    public String getCarYear() { return mCarYear; }

    public String getVehicleLicense() { return mVehicleLicense; }

    public String getUserImageUrl() { return mUserImageUrl; }

    public void setUserImage(String userImageUrl) { mUserImageUrl = userImageUrl; }

    public int describeContents() {
        // No file descriptors are written, so the contents flags are 0.
        return 0;
    }

    /** In the constructor's order, which CREATOR reads back. */
    public void writeToParcel(Parcel out, int flags) {
        // A null field is written as a null string and comes back as null, not as the empty
        // default.
        for (String value : new String[]{mAccount, mPassword, mUserName, mBirthday, mGender, mEmail, mLiving,
                mCarBrands, mCarType, mCarYear, mVehicleLicense, mUserImageUrl}) {
            out.writeString(value);
        }
    }
}
