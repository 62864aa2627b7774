/*
 * Reads the device's cell list and reports one signal reading to MySignalManager as a network-type
 * number plus a value scaled from the platform's 0 to 4 signal level. Both methods share the
 * static TelephonyManager and network class. hasValidCellInfo stores the manager it is given, or
 * fetches one from the context, and answers whether any cell info is present. getMobileSignal
 * reuses a stored manager when one exists. An empty cell list or any caught failure is reported as
 * type 999 with the head_signal_00 drawable.
 */
package com.tortafen.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tortafen.R;

public class GetMobileSignalLollipop {
    private static final String TAG = "GetMobileSignalLollipop";

    private static int mLollipopSignalType = 999;
    private static TelephonyManager mTelephonyManager;

    @SuppressLint("NewApi") public static boolean hasValidCellInfo(Context context, TelephonyManager telephonyManager) {
        boolean isCellInfoExist = false;
        // The passed manager always replaces the stored one; when it is null the context is used
        // instead, which then must not be null.
        mTelephonyManager = telephonyManager;

        if (mTelephonyManager == null) {
            mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        // The network class lives in shared static state; getMobileSignal recomputes it on each of
        // its own calls.
        mLollipopSignalType = MySignalManager.getNetworkClass(mTelephonyManager);

        if (mTelephonyManager.getAllCellInfo() != null && mTelephonyManager.getAllCellInfo().size() > 0) {
            isCellInfoExist = true;
        }
        return isCellInfoExist;
    }

    @SuppressLint("NewApi") public static void getMobileSignal(Context context) {
        if (context != null) {
            try {
                if (mTelephonyManager == null) {
                    mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                }

                // Recomputed on every call, so the matching below uses the current class rather
                // than one left over from hasValidCellInfo.
                mLollipopSignalType = MySignalManager.getNetworkClass(mTelephonyManager);

                if (mTelephonyManager.getAllCellInfo() != null && mTelephonyManager.getAllCellInfo().size() > 0) {
                    // Report the first cell whose type matches the current network class
                    for (CellInfo cellinfo : mTelephonyManager.getAllCellInfo()) {
                        if (cellinfo instanceof CellInfoGsm) {
                            CellSignalStrengthGsm gsm = ((CellInfoGsm) cellinfo).getCellSignalStrength();
                            if (mLollipopSignalType == 1) {
                                // getLevel gives 0 to 4, and multiplying by 2.5 then casting to
                                // int spreads it over 0 to 10; for example level 3 gives 7.5,
                                // truncated to 7, and level 4 gives 10.
                                double d = gsm.getLevel();
                                MySignalManager.setSignalImageResID(1, (int) (d * 2.5));
                                // The break stops at the first matching cell. A cell of the right
                                // kind but the wrong network class is passed over, and if no cell
                                // matches, no setter is called at all.
                                break;
                            }
                        } else if (cellinfo instanceof CellInfoWcdma) {
                            CellSignalStrengthWcdma wcdma = ((CellInfoWcdma) cellinfo).getCellSignalStrength();
                            if (mLollipopSignalType == 2) {
                                double d = wcdma.getLevel();
                                MySignalManager.setSignalImageResID(2, (int) (d * 2.5));
                                break;
                            }
                        } else if (cellinfo instanceof CellInfoCdma) {
                            CellSignalStrengthCdma cdma = ((CellInfoCdma) cellinfo).getCellSignalStrength();
                            if (mLollipopSignalType == 1) {
                                double d = cdma.getLevel();
                                MySignalManager.setSignalImageResID(2, (int) (d * 2.5));
                                break;
                            }
                        } else if (cellinfo instanceof CellInfoLte) {
                            CellSignalStrengthLte lte = ((CellInfoLte) cellinfo).getCellSignalStrength();
                            if (mLollipopSignalType == 3) {
                                double d = lte.getLevel();
                                MySignalManager.setSignalImageResID(3, (int) (d * 2.5));
                                break;
                            }
                        } else {
                            MySignalManager.setSignalImageResID(999, R.drawable.head_signal_00);
                            // Throwing jumps to the catch below, which logs and sets the same
                            // fallback again, so one unrecognised cell ends the scan even if a
                            // later cell would have matched.
                            throw new Exception("Unknown type of cell signal!");
                        }
                    }
                } else {
                    MySignalManager.setSignalImageResID(999, R.drawable.head_signal_00);
                }
            } catch (Exception e) {
                MySignalManager.setSignalImageResID(999, R.drawable.head_signal_00);
                Log.e(TAG, "Unable to obtain cell signal information", e);
            }
        }
    }
}
