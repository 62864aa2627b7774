/*
 * Holds one social-login profile as six strings, filled by Gson through the SerializedName keys or
 * by the constructor, and moved between Android components as a Parcelable. writeToParcel and
 * CREATOR must handle the fields in the same order as the constructor parameters. Getters pass
 * stored values through Utility.adjustNull rather than returning them raw, and the sex value is
 * normalised two ways: as an English label or as a position index.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tortafen.utility.Utility;
import com.tortafen.utility.encode.TokenEncode;

public class FacebookData implements Parcelable {
    /**
     * Reads the six strings in the order id, imageurl, name, sex, email, birthday, exactly as
     * writeToParcel writes them; reordering either side would silently put values into the wrong
     * fields.
     */
    public static final Creator<FacebookData> CREATOR = new Creator<FacebookData>() {
        public FacebookData createFromParcel(Parcel source) {
            return new FacebookData(source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString());
        }

        public FacebookData[] newArray(int size) {
            return new FacebookData[size];
        }

    };
    /**
     * The JSON key names must match the payload that Gson parses; renaming a Java field is safe,
     * but changing a key is not.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("imageurl")
    private String imageurl;
    @SerializedName("name")
    private String name;
    @SerializedName("sex")
    private String sex;
    @SerializedName("email")
    private String email;
    @SerializedName("birthday")
    private String birthday;

    public FacebookData(String id, String imageurl, String name, String sex, String email, String birthday) {
        this.id = id;
        this.imageurl = imageurl;
        this.name = name;
        this.sex = sex;
        this.email = email;
        this.birthday = birthday;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.id);
        parcel.writeString(this.imageurl);
        parcel.writeString(this.name);
        parcel.writeString(this.sex);
        parcel.writeString(this.email);
        parcel.writeString(this.birthday);
    }

    public String getId() {
        return Utility.adjustNull(this.id);
    }

    /**
     * Unlike the other getters, this passes the raw id, not the adjusted one, to
     * TokenEncode.getOPID.
     */
    public String getIdEncode() {
        return TokenEncode.getOPID(this.id);
    }

    public String getImageUrl() {
        return Utility.adjustNull(this.imageurl);
    }

    public String getName() {
        return Utility.adjustNull(this.name);
    }

    public String getSex() {
        // Both Chinese and English inputs are accepted, so "女" and "female" both give "female";
        // any other value, including empty, gives "other".
        String str = Utility.adjustNull(this.sex);
        if ((str.equals("男")) || (str.equals("male"))) {
            return "male";
        } else if ((str.equals("女")) || (str.equals("female"))) {
            return "female";
        } else {
            return "other";
        }
    }

    public String getEmail() {
        return Utility.adjustNull(this.email);
    }

    /**
     * Email is the only field with a setter, so it can be replaced after parsing, for example when
     * the user types it in.
     */
    public void setEmail(String email) {this.email = email;}

    public String getBirthday() {
        return Utility.adjustNull(this.birthday);
    }


    public int getSexPosition() {
        // Uses the same matching as getSex but returns 0, 1 or 2, so the two methods must be
        // changed together to keep the label and the position consistent.
        String str = Utility.adjustNull(this.sex);
        if ((str.equals("男")) || (str.equals("male"))) {
            return 0;
        } else if ((str.equals("女")) || (str.equals("female"))) {
            return 1;
        } else {
            return 2;
        }
    }
}
