/*
 * Receives location updates and GPS status events and passes them on to the route list, the route,
 * radar and GPS views, and the position history. One shared instance is created by the first
 * getInstance call with arguments; that call also rewires all collaborators and leaves the
 * listener inactive. The no-argument getInstance returns null until then. Location and provider
 * callbacks are ignored until start is called, and again after stop. Routes and the active flag
 * are guarded by the instance lock; the views and the accuracy threshold are plain fields set by
 * init.
 */
package org.galnelia.ipignoli.droidcruise.position;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import org.galnelia.ipignoli.droidcruise.routes.RouteList;
import org.galnelia.ipignoli.droidcruise.ui.GpsUI;
import org.galnelia.ipignoli.droidcruise.ui.RadarUI;
import org.galnelia.ipignoli.droidcruise.ui.RouteUI;

public class MyLocationListener implements
		LocationListener, GpsStatus.Listener {
	private static MyLocationListener instance = null;

	public static MyLocationListener getInstance(RouteList routes,
			RouteUI routeUI, RadarUI radarUI, GpsUI gpsUI,
			CurrentPosition currentPosition, int gpsAccuracy) {
		if (instance == null) {
			instance = new MyLocationListener();
		}
		// init runs on every call, so a later call replaces the collaborators and deactivates a
		// listener that was running.
		instance.init(routes, routeUI, radarUI, gpsUI, currentPosition,
				gpsAccuracy);
		return instance;
	}

	public static MyLocationListener getInstance() {
		return instance;
	}

	private RouteList routes;
	private RouteUI routeUI;
	private RadarUI radarUI;
	private GpsUI gpsUI;
	private CurrentPosition currentPosition;
	private int gpsAccuracy;
	private boolean active;
	private long lastLocationMsec;

	private MyLocationListener() {
		routes = null;
		routeUI = null;
		radarUI = null;
		gpsUI = null;
		currentPosition = null;
		gpsAccuracy = -1;

		active = false;

		lastLocationMsec = 0;
	}

	private void init(RouteList routes, RouteUI routeUI, RadarUI radarUI,
			GpsUI gpsUI, CurrentPosition currentPosition, int gpsAccuracy) {
		setRoutes(routes);
		this.routeUI = routeUI;
		this.radarUI = radarUI;
		this.gpsUI = gpsUI;
		this.currentPosition = currentPosition;
		setMinAccuracy(gpsAccuracy);

		setActive(false);
		lastLocationMsec = 0;
		Log.println(Log.DEBUG,
				"droidcruise.MyLocationListener.init",
				"MyLocationListener initialized");
	}

	public void start() {
		setActive(true);
		Log.println(Log.DEBUG,
				"droidcruise.MyLocationListener.start",
				"MyLocationListener started");
	}

	public void stop() {
		setActive(false);
		Log.println(Log.DEBUG,
				"droidcruise.MyLocationListener.stop",
				"MyLocationListener stopped");
	}

	public synchronized RouteList getRoutes() {
		return routes;
	}

	public synchronized void setRoutes(RouteList routes) {
		this.routes = routes;
	}

	public int getMinAccuracy() {
		return gpsAccuracy;
	}

	public void setMinAccuracy(int gpsAccuracy) {
		this.gpsAccuracy = gpsAccuracy;
	}

	public void onLocationChanged(Location location) {
		Log
				.println(
						Log.DEBUG,
						"droidcruise.MyLocationListener.onLocationChanged",
						"MyLocationListener run loop started at "
								+ System.currentTimeMillis());
		if (isActive()) {
			// Recorded first so onGpsStatusChanged can tell whether fixes are still arriving.
			lastLocationMsec = System.currentTimeMillis();

			Log
					.println(Log.DEBUG,
							"droidcruise.MyLocationListener.onLocationChanged",
							"Location: lon=" + location.getLongitude()
									+ " lat=" + location.getLatitude()
									+ " time=" + location.getTime() + " speed="
									+ location.getSpeed() + " provider="
									+ location.getProvider() + " accuracy="
									+ location.getAccuracy() + " altitude="
									+ location.getAltitude() + " bearing="
									+ location.getBearing());
			// Without a route list only the GPS state and the position history are updated; when
			// routes are set, routeUI and radarUI must be non-null.
			if (getRoutes() != null) {
				getRoutes().update(location, gpsAccuracy);

				routeUI.setText(getRoutes().getSelectedRoute());
				radarUI.setRadar(getRoutes().getRadar());
			}

			// GPS forse acceso ma non ancora fixato
			if (location.getAccuracy() > gpsAccuracy)
				gpsUI.setState(GpsUI.INACCURATE);
			// GPS acceso E fixato
			else
				gpsUI.setState(GpsUI.AVAILABLE);

			// Stored after the route update so the position is tagged with the route selected for
			// this very fix.
			currentPosition
					.setPosition(new MyLocation(location, getRoutes() == null
							? null
							: getRoutes().getSelectedRoute()));
			Log.println(Log.DEBUG,
					"droidcruise.MyLocationListener.onLocationChanged",
					"MyLocationListener run loop ended at "
							+ System.currentTimeMillis());
		}
	}

	/** Called when the provider status changes. */
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Called when the provider is enabled by the user.
	 */
	public void onProviderEnabled(String provider) {
		if (isActive()) {
			gpsUI.setState(GpsUI.AVAILABLE);
		}
	}

	/**
	 * Called when the provider is disabled by the user.
	 */
	public void onProviderDisabled(String provider) {
		if (isActive()) {
			gpsUI.setState(GpsUI.TEMPORARILY_UNAVAILABLE);
		}
	}

	/**
	 * Set under the instance lock so a start or stop from another thread is seen by the callbacks.
	 */
	private synchronized void setActive(boolean active) {
		this.active = active;
	}

	private synchronized boolean isActive() {
		return active;
	}

	/**
	 * Called when the status of the gps changes.
	 */
	public void onGpsStatusChanged(int event) {
		switch (event) {
			// The first fix only marks the GPS as locked; the state itself is left to location
			// updates.
			case GpsStatus.GPS_EVENT_FIRST_FIX :
				gpsUI.setLocked(true);
				break;
			// Satellite events keep arriving without fixes; once more than 3001 ms have passed
			// since the last accepted location the GPS shows as temporarily unavailable, which
			// holds at once while lastLocationMsec is still 0.
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS :
				// nessuna posizione ricevuta da oltre 3 secondi
				if (lastLocationMsec + 3000 + 1 < System.currentTimeMillis())
					gpsUI.setState(GpsUI.TEMPORARILY_UNAVAILABLE);
				break;
			default :
				break;
		}
	}
}
