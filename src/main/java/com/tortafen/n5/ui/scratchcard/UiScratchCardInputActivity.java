package com.tortafen.n5.ui.scratchcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tortafen.R;
import com.tortafen.model.CarNaviActiveCodeResult;
import com.tortafen.n5.utility.ScratchCardHelper;
import com.tortafen.web.WebAgent;

/**
 * First registration of a scratch card: the same steps as the renew screen, but the serial is the
 * one typed here and the auto check asks the server to activate it.
 */
public class UiScratchCardInputActivity extends UiScratchCardRenewActivity
{
	public static Intent getIntent(Context context, int mode)
	{
		Intent intent = new Intent(context, UiScratchCardInputActivity.class);
		intent.putExtra(ScratchCardHelper.BUNDLE_MODE, mode);
		return intent;
	}

	public static Intent createIntent(Context context, int mode)
	{
		return getIntent(context, mode);
	}

	@Override
	String getSerialNumber()
	{
		return getRenewSerialNumber();
	}

	@Override
	CarNaviActiveCodeResult requestActiveCode(Activity activity, String hardwareId, String cardNumber)
	{
		return WebAgent.checkCarNaviActiveCode(activity, hardwareId, cardNumber, ScratchCardHelper.getSoftVer(activity), "-1");
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.ui_scratch_card_input;
	}
}
