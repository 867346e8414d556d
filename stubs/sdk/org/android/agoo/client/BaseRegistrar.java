// Stand-in for the push SDK's device registrar (org.android.agoo.client.BaseRegistrar), which no
// registry serves. It hands out this device's push id: made once as a random UUID-based token and
// kept in SharedPreferences, so every later call gives the same id.
package org.android.agoo.client;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class BaseRegistrar {

	private static final String PREFS = "push_registrar";
	private static final String KEY_ID = "registration_id";

	/** The push id of this device; made and stored on the first call. Safe from worker threads. */
	public static synchronized String getRegistrationId(Context context) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_ID, null);
		if (id == null || id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_ID, id).commit();
		}
		return id;
	}
}
