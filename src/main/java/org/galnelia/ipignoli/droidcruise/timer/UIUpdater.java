package org.galnelia.ipignoli.droidcruise.timer;

import android.os.Handler;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import org.galnelia.ipignoli.droidcruise.position.CurrentPosition;
import org.galnelia.ipignoli.droidcruise.position.MyCoordinate;
import org.galnelia.ipignoli.droidcruise.position.MyLocation;
import org.galnelia.ipignoli.droidcruise.ui.GpsUI;
import org.galnelia.ipignoli.droidcruise.ui.RadarUI;
import org.galnelia.ipignoli.droidcruise.ui.RouteUI;
import org.galnelia.ipignoli.droidcruise.ui.SpeedUI;

/**
 * The UIUpdater takes care of updating the UI every WAIT seconds.
 *
 */
public class UIUpdater extends Handler implements Runnable {
	
	// singleton
	private static UIUpdater instance;
	
	/* *********************************************************************
	 * WARNING: depending on the setting, the UI thread can have to do a lot of work.
	 * Please keep in mind that the UIUpdater waits for WAIT seconds after each run. 
	 * Thus, the maximum accuracy is reduced to WAIT seconds for incoming Location updates.
	 * ********************************************************************** */
	private final static int WAIT = 2; //sec
	
	/**
	 *  maximum difference between the distance of the three 
	 *  points in any of the triangles is considered within 
	 *  accuracy.
	 *  This is used to decide whether the middle one of the last
	 *  three locations can be dropped from the current route.
	 */
	private final static int WAYPOINT_ACCURACY = 1; // meter

	
	/** is there an update routine running? */
	private boolean running;
	/** this buffer holds the waypoints for the route until {@link #stopRouteRecording()} is called **/
	private List<MyCoordinate> locationBuffer;
	
	/** reference to speed UI */
	private SpeedUI speedUI;
	/** reference to current position */
	private CurrentPosition currentPosition;
	/** reference to gps UI */
	private GpsUI gpsUI;
	/** reference to route UI **/
	private RouteUI routeUI;
	/** reference to radar UI **/
	private RadarUI radarUI;
	
	
	/* ********************** */
	/*    Init and control    */
	/* ********************** */

	public static UIUpdater getInstance(SpeedUI speedUI, CurrentPosition currentPosition, GpsUI gpsUI, RouteUI routeUI, RadarUI radarUI) {
		// There is one instance per process. Every call re-inits it with the given references,
		// replacing the earlier ones.
		if (instance == null)
			instance = new UIUpdater();
		
		instance.init(speedUI, currentPosition, gpsUI, routeUI, radarUI);
		return instance;
	}

	/**
	 * Use only on resume, for already initialized instance
	 * @return the instance of the updater
	 */
	public static UIUpdater getInstance() {
		// Returns null if the five-argument getInstance was never called.
		return instance;
	}
	
	
	/**
	 * Private constructor is used for private initialization, 
	 * activation is delayed until {@link UIUpdater#init(SpeedUI, CurrentPosition, GpsUI, RouteUI, RadarUI)} 
	 * has been called.
	 */
	private UIUpdater() {
		// will be activated by init method
	}
	
	/**
	 * Initializes the UIUpdater.
	 * @param speedUI
	 * @param currentPosition
	 * @param gpsUI
	 * @param routeUI
	 * @param radarUI
	 */
	private void init(SpeedUI speedUI, CurrentPosition currentPosition, GpsUI gpsUI, RouteUI routeUI, RadarUI radarUI) {
		
		this.speedUI = speedUI;
		this.currentPosition = currentPosition;
		this.gpsUI = gpsUI;
		this.routeUI = routeUI;
		this.radarUI = radarUI;
		
		Log.println(Log.DEBUG, "droidcruise.UIUpdater.init", "UIUpdater initialized");
	}
	
	/**
	 * Properly stops the old UIUpdater instance
	 */
	public synchronized void stop() {

		Log.println(Log.DEBUG, "droidcruise.UIUpdater.stop", "stopping UIUpdater");

		// Wait for old run loop to be stopped.
		while (this.isRunning()) {
			try {
				// wait and repeat, releasing the lock so that the run loop can clear its flag
				this.wait(100);
			} catch (InterruptedException e) {
				// An interrupt while waiting returns early and leaves pending callbacks posted.
				return;
			}
		}
		
		Log.println(Log.DEBUG, "droidcruise.UIUpdater.stop", "old UIUpdater instance stopped");
		
		// Removes pending runs so that a following postDelayed starts the only loop.
		this.removeCallbacks(this);
		Log.println(Log.DEBUG, "droidcruise.UIUpdater.stop", "UIUpdater stop completed");
	}
	
	/**
	 * @return true if a route is currently being recorded
	 */
	public boolean isRecordingRoute() {
		// A non-null buffer is the recording flag, and stopRouteRecording resets it to null.
		return (this.getLocationBuffer() != null);
	}
	
	/**
	 * Calling this method will start the recording of the route.
	 * 
	 * @return true if route recording was successfully started
	 */
	public boolean startRouteRecording() {
		boolean ret = false; // false if impossible to start route recording
		// Needs a known position. A new start replaces the buffer and discards any route not yet
		// taken by stopRouteRecording.
		if ((this.currentPosition != null) && (this.currentPosition.getLastPosition() != null)) {
			Log.println(Log.DEBUG, "droidcruise.UIUpdater.setLocationBuffer", "route recording started");
			setLocationBuffer(new LinkedList<MyCoordinate>());
			ret = true;
		}
		
		return ret;
	}
	
	
	/**
	 * Stops the route recording.
	 * 
	 * @return a route of type List<MyCoordinate> that was recorded
	 */
	public List<MyCoordinate> stopRouteRecording() {
		
		// This is null when no recording was in progress.
		List<MyCoordinate> ret = getLocationBuffer();
		
		Log.println(Log.DEBUG, "droidcruise.UIUpdater.setLocationBuffer", "route recording stopped - route="+ret);

		//clean buffer to avoid risk of getting old route at the next start
		setLocationBuffer(null);
		
		return ret;
		
	}

	private synchronized List<MyCoordinate> getLocationBuffer() {
		return locationBuffer;
	}

	private synchronized void setLocationBuffer(List<MyCoordinate> locations) {
		locationBuffer = locations;
	}
	
	public synchronized void restart() {
		Log.println(Log.DEBUG, "droidcruise.UIUpdater.restart", "restarting UIUpdater");
		// Stopping first clears any queued run. Posting without it would leave two loops, each
		// re-posting itself.
		this.stop();
		postDelayed(this, 0);
		Log.println(Log.DEBUG, "droidcruise.UIUpdater.restart", "UIUpdater restart completed");
	}


	/* ********************** */
	/*         Updater        */
	/* ********************** */
	
	public void run() {
		long t = System.currentTimeMillis(); //measure current time
		Log.println(Log.DEBUG, "droidcruise.UIUpdater.run", "UIUpdater run loop started at "+t);
		setRunning(true);	// mark the run loop as active
		
		// update lastLocation to current value
		currentPosition.updateLastPosition();
		
		// get internal buffer references
		final List<MyCoordinate> locationsBuffer = getLocationBuffer();
		// Read after updateLastPosition so this run sees the fresh position. It may be null when
		// no provider has reported.
		final MyLocation lastLocation = currentPosition.getLastPosition();
		
		// add current position to route, remembering that {@link CurrentPosition#getLastPosition()} will return
		// the last position read from a provider - could be null if none available!
		if ((locationsBuffer != null) && (lastLocation != null)) {
			
			// Skips a point with the same latitude and longitude as the last stored one, so
			// standing still adds nothing.
			if ((locationsBuffer.size() == 0) || 
				(locationsBuffer.get(locationsBuffer.size()-1).getLatitude() != lastLocation.getLatitude()) || 
				(locationsBuffer.get(locationsBuffer.size()-1).getLongitude() != lastLocation.getLongitude())) {
				
				locationsBuffer.add(lastLocation);
				
				//drop the middle point when it lies on the straight line between its neighbours
				if (locationsBuffer.size() > 2) {
					// The casts hold because only lastLocation values, which are MyLocation, are
					// added to the buffer.
					MyLocation first = (MyLocation) locationsBuffer.get(locationsBuffer.size()-3);
					MyLocation second = (MyLocation) locationsBuffer.get(locationsBuffer.size()-2);
					// Triangle test: if first->second->last differs from first->last by at most
					// WAYPOINT_ACCURACY, second lies on the line and is dropped. Example: 100 m +
					// 100 m against 199.5 m differs by 0.5 m, so the middle point goes.
					if (Math.abs(first.distanceTo(lastLocation) - first.distanceTo(second) - lastLocation.distanceTo(second)) <= WAYPOINT_ACCURACY) {
						locationsBuffer.remove(locationsBuffer.size()-2);
					}
				} // no need to discard points when they are only [0,1]
			}
			
		}

		// main indicators: speed UI and GPS UI
		speedUI.setSpeed(currentPosition.getCurrentSpeed(), 
				currentPosition.getAverageSpeed(), 
				(currentPosition.getLastPosition() == null) ? null : currentPosition.getLastPosition().getRoute(),
				radarUI.isRadarSet(),
				gpsUI.isAvailable());
		
		// Notification for the UPDATED speed UI
		speedUI.sendNotification();
		// Notification for the UPDATED GPS UI
		gpsUI.sendNotification();
		// Notification for the UPDATED Route UI
		routeUI.sendNotification();
		// Notification for the UPDATED Radar UI
		radarUI.sendNotification();
		
		
		// EO update
		long dt = System.currentTimeMillis() - t; //elapsed time in last run
		Log.println(Log.DEBUG, "droidcruise.UIUpdater.run", "UIUpdater run loop completed in "+dt+" msec");
		// re-posting delayed run
		this.postDelayed(this, Math.max(0, WAIT * 1000 - System.currentTimeMillis() + t ));
		// The flag is cleared only after re-posting. stop polls it.
		setRunning(false);
	}


	private synchronized boolean isRunning() {
		return running;
	}

	private synchronized void setRunning(boolean running) {
		this.running = running;
	}

	
	
}
