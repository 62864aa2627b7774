// Stand-in for Facebook sign-in (com.facebook.android.Facebook of the Facebook SDK, a sign-in service not had here): it signs in as the user that the setting "naviking.facebook.user" names and answers "me" with that user.
package com.tortafen.shadows;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The setting (a system property) reads "id,name,email". With no user set, authorize refuses and "me" answers an
 * OAuth error, as Facebook does before sign-in.
 */
@Implements(className = "com.facebook.android.Facebook")
public class ShadowFacebook {
	public static final String USER_SETTING = "naviking.facebook.user";

	/** The signed-in user's id, name and email, or null before sign-in. */
	String[] mUser;

	@Implementation
	protected void authorize(Activity activity, String[] permissions, int activityCode, Facebook.DialogListener listener) {
		String user = System.getProperty(USER_SETTING, "");
		if (user.split(",").length < 3) {
			listener.onFacebookError(new FacebookError("The user denied your request.", "access_denied", 0));
			return;
		}
		mUser = user.split(",", 3);
		listener.onComplete(new Bundle());
	}

	@Implementation
	protected String request(String graphPath, Bundle parameters) {
		Map<String, Object> answer = new LinkedHashMap<>();
		if (mUser == null || !"me".equals(graphPath)) {
			Map<String, Object> error = new LinkedHashMap<>();
			error.put("type", "OAuthException");
			error.put("message", "An active access token must be used to query information about the current user.");
			answer.put("error", new JSONObject(error));
		} else {
			answer.put("id", mUser[0]);
			answer.put("name", mUser[1]);
			answer.put("email", mUser[2]);
		}
		return new JSONObject(answer).toString();
	}
}
