/*
 * Wraps an Android Location with the route it was recorded on. The offset from fix time to system
 * time is taken at construction, so getTime reports when the wrapper was made.
 */
package org.galnelia.ipignoli.droidcruise.position;

import android.location.Location;

import org.galnelia.ipignoli.droidcruise.routes.Route;

public class MyLocation implements MyCoordinate{
	private Location location;
	private long timeShift;
	private Route route;

	public MyLocation(Location location, Route route) {
		this.location = location;
		timeShift = System.currentTimeMillis() - location.getTime();
		this.route = route;
	}
	/**
	 * Shares the same Location but gets a new offset, so its time is the moment of duplication.
	 */
	public MyLocation duplicate() {
		return new MyLocation(getLocation(), getRoute());
	}

	public Route getRoute() {
		return route;
	}
	
	@Override
	public double getLongitude() {
		return location.getLongitude();
	}
	@Override
	public double getLatitude() {
		return location.getLatitude();
	}
	public float getSpeed() {
		return location.getSpeed();
	}
	@Override
	public long getTime() {
		return location.getTime() + timeShift;
	}
	public float distanceTo(MyLocation dest) {
		return location.distanceTo(dest.getLocation());
	}
	private Location getLocation() {
		return location;
	}
}
