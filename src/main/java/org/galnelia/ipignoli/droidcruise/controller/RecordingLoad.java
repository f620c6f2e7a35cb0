/*
 * Wraps MyHelper.fetchRecordings in a MyAsyncTask, so the query runs in the background and the
 * listener gets the cursor, or null on failure.
 */
package org.galnelia.ipignoli.droidcruise.controller;

import android.app.Activity;
import android.database.Cursor;

import org.galnelia.ipignoli.droidcruise.R;
import org.galnelia.ipignoli.droidcruise.db.MyHelper;

/**
 * Loads the cursor of all recordings, newest first.
 */
public class RecordingLoad extends MyAsyncTask<Object, Integer, Cursor> {

	public RecordingLoad(Activity activity, EndTaskListener<Cursor> listener) {
		super(activity, listener, R.string.Recording_load);
	}

	@Override
	protected Cursor perform(Object... params) {
		return new MyHelper(activity).fetchRecordings();
	}
}
