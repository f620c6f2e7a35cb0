/*
 * Uses the one id three ways: to fetch the stored waypoints, as the id sent with the route, and as
 * the row to mark sent.
 */
package org.galnelia.ipignoli.droidcruise.controller;

import android.app.Activity;

import org.galnelia.ipignoli.droidcruise.R;
import org.galnelia.ipignoli.droidcruise.db.MyHelper;
import org.galnelia.ipignoli.droidcruise.http.RoutePoster;

/**
 * Posts a stored route recording, given its id, with its waypoints and marks it sent.
 */
public class RoutePostOld extends MyAsyncTask<Long, Integer, Boolean> {
	private RoutePoster poster;

	public RoutePostOld(Activity activity, EndTaskListener<Boolean> listener, RoutePoster poster) {
		super(activity, listener, R.string.Route_posting);
		this.poster = poster;
	}

	@Override
	protected Boolean perform(Long... params) throws Exception {
		MyHelper dbHelper = new MyHelper(activity);
		poster.post(dbHelper.fetchWaypoints(params[0]), params[0]);
		// Reached only if post returns normally; a failure leaves the flag unset and the listener
		// gets null.
		dbHelper.updateRecordingSent(params[0], true);
		return true;
	}
}
