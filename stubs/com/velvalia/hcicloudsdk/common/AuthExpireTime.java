// Stand-in for the HCI cloud speech SDK (absent): the expiry time of the SDK authorisation, in seconds.
package com.velvalia.hcicloudsdk.common;

public class AuthExpireTime {
	private long mExpireTime;

	public long getExpireTime() {
		return mExpireTime;
	}
}
