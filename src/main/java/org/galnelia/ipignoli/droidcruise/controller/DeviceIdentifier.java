package org.galnelia.ipignoli.droidcruise.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import org.galnelia.ipignoli.droidcruise.R;

/**
 * Gives the id the posters send as "uuid": a random UUID made on first use and kept in the app's
 * own preferences file.
 */
public class DeviceIdentifier extends MyAsyncTask<Object, Integer, String> {
	private static final String PREFERENCES = "device";
	private static final String KEY = "device_id";

	public DeviceIdentifier(Activity activity, EndTaskListener<String> listener) {
		super(activity, listener, R.string.Device_identification);
	}

	@Override
	protected String perform(Object... params) {
		SharedPreferences store = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String id = store.getString(KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			store.edit().putString(KEY, id).commit();
		}
		return id;
	}
}
