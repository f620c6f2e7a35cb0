package org.galnelia.ipignoli.droidcruise;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.time.Duration;

import org.galnelia.ipignoli.droidcruise.db.MyHelper;
import org.galnelia.ipignoli.droidcruise.notifications.MyNotificationManager;
import org.galnelia.ipignoli.droidcruise.position.MyLocationListener;
import org.galnelia.ipignoli.droidcruise.timer.UIUpdater;
import org.galnelia.ipignoli.droidcruise.util.CommonStore;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's side of a run: the app's singletons as a new process has them, tasks run on the
 * calling thread, GPS fixes through the location service, and the main looper's clock.
 */
final class Host {
	private Host() {
	}

	static void reset() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (Class<?> c : new Class<?>[] { CommonStore.class, MyNotificationManager.class, MyLocationListener.class, UIUpdater.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	/** The stored recordings, newest first, at the first row. */
	static Cursor recordings() {
		Cursor c = new MyHelper(context()).fetchRecordings();
		c.moveToFirst();
		return c;
	}

	static LocationManager locationManager() {
		return (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
	}

	static GpsStatusShadow gps() {
		return (GpsStatusShadow) Shadow.extract(locationManager());
	}

	/** Starts DroidCruise and closes its tip and disclaimer dialogs as a user does. */
	static ActivityController<DroidCruise> start() {
		ActivityController<DroidCruise> controller = Robolectric.buildActivity(DroidCruise.class).setup();
		idle();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.btn_tip_ok) != null)
				d.findViewById(R.id.btn_tip_ok).performClick();
			if (d.isShowing() && d.findViewById(R.id.btn_disclaimer) != null)
				d.findViewById(R.id.btn_disclaimer).performClick();
		}
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	static void wait(int millis) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Delivers a GPS fix, then lets a second pass. */
	static void fix(double lat, double lon, float kmh, float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setSpeed(kmh / 3.6f);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(l);
		wait(1000);
	}
}
