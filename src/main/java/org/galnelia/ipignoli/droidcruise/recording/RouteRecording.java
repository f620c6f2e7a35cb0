package org.galnelia.ipignoli.droidcruise.recording;

import org.galnelia.ipignoli.droidcruise.position.MyCoordinate;

/**
 * A route recording has a start point, kept in the base fields, and an end point. Its locality
 * describes both ends.
 */
public class RouteRecording extends Recording {
	
	/**
	 * Function returning the string form of the recording coordinates.
	 * @param firstLat
	 * 			the first path coordinate latitude
	 * @param firstLon
	 * 			the first path coordinate longitude
	 * @param lastLat
	 * 			the last path coordinate latitude
	 * @param lastLon
	 * 			the last path coordinate longitude
	 * @return
	 * 			a string defining the starting and ending coordinates
	 */
	protected static String getDefaultLocality(double firstLat, double firstLon,
			double lastLat, double lastLon) {
		// For example, (45.5, 9.25) to (45.6, 9.3) gives "45.5,9.25-45.6,9.3".
		return new StringBuffer(getDefaultLocality(firstLat, firstLon)).append("-")
			.append(getDefaultLocality(lastLat, lastLon)).toString();
	}
	
	// Additional fields
	private double lastLatitude; // last route radar latitude
	private double lastLongitude; // last route radar longitude
	
	/**
	 * Constructor, creating the recording as a radar at a given position, date
	 * and time.
	 * @param id
	 * 			recording identifier (used by dbs)
	 * @param f
	 * 			starting point (starting date and location are taken from there)
	 * @param l
	 * 			end point
	 * @param limit
	 * 			the speed limit associated to the radar (km/h) 
	 * @param comment
	 * 			a (possibly null or empty) additional descriptive string
	 * @param sent
	 * 			whether the recording has already been sent to the server
	 */
	public RouteRecording(long id, MyCoordinate f, MyCoordinate l, int limit,
			String comment, boolean sent) {
		// Passing false makes the constructor try to geocode both ends before it keeps the
		// coordinate text.
		this(id, f.getTime(),
			getDefaultLocality(f.getLatitude(), f.getLongitude(), l.getLatitude(),
				l.getLongitude()), false, 
					f.getLatitude(), f.getLongitude(), l.getLatitude(), l.getLongitude(), limit, comment, sent);
	}

	/**
	 * Constructor, creating the recording using the data passed as parameters.
	 * @param id
	 * 			recording identifier (used by dbs)
	 * @param timeFirst
	 * 			path starting date and time
	 * @param locality
	 * 			radar place name
	 * @param localityOk
	 * 			whether the place name is reliable
	 * @param latFirst
	 * 			radar starting latitude
	 * @param lonFirst
	 * 			radar starting longitude
	 * @param latLast
	 * 			radar ending latitude
	 * @param lonLast
	 * 			radar ending longitude
	 * @param limit
	 * 			the speed limit detected on the path (km/h)
	 * @param comment
	 * 			a (possibly null or empty) additional descriptive string
	 * @param sent
	 * 			whether the recording has already been sent to the server
	 */
	public RouteRecording(long id, long timeFirst, String locality, boolean localityOk, 
			double latFirst, double lonFirst, double latLast, double lonLast, int limit,
			String comment, boolean sent) {
		// The base constructor already calls the overriding setLocality, while lastLatitude and
		// lastLongitude are still 0.0. The end point is therefore looked up at 0,0 during that
		// call.
		super(id, Recording.ROUTE_TYPE, timeFirst, locality, localityOk, latFirst, lonFirst, limit, comment, sent);
		setLastLatitude(latLast);
		setLastLongitude(lonLast);
		// Resolving again here uses the real end point. The original locality argument is passed,
		// so the outcome does not depend on the first call.
		setLocality(locality, localityOk);
	}

	/**
	 * Function setting the locality string and whether it is accurate,
	 * resolving both the starting and the ending point when it is not.
	 * @param locality
	 * 			the locality string
	 * @param localityOk
	 * 			whether the locality string is accurate
	 */
	@Override
	public void setLocality(String locality, boolean localityOk) {
		// The recording is marked reliable only when both ends resolve. If one lookup fails, both
		// results are dropped and the given string is kept.
		if (localityOk) {
			super.setLocality(locality);
			super.setLocalityOK(localityOk);
		} else {
			try {
				String s1 = geocoder.getFromLocation(getLatitude(),
						getLongitude());
				String s2 = geocoder.getFromLocation(getLastLatitude(),
						getLastLongitude());
				if (s1 == null || s2 == null)
					throw new Exception();
				// The start and end names are joined with "-", in the same way as the default
				// coordinate form.
				super.setLocality(new StringBuffer(s1).append("-").append(s2)
						.toString());
				super.setLocalityOK(true);
			} catch (Exception e) {
				super.setLocality(locality);
				super.setLocalityOK(false);
			}
		}
	}
	
	/**
	 * Function returning the last latitude for a ROUTE_TYPE recording.
	 * @return the last latitude for a ROUTE_TYPE recording.
	 */
	public double getLastLatitude() {
		return lastLatitude;
	}

	/**
	 * Function setting the recording last latitude (for ROUTE_TYPE recordings).
	 * @param latitude
	 * 			last latitude 
	 */
	public void setLastLatitude(double latitude) {
		this.lastLatitude = latitude;
	}

	/**
	 * Function returning the last longitude for a ROUTE_TYPE recording.
	 * @return the last longitude for a ROUTE_TYPE recording.
	 */
	public double getLastLongitude() {
		return lastLongitude;
	}

	/**
	 * Function setting the recording last longitude (for ROUTE_TYPE recordings)
	 * @param longitude
	 * 			last longitude
	 */
	public void setLastLongitude(double longitude) {
		this.lastLongitude = longitude;
	}

	
}
