/*
 * Holds one pending invite: sender ID, display name and time, either given directly or parsed from
 * comma-separated text.
 */
package com.tortafen.model;

public class Invite {
	private String InviteID;
	private String NickName;
	private long InviteTime;

	public Invite(String InviteID, String NickName, long InviteTime) {
		this.InviteID = InviteID;
		this.NickName = NickName;
		this.InviteTime = InviteTime;
	}

	/**
	 * Accepts "id,nickname,time" or "id,time"; a blank nickname becomes "0" plus the ID, e.g.
	 * "912345678,,100" gives "0912345678". Any other field count falls to the two-field branch.
	 */
	public Invite(String strInvite) {
		String[] data = strInvite.split(",");

		// id,nickname,time
		if (data.length == 3) {
			InviteID = data[0];
			if (data[1].length() == 0) {
				NickName = "0" + InviteID;
			} else {
				NickName = data[1];
			}
			InviteTime = Long.parseLong(data[2]);
		} else {
			// id,time
			InviteID = data[0];
			NickName = "0" + InviteID;
			InviteTime = Long.parseLong(data[1]);
		}
	}

	public String getInviteID() {
		return InviteID;
	}

	public void setInviteID(String inviteID) {
		InviteID = inviteID;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public long getInviteTime() {
		return InviteTime;
	}

	public void setInviteTime(long inviteTime) {
		InviteTime = inviteTime;
	}

}
