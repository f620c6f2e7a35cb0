package org.galnelia.ipignoli.droidcruise.routes;

import android.location.Location;
import android.util.Log;

import java.util.LinkedList;

/**
 * A list of routes that keeps the one currently matched by GPS fixes, and whether a radar on it is
 * near.
 */
public class RouteList extends LinkedList<Route> {
	private static final long serialVersionUID = 1L;

	private Route selectedRoute = null; // currently selected route
	private Location lastLocation = null; // last location provided by GPS (used to avoid process useless data)
	private boolean radar; // whether the routelist has recognized an approaching radar
	public RouteList() {
		super();
		radar = false;
	}
	
	public synchronized Location getLastLocation() {
		return lastLocation;
	}
	
	public synchronized Route getSelectedRoute() {
		return selectedRoute;
	}
	
	private synchronized void setSelectedRoute(Route r, Location l) {
		Log.println(Log.DEBUG, "droidcruise.RouteList.setSelectedRoute", new StringBuffer("selected route=").append(r)
				.toString());
		selectedRoute = r;
		lastLocation = l;
		// check whether radar should be flagged
		if (r != null && r.isRadarApproaching(l)) {
			setRadar(true);
		} else {
			setRadar(false);
		}
	}

	public synchronized boolean getRadar() {
		return radar;
	}

	private synchronized void setRadar(boolean b) {
		radar = b;
	}

	public void update(Location l, int accuracy) {
		Location last = getLastLocation();
		// A fix closer than accuracy to the last processed one is skipped. lastLocation only
		// changes in setSelectedRoute, so skipped fixes do not move the reference point.
		if (last != null && last.distanceTo(l) < accuracy)
			return; // nothing to do
		
		Log.println(Log.DEBUG, "droidcruise.RouteList.update", "checking routes");
		
		// first: try if current selected route is still ok.
		Route r = getSelectedRoute();
		// The selected route is tried first, so it stays chosen while it matches. isInRoute is
		// true only from a second consecutive-direction match on.
		if (r != null && r.isInRoute(l, accuracy)) {
			// yes, current location corresponds to one of the route waypoints
			setSelectedRoute(r, l);
			return;
		}
		// second: check if there is any route which is currently matching the current location
		for (Route f: this) {
			// The first route in list order that matches wins.
			if (f.isInRoute(l, accuracy)) {
				// yes, current location corresponds to one of the route waypoints
				setSelectedRoute(f, l);
				return;
			}
		}
		// Clearing the selection still records l as the last processed location.
		setSelectedRoute(null, l);
		setRadar(false);
	}
	
}
