/*
 * Shows the stored recordings in a list and lets the user send or delete one from a long-press
 * context menu. Each onResume takes a device ID from CommonStore, or starts DeviceIdentifier to
 * obtain one, and builds the three posters from it before reloading the list through
 * RecordingLoad. Send and delete both first fetch the full Recording with RecordingRetrieve, ask
 * for confirmation where needed, and then run a posting or deletion task whose callback reloads
 * the list. The device ID is written back to CommonStore on pause, unless the pause comes after
 * finish.
 */
package org.galnelia.ipignoli.droidcruise;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import org.galnelia.ipignoli.droidcruise.controller.DeviceIdentifier;
import org.galnelia.ipignoli.droidcruise.controller.LocationPostOld;
import org.galnelia.ipignoli.droidcruise.controller.MyAsyncTask;
import org.galnelia.ipignoli.droidcruise.controller.RecordingDeletion;
import org.galnelia.ipignoli.droidcruise.controller.RecordingLoad;
import org.galnelia.ipignoli.droidcruise.controller.RecordingRetrieve;
import org.galnelia.ipignoli.droidcruise.controller.RoutePostOld;
import org.galnelia.ipignoli.droidcruise.db.MyHelper;
import org.galnelia.ipignoli.droidcruise.http.LocationPoster;
import org.galnelia.ipignoli.droidcruise.http.RoutePoster;
import org.galnelia.ipignoli.droidcruise.recording.Recording;
import org.galnelia.ipignoli.droidcruise.ui.RecordingCursorAdapter;
import org.galnelia.ipignoli.droidcruise.util.CommonStore;

public class RecordingList extends ListActivity {
	// context menu	
	private static final int MENU_SEND = 1;
	private static final int MENU_DELETE = 2;

	// cursor adapter
	private SimpleCursorAdapter cursorAdapter;

	// helpers
	private MyHelper dbHelper;
	/**
	 * The three posters stay null until a device ID is known, and reallyPostRecording shows
	 * Device_not_ready instead of posting while the needed one is null.
	 */
	private RoutePoster routePoster;
	private LocationPoster tutorPoster;
	private LocationPoster radarPoster;
	/**
	 * Set by finish so that the onPause that follows does not store the device ID again.
	 */
	private boolean ended;

	// device ID 
	private String deviceID;

	/**
	 * onCreate
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ended = false;
		dbHelper = new MyHelper(this);
		// Stays null until restoreState or the DeviceIdentifier callback sets it, and saveState
		// stores nothing while it is null.
		deviceID = null;

		setTitle(R.string.Recording_list);
		setContentView(R.layout.recording_list);

		// set up context menu
		registerForContextMenu(getListView());
	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// restoreState may only start an asynchronous identification, so the list can load and be
		// shown before the posters exist.
		restoreState();		
		updateData();
	}

	/**
	 * onPause
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// A pause while the activity is still open keeps the ID for the next visit; a pause after
		// finish does not.
		if (ended == false) {
			saveState();
		}
	}
	
	/** 
	 * Saves deviceID
	 */
	private void saveState() {
		if (deviceID != null) {
			CommonStore.getInstance().put("DroidCruise.DeviceID", deviceID);
		}
	}

	/** 
	 * Restores state if any, or asks device identifier to
	 * identify device
	 */
	private void restoreState() {
		// Same key that saveState writes, so an ID found once is reused on later resumes without
		// running DeviceIdentifier.
		if (CommonStore.getInstance().containsKey("DroidCruise.DeviceID")) {
			deviceID = (String)CommonStore.getInstance().get("DroidCruise.DeviceID");				
			routePoster = new RoutePoster(deviceID); 
			// TUTOR_TYPE recordings are sent through tutorPoster and RADAR_TYPE through radarPoster in
			// reallyPostRecording.
			tutorPoster = new LocationPoster(deviceID, Recording.TUTOR_TYPE);
			radarPoster = new LocationPoster(deviceID, Recording.RADAR_TYPE);
		} else {	
			// create DeviceIdentifier asynch task and start
			(new DeviceIdentifier(this, new MyAsyncTask.EndTaskListener<String>() {
				@Override
				public void notify(String value) {
					// A null result leaves deviceID and the posters unset, so sending fails with
					// Device_not_ready until a later resume succeeds.
					if (value != null) 
					{
						deviceID = value;
						routePoster = new RoutePoster(deviceID); 
						tutorPoster = new LocationPoster(deviceID, Recording.TUTOR_TYPE);
						radarPoster = new LocationPoster(deviceID, Recording.RADAR_TYPE);
					}
				}
			})).execute((Object[])null);
		}
	}

	/**
	 *  onCreateContextMenu
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MENU_SEND, 0, R.string.Send_recording);
		menu.add(0, MENU_DELETE, 1, R.string.Delete_recording);
	}

	/**
	 * onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean handled = false;

		switch(item.getItemId()) {
		case MENU_SEND:
			// The row id of the long-pressed list item, used as the recording id for the retrieve
			// task.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			postRecording(info.id);
			handled = true;
			break;
		case MENU_DELETE:
			info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			deleteRecording(info.id);
			handled = true;
			break; 
		default:
			// Item IDs other than the two added here go to the superclass, which decides whether
			// they count as handled.
			handled = super.onContextItemSelected(item);
		break;
		}

		return handled;
	}

	@Override
	public void finish() {
		ended = true;
		super.finish();
	}

	/**
	 * Provides cursor apapter
	 */
	private SimpleCursorAdapter getCursorAdapter(Cursor cursor) 
	{
		// One adapter is built and kept; later calls only swap in the new cursor, and
		// CursorAdapter.changeCursor closes the one it replaces.
		if (cursorAdapter == null) 
		{
			cursorAdapter = new RecordingCursorAdapter(this, R.layout.row_recording, cursor,
					R.id.recording_icon, R.id.recording_date, R.id.recording_locality);	
		}
		cursorAdapter.changeCursor(cursor);
			
		return cursorAdapter;
	}
	
	/** 
	 * Post recording
	 * @param recId id of recording to post
	 */
	private void postRecording(long recId) 
	{
		// create recording retrieve task and execute
		(new RecordingRetrieve(this, new MyAsyncTask.EndTaskListener<Recording>() {
			public void notify(final Recording value) {
				if (value != null) {
					// A recording already marked sent needs confirmation before it is posted
					// again, while an unsent one is posted at once; a null result does nothing.
					if (value.getSent() == true) {
						// selected recording as already been sent !
						// ask user what to do
						AlertDialog.Builder builder = new AlertDialog.Builder(RecordingList.this);

						builder.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.Send_recording)
						.setCancelable(false)
						.setMessage(R.string.Selected_recording_as_already_been_sent)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								reallyPostRecording(value);
							}
						})
						.setNegativeButton(R.string.Cancel, null)
						.show();
					} 
					else 
					{
						reallyPostRecording(value);
					}					
				}
			}
		})).execute(recId);
	}

	/**
	 * Does the actual posting of the recording
	 * @param recording recording to post
	 */
	private void reallyPostRecording(final Recording recording) {

		MyAsyncTask<Long,Integer,Boolean> task = null;

		// TUTOR_TYPE and RADAR_TYPE go through LocationPostOld, ROUTE_TYPE through RoutePostOld; any
		// other type leaves task null and nothing is sent.
		switch(recording.getType()) {
		case Recording.TUTOR_TYPE:
			if (tutorPoster == null) {
				Toast.makeText(RecordingList.this, R.string.Device_not_ready, Toast.LENGTH_SHORT).show();
			} 
			else 
			{
				task = new LocationPostOld(this, new MyAsyncTask.EndTaskListener<Boolean>() {
					public void notify(Boolean accepted) {
						// A null or false result shows no message and leaves the list as it is, so
						// the sent state shown only changes after a successful post.
						if (accepted != null && accepted) {
							Toast.makeText(RecordingList.this, R.string.Information_sent_Thanks, Toast.LENGTH_SHORT).show();
							updateData();
						}
					}
				}, tutorPoster);
			}
			break;
		case Recording.RADAR_TYPE:
			if (radarPoster == null) {
				Toast.makeText(RecordingList.this, R.string.Device_not_ready, Toast.LENGTH_SHORT).show();
			} else {
				task = new LocationPostOld(this, new MyAsyncTask.EndTaskListener<Boolean>() {
					public void notify(Boolean accepted) {
						if (accepted != null && accepted) {
							Toast.makeText(RecordingList.this, R.string.Information_sent_Thanks, Toast.LENGTH_SHORT).show();
							updateData();
						}
					}
				}, radarPoster);
			}
			break;
		case Recording.ROUTE_TYPE:
			if (routePoster == null) {
				Toast.makeText(RecordingList.this, R.string.Device_not_ready, Toast.LENGTH_SHORT).show();
			} 
			else 
			{
				task = new RoutePostOld(this, new MyAsyncTask.EndTaskListener<Boolean>() {
					public void notify(Boolean accepted) {
						if (accepted != null && accepted) {
							Toast.makeText(RecordingList.this, R.string.Information_sent_Thanks, Toast.LENGTH_SHORT).show();
							updateData();
						}
					}
				}, routePoster);
			}
			break;
		}

		// The posting task gets only the recording id, not the Recording object fetched earlier.
		if (task != null) task.execute(recording.getId()); 
	}

	private void deleteRecording(final long recId) {

		// create recording retrieve task and execute
		(new RecordingRetrieve(this, new MyAsyncTask.EndTaskListener<Recording>() {
			// Unlike sending, deletion always asks for confirmation, and it only does so if the
			// retrieve task returned a recording.
			public void notify(final Recording value) {
				if (value != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(RecordingList.this);

					builder.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.Delete_recording)
					.setCancelable(false)
					.setMessage(R.string.Really_delete_selected_recording)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							(new RecordingDeletion(RecordingList.this, new MyAsyncTask.EndTaskListener<Boolean>() {

								public void notify(Boolean value) {
									// Only a non-null result shows the toast and reloads the list.
									if (value != null) {
										Toast.makeText(RecordingList.this, R.string.Recording_deleted, Toast.LENGTH_SHORT).show();
										updateData();
									}
								}
							})).execute(value);
						}
					})
					.setNegativeButton(R.string.Cancel, null)
					.show();
				}
			}
		})).execute(recId);
	}	


	/**
	 * Launches RecordingLoad async task to fetch the recordings
	 */
	private void updateData() {
		(new RecordingLoad(this, new MyAsyncTask.EndTaskListener<Cursor>() {
			public void notify(Cursor value) {
				// Each reload passes its new cursor to the same adapter, so the list keeps one
				// adapter across refreshes.
				setListAdapter(getCursorAdapter(value));
			}
		})).execute((Object[])null);
	}
}
