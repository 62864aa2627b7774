/*
 * Handles Facebook sign-in for one Activity and reports each step to an FBInterface. login() opens
 * the session, and once it is open calls OnLogIn and then fetches the profile asynchronously. The
 * profile is written to SettingsManager.Member before onGetDataDone receives it. logout() closes
 * the session, overwrites the stored profile with empty fields and then calls OnLogOut.
 */
package com.tortafen.utility;

import android.app.Activity;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.tortafen.model.FacebookData;

import java.util.Arrays;

/**
 * Facebook sign-in of the member screens: login opens the Facebook session, reads the user's
 * profile and keeps it as the member's Facebook data; logout closes the session and clears it.
 */
public class FBHelper {
	private final Activity mActivity;
	private final FBInterface mFbInterface;

	public FBHelper(Activity activity, FBInterface fbInterface) {
		mActivity = activity;
		mFbInterface = fbInterface;
	}

	public FacebookData getFbData() {
		return SettingsManager.Member.getFbUserData(mActivity);
	}

	public void login() {
		// Passing true lets the SDK show its login screen. The status callback is called on
		// session state changes, and it acts only while the session is open.
		Session.openActiveSession(mActivity, true, Arrays.asList("public_profile", "email", "user_birthday"),
				new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						if (session.isOpened()) {
							// OnLogIn fires before the profile arrives, so code that needs the
							// data has to wait for onGetDataDone.
							mFbInterface.OnLogIn();
							requestUserData(session);
						}
					}
				});
	}

	private void requestUserData(Session session) {
		Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				// When no user comes back, nothing is stored and onGetDataDone is not called, so
				// OnLogIn is left without a following onGetDataDone.
				if (user == null) {
					return;
				}
				String id = user.getId();
				String imageUrl = "https://graph.facebook.com/" + id + "/picture";
				Object gender = user.getProperty("gender");
				Object email = user.getProperty("email");
				// A missing gender or email is stored as an empty string rather than null.
				SettingsManager.Member.setFbUserData(mActivity, id, imageUrl, user.getName(),
						gender == null ? "" : gender.toString(), email == null ? "" : email.toString(),
						user.getBirthday());
				// Reads the data back from settings, so the listener gets exactly what was stored.
				mFbInterface.onGetDataDone(getFbData());
			}
		}).executeAsync();
	}

	public void logout() {
		Session session = Session.getActiveSession();
		// Only a session that is not closed gets closed. Its token is cleared too, so the next
		// login() cannot reuse the cached one.
		if (session != null && !session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
		// Writes six empty fields instead of removing the key, so getFbData() afterwards gives a
		// FacebookData with empty strings.
		SettingsManager.Member.setFbUserData(mActivity, "", "", "", "", "", "");
		mFbInterface.OnLogOut();
	}
}
