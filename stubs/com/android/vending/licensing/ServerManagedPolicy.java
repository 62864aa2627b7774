// Stands in for the Google Play licence library's ServerManagedPolicy (licence check): it never allows access.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }

    public boolean allowAccess() {
        return false;
    }
}
