package com.tortafen;

import android.content.Context;
import android.os.Build;

/**
 * The hardware SKU of the device, which tells Mio's PND models apart.
 */
public class MioSKUID {

	public MioSKUID(Context context) {
	}

	/** The SKU the device reports, "" when it reports none. */
	public String getSKUID() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Build.SKU != null ? Build.SKU : "";
	}
}
