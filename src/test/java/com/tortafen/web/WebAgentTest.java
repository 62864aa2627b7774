package com.tortafen.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.tortafen.model.LoginCodeResult;
import com.tortafen.model.PassCodeResult;
import com.tortafen.model.json.RegisterNaviKingInfo;
import com.tortafen.standin.AppServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Phone registration and login through WebAgent against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebAgentTest {
	/**
	 * setUp registers this number, and each test logs in with it.
	 */
	static final String PHONE = "0912345678";

	AppServerStandIn mServer;
	Context mContext;

	@Before
	public void setUp() throws Exception {
		mServer = AppServerStandIn.start();
		mContext = RuntimeEnvironment.getApplication();
		// As the register screen sends it: the password Base64-encoded.
		LoginCodeResult created = WebAgent.Register.createPhoneAccount(mContext, new RegisterNaviKingInfo("",
				RegisterNaviKingInfo.CREATE_PHONE_ACCOUNT, new String[] { "2", "Tester", PHONE,
						Base64.encodeToString("secret".getBytes(), Base64.DEFAULT), "1990/01/01", "M", "t@example.com", "device-1" }));
		// If registration fails, setup fails, and so does every test.
		assertTrue(created.isSuccess());
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void registeredPhoneAccountLogsIn() {
		PassCodeResult pass = WebAgent.PassCode.getPassFromPhone(mContext, PHONE, "secret");
		assertTrue(pass.isSuccess());
		assertFalse(pass.getPassCode().isEmpty());
	}

	@Test
	public void wrongPasswordIsRefused() {
		PassCodeResult pass = WebAgent.PassCode.getPassFromPhone(mContext, PHONE, "wrong");
		assertFalse(pass.isSuccess());
		assertEquals(WebService.ErrorCode.LOGIN_ERROR, pass.getResultCode());
	}

	@Test
	public void serverDownIsAConnectFailure() {
		mServer.stop();
		assertTrue(WebAgent.PassCode.getPassFromPhone(mContext, PHONE, "secret").isConnectFail());
	}
}
