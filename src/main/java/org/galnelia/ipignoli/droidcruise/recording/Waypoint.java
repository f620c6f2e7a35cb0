/*
 * Immutable holder of one route point. Latitude, longitude and time are exposed through
 * MyCoordinate, so a list of these can go wherever MyCoordinate points are taken.
 */
package org.galnelia.ipignoli.droidcruise.recording;

import org.galnelia.ipignoli.droidcruise.position.MyCoordinate;

/**
 * A stored point of a route recording.
 */
public class Waypoint implements MyCoordinate {
	private long id;
	/**
	 * Id of the recording row this point belongs to.
	 */
	private long recordingId;
	private long time;
	private double latitude;
	private double longitude;

	public Waypoint(long id, long recordingId, long time, double latitude, double longitude) {
		this.id = id;
		this.recordingId = recordingId;
		this.time = time;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	@Override
	public long getTime() {
		return time;
	}
}
