/*
 * Passes the first recording's id and type to MyHelper.deleteRecording, whose boolean becomes the
 * listener's result, or null when the helper throws.
 */
package org.galnelia.ipignoli.droidcruise.controller;

import android.app.Activity;

import org.galnelia.ipignoli.droidcruise.R;
import org.galnelia.ipignoli.droidcruise.db.MyHelper;
import org.galnelia.ipignoli.droidcruise.recording.Recording;

/**
 * Deletes a recording, and a route's waypoints with it.
 */
public class RecordingDeletion extends MyAsyncTask<Recording, Integer, Boolean> {

	public RecordingDeletion(Activity activity, EndTaskListener<Boolean> listener) {
		super(activity, listener, R.string.Recording_deletion);
	}

	@Override
	protected Boolean perform(Recording... params) {
		// Only params[0] is read; any further recordings given to execute are ignored.
		return new MyHelper(activity).deleteRecording(params[0].getId(), params[0].getType());
	}
}
