package com.tortafen.model;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;
import com.tortafen.account.model.UserInfo;

/**
 * The member's phone account as kept in the settings (stored as Gson JSON): the phone number is
 * the id, with the plain password the pass code is requested with, and the profile.
 */
public class LocalkingUserData {
    @SerializedName("id")
    private String id;
    @SerializedName("password")
    private String password;
    @SerializedName("username")
    private String username;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("sex")
    private String sex;
    @SerializedName("email")
    private String email;

    public LocalkingUserData(String id, String password, String username, String birthday, String sex, String email) {
        this.id = id;
        this.password = password;
        this.username = username;
        this.birthday = birthday;
        this.sex = sex;
        this.email = email;
    }

    /** The account module keeps the password Base64-encoded. */
    public LocalkingUserData(UserInfo userInfo) {
        this(userInfo.getAccount(),
                userInfo.getPassword() == null ? null : new String(Base64.decode(userInfo.getPassword(), Base64.DEFAULT)),
                userInfo.getUserName(), userInfo.getBirthdayForServer(), null, null);
    }

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }
}
