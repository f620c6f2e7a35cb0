/*
 * Reads the recording row for the given id, then sends its latitude, longitude, time and row id
 * through the poster. The sent flag is written only after post returns, so a failed post leaves
 * the row unsent, and MyAsyncTask shows the error and passes null to the listener.
 */
package org.galnelia.ipignoli.droidcruise.controller;

import android.app.Activity;

import org.galnelia.ipignoli.droidcruise.R;
import org.galnelia.ipignoli.droidcruise.db.MyHelper;
import org.galnelia.ipignoli.droidcruise.http.LocationPoster;
import org.galnelia.ipignoli.droidcruise.recording.Recording;

/**
 * Posts a stored point recording, given its id, and marks it sent.
 */
public class LocationPostOld extends MyAsyncTask<Long, Integer, Boolean> {
	private LocationPoster poster;

	public LocationPostOld(Activity activity, EndTaskListener<Boolean> listener, LocationPoster poster) {
		super(activity, listener, R.string.Location_posting);
		this.poster = poster;
	}

	@Override
	protected Boolean perform(Long... params) throws Exception {
		MyHelper dbHelper = new MyHelper(activity);
		Recording recording = dbHelper.fetchRecording(params[0]);
		poster.post(recording.getLatitude(), recording.getLongitude(), recording.getTime(), recording.getId());
		dbHelper.updateRecordingSent(recording.getId(), true);
		return true;
	}
}
