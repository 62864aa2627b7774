/*
 * Reads two values from the app's resources, which can differ per build: a boolean for the
 * 3D-or-N5 edition and an integer product edition number.
 */
package com.tortafen.utility.auther;

import android.content.Context;

import com.tortafen.R;

public class VersionIdentifier {
    public static boolean isNaviKing3D(Context context) {
        return context.getResources().getBoolean(R.bool.version_identifier_is_3d_or_n5);
    }

    public static int getEditionNumber(Context context) {
        return context.getResources().getInteger(R.integer.product_edition);
    }
}
