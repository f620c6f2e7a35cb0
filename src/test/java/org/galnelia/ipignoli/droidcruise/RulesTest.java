/*
 * Checks, mostly on plain objects, the rules for route matching and selection, speed averaging,
 * the speed digits and their delayed notification, route-loading errors and a failed post. route()
 * builds one fixed route that several tests share, and the expected numbers come from its
 * geometry: 0.045 degree of latitude is about 5004 m, so the route is about 10 km long with its
 * radar at the middle point. Host.reset runs before each test.
 */
package org.galnelia.ipignoli.droidcruise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedList;

import org.galnelia.ipignoli.droidcruise.controller.RouteLoader;
import org.galnelia.ipignoli.droidcruise.notifications.MyNotification;
import org.galnelia.ipignoli.droidcruise.position.CurrentPosition;
import org.galnelia.ipignoli.droidcruise.position.MyLocation;
import org.galnelia.ipignoli.droidcruise.routes.Route;
import org.galnelia.ipignoli.droidcruise.routes.RouteList;
import org.galnelia.ipignoli.droidcruise.themes.DarkTheme;
import org.galnelia.ipignoli.droidcruise.ui.SpeedUI;
import org.galnelia.ipignoli.droidcruise.util.MyContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the driving and recording jobs rest on, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	/**
	 * Only latitude and longitude are set; speed and the other fields keep Location's defaults.
	 */
	private static Location at(double lat, double lon) {
		Location l = new Location("test");
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	/** A 10 km route northwards from 45.0,10.0, limit 100, with a radar at 5 km. */
	private static Route route() {
		Route r = new Route("R", 100, new LinkedList<Location>(), new LinkedList<Location>());
		r.addLocation(at(45.0, 10.0));
		r.addLocation(at(45.045, 10.0));
		r.addLocation(at(45.09, 10.0));
		r.addRadar(at(45.045, 10.0));
		return r;
	}

	@Test
	public void aRouteMatchesFromTheSecondPointMovingForward() {
		Route r = route();
		assertFalse(r.isInRoute(at(45.01, 10.0), 10));
		assertTrue(r.isInRoute(at(45.02, 10.0), 10));
		assertEquals(2224, r.getDistance(), 5);
		assertFalse(r.isInRoute(at(45.015, 10.0), 10));
		assertFalse(r.isInRoute(at(45.03, 10.01), 10));
		// The radar at 45.045 is still ahead at 45.04 and already behind at 45.05.
		assertTrue(r.isRadarApproaching(at(45.04, 10.0)));
		assertFalse(r.isRadarApproaching(at(45.05, 10.0)));

		// The points are given to the constructor; 0.09 degree of latitude makes about 10007 m.
		Route given = new Route("G", 100, new LinkedList<Location>(Arrays.asList(at(45.0, 10.0), at(45.09, 10.0))),
				new LinkedList<Location>());
		assertEquals(10007, given.getLength(), 10);
		// The result is ignored: this first fix only primes the route so that the next one can
		// match.
		given.isInRoute(at(45.01, 10.0), 10);
		assertTrue(given.isInRoute(at(45.02, 10.0), 10));
	}

	@Test
	public void routeListSelectsAndClearsTheRouteAndItsRadar() {
		// A single fix at 45.03 selects nothing. The next at 45.04 selects R with the radar ahead,
		// a step of 0.0001 degree (about 11 m) keeps the radar flag, and a jump to 46.0 clears
		// both.
		RouteList routes = new RouteList();
		routes.add(route());
		routes.update(at(45.03, 10.0), 10);
		assertNull(routes.getSelectedRoute());
		routes.update(at(45.04, 10.0), 10);
		assertEquals("R", routes.getSelectedRoute().toString());
		assertTrue(routes.getRadar());
		routes.update(at(45.0401, 10.0), 10);
		assertTrue(routes.getRadar());
		routes.update(at(46.0, 10.0), 10);
		assertNull(routes.getSelectedRoute());
		assertFalse(routes.getRadar());
	}

	@Test
	public void currentPositionSpeeds() {
		Route r = route();
		CurrentPosition position = new CurrentPosition();
		// A new CurrentPosition reports 0 before its first fix.
		assertEquals(0, position.getCurrentSpeed(), 0);
		position.setPosition(new MyLocation(at(45.0, 10.0), null));
		Host.wait(10000);
		// no GPS speed: 1112 m in 10 s is 400.3 km/h, weighed with the window's five zeros
		position.setPosition(new MyLocation(at(45.01, 10.0), r));
		assertEquals(400.3 / 7, position.getCurrentSpeed(), 0.1);
		// the average counts only the fixes on the newest fix's route
		Host.wait(10000);
		position.setPosition(new MyLocation(at(45.02, 10.0), r));
		// Both 1112 m steps on route r took 10 s, so their average is again 400.3 km/h.
		assertEquals(400.3, position.getAverageSpeed(), 0.5);
		// the GPS speed when it has one
		Location fast = at(45.03, 10.0);
		fast.setSpeed(25);
		Host.wait(10000);
		position.setPosition(new MyLocation(fast, r));
		// 25 m/s is 90 km/h, whose band averages four samples: (90 + 400.3 + 0 + 2 * 0) / 5
		assertEquals((90 + 400.3) / 5, position.getCurrentSpeed(), 0.1);
	}

	/**
	 * Reads the resource id that each of the three digit views was last set from.
	 */
	private static int[] shown(ImageView[] views) {
		int[] ids = new int[3];
		for (int i = 0; i < 3; i++)
			ids[i] = shadowOf(views[i].getDrawable()).getCreatedFromResId();
		return ids;
	}

	/**
	 * Three new ImageViews with consecutive ids from first, so the groups 1 to 3, 4 to 6 and 7 to
	 * 9 don't clash.
	 */
	private static ImageView[] views(Activity a, int first) {
		ImageView[] v = new ImageView[3];
		for (int i = 0; i < 3; i++) {
			v[i] = new ImageView(a);
			v[i].setId(first + i);
		}
		return v;
	}

	@Test
	public void speedLevelsAndTheDelayedSpeedNotification() {
		Activity a = Robolectric.setupActivity(Activity.class);
		MyContext.initialize(a);
		ImageView[] speed = views(a, 1), average = views(a, 4), suggested = views(a, 7);
		SpeedUI ui = new SpeedUI(speed, average, suggested, 10, new DarkTheme(),
				new MyNotification(4, R.drawable.stat_notify_speed, "Speed", "title", "text", a.getIntent()));
		Route r = route();
		// Two matching fixes leave the route about 2224 m along, the figure the suggested-speed
		// comment below uses.
		r.isInRoute(at(45.01, 10.0), 10);
		r.isInRoute(at(45.02, 10.0), 10);
		// 80 is shown as warning digits 0 then 8 then a blank, so index 0 holds the units; with
		// the last argument true, the same 8 is drawn plainly.
		ui.setSpeed(80, 95, null, false, false);
		assertEquals(Arrays.toString(new int[] { R.drawable.lcd_dark_warning_0, R.drawable.lcd_dark_warning_8, R.drawable.lcd_dark_empty }), Arrays.toString(shown(speed)));
		ui.setSpeed(80, 95, null, false, true);
		assertEquals(R.drawable.lcd_dark_8, shown(speed)[1]);
		// limit 100 + 10 %: suggested (110 - 95) * 2224 / 7776 + 110 = 114
		ui.setSpeed(112, 95, r, false, true);
		// 112 is shown as 2 1 1 and the suggested 114 as 4 1 1, both in the ok style.
		assertEquals(Arrays.toString(new int[] { R.drawable.lcd_dark_ok_2, R.drawable.lcd_dark_ok_1, R.drawable.lcd_dark_ok_1 }), Arrays.toString(shown(speed)));
		assertEquals(Arrays.toString(new int[] { R.drawable.lcd_dark_ok_4, R.drawable.lcd_dark_ok_1, R.drawable.lcd_dark_ok_1 }), Arrays.toString(shown(suggested)));
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// The same too-fast update is repeated: notification 4 is absent after the first and
		// second sendNotification and present after the third.
		for (int i = 1; i <= 3; i++) {
			// near a radar, over the limit with its tolerance is too fast
			ui.setSpeed(112, 95, r, true, true);
			ui.sendNotification();
			assertEquals(R.drawable.lcd_dark_alert_2, shown(speed)[0]);
			assertEquals(i == 3, shadowOf(nm).getNotification(4) != null);
		}
	}

	@Test
	public void routeLoaderRefusesAForeignArchiveOrTag() {
		Activity a = Robolectric.setupActivity(Activity.class);
		// The result starts as a non-null marker, so assertNull proves the callback ran and
		// received null.
		Object[] result = { "none" };
		// One input whose root is not routes and one with an unknown camera tag; each must fail on
		// its own.
		for (String xml : new String[] { "<tracks/>", "<routes><route name=\"R\" limit=\"90\"><camera/></route></routes>" }) {
			new RouteLoader(a, routes -> result[0] = routes).execute(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
			Host.idle();
			assertNull(result[0]);
		}
		// The error toast reads err_on, a space, Route_loading, a colon and a space, then the
		// specific error.
		assertTrue(ShadowToast.showedToast(a.getString(R.string.err_on) + " " + a.getString(R.string.Route_loading) + ": " + a.getString(R.string.err_archive_not_valid)));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(a.getString(R.string.err_unhandled_tag) + ": camera"));
	}

	@Test
	public void unreachableTrackerKeepsThePointUnsent() {
		// Sending is on, but this class never starts StandInServer, so the post fails; the row
		// stays unsent and keeps its coordinates as the locality.
		Host.preferences().edit().putBoolean("send_recordings", true).commit();
		DroidCruise activity = Host.start().get();
		Host.fix(44.3530, 11.7140, 60, 5);
		activity.findViewById(R.id.btn_tutor).performClick();
		Host.idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.err_on) + " " + activity.getString(R.string.Location_posting)));
		Cursor c = Host.recordings();
		assertEquals(0, c.getInt(c.getColumnIndex("sent")));
		assertEquals("44.353,11.714", c.getString(c.getColumnIndex("locality")));
	}
}
