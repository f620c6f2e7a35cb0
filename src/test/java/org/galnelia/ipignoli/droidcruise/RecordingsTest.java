/*
 * Drives the main screen and the recording list under Robolectric, then checks both the database
 * rows and the form posts that StandInServer captures on port 80. The class hooks start that
 * server once before all tests and stop it after them. setUp resets Host and empties POSTS before
 * each test, so every test reads its own posts from index 0. Rows are seeded with insertPoint
 * straight into the recordings table, and context-menu picks are simulated with ContextItem, whose
 * menu info carries the row id that the list acts on.
 */
package org.galnelia.ipignoli.droidcruise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Map;

import org.galnelia.ipignoli.droidcruise.db.MyHelper;
import org.galnelia.ipignoli.droidcruise.recording.Recording;
import org.galnelia.ipignoli.droidcruise.util.MyDateFormat;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Recordings made, listed, sent and deleted, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
	/**
	 * Item ids handed to RecordingList.onContextItemSelected to pick send or delete; the tests
	 * rely on them matching the list's own menu ids.
	 */
	private static final int MENU_SEND = 1;
	private static final int MENU_DELETE = 2;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Port 80 is bound for the whole class; if it is taken, HttpServer.create throws inside
		// start, and every test here fails.
		StandInServer.start(80);
	}

	@AfterClass
	public static void stopStandIn() {
		StandInServer.stop();
	}

	@Before
	public void setUp() throws Exception {
		Host.reset();
		// POSTS is static and shared across tests, so without this clear get(0) could return a
		// post left over from an earlier test.
		StandInServer.POSTS.clear();
	}

	private static String string(int id) {
		return Host.context().getString(id);
	}

	/**
	 * Reads an int column by name from whatever row the cursor stands on; it does not move the
	 * cursor.
	 */
	private static int column(Cursor c, String name) {
		return c.getInt(c.getColumnIndex(name));
	}

	@Test
	public void recordButtonKeepsAndPostsTheRoute() {
		// Sending is switched on first so that stopping the recording posts the route rather than
		// only storing it.
		Host.preferences().edit().putBoolean("send_recordings", true).commit();
		DroidCruise activity = Host.start().get();
		View record = activity.findViewById(R.id.btn_record_route);
		record.performClick();
		// A click before any fix only toasts that the device is not ready; the click after the
		// first fix is what starts recording.
		assertTrue(ShadowToast.showedToast(string(R.string.Device_not_ready)));
		Host.fix(44.3530, 11.7140, 60, 5);
		record.performClick();
		assertTrue(ShadowToast.showedToast(string(R.string.Route_recording_started)));
		// The waits put a second between the three fixes, which the waypoint count of three below
		// depends on.
		Host.wait(1000);
		Host.fix(44.3600, 11.7000, 60, 5);
		Host.wait(1000);
		Host.fix(44.3600, 11.6900, 60, 5);
		Host.wait(1000);
		record.performClick();
		// Idling lets the background post finish, so its thank-you toast is the latest one when
		// checked.
		Host.idle();
		assertEquals(string(R.string.Information_sent_Thanks), ShadowToast.getTextOfLatestToast());

		Cursor c = Host.recordings();
		assertEquals(Recording.ROUTE_TYPE, column(c, "type"));
		assertEquals(1, column(c, "sent"));
		// Only the prefix is fixed; text follows the dash, unlike the plain Imola a single point
		// gets.
		assertTrue(c.getString(c.getColumnIndex("locality")).startsWith("Imola-"));
		Map<String, String> post = StandInServer.POSTS.get(0);
		assertEquals("/route1.html", post.get("path"));
		// The first coordinate is the first fix as Java prints the double, so 44.3530 is sent as
		// 44.353.
		assertEquals("44.353,11.714", post.get("coord[0]"));
		// c.getLong(0) is read as the recording id; the post must carry one coord[n] field per
		// stored waypoint, three here.
		int waypoints = new MyHelper(Host.context()).fetchWaypoints(c.getLong(0)).size();
		assertEquals(3, waypoints);
		assertEquals(waypoints, post.keySet().stream().filter(k -> k.startsWith("coord[")).count());
	}

	@Test
	public void tutorButtonKeepsAndPostsThePointWithItsLocality() {
		Host.preferences().edit().putBoolean("send_recordings", true).commit();
		DroidCruise activity = Host.start().get();
		Host.fix(44.3530, 11.7140, 60, 5);
		activity.findViewById(R.id.btn_tutor).performClick();
		Host.idle();
		assertEquals(string(R.string.Information_sent_Thanks), ShadowToast.getTextOfLatestToast());
		Cursor c = Host.recordings();
		assertEquals(Recording.TUTOR_TYPE, column(c, "type"));
		assertEquals("Imola", c.getString(c.getColumnIndex("locality")));
		assertEquals(1, column(c, "sent"));
		// The post's id equals the new row's id, which ties each tracker post to its database row.
		assertEquals("0", StandInServer.POSTS.get(0).get("type"));
		assertEquals(String.valueOf(c.getLong(0)), StandInServer.POSTS.get(0).get("id"));
	}

	@Test
	public void radarButtonOnlyKeepsThePointWhenSendingIsOff() {
		// No preference edit here, so sending stays at its default, which this test expects to be
		// off.
		DroidCruise activity = Host.start().get();
		activity.findViewById(R.id.btn_radar).performClick();
		assertTrue(ShadowToast.showedToast(string(R.string.Device_not_ready)));
		Host.fix(10.0, 10.0, 60, 5);
		activity.findViewById(R.id.btn_radar).performClick();
		Host.idle();
		assertEquals(string(R.string.Information_recorded), ShadowToast.getTextOfLatestToast());
		Cursor c = Host.recordings();
		assertEquals(Recording.RADAR_TYPE, column(c, "type"));
		// With no place name stored, the locality is the fix written as lat,lon text.
		assertEquals("10.0,10.0", c.getString(c.getColumnIndex("locality")));
		assertEquals(0, column(c, "sent"));
		assertTrue(StandInServer.POSTS.isEmpty());
	}

	/**
	 * Writes a recordings row directly, with sent and locality_ok at 0, limit 130, an empty
	 * comment and the locality preset to the coordinates as text; returns the id from
	 * SQLiteDatabase.insert, which is -1 if the insert fails.
	 */
	private static long insertPoint(MyHelper helper, int type, long time, double lat, double lon) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("type", type);
		v.put("time", time);
		v.put("locality", lat + "," + lon);
		v.put("locality_ok", 0);
		v.put("lat", lat);
		v.put("long", lon);
		v.put("speed_limit", 130);
		v.put("comment", "");
		v.put("sent", 0);
		return db.insert("recordings", null, v);
	}

	/**
	 * Stands in for a long-pressed row: its menu info is an AdapterContextMenuInfo holding only
	 * the given row id, with the view null and the position 0.
	 */
	private static class ContextItem extends RoboMenuItem {
		private final long id;

		ContextItem(int itemId, long id) {
			super(itemId);
			this.id = id;
		}

		@Override
		public ContextMenu.ContextMenuInfo getMenuInfo() {
			return new AdapterView.AdapterContextMenuInfo(null, 0, id);
		}
	}

	/**
	 * Builds the row view fresh from the adapter, with no view to reuse, so it shows the adapter's
	 * current data.
	 */
	private static View row(RecordingList list, int position) {
		ListAdapter adapter = list.getListAdapter();
		return adapter.getView(position, null, list.getListView());
	}

	/**
	 * Returns the resource id the row icon's drawable was created from, read through Robolectric's
	 * drawable shadow.
	 */
	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.recording_icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listShowsEveryRecordingNewestFirst() {
		MyHelper helper = new MyHelper(Host.context());
		// Inserted oldest first, so the list order must come from the time column and not from
		// insertion order.
		insertPoint(helper, Recording.TUTOR_TYPE, 1000000000000L, 44.3530, 11.7140);
		insertPoint(helper, Recording.RADAR_TYPE, 1300000000000L, 45.0, 9.0);
		RecordingList list = Robolectric.buildActivity(RecordingList.class).setup().get();
		Host.idle();
		assertEquals(2, list.getListAdapter().getCount());
		View newest = row(list, 0);
		assertEquals(R.drawable.ic_list_radar, icon(newest));
		// The expected date comes from MyDateFormat's own formatting of the same time, so the
		// check holds in any locale or zone.
		assertEquals(MyDateFormat.getInstance().format(MyDateFormat.getInstance().createGC(1300000000000L)),
				((TextView) newest.findViewById(R.id.recording_date)).getText().toString());
		assertEquals("45.0,9.0", ((TextView) newest.findViewById(R.id.recording_locality)).getText().toString());
		assertEquals(R.drawable.ic_list_tutor, icon(row(list, 1)));
	}

	@Test
	public void sendPostsMarksSentAndAsksBeforeSendingAgain() {
		long id = insertPoint(new MyHelper(Host.context()), Recording.TUTOR_TYPE, 1000000000000L, 44.3530, 11.7140);
		RecordingList list = Robolectric.buildActivity(RecordingList.class).setup().get();
		Host.idle();
		// The first send posts once and switches the row icon to the sent variant.
		list.onContextItemSelected(new ContextItem(MENU_SEND, id));
		Host.idle();
		assertEquals(1, StandInServer.POSTS.size());
		assertEquals(R.drawable.ic_list_tutor_sent, icon(row(list, 0)));

		// A second send only shows a confirmation; the post count stays at 1 until the positive
		// button is clicked.
		list.onContextItemSelected(new ContextItem(MENU_SEND, id));
		Host.idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.Selected_recording_as_already_been_sent), shadowOf(ask).getMessage());
		assertEquals(1, StandInServer.POSTS.size());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(2, StandInServer.POSTS.size());
	}

	@Test
	public void deleteAsksThenRemovesTheRouteAndItsWaypoints() {
		MyHelper helper = new MyHelper(Host.context());
		long point = insertPoint(helper, Recording.RADAR_TYPE, 1000000000000L, 45.0, 9.0);
		long route = insertPoint(helper, Recording.ROUTE_TYPE, 1100000000000L, 45.0, 9.0);
		// One waypoint tied to the route through recording_id, so removing the route can be shown
		// to remove it too.
		ContentValues w = new ContentValues();
		w.put("recording_id", route);
		w.put("time", 1100000000000L);
		w.put("lat", 45.0);
		w.put("long", 9.0);
		helper.getWritableDatabase().insert("waypoints", null, w);
		RecordingList list = Robolectric.buildActivity(RecordingList.class).setup().get();
		Host.idle();
		list.onContextItemSelected(new ContextItem(MENU_DELETE, route));
		Host.idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.Really_delete_selected_recording), shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		// After the positive click only the radar point is left, and the waypoints table is empty.
		assertEquals(1, list.getListAdapter().getCount());
		assertEquals(point, list.getListAdapter().getItemId(0));
		assertEquals(0, helper.getReadableDatabase().query("waypoints", null, null, null, null, null, null).getCount());
	}

	@Test
	public void versionOneDatabaseIsUpgradedAndItsRowsListAndSend() {
		// Builds a version-one database file by hand, with no comment column in recordings, and
		// closes it before the list opens it so the helper has to upgrade it.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(Host.context().getDatabasePath(string(R.string.database)), null);
		db.execSQL("CREATE TABLE recordings (_id integer primary key autoincrement, type integer not null, time integer not null, locality text not null, locality_ok integer not null, lat real not null, long real not null, speed_limit integer not null, sent integer not null);");
		db.execSQL("CREATE TABLE waypoints (_id integer primary key autoincrement, recording_id integer not null, time integer not null, lat real not null, long real not null);");
		// Row id 7 has type 1 and sent 1; the radar-sent icon checked below shows how the list
		// reads these values.
		db.execSQL("INSERT INTO recordings VALUES (7, 1, 1000000000000, 'Imola', 1, 44.353, 11.714, 130, 1);");
		db.setVersion(1);
		db.close();
		RecordingList list = Robolectric.buildActivity(RecordingList.class).setup().get();
		Host.idle();
		assertEquals(1, list.getListAdapter().getCount());
		assertEquals(R.drawable.ic_list_radar_sent, icon(row(list, 0)));
		// The row is already marked sent, so sending asks first; the post is made only after the
		// positive click, and it carries id 7.
		list.onContextItemSelected(new ContextItem(MENU_SEND, 7));
		Host.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("7", StandInServer.POSTS.get(0).get("id"));
	}
}
