/*
 * Read-only point with latitude, longitude and timestamp.
 */
package org.galnelia.ipignoli.droidcruise.position;

public interface MyCoordinate {
	public double getLatitude();
	public double getLongitude();
	public long getTime();
}
