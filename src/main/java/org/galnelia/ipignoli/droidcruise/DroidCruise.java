/*
 * The main driving screen: it shows live speed, GPS, route and radar state, records routes, and
 * reports tutor and radar points. onCreate wires the views, buttons and UI helpers. Each onResume
 * (restoreState) rebuilds the data objects from the process-wide CommonStore or creates them
 * fresh, then starts the location listener and the UIUpdater singletons. onPause (saveState) parks
 * those objects back in CommonStore, so a recreated activity reuses them. finish clears the store
 * and stops the threads. Preferences and the text-to-speech engine feed back through the two
 * listener interfaces.
 */
package org.galnelia.ipignoli.droidcruise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.galnelia.ipignoli.droidcruise.controller.DeviceIdentifier;
import org.galnelia.ipignoli.droidcruise.controller.LocationPostNew;
import org.galnelia.ipignoli.droidcruise.controller.MyAsyncTask;
import org.galnelia.ipignoli.droidcruise.controller.RouteLoader;
import org.galnelia.ipignoli.droidcruise.controller.RoutePostNew;
import org.galnelia.ipignoli.droidcruise.db.MyHelper;
import org.galnelia.ipignoli.droidcruise.http.LocationPoster;
import org.galnelia.ipignoli.droidcruise.http.RoutePoster;
import org.galnelia.ipignoli.droidcruise.notifications.MyNotification;
import org.galnelia.ipignoli.droidcruise.notifications.MyNotificationManager;
import org.galnelia.ipignoli.droidcruise.position.CurrentPosition;
import org.galnelia.ipignoli.droidcruise.position.MyLocationListener;
import org.galnelia.ipignoli.droidcruise.recording.Recording;
import org.galnelia.ipignoli.droidcruise.routes.RouteList;
import org.galnelia.ipignoli.droidcruise.themes.DarkTheme;
import org.galnelia.ipignoli.droidcruise.timer.UIUpdater;
import org.galnelia.ipignoli.droidcruise.ui.DisclaimerDialog;
import org.galnelia.ipignoli.droidcruise.ui.GpsUI;
import org.galnelia.ipignoli.droidcruise.ui.RadarUI;
import org.galnelia.ipignoli.droidcruise.ui.RouteUI;
import org.galnelia.ipignoli.droidcruise.ui.SpeedUI;
import org.galnelia.ipignoli.droidcruise.ui.TipDialog;
import org.galnelia.ipignoli.droidcruise.util.CommonStore;
import org.galnelia.ipignoli.droidcruise.util.MyContext;

/**
 * Acts as its own preference listener and TTS init listener. Much of its state lives in
 * CommonStore under string keys. Many of those keys are stored with a null value and only tested
 * with containsKey, so they work as once-per-session flags.
 */
public class DroidCruise extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, TextToSpeech.OnInitListener {
	public static final int DEBUG_LEVEL = Log.DEBUG;

	/**
	 * Fallback TTS language, used in onInit when the device language is not in
	 * LANGUAGES_AVAILABLE.
	 */
	private static final Locale DEFAULT_LOCALE = Locale.ENGLISH;
	// *** TTS ***
	// Put in LANGUAGES_AVAILABLE all the 2 letters languages supported by DroidCruise
	private static final String LANGUAGES_AVAILABLE = "::en::it::";

	// *** PREFERENCES DEFAULTS ***
	private static Map<String,String> DEFAULT_PREFERENCES;
	
	static {
		// Every preference read in this class falls back to this map. The values are strings:
		// booleans go through Boolean.parseBoolean and numbers through Integer.parseInt, because
		// list preferences such as orientation and gps_accuracy are stored as strings.
		DEFAULT_PREFERENCES = new HashMap<String,String>();
		DEFAULT_PREFERENCES.put("always_notify", "true");
		// Default orientation lets the user's rotation setting decide.
		DEFAULT_PREFERENCES.put("orientation", String.valueOf(ActivityInfo.SCREEN_ORIENTATION_USER));
		DEFAULT_PREFERENCES.put("speed_limit", "0");
		// GPS_MIN_ACCURACY is a compile-time constant, so its value is already available here even
		// though it is declared below.
		DEFAULT_PREFERENCES.put("gps_accuracy", String.valueOf(DroidCruise.GPS_MIN_ACCURACY));
		DEFAULT_PREFERENCES.put("use_tts", "true");
		DEFAULT_PREFERENCES.put("send_recordings", "false");
		DEFAULT_PREFERENCES.put("show_tips", "true");
		DEFAULT_PREFERENCES.put("show_disclaimer", "true");
	}

	// *** MY LOCATION ACCURACY PREFERENCES ***
	private static final int GPS_MIN_ACCURACY = 30;
	
	// *** NOTIFICATIONS CONSTANTS ***
	private static final int GPS_NOTIFICATION = 1;
	/**
	 * Ids passed to the MyNotification objects built in onCreate. Both GPS notifications, the
	 * warning and the alert, use GPS_NOTIFICATION.
	 */
	private static final int ROUTE_NOTIFICATION = 2;
	private static final int RADAR_NOTIFICATION = 3;
	private static final int SPEED_NOTIFICATION = 4;
	/**
	 * With a minimum distance of zero, location updates are limited only by GPS_UPDATE_MIN_TIME,
	 * in milliseconds.
	 */
	private static final int GPS_UPDATE_MIN_DISTANCE = 0;
	public static final int GPS_UPDATE_MIN_TIME = 1000;
	
	// *** DOUBLE BACK EXIT PREFERENCES ***
	private static final int DOUBLE_BACK_TIME = 2000;

	/**
	 * Request code for the TTS data check, matched again in onActivityResult.
	 */
	private static final int INTENT_CHECK_TTS = 0;
	
	// *** MEMBERS ***
	private Toast tstBackPress;
	/**
	 * Time in milliseconds of the last lone back press, read and written only through the
	 * synchronized accessors.
	 */
	private long lastBackPress;
	private Intent notificationIntent;
	/**
	 * Set by finish so that the onPause that follows does not save into CommonStore the state that
	 * finish has just cleared.
	 */
	private boolean ended;
	/**
	 * These flags are per instance: they keep repeated onResume calls on this same activity from
	 * opening the same dialog twice. The CommonStore flags carry the same guard across recreated
	 * instances.
	 */
	private boolean gpsDisabledShowing;
	private boolean disclaimerShowing;
	private boolean tipsShowing;
	/**
	 * Set once a RouteLoader is started, so a second onResume before the load ends does not start
	 * another.
	 */
	private boolean routesLoading;
	
	// *** UI ***
	private ImageView[] imgSpeed;
	/**
	 * Like imgSpeed, three digit images per displayed value, filled from the _u, _t and _h view
	 * ids in onCreate.
	 */
	private ImageView[] imgAverageSpeed;
	private ImageView[] imgSuggestedSpeed;
	private ImageButton btnRecordRoute;
	private ImageButton btnTutor;
	private ImageButton btnRadar;
	private ImageButton btnVolume;
	private RouteUI routeUI;
	private RadarUI radarUI;
	private GpsUI gpsUI;
	private SpeedUI speedUI;
	
	// *** UI CONTROLLERS ***
	private String[] tips;
	private TipDialog tipDialog;
	private DisclaimerDialog disclaimerDialog;
	
	// *** APPLICATION DATA STRUCTURES ***
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferenceEditor; 
	private MyHelper dbHelper;
	private RouteList routes;
	private CurrentPosition currentPosition;
	
	/**
	 * Stays null until it is restored from CommonStore or returned by DeviceIdentifier. The three
	 * posters are built from it at the same moment, so while they are null the buttons answer
	 * Device_not_ready.
	 */
	private String deviceID;
	private RoutePoster routePoster;
	private LocationPoster tutorPoster;
	private LocationPoster radarPoster;
	
	/**
	 * Makes sure the TTS data check is launched at most once per instance, even if it failed to
	 * start.
	 */
	private boolean ttsLaunched;
	private TextToSpeech tts;
	
	/**
	 * Each speed display has three ImageViews; the arrays are filled in onCreate.
	 */
	public DroidCruise() {
		imgSpeed = new ImageView[3];
		imgAverageSpeed = new ImageView[3];
		imgSuggestedSpeed = new ImageView[3];
	}
	
	
	/** 
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.println(Log.DEBUG, "droidcruise.DroidCruise.onCreate", "stateTrack DroidCruise.onCreate");
		
		// Runs before any view or helper is built.
		MyContext.initialize(this);
		
		ended = false;
		
		notificationIntent = new Intent(this, DroidCruise.class);
		// Clear activities above this one when launched from a notification
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		setContentView(R.layout.main);
		
		imgSpeed[0] = (ImageView)findViewById(R.id.img_speed_u);
		imgSpeed[1] = (ImageView)findViewById(R.id.img_speed_t);
		imgSpeed[2] = (ImageView)findViewById(R.id.img_speed_h);

		imgAverageSpeed[0] = (ImageView)findViewById(R.id.img_avgspeed_u);
		imgAverageSpeed[1] = (ImageView)findViewById(R.id.img_avgspeed_t);
		imgAverageSpeed[2] = (ImageView)findViewById(R.id.img_avgspeed_h);

		imgSuggestedSpeed[0] = (ImageView)findViewById(R.id.img_sgtspeed_u);
		imgSuggestedSpeed[1] = (ImageView)findViewById(R.id.img_sgtspeed_t);
		imgSuggestedSpeed[2] = (ImageView)findViewById(R.id.img_sgtspeed_h);

		btnVolume = (ImageButton)findViewById(R.id.btn_volume);
		btnVolume.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// After toggling, the button shows the opposite state's drawable: btn_volume_on
				// while muted, btn_volume_off while sound is on.
				MyNotificationManager.getInstance().setMuteOrUnmute();
				if (MyNotificationManager.getInstance().isMute())
				{
					btnVolume.setImageResource(R.drawable.btn_volume_on);
					Toast.makeText(DroidCruise.this, R.string.volume_off, Toast.LENGTH_LONG).show();
				}
				else
				{
					btnVolume.setImageResource(R.drawable.btn_volume_off);
					Toast.makeText(DroidCruise.this, R.string.volume_on, Toast.LENGTH_LONG).show();
				}

			}
		});

		btnRecordRoute = (ImageButton)findViewById(R.id.btn_record_route);
		btnRecordRoute.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				UIUpdater updater = UIUpdater.getInstance();
				// Pressing while recording stops the recording and posts it; otherwise it tries to
				// start one. If there is no routePoster yet, stopRouteRecording is never called,
				// so the recording keeps running and only a toast appears.
				if (updater.isRecordingRoute())
				{
					if (routePoster != null)
					{
						btnRecordRoute.setImageResource(R.drawable.btn_record_route_start);
						// Read at press time, so a preference change takes effect on the next
						// press. Whether the data is sent or only recorded picks the toast text.
						final boolean send = preferences.getBoolean("send_recordings", Boolean.parseBoolean(DEFAULT_PREFERENCES.get("send_recordings")));
						new RoutePostNew(DroidCruise.this, 
								new MyAsyncTask.EndTaskListener<Boolean>() {
							public void notify(Boolean object) {
								// A toast appears only on a TRUE result; null or false ends
								// silently.
								if (object != null && object)
								{
									if (send)
									{
										Toast.makeText(DroidCruise.this, R.string.Information_sent_Thanks, Toast.LENGTH_LONG).show();
									}
									else
									{
										Toast.makeText(DroidCruise.this, R.string.Information_recorded, Toast.LENGTH_LONG).show();
									}
								}
							}							
						}
						,routePoster, send).execute(updater.stopRouteRecording());							
					}
					else
					{
						Toast.makeText(DroidCruise.this, R.string.Device_not_ready,Toast.LENGTH_LONG).show();
					}
				}
				else if (updater.startRouteRecording())
				{
					Toast.makeText(DroidCruise.this, R.string.Route_recording_started,Toast.LENGTH_LONG).show();
					btnRecordRoute.setImageResource(R.drawable.btn_record_route_stop);
				}
				else
				{
					Toast.makeText(DroidCruise.this, R.string.Device_not_ready,Toast.LENGTH_LONG).show();
				}
			}
		});

		btnTutor = (ImageButton)findViewById(R.id.btn_tutor);
		btnTutor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Posting needs the device-bound poster and a known last fix. Without either, for
				// example before the first GPS fix or while DeviceIdentifier is still running,
				// only the not-ready toast is shown.
				if (tutorPoster != null &&
						currentPosition != null &&
						currentPosition.getLastPosition() != null)
				{
					final boolean send = preferences.getBoolean("send_recordings", Boolean.parseBoolean(DEFAULT_PREFERENCES.get("send_recordings")));
					new LocationPostNew(DroidCruise.this, 
							new MyAsyncTask.EndTaskListener<Boolean>() {
						public void notify(Boolean object) {
							if (object != null && object)
							{
								if (send)
								{
									Toast.makeText(DroidCruise.this, R.string.Information_sent_Thanks, Toast.LENGTH_LONG).show();
								}
								else
								{
									Toast.makeText(DroidCruise.this, R.string.Information_recorded, Toast.LENGTH_LONG).show();
								}
							}
						}							
					}
					,tutorPoster, send).execute(currentPosition.getLastPosition());
				}
				else
				{
					Toast.makeText(DroidCruise.this, R.string.Device_not_ready,Toast.LENGTH_LONG).show();
					
				}
			}
		});

		btnRadar = (ImageButton)findViewById(R.id.btn_radar);
		btnRadar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (radarPoster != null &&
						currentPosition != null &&
						currentPosition.getLastPosition() != null)
				{
					final boolean send = preferences.getBoolean("send_recordings", Boolean.parseBoolean(DEFAULT_PREFERENCES.get("send_recordings")));
					new LocationPostNew(DroidCruise.this, 
							new MyAsyncTask.EndTaskListener<Boolean>() {
						public void notify(Boolean object) {
							if (object != null && object)
							{
								if (send)
								{
									Toast.makeText(DroidCruise.this, R.string.Information_sent_Thanks, Toast.LENGTH_LONG).show();
								}
								else
								{
									Toast.makeText(DroidCruise.this, R.string.Information_recorded, Toast.LENGTH_LONG).show();
								}
							}
						}							
					}
					,radarPoster, send).execute(currentPosition.getLastPosition());
				}
				else
				{
					Toast.makeText(DroidCruise.this, R.string.Device_not_ready,Toast.LENGTH_LONG).show();
				}
			}
		});


		// The tip texts; showTips indexes into this array and wraps around at both ends.
		tips = getResources().getStringArray(R.array.tips);

		tts = null;
		ttsLaunched = false;
		
		dbHelper = new MyHelper(this);

		deviceID = null;
		routePoster = null;
		tutorPoster = null;
		radarPoster = null;

		lastBackPress = 0;
		tstBackPress = null;

		// The route view gets its three text views, the text shown when no route is selected, and
		// a notification with an empty third text.
		routeUI = new RouteUI((TextView)findViewById(R.id.txt_limit),
				(TextView)findViewById(R.id.txt_end),
				(TextView)findViewById(R.id.txt_route),
				getResources().getString(R.string.Tutor_free_route),
				new MyNotification(ROUTE_NOTIFICATION,
						           R.drawable.stat_notify_tutor,
						           getResources().getString(R.string.Tutor_alert),
						           getResources().getString(R.string.Road_monitored_by_tutor),
						           "",
						           notificationIntent));
		
		radarUI = new RadarUI(new MyNotification(RADAR_NOTIFICATION,
				                                 R.drawable.stat_notify_radar,
				                                 getResources().getString(R.string.Radar_alert),
				                                 getResources().getString(R.string.Speed_control_approaching),
				                                 getResources().getString(R.string.Watch_your_speed),
				                                 notificationIntent));

		gpsUI = new GpsUI((ImageView)findViewById(R.id.img_gps_state),
				          R.drawable.gps_ok,
				          R.drawable.gps_warning,
				          R.drawable.gps_alert,
				          new MyNotification(GPS_NOTIFICATION,
				        		             R.drawable.stat_notify_gps_warning,
				        		             getResources().getString(R.string.GPS_alert),
				        		             getResources().getString(R.string.Inaccurate_GPS_position),
				        		             getResources().getString(R.string.Possible_bad_satellite_reception),
				        		             notificationIntent),
				         new MyNotification(GPS_NOTIFICATION,
				        		            R.drawable.stat_notify_gps_alert,
				        		            getResources().getString(R.string.GPS_alert),
				        		            getResources().getString(R.string.GPS_unavailable),
				        		            getResources().getString(R.string.GPS_is_disabled_or_bad_satellite_reception),
				        		            notificationIntent));
		
		// SpeedUI gets the three digit arrays, a starting value of 0, and a DarkTheme. Its speed
		// limit is set later from the speed_limit preference.
		speedUI = new SpeedUI(imgSpeed, imgAverageSpeed, imgSuggestedSpeed, 0, new DarkTheme(),
				              new MyNotification(SPEED_NOTIFICATION,
				            		             R.drawable.stat_notify_speed,
				            		             getResources().getString(R.string.Speed_alert),
				            		             getResources().getString(R.string.Speed_limit_overlayed),
				            		             getResources().getString(R.string.Please_slow_down),
				            		             notificationIntent));		

		gpsDisabledShowing = false;
		disclaimerShowing = false;
		tipsShowing = false;
		
		routesLoading = false;
	}

	// *** COMMON ACTIVITY LIFE CYCLE MANAGEMENT ***

	@Override
	public void onPause() {
		super.onPause();
		Log.println(Log.DEBUG, "droidcruise.DroidCruise.onPause", "stateTrack DroidCruise.onPause");
		// Once finish has run, saving would put back the keys that clearState just removed.
		if (!ended)
		{
			saveState();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.println(Log.DEBUG, "droidcruise.DroidCruise.onResume", "stateTrack DroidCruise.onResume");
		// restoreState also runs on first start, since onResume always follows onCreate, so all
		// data and threads are first built there.
		restoreState();
	}
	
	@Override
	public void finish()
	{
		// Order matters: ended must be set before super.finish triggers onPause. The threads are
		// stopped before the store is cleared and the notifications are removed, so the listener
		// cannot post again after the clear.
		ended = true;
		stopThreads();
		clearState();
		MyNotificationManager.getInstance().clearAll();
		if (tstBackPress != null)
		{
			tstBackPress.cancel();
		}
		super.finish();
	}

	/**
	 * A recreated activity creates its own speech engine, so this one is released. After finish
	 * clearState has already released it.
	 */
	@Override
	protected void onDestroy()
	{
		if (tts != null && !isFinishing())
		{
			tts.shutdown();
		}
		super.onDestroy();
	}
	
	// *** OPTIONS MENU CREATION AND MANAGEMENT ***
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.droidcruise_menu, menu);
		return true;
	}


	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.droidcruise_preferences:
			// Both entries open another activity. This one is paused meanwhile, and changes made
			// in Preferences come back through onSharedPreferenceChanged.
			Intent preferencesIntent = new Intent(this, Preferences.class);
			startActivity(preferencesIntent);
			handled = true;
			break;
		case R.id.droidcruise_recording_list:
			Intent intent = new Intent(this, RecordingList.class);
			startActivity(intent);
			handled = true;
			break;
		default:
			handled = super.onMenuItemSelected(featureId, item);
		}
		return handled;
	}

	// *** TTS MANAGEMENT ***
	
	// Result of the TTS data check launched by launchTtsActivity
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.println(Log.DEBUG, "droidcruise.DroidCruise.onActivityResult", "stateTrack DroidCruise.onActivityResult");
		if (requestCode == INTENT_CHECK_TTS) {
			// If the check fails or is cancelled, tts stays null and speech is simply not used.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// tts data available, create the tts object
				tts = new TextToSpeech(this, this);
				setTTS();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key counts; auto-repeats go to the default handling.
        // Returning true keeps the default back action from closing the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
        	manageCancel(); 
        	return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


	// *** LOADING AND RELEASING APPLICATION RESOURCES ***

	
	private void manageCancel() {
		// get last time
		if (getLastBackPress() + DOUBLE_BACK_TIME > System.currentTimeMillis())
		{
			// Two presses less than DOUBLE_BACK_TIME apart exit. Example: a press at 10000 ms is
			// stored, and a press at 11500 gives 10000+2000 > 11500, so finish. A press at 12500
			// instead shows the toast again and becomes the new reference time.
			finish();
		}
		else {
			// Kept in a field so finish can cancel it while it is still on screen.
			tstBackPress = Toast.makeText(this, R.string.Press_back_again_to_exit, Toast.LENGTH_LONG);
			tstBackPress.show();
			
			setLastBackPress();
		}
	}
	
	/**
	 * Synchronized together with setLastBackPress, so the check and the update read and write the
	 * same field under one lock.
	 */
	private synchronized long getLastBackPress() {
		return lastBackPress;
	}
	
	private synchronized void setLastBackPress() {
		lastBackPress = System.currentTimeMillis();
	}
	
	/**
	 * Parks the live objects in CommonStore under the same keys that restoreState looks up. The
	 * dialog check-box states are stored only while a dialog object exists; otherwise any old
	 * value is removed.
	 */
	private void saveState() {
		if (deviceID != null)
		{
			CommonStore.getInstance().put("DroidCruise.DeviceID",deviceID);
		}
		if (preferences != null)
		{
			CommonStore.getInstance().put("DroudCruise.Preferences", preferences);
		}
		if (routes != null)
		{
			CommonStore.getInstance().put("DroidCrouse.Routes", routes);
		}
		if (currentPosition != null)
		{
			CommonStore.getInstance().put("DroidCrouse.CurrentPosition", currentPosition);
		}
		if (tipDialog != null)
		{
			CommonStore.getInstance().put("DroidCruise.ShowTipsChecked", new Boolean(tipDialog.showAgain()));
		}
		else
		{
			if (CommonStore.getInstance().containsKey("DroidCruise.ShowTipsChecked"))
			{
				CommonStore.getInstance().remove("DroidCruise.ShowTipsChecked");
			}
		}
		if (disclaimerDialog != null)
		{
			CommonStore.getInstance().put("DroidCruise.ShowDisclaimerChecked", new Boolean(disclaimerDialog.showAgain()));
		}
		else
		{
			if (CommonStore.getInstance().containsKey("DroidCruise.ShowDisclaimerChecked"))
			{
				CommonStore.getInstance().remove("DroidCruise.ShowDisclaimerChecked");
			}
		}
		// Marks that a pause has happened; clearState removes it.
		CommonStore.getInstance().put("DroidCruise.Resume", null);
		// With always_notify on, the default, the location listener and UIUpdater keep running
		// while paused, so alerts still fire in the background. With it off they stop and are
		// restarted by the next restoreState.
		if (!preferences.getBoolean("always_notify", Boolean.parseBoolean(DEFAULT_PREFERENCES.get("always_notify"))))
		{
			stopThreads();
		}
	}
	
	private void launchTtsActivity() {
		Log.println(Log.DEBUG, "droidcruise.DroidCruise.launchTtsActivity", "launching tts activity");
		// launch an intent to initialize text to speech
		Intent ttsIntent = new Intent();
		try {
			// answer to this intent (thru onActivityResult method) will create a tts object
			// to use in the DroidCruise main activity 
			ttsIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		    // The result comes back through onActivityResult with INTENT_CHECK_TTS.
		    startActivityForResult(ttsIntent, INTENT_CHECK_TTS);
		} catch (ActivityNotFoundException e) {
		    // failed to launch tts intent check, assume it is not available
		}
		// Set even when no activity handled the check, so the check is not retried on every
		// resume.
		ttsLaunched = true;
	}
	
	/**
	 * Order matters. Preferences and the editor come first, because the dialogs and listeners
	 * below read them. The MyLocationListener singleton must be built with its arguments before
	 * the no-argument getInstance calls and the preference replay. UIUpdater is restarted last,
	 * when all its inputs exist.
	 */
	private void restoreState() {
		// initialize the tts service check launching the intent.
		if (!ttsLaunched)
		{
			launchTtsActivity();
		}
		
		if (CommonStore.getInstance().containsKey("DroudCruise.Preferences"))
		{
			preferences = (SharedPreferences)CommonStore.getInstance().get("DroudCruise.Preferences");
		}
		else
		{
			// The change listener is registered only here, when the preferences are fetched fresh.
			// A reused instance from CommonStore is used as it is.
			preferences = PreferenceManager.getDefaultSharedPreferences(this);
			preferences.registerOnSharedPreferenceChangeListener(this);
		}
		preferenceEditor = preferences.edit();
		
		if (CommonStore.getInstance().containsKey("DroidCrouse.CurrentPosition"))
		{
			currentPosition = (CurrentPosition)CommonStore.getInstance().get("DroidCrouse.CurrentPosition");
		}
		else
		{
			currentPosition = new CurrentPosition();
		}
	
		if (CommonStore.getInstance().containsKey("DroidCruise.DeviceID"))
		{
			deviceID = (String)CommonStore.getInstance().get("DroidCruise.DeviceID");
			
			routePoster = new RoutePoster(deviceID);
			tutorPoster = new LocationPoster(deviceID, Recording.TUTOR_TYPE);
			radarPoster = new LocationPoster(deviceID, Recording.RADAR_TYPE);
		}
		else
		{
			// Asynchronous: until notify delivers a non-null id, the posters stay null and the
			// buttons report the device as not ready.
			new DeviceIdentifier(this, new MyAsyncTask.EndTaskListener<String>() {
									   public void notify(String object) {
										   if (object != null)
										   {
											   deviceID = object;
											   
											   routePoster = new RoutePoster(deviceID);
											   tutorPoster = new LocationPoster(deviceID, Recording.TUTOR_TYPE);
											   radarPoster = new LocationPoster(deviceID, Recording.RADAR_TYPE);
										   }
									   }							
								   }
								   ).execute((Object[])null);
		}
		// Reuses the parsed route list if the process still holds it; otherwise parses the raw
		// routes resource in the background. Until that finishes, routes is null when passed to
		// MyLocationListener and UIUpdater below.
		if (CommonStore.getInstance().containsKey("DroidCrouse.Routes"))
		{
			routes = (RouteList)CommonStore.getInstance().get("DroidCrouse.Routes");
			routeUI.setText(routes.getSelectedRoute());
			MyLocationListener.getInstance().setRoutes(routes);
		}
		else if (!routesLoading)
		{
			routesLoading = true;
			new RouteLoader(this, 
					new MyAsyncTask.EndTaskListener<RouteList>() {
				        public void notify(RouteList object) {
				        	if (object != null)
				        	{
				        		routes = object;
				        		routeUI.setText(routes.getSelectedRoute());
				        		MyLocationListener.getInstance().setRoutes(routes);
				        		Toast.makeText(DroidCruise.this, R.string.Route_data_loading_complete, Toast.LENGTH_LONG).show();

				        		Log.println(Log.DEBUG, "droidcruise.DroidCruise.restoreState", "Route data loading complete");
				        	}				        	
			        }							
			}).execute(getResources().openRawResource(R.raw.routes));
			
		}
		// The tips dialog opens once per session. TipsShown is put only when the user confirms
		// with OK or when show_tips is off, so a dialog interrupted by recreation opens again. The
		// starting tip is random, from 0 to tips.length-1.
		if (!CommonStore.getInstance().containsKey("DroidCruise.TipsShown") && !tipsShowing)
		{
			if (preferences.getBoolean("show_tips", Boolean.parseBoolean(DEFAULT_PREFERENCES.get("show_tips"))))
			{
				showTips(new Random().nextInt(tips.length));
			}
			else
			{
				CommonStore.getInstance().put("DroidCruise.TipsShown", null);
			}
		}
		if (!CommonStore.getInstance().containsKey("DroidCruise.DisclaimerShown") && !disclaimerShowing)
		{
			if (preferences.getBoolean("show_disclaimer", Boolean.parseBoolean(DEFAULT_PREFERENCES.get("show_disclaimer"))))
			{
				disclaimerShowing = true;
				disclaimerDialog = new DisclaimerDialog(DroidCruise.this);
				// Restores the check-box state saved by saveState when the activity was recreated
				// with the dialog open.
				if (CommonStore.getInstance().containsKey("DroidCruise.ShowDisclaimerChecked"))
				{
					disclaimerDialog.setShowAgain(((Boolean)CommonStore.getInstance().get("DroidCruise.ShowDisclaimerChecked")).booleanValue());
				}
				disclaimerDialog.getButton().setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// The check-box result is persisted to show_disclaimer, so unchecking it
						// skips the disclaimer in later sessions.
						preferenceEditor.putBoolean("show_disclaimer", disclaimerDialog.showAgain());
						preferenceEditor.commit();
						CommonStore.getInstance().put("DroidCruise.DisclaimerShown", null);
						disclaimerDialog.cancel();
					}
				});
				disclaimerDialog.show();
			}
			else
			{
				CommonStore.getInstance().put("DroidCruise.DisclaimerShown", null);
			}
		}
		// now we have all datas: create or reactivate threads...
		MyLocationListener.getInstance(routes, routeUI, radarUI, gpsUI, currentPosition, Integer.parseInt(preferences.getString("gps_accuracy", DEFAULT_PREFERENCES.get("gps_accuracy"))));
		
		LocationManager mlm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// Alert for disabled gps...
		if (!CommonStore.getInstance().containsKey("DroidCruise.GPSDisabledShown") && !gpsDisabledShowing)
		{
			// GPSDisabledShown is put only when GPS is found enabled. If the dialog was shown, a
			// recreated instance checks again and asks again while GPS stays off.
			if (!mlm.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				gpsDisabledShowing = true;
				new AlertDialog.Builder(this)
				   .setIcon(android.R.drawable.ic_dialog_info)
				   .setTitle(R.string.GPS_unavailable)
                   .setMessage(R.string.GPS_is_disabled_do_you_wish_to_activate_it)
                   .setCancelable(false)
                   .setPositiveButton(R.string.ok, 
                		   new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int whichButton) {
                                   // Opens the system location settings. Cancel just closes the
                                   // dialog.
                                   Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        	       startActivity(intent); 
                               }
                           })
                   .setNegativeButton(R.string.Cancel, null)
                   .show();
			}
			else
			{
				CommonStore.getInstance().put("DroidCruise.GPSDisabledShown", null);
			}
		}
		// Registered on every resume. stopThreads removes these registrations again when
		// always_notify is off, and finish removes them too.
		mlm.addGpsStatusListener(MyLocationListener.getInstance());
		MyLocationListener.getInstance().start();
		// Requests GPS updates at least GPS_UPDATE_MIN_TIME ms apart, with no minimum
		// distance.
		mlm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				DroidCruise.GPS_UPDATE_MIN_TIME,
				GPS_UPDATE_MIN_DISTANCE,
				MyLocationListener.getInstance());

		
		// here onSharedPreferenceChanged gets called forcing all initialization.
		for (String k : preferences.getAll().keySet()) {
			onSharedPreferenceChanged(preferences, k);
		}
		
		if (MyNotificationManager.getInstance().isMute())
		{
			btnVolume.setImageResource(R.drawable.btn_volume_on);
		}
		else
		{
			btnVolume.setImageResource(R.drawable.btn_volume_off);
		}

		// getInstance with arguments builds or rebinds the shared updater to this instance's UI
		// objects. The record button icon then follows any recording that continued across
		// recreation.
		UIUpdater updater = UIUpdater.getInstance(speedUI, currentPosition, gpsUI, routeUI, radarUI);		
		updater.restart();
		if (updater.isRecordingRoute())
		{
			btnRecordRoute.setImageResource(R.drawable.btn_record_route_stop);
		}
		else
		{
			btnRecordRoute.setImageResource(R.drawable.btn_record_route_start);
		}
	}

	/**
	 * Removes every CommonStore key this class uses, so the next launch starts from scratch and
	 * shows its once-per-session dialogs again.
	 */
	private void clearState() {
		CommonStore.getInstance().remove("DroidCruise.DeviceID");
		CommonStore.getInstance().remove("DroudCruise.Preferences");
		CommonStore.getInstance().remove("DroidCrouse.Routes");
		CommonStore.getInstance().remove("DroidCrouse.CurrentPosition");
		CommonStore.getInstance().remove("DroidCruise.GPSDisabledShown");
		CommonStore.getInstance().remove("DroidCruise.TipsShown");
		CommonStore.getInstance().remove("DroidCruise.ShowTipsChecked");
		CommonStore.getInstance().remove("DroidCruise.DisclaimerShown");
		CommonStore.getInstance().remove("DroidCruise.ShowDisclaimerChecked");
		CommonStore.getInstance().remove("DroidCruise.Resume");
		if (tts != null) {
			tts.shutdown();
		}
	}

	private void stopThreads() {
		// Both singletons may not exist yet, for example if finish runs before any resume, hence
		// the null checks.
		if (MyLocationListener.getInstance() != null)
		{
			MyLocationListener.getInstance().stop();
			LocationManager mlm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			mlm.removeUpdates(MyLocationListener.getInstance());
			mlm.removeGpsStatusListener(MyLocationListener.getInstance());
		}
		if (UIUpdater.getInstance() != null)
		{
			UIUpdater.getInstance().stop();
		}
	}

	private void setTTS() {
		// Can be reached before restoreState has loaded the preferences. In that case the TTS data
		// check is launched again rather than reading the use_tts preference.
		if (preferences == null)
		{
			launchTtsActivity();
		}
		else
		{
			Log.println(Log.DEBUG, "droidcruise.DroidCruise.setTTS", "setting tts=" + tts);
			// Passing null to the notification manager turns speech off while keeping the engine.
			MyNotificationManager.getInstance().setTts(preferences.getBoolean("use_tts", Boolean.parseBoolean(DEFAULT_PREFERENCES.get("use_tts"))) ? tts : null);
		}
	}

	// *** MANAGE TIP DIALOG NAVIGATION ###
	
	private void showTips(final int idx) {
		tipsShowing = true;
		tipDialog = new TipDialog(DroidCruise.this, getResources().getString(R.string.Tip) + " # " + String.valueOf(idx+1), tips[idx]);
		if (CommonStore.getInstance().containsKey("DroidCruise.ShowTipsChecked"))
		{
			tipDialog.setShowAgain(((Boolean)CommonStore.getInstance().get("DroidCruise.ShowTipsChecked")).booleanValue());
		}
		tipDialog.getButtonOK().setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Only OK saves the show_tips choice and marks the tips as shown for the session.
				// Previous and Next keep tipsShowing true.
				preferenceEditor.putBoolean("show_tips", tipDialog.showAgain());
				preferenceEditor.commit();
				CommonStore.getInstance().put("DroidCruise.TipsShown", null);
				tipDialog.cancel();
			}
		});
		tipDialog.getButtonPrevious().setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				CommonStore.getInstance().put("DroidCruise.ShowTipsChecked", new Boolean(tipDialog.showAgain()));
				tipDialog.cancel();
				// Wraps backwards. With 5 tips, index 0 gives (0+5-1)%5 = 4. Adding tips.length
				// keeps the value from going negative.
				showTips((idx+tips.length-1) % tips.length);
			}
		});
		tipDialog.getButtonNext().setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				CommonStore.getInstance().put("DroidCruise.ShowTipsChecked", new Boolean(tipDialog.showAgain()));
				tipDialog.cancel();
				// Wraps forwards. With 5 tips, index 4 gives (4+1)%5 = 0.
				showTips((idx+1) % tips.length);
			}
		});
		tipDialog.show();
	}
		
	// *** Interface OnSharedPreferenceChangeListener ***
	
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Reads from the preferences field rather than the argument. Keys not matched here are
		// ignored. The numeric preferences are stored as strings, so a non-numeric value would
		// make Integer.parseInt throw.
		if (key.equals("orientation")) {
			setRequestedOrientation(Integer.parseInt(preferences.getString(key, DEFAULT_PREFERENCES.get(key))));
		}
		else if (key.equals("speed_limit")) {
			speedUI.setSpeedLimitPC(Integer.parseInt(preferences.getString(key, DEFAULT_PREFERENCES.get(key))));
		}
		else if (key.equals("gps_accuracy")) {
			// Needs the MyLocationListener singleton already built, which restoreState does before
			// the replay loop.
			MyLocationListener.getInstance().setMinAccuracy(Integer.parseInt(preferences.getString(key, DEFAULT_PREFERENCES.get(key))));
		}
		else if (key.equals("use_tts")) {
			setTTS();
		}
	}

	// *** implementation of the method required by the interface OnInitListener ***
	public void onInit(int status) {
		
		
		// called to notify the outcome of the initialization of a TTS object.
		// initialize the tts language according to device setup
		
		if (status != TextToSpeech.SUCCESS)
		{
			// On failure the field is cleared, but a reference already passed on by setTTS is not
			// withdrawn here.
			tts = null;
		}
		else
		{
			// if the device language is not supported by DroidCruise select English
			if (!LANGUAGES_AVAILABLE.contains("::" + Locale.getDefault().getLanguage() + "::"))
			{
				tts.setLanguage(DEFAULT_LOCALE);
			}
		}
	}
}
