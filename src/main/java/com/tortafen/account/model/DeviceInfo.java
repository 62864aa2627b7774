/*
 * Mutable holder for a user id, two long times and an expiry flag. It is filled either through the
 * four-argument constructor or through the empty one and the setters.
 */
package com.tortafen.account.model;

/** The car unit's binding to a member account, as the server reports it. */
public class DeviceInfo {
    private int mUserId;
    /**
     * Both times are kept exactly as passed in, with no conversion.
     */
    private long mRegisterTimeMillis;
    private long mExpiryTimeMillis;
    /**
     * Stored as given; nothing here works it out from the expiry time.
     */
    private boolean mIsExpired;

    public DeviceInfo() {
    }

    public DeviceInfo(int userId, long registerTimeMillis, long expiryTimeMillis, boolean isExpired) {
        mUserId = userId;
        mRegisterTimeMillis = registerTimeMillis;
        mExpiryTimeMillis = expiryTimeMillis;
        mIsExpired = isExpired;
    }

    public int getUserId() { return mUserId; }

    public void setUserId(int userId) { mUserId = userId; }

    public long getRegisterTimeMillis() { return mRegisterTimeMillis; }

    public void setRegisterTimeMillis(long registerTimeMillis) { mRegisterTimeMillis = registerTimeMillis; }

    public long getExpiryTimeMillis() { return mExpiryTimeMillis; }

    public void setExpiryTimeMillis(long expiryTimeMillis) { mExpiryTimeMillis = expiryTimeMillis; }

    public boolean isExpired() { return mIsExpired; }

    public void setIsExpired(boolean isExpired) { mIsExpired = isExpired; }
}
