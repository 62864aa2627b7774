/*
 * Gives the app one device UUID, held in a static field and returned by getUuid with the
 * "android-" prefix. The first constructor call fills it under a class lock. A value already saved
 * in preferences wins; otherwise one is derived from the Android id or made at random, then saved
 * so later runs reuse it.
 */
package com.tortafen.api.utility.uuid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUuidFactory {

	private static final String PREFS_FILE = "dev_id";
	private static final String PREFS_DEVICE_ID = "dev_id";
	private static UUID uuid;
	public static final String ANDROID = "android-";

	private static final String FIXED_UUID = "9774d56d682e549c"; //workaround fixed unique Android id
	
	public DeviceUuidFactory(Context context) {
		if (uuid == null) {
			synchronized (DeviceUuidFactory.class) {
				// Checked again inside the lock so that a thread which waited does not replace the
				// value set by the thread before it.
				if (uuid == null) {
					final SharedPreferences prefs = context
							.getSharedPreferences(PREFS_FILE, 0);
					final String uuidFromPref = readUuidFromPref(prefs);
					if (uuidFromPref != null) {
						uuid = UUID.fromString(uuidFromPref);
					} else {
						final String androidId = getUUIDFromAndroidID(context);
						try {
							if (androidId != null && !FIXED_UUID.equals(androidId)) {
								// A name-based UUID, so the same Android id yields the same UUID
								// on each run.
								uuid = UUID.nameUUIDFromBytes(androidId
										.getBytes("utf8"));
							} else {
								uuid = UUID.randomUUID();
							}
						} catch (UnsupportedEncodingException e) {
							
							throw new RuntimeException(e);
						}
						saveUuidToPref(prefs, uuid);
					}
				}
			}
		}
	}

	private static String getUUIDFromAndroidID(Context context) {

		return Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	private static String readUuidFromPref(SharedPreferences prefs) {
		final String id = prefs.getString(PREFS_DEVICE_ID, null);
		return id;
	}

	private static void saveUuidToPref(SharedPreferences prefs, UUID id) {
		prefs.edit().putString(PREFS_DEVICE_ID, id.toString()).commit();
	}

	public static String getUuid() {
		// Needs an earlier constructor call; until then uuid is null and this throws
		// NullPointerException.
		return ANDROID+uuid.toString();
	}
}
