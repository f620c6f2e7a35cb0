/*
 * Runs MyHelper.fetchRecording in the background and hands the listener the Recording, or null
 * when the read throws.
 */
package org.galnelia.ipignoli.droidcruise.controller;

import android.app.Activity;

import org.galnelia.ipignoli.droidcruise.R;
import org.galnelia.ipignoli.droidcruise.db.MyHelper;
import org.galnelia.ipignoli.droidcruise.recording.Recording;

/**
 * Reads one recording by its id.
 */
public class RecordingRetrieve extends MyAsyncTask<Long, Integer, Recording> {

	public RecordingRetrieve(Activity activity, EndTaskListener<Recording> listener) {
		super(activity, listener, R.string.Recording_retrieve);
	}

	@Override
	protected Recording perform(Long... params) {
		// Only the first id is read; extra ids are ignored.
		return new MyHelper(activity).fetchRecording(params[0]);
	}
}
