/*
 * Drives a real DroidCruise activity under Robolectric. Each test feeds GPS fixes through Host,
 * moves the main looper's clock on, and checks the speed digits, route texts, notifications and
 * spoken text. setUp resets the singletons and starts the activity with its tip and disclaimer
 * closed. Route tests place fixes on the A to B or B to C segment. GPS tests fire status events
 * straight into the listeners that GpsStatusShadow keeps. The speech tests first pass the TTS data
 * check through speech().
 */
package org.galnelia.ipignoli.droidcruise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import org.galnelia.ipignoli.droidcruise.notifications.MyNotificationManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** GPS fixes from the host's location service while DroidCruise runs. */
@RunWith(RobolectricTestRunner.class)
public class DrivingTest {
	// Notification ids DroidCruise gives
	private static final int GPS = 1;
	private static final int ROUTE = 2;
	private static final int RADAR = 3;
	private static final int SPEED = 4;
	// "A14 Bologna - Imola" in res/raw/routes: its first two segments
	private static final double[] A = { 44.47, 11.45 }, B = { 44.42, 11.55 }, C = { 44.37, 11.67 };

	/**
	 * A fresh activity for each test, built by Host.start.
	 */
	private DroidCruise activity;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		activity = Host.start().get();
	}

	/** A fix at fraction t of the segment from p to q. */
	private static void fixAlong(double[] p, double[] q, double t, float kmh) {
		// Linear interpolation in degrees: t 0.5 from A to B gives (44.445, 11.50). Accuracy 5 m
		// gets the gps_ok icon in these tests, and Host.fix moves the clock on one second after
		// each fix.
		Host.fix(p[0] + (q[0] - p[0]) * t, p[1] + (q[1] - p[1]) * t, kmh, 5);
	}

	private String text(int view) {
		return ((TextView) activity.findViewById(view)).getText().toString();
	}

	/**
	 * Returns the drawable resource ids of the three images, in hundreds, tens, units order, using
	 * Robolectric's record of the resource each drawable came from.
	 */
	private int[] digits(int h, int t, int u) {
		int[] ids = new int[3];
		int[] views = { h, t, u };
		for (int i = 0; i < 3; i++)
			ids[i] = shadowOf(((ImageView) activity.findViewById(views[i])).getDrawable()).getCreatedFromResId();
		return ids;
	}

	/**
	 * Returns null when no notification with that id is posted, which is how the tests check that
	 * an alert was cleared.
	 */
	private Notification notification(int id) {
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static void gpsEvent(int event) {
		// Calls each listener the activity registered, since these tests raise GPS status events
		// by hand.
		for (GpsStatus.Listener l : Host.gps().listeners)
			l.onGpsStatusChanged(event);
	}

	@Test
	public void speedometerShowsSpeedsAndGpsState() {
		// 60 km/h northwards, a fix a second: 16.67 m apart
		for (int i = 0; i < 6; i++)
			Host.fix(45.0 + i * 16.667 / 111180, 10.0, 60, 5);
		// A steady 60 km/h over six fixes gives an average equal to the current speed, so both
		// displays read 60 while img_sgtspeed still shows dashes.
		Host.wait(1000);
		// The leading zero is blanked, so 60 shows as empty, 6, 0.
		assertEquals(Arrays.toString(new int[] { R.drawable.lcd_dark_empty, R.drawable.lcd_dark_6, R.drawable.lcd_dark_0 }),
				Arrays.toString(digits(R.id.img_speed_h, R.id.img_speed_t, R.id.img_speed_u)));
		assertEquals(Arrays.toString(new int[] { R.drawable.lcd_dark_empty, R.drawable.lcd_dark_6, R.drawable.lcd_dark_0 }),
				Arrays.toString(digits(R.id.img_avgspeed_h, R.id.img_avgspeed_t, R.id.img_avgspeed_u)));
		assertEquals(Arrays.toString(new int[] { R.drawable.lcd_dark_dash, R.drawable.lcd_dark_dash, R.drawable.lcd_dark_dash }),
				Arrays.toString(digits(R.id.img_sgtspeed_h, R.id.img_sgtspeed_t, R.id.img_sgtspeed_u)));
		ImageView gpsState = (ImageView) activity.findViewById(R.id.img_gps_state);
		assertEquals(R.drawable.gps_ok, shadowOf(gpsState.getDrawable()).getCreatedFromResId());
		// An accuracy of 100 m instead of 5 m changes the icon to warning on that one fix.
		Host.fix(45.001, 10.0, 60, 100);
		assertEquals(R.drawable.gps_warning, shadowOf(gpsState.getDrawable()).getCreatedFromResId());
		// Four seconds with no fix, then a satellite status event, change the icon to alert.
		Host.wait(4000);
		gpsEvent(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		assertEquals(R.drawable.gps_alert, shadowOf(gpsState.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void monitoredRouteIsShownUntilLeft() {
		for (double t = 0.1; t < 0.35; t += 0.05)
			fixAlong(A, B, t, 130);
		Host.wait(2000);
		assertEquals("A14 Bologna - Imola", text(R.id.txt_route));
		assertEquals("130", text(R.id.txt_limit));
		// The remaining distance is asserted within a range, 17 to 19 km, not as an exact value.
		double km = Double.parseDouble(text(R.id.txt_end));
		assertTrue(km > 17 && km < 19);
		Notification tutor = notification(ROUTE);
		assertEquals(activity.getString(R.string.Tutor_alert), tutor.tickerText);
		assertEquals("A14 Bologna - Imola", shadowOf(tutor).getContentText());

		for (int i = 1; i <= 3; i++)
			Host.fix(45.0 + i * 0.001, 9.0, 130, 5);
		Host.wait(2000);
		assertEquals(activity.getString(R.string.Tutor_free_route), text(R.id.txt_route));
		assertNull(notification(ROUTE));
	}

	@Test
	public void speedingOnARouteGivesAlertDigitsAndNotification() {
		for (double t = 0.1; t < 0.5; t += 0.05)
			fixAlong(A, B, t, 200);
		Host.wait(2000);
		for (int digit : digits(R.id.img_speed_h, R.id.img_speed_t, R.id.img_speed_u))
			assertTrue(digit >= R.drawable.lcd_dark_alert_0 && digit <= R.drawable.lcd_dark_alert_x);
		assertEquals(activity.getString(R.string.Speed_alert), notification(SPEED).tickerText);
	}

	@Test
	public void radarAheadWarnsUntilPassed() {
		for (double t = 0.3; t <= 0.46; t += 0.04)
			fixAlong(B, C, t, 100);
		Host.wait(2000);
		assertEquals(activity.getString(R.string.Speed_control_approaching), shadowOf(notification(RADAR)).getContentTitle());
		fixAlong(B, C, 0.55, 100);
		Host.wait(2000);
		assertNull(notification(RADAR));
	}

	@Test
	public void afterTheFirstFixInaccurateOrLostGpsIsNotified() {
		// The first-fix event comes before the inaccurate fix, and the test expects the
		// notification after it.
		gpsEvent(GpsStatus.GPS_EVENT_FIRST_FIX);
		Host.fix(45.0, 10.0, 50, 100);
		Host.wait(1000);
		assertEquals(activity.getString(R.string.Inaccurate_GPS_position), shadowOf(notification(GPS)).getContentTitle());
		// A fix with 5 m accuracy clears the GPS notification.
		Host.fix(45.0001, 10.0, 50, 5);
		Host.wait(1000);
		assertNull(notification(GPS));
		// a second inaccurate episode is notified again
		Host.fix(45.0002, 10.0, 50, 100);
		Host.wait(1000);
		assertEquals(activity.getString(R.string.Inaccurate_GPS_position), shadowOf(notification(GPS)).getContentTitle());
		// Four seconds with no fix, then a satellite status event, turn the same GPS notification
		// into the unavailable one.
		Host.wait(4000);
		gpsEvent(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		Host.wait(2000);
		assertEquals(activity.getString(R.string.GPS_unavailable), shadowOf(notification(GPS)).getContentTitle());
	}

	/** Passes the TTS data check as the host does and returns the engine DroidCruise made. */
	private TextToSpeech speech() {
		// DroidCruise starts the TTS check for a result. Replying CHECK_VOICE_DATA_PASS is
		// expected to make it create the engine, and onInit with SUCCESS finishes the setup.
		Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		TextToSpeech tts = MyNotificationManager.getInstance().getTts();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	@Test
	public void notificationsAreSpokenOnceTheTtsCheckPasses() {
		TextToSpeech tts = speech();
		gpsEvent(GpsStatus.GPS_EVENT_FIRST_FIX);
		Host.fix(45.0, 10.0, 50, 100);
		Host.wait(1000);
		// The exact words and their order are asserted, so changing any of these strings breaks
		// the test.
		assertEquals(Arrays.asList("GPS alert", "inaccurate GPS position", "possible bad satellite reception"), shadowOf(tts).getSpokenTextList());
	}

	@Test
	public void muteSilencesNotificationsUntilUnmuted() {
		TextToSpeech tts = speech();
		ImageView volume = (ImageView) activity.findViewById(R.id.btn_volume);
		volume.performClick();
		assertEquals(activity.getString(R.string.volume_off), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_volume_on, shadowOf(volume.getDrawable()).getCreatedFromResId());
		gpsEvent(GpsStatus.GPS_EVENT_FIRST_FIX);
		Host.fix(45.0, 10.0, 50, 100);
		Host.wait(1000);
		assertEquals(activity.getString(R.string.Inaccurate_GPS_position), shadowOf(notification(GPS)).getContentTitle());
		// While muted, the notification is still posted but nothing is spoken.
		assertTrue(shadowOf(tts).getSpokenTextList().isEmpty());

		volume.performClick();
		assertEquals(activity.getString(R.string.volume_on), ShadowToast.getTextOfLatestToast());
		Host.wait(4000);
		gpsEvent(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		Host.wait(2000);
		// Only the later unavailable alert is spoken; the inaccurate one posted while muted is not
		// replayed after unmuting.
		assertEquals(Arrays.asList("GPS alert", "GPS unavailable", "GPS is disabled or satellite reception is bad"), shadowOf(tts).getSpokenTextList());
	}
}
