package com.tortafen.utility;

import android.content.Context;

/** Rules for addresses typed into the phone's contacts, before they are searched on the map. */
public class AddressRuleChecker {

    /** An address the map search can use names a road or street, or a house number. */
    public static boolean isVaildAddress(String address) {
        return address != null && address.matches(".*(路|街|大道|段|巷|號).*");
    }

    /**
     * Cleans an address for searching: the leading postal code is dropped unless keepPostCode,
     * and full-width digits and letters become half-width when toHalfWidth.
     */
    public static String processAddressString(Context ctx, String address, boolean keepPostCode, boolean toHalfWidth) {
        String result = address.trim();
        if (toHalfWidth) {
            StringBuilder sb = new StringBuilder(result.length());
            for (char c : result.toCharArray()) {
                sb.append((c >= '\uff01' && c <= '\uff5e') ? (char) (c - 0xfee0) : c);
            }
            result = sb.toString();
        }
        if (!keepPostCode) {
            result = result.replaceFirst("^\\d{3,6}", "");
        }
        return result.trim();
    }
}
