package org.galnelia.ipignoli.droidcruise.controller;

import android.app.Activity;

import java.util.List;

import org.galnelia.ipignoli.droidcruise.R;
import org.galnelia.ipignoli.droidcruise.db.MyHelper;
import org.galnelia.ipignoli.droidcruise.http.RoutePoster;
import org.galnelia.ipignoli.droidcruise.position.MyCoordinate;

/**
 * Keeps a recorded route with its waypoints and, when send is set, posts it with its row id and
 * marks it sent. A route without waypoints is not kept.
 */
public class RoutePostNew extends MyAsyncTask<List<MyCoordinate>, Integer, Boolean> {
	private RoutePoster poster;
	private boolean send;

	public RoutePostNew(Activity activity, EndTaskListener<Boolean> listener, RoutePoster poster, boolean send) {
		super(activity, listener, R.string.Route_posting);
		this.poster = poster;
		this.send = send;
	}

	@Override
	protected Boolean perform(List<MyCoordinate>... params) throws Exception {
		MyHelper dbHelper = new MyHelper(activity);
		long id = dbHelper.insertRouteRecording(params[0], false);
		if (id == -1) {
			return false;
		}
		if (send) {
			poster.post(params[0], id);
			dbHelper.updateRecordingSent(id, true);
		}
		return true;
	}
}
