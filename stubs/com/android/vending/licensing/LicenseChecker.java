// Stands in for the Google Play licence library's LicenseChecker (licence server): the licence is always refused.
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    private final Policy mPolicy;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        mPolicy = policy;
    }

    /** No licence server answers here, so access is refused. */
    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow();
    }

    public synchronized void onDestroy() {
    }
}
