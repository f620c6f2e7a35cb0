/*
 * Stores speed recordings, and the waypoints of route recordings, in a local SQLite database whose
 * name comes from a string resource; SQLiteOpenHelper creates or upgrades it. On the way in,
 * createContentValues turns a Recording into a recordings row, and on the way out fetchRecording
 * rebuilds it. A route recording is built from its first and last points, and every point also
 * gets a waypoints row that points back to it through recording_id. Inserting a route writes the
 * recording first so its generated id can tag every waypoint, and deleting a route removes its
 * waypoints after the recording row is gone. Every method opens the writable database, reads
 * included.
 */
package org.galnelia.ipignoli.droidcruise.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

import org.galnelia.ipignoli.droidcruise.R;
import org.galnelia.ipignoli.droidcruise.position.MyCoordinate;
import org.galnelia.ipignoli.droidcruise.position.MyLocation;
import org.galnelia.ipignoli.droidcruise.recording.Recording;
import org.galnelia.ipignoli.droidcruise.recording.RouteRecording;
import org.galnelia.ipignoli.droidcruise.recording.Waypoint;

public class MyHelper extends SQLiteOpenHelper {
	
	public static final String TABLE_RECORDINGS = "recordings";
	public static final String F_RECORDINGS_ID = "_id";
	public static final String F_RECORDINGS_TYPE = "type";
	public static final String F_RECORDINGS_TIME = "time";
	public static final String F_RECORDINGS_LOCALITY = "locality";
	public static final String F_RECORDINGS_LOCALITY_OK = "locality_ok";
	public static final String F_RECORDINGS_LAT = "lat";
	public static final String F_RECORDINGS_LONG = "long";
	public static final String F_RECORDINGS_LIMIT = "speed_limit";
	public static final String F_RECORDINGS_COMMENT = "comment";
	public static final String F_RECORDINGS_SENT = "sent";
	
	public static final String TABLE_WAYPOINTS = "waypoints";
	public static final String F_WAYPOINTS_ID = "_id";
	public static final String F_WAYPOINTS_RECORDING_ID = "recording_id";
	public static final String F_WAYPOINTS_TIME = "time";
	public static final String F_WAYPOINTS_LAT = "lat";
	public static final String F_WAYPOINTS_LONG = "long";
	
	/**
	 * Starts with a space so that appending it to "CREATE TABLE recordings" gives valid SQL;
	 * fetchRecording reads the first eight columns by position, so their order matters.
	 */
	private static final String CREATE_RECORDINGS = " "+
		"("+
			F_RECORDINGS_ID+" integer primary key autoincrement, "+
			F_RECORDINGS_TYPE+" integer not null, "+
			F_RECORDINGS_TIME+" integer not null, "+
			F_RECORDINGS_LOCALITY+" text not null, "+
			F_RECORDINGS_LOCALITY_OK+" integer not null, "+
			F_RECORDINGS_LAT+" real not null, "+
			F_RECORDINGS_LONG+" real not null, "+
			F_RECORDINGS_LIMIT+" integer not null, "+
			F_RECORDINGS_COMMENT+" text not null, "+
			F_RECORDINGS_SENT+" integer not null"+
		" );"; 

	/**
	 * The column order _id, recording_id, time, lat, long is what fetchWaypoint reads at positions
	 * 0 to 4.
	 */
	private static final String CREATE_WAYPOINTS = " "+
		"("+
			F_WAYPOINTS_ID+" integer primary key autoincrement, "+
			F_WAYPOINTS_RECORDING_ID+" integer not null, "+
			F_WAYPOINTS_TIME+" integer not null, "+
			F_WAYPOINTS_LAT+" real not null, "+
			F_WAYPOINTS_LONG+" real not null"+
			
		" );"; 

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the old number, which then needs a
	 * matching case.
	 */
	protected static final int DATABASE_VERSION = 2;
	private Context context;
	
	
	public MyHelper(Context context) {
		super(context, context.getResources().getText(R.string.database).toString(), null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_RECORDINGS + CREATE_RECORDINGS);
		db.execSQL("CREATE TABLE " + TABLE_WAYPOINTS + CREATE_WAYPOINTS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an upgrade from version 1 has a step; any other old version falls through with no
		// change.
		switch( oldVersion ) {
			case 1:
				upgradeFrom1To2( db );
				break;
		}
	}

	public long insertRecording( int type, MyLocation l, boolean sent ) {
		SQLiteDatabase db = getWritableDatabase();
		// createContentValues leaves out _id, so the -1 given as id is not stored and SQLite
		// assigns the key; insert returns that row id, or -1 on failure.
		return db.insert( TABLE_RECORDINGS, null, createContentValues( new Recording( -1, type, l, Recording.DEFAULT_LIMIT, "", sent ) ) );
	}
	
	public long insertRouteRecording(List<MyCoordinate> waypoints, boolean sent) {
		
		// An empty list writes nothing and returns -1, the same value insert returns on failure.
		if( waypoints.size() == 0 ) {
			return -1;
		}
		
		SQLiteDatabase db = getWritableDatabase();
		// The recording row goes in first because its generated id is what each waypoint row
		// stores in recording_id.
		long routeRecordingId = db.insert( TABLE_RECORDINGS, null,
				createContentValues(
						new RouteRecording( -1,
								waypoints.get(0), 
								waypoints.get(waypoints.size()-1),
								Recording.DEFAULT_LIMIT,
								"",
								sent ) ) );
		
		// Every point, the two ends included, also gets its own waypoints row, in list order.
		for (MyCoordinate myCoordinate : waypoints) {
			db.insert(TABLE_WAYPOINTS, null, createWaypointContentValues(routeRecordingId, myCoordinate));
		}
		return routeRecordingId;
	}
	
	public Cursor fetchRecordings() {
		SQLiteDatabase db = getWritableDatabase();
		// Newest first by time; the caller owns the returned cursor and must close it.
		return db.query( TABLE_RECORDINGS, null, null, null, null, null, F_RECORDINGS_TIME + " DESC");
	}

	public Recording fetchRecording( long id ) throws SQLException {
		
		SQLiteDatabase db = getWritableDatabase();
		// The filter matches the primary key, so at most one row comes back.
		Cursor c = db.query(
				true, TABLE_RECORDINGS, null, 
				F_RECORDINGS_ID + "=" + id,
				null,
				null,
				null,
				null,
				null);

		Recording recording = null;
		
		if(c != null) {
			c.moveToFirst(); // should only be one
			// Columns 0 to 7 sit at the same place in fresh and upgraded tables. comment and sent
			// are looked up by name because upgradeFrom1To2 appends comment at the end: a fresh
			// table has comment at 8 and sent at 9, an upgraded one has sent at 8 and comment at
			// 9. Flags are stored as 1 or 0, so == 1 turns them back into booleans.
			recording = new Recording(
					c.getLong(0), 
					c.getInt(1),
					c.getLong(2), 
					c.getString(3),
					c.getInt(4) == 1,
					c.getDouble(5),
					c.getDouble(6),
					c.getInt(7),
					c.getString(c.getColumnIndex(F_RECORDINGS_COMMENT)),
					c.getInt(c.getColumnIndex(F_RECORDINGS_SENT)) == 1
					);
			c.close();
		}
		return recording;
	}
	
	public List<MyCoordinate> fetchWaypoints(long routeRecordingId) {
		// Finds the rows of one route, then rebuilds each point through fetchWaypoint by its _id,
		// one more query per point.
		Cursor cursor = getWritableDatabase().query(true,
				TABLE_WAYPOINTS, null,
				F_WAYPOINTS_RECORDING_ID + "=" + routeRecordingId,
				null,
				null,
				null,
				null,
				null);
		
		List<MyCoordinate> lst = new LinkedList<MyCoordinate>();
		
		// isLast is checked before moving, so the loop stops right after reading the last row.
		while( !cursor.isLast() ) {
			cursor.moveToNext();
			long rowId = cursor.getLong(cursor.getColumnIndex(F_WAYPOINTS_ID));
			lst.add( fetchWaypoint( rowId ) );
		}
		cursor.close();

		return lst;
	}
	
	public Waypoint fetchWaypoint(long id) {
		Cursor c = getWritableDatabase().query(true, TABLE_WAYPOINTS, null, F_WAYPOINTS_ID + "=" + id,
				null, null, null, null, null);

		Waypoint point = null;
		
		if(c != null) {
			c.moveToFirst(); // should only be one
			// Positions follow CREATE_WAYPOINTS: _id, recording_id, time, lat, long.
			point = new Waypoint(
					c.getLong(0), 
					c.getLong(1), 
					c.getLong(2), 
					c.getDouble(3),
					c.getDouble(4));
			c.close();
		}
		return point;
	}
	
	public void updateRecordings() throws SQLException {

		// Each recording is read and written back through updateRecording, so every row is
		// rewritten with the values createContentValues builds from its Recording.
		Cursor recordings = fetchRecordings();
		
		while(!recordings.isLast()) {
			// On an empty cursor isLast stays false, so the first read throws
			// CursorIndexOutOfBoundsException and the catch ends the loop.
			try {
				recordings.moveToNext();
				Recording recording = fetchRecording(recordings.getLong(recordings.getColumnIndex(F_RECORDINGS_ID)));
				updateRecording(recording);
			}
			catch( CursorIndexOutOfBoundsException e ) {
				break;
			}
		}
		recordings.close();
	}
	
	public void updateRecordingSent( long id, boolean sent ) throws SQLException {		
		// Reads the whole row, changes only the sent flag and writes every column back.
		Recording recording = fetchRecording(id);
		recording.setSent(sent);
		updateRecording(recording);
	}
	
	public boolean deleteRecording(long rowId, int type) {

		// The type comes from the caller, not from the row; waypoints are removed only when a
		// recording row was actually deleted and the caller says it was a route.
		if( getWritableDatabase().delete(TABLE_RECORDINGS, F_RECORDINGS_ID + "=" + rowId, null) <= 0 ) {
			return false;
		}
		else if( type == Recording.ROUTE_TYPE ) {
			// route recordings also own their waypoints
			deleteWaypoints( rowId );
		}
		return true;
	}

	private boolean updateRecording(Recording recording) {
		
		SQLiteDatabase db = getWritableDatabase();
		// Matched on the row's own id; true when at least one row changed.
		return db.update(TABLE_RECORDINGS, createContentValues(recording), F_RECORDINGS_ID + "=" + recording.getId(), null) > 0;
	}
	
	private void deleteWaypoints(long recordingId) {
		
		getWritableDatabase().delete(TABLE_WAYPOINTS, F_WAYPOINTS_RECORDING_ID + "=" + recordingId, null);
	}

	private ContentValues createContentValues(Recording recording) {
		// Every column except _id, so the same values serve insert, where SQLite assigns the key,
		// and update, where the key stays as it is.
		ContentValues v = new ContentValues();
		v.put(F_RECORDINGS_TYPE, recording.getType());
		v.put(F_RECORDINGS_TIME, recording.getTime());
		v.put(F_RECORDINGS_LOCALITY, recording.getLocality());
		// Booleans become 1 or 0 to fit the integer columns.
		v.put(F_RECORDINGS_LOCALITY_OK, recording.getLocalityOK() ? 1 : 0);
		v.put(F_RECORDINGS_LAT, recording.getLatitude());
		v.put(F_RECORDINGS_LONG, recording.getLongitude());
		v.put(F_RECORDINGS_LIMIT, recording.getLimit());
		v.put(F_RECORDINGS_COMMENT, recording.getComment());
		v.put(F_RECORDINGS_SENT, recording.getSent() ? 1 : 0);
		return v;
	}
	
	private ContentValues createWaypointContentValues(long id, MyCoordinate waypoint) {
		ContentValues v = new ContentValues();
		// id is the owning recording's _id.
		v.put(F_WAYPOINTS_RECORDING_ID, id);
		v.put(F_WAYPOINTS_TIME, waypoint.getTime());
		v.put(F_WAYPOINTS_LAT, waypoint.getLatitude());
		v.put(F_WAYPOINTS_LONG, waypoint.getLongitude());
		return v;
	}
	
	private void upgradeFrom1To2( SQLiteDatabase db ) {
		// The empty-string default lets rows that existed before the column satisfy not null; the
		// new column lands at the end of the table, after sent.
		db.execSQL("ALTER TABLE " + TABLE_RECORDINGS + " ADD COLUMN " + F_RECORDINGS_COMMENT + " text not null default \"\"");
	}
}
