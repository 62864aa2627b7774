// Stands in for the Google Play licence library's Policy (licence check).
package com.android.vending.licensing;

public interface Policy {
    boolean allowAccess();
}
