/*
 * Checks the round trip of favourites for a logged-in phone member. setUp starts AppServerStandIn,
 * registers a phone account through WebAgent, stores the same login locally, and adds the map data
 * folder to the storage roots. The test writes two favourites, uploads them, empties the local
 * table, runs the server sync and expects the same sorted names back. waitUntil polls with the
 * main looper idled, so work the helpers post to the main thread can finish.
 */
package com.tortafen.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.util.Base64;

import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.model.KwPosition;
import com.tortafen.model.json.RegisterNaviKingInfo;
import com.tortafen.standin.AppServerStandIn;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.SettingsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A logged-in phone member's favourites: uploaded, cleared locally, brought back by the favourites sync. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteSyncTest {
	/**
	 * This number serves as both the registered account and the stored login.
	 */
	static final String PHONE = "0912345678";

	AppServerStandIn mServer;
	Activity mActivity;

	@Before
	public void setUp() throws Exception {
		mServer = AppServerStandIn.start();
		// The folder the app's setting naviking.data names, added to the storage roots as NaviKing's start does.
		String dataRoot = com.tortafen.receiver.TestDevice.freshMapData().getAbsolutePath();
		// extSDList is reached through the class and so lasts across tests in one process; the
		// check keeps the folder from being added twice.
		if (!DataDirectoryHelper.extSDList.contains(dataRoot))
			DataDirectoryHelper.extSDList.add(dataRoot);
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// The password is sent Base64-encoded, and creation must succeed, or nothing later has an
		// account to sync.
		assertTrue(WebAgent.Register.createPhoneAccount(mActivity, new RegisterNaviKingInfo("",
				RegisterNaviKingInfo.CREATE_PHONE_ACCOUNT, new String[] { "2", "Tester", PHONE,
						Base64.encodeToString("secret".getBytes(), Base64.DEFAULT), "1990/01/01", "M", "t@example.com", "device-1" }))
				.isSuccess());
		// As the login screen keeps the account once the server let it in.
		SettingsManager.Member.setLocalkingUserData(mActivity, PHONE, "secret", "Tester", "1990/01/01", "M", "t@example.com");
	}

	@After
	public void tearDown() {
		// Stopped after every test, because setUp starts a new server each time.
		mServer.stop();
	}

	/**
	 * Polls up to 100 times at 100 ms, about 10 s, running main looper work between checks; the
	 * final assertTrue fails if the condition never held.
	 */
	static void waitUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}

	/**
	 * Opens and closes the adapter itself and sorts the names, so the comparison depends neither
	 * on row order nor on the caller's open state.
	 */
	static List<String> names(FavoriteDBAdapter favorites) {
		List<String> names = new ArrayList<String>();
		favorites.open();
		Cursor cursor = favorites.getAllEntries();
		while (cursor.moveToNext())
			names.add(favorites.getPOIData(cursor).poiName);
		cursor.close();
		favorites.close();
		java.util.Collections.sort(names);
		return names;
	}

	@Test
	public void favouritesComeBackAfterLocalClear() throws Exception {
		final FavoriteDBAdapter favorites = new FavoriteHelper(mActivity).getFavoriteAdapter();
		// The user data folder outlives a run: start from no favourites.
		favorites.open();
		favorites.removeAllEntries();
		favorites.close();
		// Each insert must report true; the names are then read back to confirm exactly these two
		// rows exist.
		assertTrue(FavoriteHelper.DataBase.addFavByWGS84(favorites, "Harbour", false, "Keelung", new KwPosition(25.13, 121.74)));
		assertTrue(FavoriteHelper.DataBase.addFavByWGS84(favorites, "Lighthouse", false, "Keelung", new KwPosition(25.16, 121.75)));
		List<String> kept = names(favorites);
		assertEquals(java.util.Arrays.asList("Harbour", "Lighthouse"), kept);

		MemberHelper.uploadMemberLocalFavData(mActivity, false);
		// The test takes this member setting turning true as the sign that the upload has
		// finished.
		waitUntil(() -> SettingsManager.Member.getSyncOnecAtFavoriteList(mActivity));

		favorites.open();
		favorites.removeAllEntries();
		favorites.close();
		// Confirms the table is really empty, so anything found after the sync must have come from
		// the server.
		assertEquals(0, FavoriteHelper.DataBase.getFavCount(favorites));

		MemberHelper.syncSeverFavoriteData(mActivity, MemberHelper.LOGIN_FROM_FAVORITE_LIST);
		// The test treats the calling activity's finishing as the end of the sync.
		waitUntil(() -> mActivity.isFinishing());

		assertEquals(kept, names(favorites));
	}
}
