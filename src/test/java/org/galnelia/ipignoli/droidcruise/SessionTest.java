/*
 * Runs DroidCruise through its ActivityController across menu choices, back presses, pause and
 * resume, and a stop racing a running update. setUp resets Host and starts a fresh activity before
 * each test. gpsWarning feeds a first-fix event and a fix, then returns notification 1; tests use
 * it to check that the GPS notification appears while the app runs or is paused, and that it is
 * gone after exit. The last test reaches UIUpdater's private currentPosition field by reflection
 * so another thread can hold its monitor.
 */
package org.galnelia.ipignoli.droidcruise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.GpsStatus;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import org.galnelia.ipignoli.droidcruise.position.MyLocationListener;
import org.galnelia.ipignoli.droidcruise.routes.RouteList;
import org.galnelia.ipignoli.droidcruise.timer.UIUpdater;
import org.galnelia.ipignoli.droidcruise.util.CommonStore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Preferences, exit, pause and resume of DroidCruise. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
	private ActivityController<DroidCruise> controller;
	private DroidCruise activity;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		controller = Host.start();
		activity = controller.get();
	}

	private void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private Notification gpsWarning() {
		// Fires the first registered GPS status listener, then a fix, and reads notification 1
		// after a one-second wait.
		Host.gps().listeners.get(0).onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
		Host.fix(45.0, 10.0, 50, 100);
		Host.wait(1000);
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	@Test
	public void menuOpensPreferencesWhoseChangesTakeEffect() {
		activity.onMenuItemSelected(0, new RoboMenuItem(R.id.droidcruise_preferences));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
		Preferences preferences = Robolectric.buildActivity(Preferences.class, intent).setup().get();
		assertNotNull(preferences.findPreference("gps_accuracy"));

		// The preferences are edited with no restart, and the orientation and the listener's
		// minimum accuracy, parsed from "50", must follow.
		Host.preferences().edit().putString("orientation", String.valueOf(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE))
				.putString("gps_accuracy", "50").commit();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(50, MyLocationListener.getInstance().getMinAccuracy());

		activity.onMenuItemSelected(0, new RoboMenuItem(R.id.droidcruise_recording_list));
		assertEquals(RecordingList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void secondBackWithinTwoSecondsExits() {
		// The GPS notification exists before exit, so its removal can be checked.
		assertNotNull(gpsWarning());
		back();
		assertEquals(activity.getString(R.string.Press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		// 2.5 s is past the two-second window, so this press only toasts again; the press right
		// after it exits.
		Host.wait(2500);
		back();
		assertFalse(activity.isFinishing());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		back();
		assertTrue(activity.isFinishing());
		// Exit must unregister location and GPS listeners, cancel notification 1 and drop the tips
		// flag from CommonStore.
		assertTrue(shadowOf(Host.locationManager()).getLocationUpdateListeners().isEmpty());
		assertTrue(Host.gps().listeners.isEmpty());
		assertNull(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
		assertFalse(CommonStore.getInstance().containsKey("DroidCruise.TipsShown"));
	}

	@Test
	public void pausedAppNotifiesOnlyWithAlwaysNotify() {
		// Paused with always_notify untouched, GPS keeps running and the notification still
		// appears.
		controller.pause();
		assertNotNull(gpsWarning());

		controller.resume();
		// With always_notify turned off, pausing unregisters both kinds of listener.
		Host.preferences().edit().putBoolean("always_notify", false).commit();
		controller.pause();
		assertTrue(shadowOf(Host.locationManager()).getLocationUpdateListeners().isEmpty());
		assertTrue(Host.gps().listeners.isEmpty());
	}

	@Test
	public void resumeKeepsRoutesPositionAndRecording() {
		// A fix comes first, so the record click starts a route instead of toasting that the
		// device is not ready.
		Host.fix(45.0, 10.0, 50, 5);
		RouteList routes = MyLocationListener.getInstance().getRoutes();
		activity.findViewById(R.id.btn_record_route).performClick();
		// The dialog count is taken before the pause, so any dialog shown on resume would change
		// it.
		int dialogs = ShadowDialog.getShownDialogs().size();
		controller.pause();
		controller.resume();
		Host.idle();
		// The same RouteList instance after resume shows the routes were kept, not reloaded.
		assertSame(routes, MyLocationListener.getInstance().getRoutes());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertTrue(UIUpdater.getInstance().isRecordingRoute());
		ImageView record = (ImageView) activity.findViewById(R.id.btn_record_route);
		assertEquals(R.drawable.btn_record_route_stop, shadowOf(record.getDrawable()).getCreatedFromResId());
		activity.findViewById(R.id.btn_tutor).performClick();
		Host.idle();
		assertEquals(activity.getString(R.string.Information_recorded), ShadowToast.getTextOfLatestToast());
	}

	/** A stop from another thread waits for the running update without locking it out. */
	@Test
	public void stopFromAnotherThreadLetsTheRunningUpdateFinish() throws Exception {
		final UIUpdater updater = UIUpdater.getInstance();
		Field field = UIUpdater.class.getDeclaredField("currentPosition");
		field.setAccessible(true);
		final Object position = field.get(updater);
		final Thread main = Thread.currentThread();
		final Thread stopper = new Thread(updater::stop);
		// held makes the main thread wait until holder owns the lock, so run is sure to block on
		// it.
		final CountDownLatch held = new CountDownLatch(1);
		final boolean[] stuck = new boolean[1];
		// Holds the update at its position read until the stop is waiting, then gives the stop 2 s.
		Thread holder = new Thread(() -> {
			synchronized (position) {
				held.countDown();
				while (main.getState() != Thread.State.BLOCKED)
					Thread.yield();
				stopper.start();
				// The stop thread must reach a timed wait before the lock is released; once
				// released, the main thread's run can finish.
				while (stopper.getState() != Thread.State.TIMED_WAITING)
					Thread.yield();
			}
			try {
				stopper.join(2000);
			} catch (InterruptedException e) {
			}
			// stuck records whether stop is still alive after 2 s, which fails the test.
			stuck[0] = stopper.isAlive();
			// The interrupt lets a stuck stop thread end instead of outliving the test.
			stopper.interrupt();
		});
		holder.start();
		held.await();
		updater.run();
		holder.join();
		assertFalse(stuck[0]);
	}
}
