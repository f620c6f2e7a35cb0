package org.galnelia.ipignoli.droidcruise.controller;

import android.app.Activity;

import org.galnelia.ipignoli.droidcruise.R;
import org.galnelia.ipignoli.droidcruise.db.MyHelper;
import org.galnelia.ipignoli.droidcruise.http.LocationPoster;
import org.galnelia.ipignoli.droidcruise.position.MyLocation;

/**
 * Keeps a point as a recording of the poster's type and, when send is set, posts it with its row
 * id and marks it sent.
 */
public class LocationPostNew extends MyAsyncTask<MyLocation, Integer, Boolean> {
	private LocationPoster poster;
	private boolean send;

	public LocationPostNew(Activity activity, EndTaskListener<Boolean> listener, LocationPoster poster, boolean send) {
		super(activity, listener, R.string.Location_posting);
		this.poster = poster;
		this.send = send;
	}

	@Override
	protected Boolean perform(MyLocation... params) throws Exception {
		MyHelper dbHelper = new MyHelper(activity);
		long id = dbHelper.insertRecording(poster.getType(), params[0], false);
		if (send) {
			poster.post(params[0], id);
			dbHelper.updateRecordingSent(id, true);
		}
		return id != -1;
	}
}
