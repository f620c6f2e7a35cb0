package org.galnelia.ipignoli.droidcruise.recording;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.galnelia.ipignoli.droidcruise.position.MyGeocoder;
import org.galnelia.ipignoli.droidcruise.position.MyLocation;
import org.galnelia.ipignoli.droidcruise.util.MyDateFormat;

/**
 * A recording stores one start point and time. Coordinates are in degrees, the limit in km/h, and
 * the type is one of the *_TYPE constants.
 */
public class Recording {

	/**
	 * Constant defining a recording as a tutorial/test.
	 */
	public final static int TUTOR_TYPE = 0;
	
	/**
	 * Constant defining a recording of a point radar.
	 */
	public final static int RADAR_TYPE = 1;
	
	/**
	 * Constant defining a recording of a path radar.
	 */
	public final static int ROUTE_TYPE = 2;

	/**
	 * Default speed limit.
	 */
	public final static int DEFAULT_LIMIT = 130;

	/**
	 * Function returning the string form of the recording coordinates.
	 * @param lat location latitude
	 * @param lon location longitude
	 * @return the coordinates as "latitude,longitude"
	 */
	protected static String getDefaultLocality(double lat, double lon) {
		// For example, lat 45.5 and lon 9.25 give "45.5,9.25".
		return new StringBuffer(String.valueOf(lat)).append(",").append(lon).toString();
	}

	// Fields
	private long _id; // internal recording id (used by DB)
	/**
	 * No check is made that the value is one of TUTOR_TYPE, RADAR_TYPE or ROUTE_TYPE.
	 */
	private int type; // Recording type (RADAR_TYPE, ROUTE_TYPE, TUTOR_TYPE)
	private GregorianCalendar date; // starting time
	private String locality; // first radar location
	private boolean localityOK; // whether the string of the locality is
	// resolved
	private double latitude; // first radar latitude
	private double longitude; // first radar longitude
	private int limit; // speed limit (km/h)
	private String comment; // associated comment
	private boolean sent; // whether the data has already been sent to the
	// server

	protected MyGeocoder geocoder;
	
	/**
	 * Constructor, creating the recording as a radar at a given position, date
	 * and time.
	 * @param id
	 * 			recording identifier (used by dbs)
	 * @param type
	 * 			type of recording (tutorial, point or route radar)
	 * @param l
	 * 			coordinates of the point radar
	 * @param limit
	 * 			the speed limit associated to the radar (km/h)
	 * @param comment
	 * 			a (possibly null or empty) additional descriptive string
	 * @param sent
	 * 			whether the recording has already been sent to the server
	 */
	public Recording(long id, int type, MyLocation l, int limit, String comment,
			boolean sent) {
		// Passing false with the plain "lat,lon" text makes the other constructor try the geocoder
		// first, so that text is kept only if the lookup fails.
		this(id, type, l.getTime(), getDefaultLocality(l.getLatitude(), l.getLongitude()), false, l
				.getLatitude(), l.getLongitude(), limit, comment, sent);
	}

	/**
	 * Constructor, creating the recording using the data passed as parameters.
	 * @param id
	 * 			recording identifier (used by dbs)
	 * @param type
	 * 			type of recording (tutorial, point or route radar)
	 * @param time
	 * 			recording date and time
	 * @param locality
	 * 			radar place name
	 * @param localityOk
	 * 			whether the place name is reliable
	 * @param lat
	 * 			radar latitude
	 * @param lon
	 * 			radar longitude
	 * @param limit
	 * 			the speed limit associated to the radar (km/h)
	 * @param comment
	 * 			a (possibly null or empty) additional descriptive string
	 * @param sent
	 * 			whether the recording has already been sent to the server
	 */
	public Recording(long id, int type, long time, String locality,
			boolean localityOk, double lat, double lon, int limit,
			String comment, boolean sent) {
		setId(id);
		setType(type);
		setDate(time);
		setLatitude(lat);
		setLongitude(lon);
		setLimit(limit);
		setComment(comment);
		setSent(sent);
		// The coordinates and the geocoder must be set before setLocality, because a locality not
		// marked reliable is looked up from getLatitude()/getLongitude(). Subclasses that override
		// setLocality are also reached from here.
		geocoder = new MyGeocoder();
		setLocality(locality, localityOk);
	}

	/**
	 * Function returning the recording identifier.
	 * 
	 * @return long
	 */
	public long getId() {
		return _id;
	}

	/**
	 * Function setting the recording identifier.
	 * 
	 * @param id
	 *            the recording identifier
	 */
	public void setId(long id) {
		this._id = id;
	}

	/**
	 * Function returning the type of recording.
	 * 
	 * @return int the type of recording
	 */
	public int getType() {
		return type;
	}

	/**
	 * Function setting the type of recording.
	 * 
	 * @param type
	 *            the type of recording
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Function returning the recording date (time) as milliseconds from January
	 * 1, 1970.
	 * 
	 * @return long the date (time) as milliseconds from January 1, 1970.
	 */
	public long getTime() {
		// The value is always a whole number of seconds, because setDate zeroes the milliseconds.
		return date.getTimeInMillis();
	}

	/**
	 * Function returning the recording date (and time).
	 * 
	 * @return GregorianCalendar the recording date (and time).
	 */
	public GregorianCalendar getDate() {
		// This returns the stored calendar itself, so changing it changes the recording's date.
		return date;
	}

	/**
	 * Function setting the recording date and time given in milliseconds from
	 * January 1, 1970.
	 * 
	 * @param time
	 *            the recording date (and time) given in milliseconds from
	 *            January 1, 1970.
	 */
	public void setDate(long time) {
		setDate(MyDateFormat.getInstance().createGC(time));
	}

	/**
	 * Function setting the recording date and time.
	 * 
	 * @param cd
	 *            the recording date and time.
	 */
	public void setDate(GregorianCalendar cd) {
		// This changes the caller's calendar too. A calendar at 12.345 s is stored, and read back
		// by getTime, as 12.000 s.
		cd.set(Calendar.MILLISECOND, 0);
		date = cd;
	}

	/**
	 * Function returning the locality string.
	 * @return the locality string
	 */
	public String getLocality() {
	    return locality;
	}
	
	/**
	 * Function setting the locality string (without specifying whether it is
	 * reliable).
	 * @param locality
	 * 			the locality string
	 */
	public void setLocality(String locality) {
		// This leaves the localityOK flag as it was.
		this.locality = locality;
	}
	
	/**
	 * Function setting the locality string and whether it is accurate.
	 * @param locality
	 * 			the locality string
	 * @param localityOk
	 * 			whether the locality string is accurate
	 */
	public void setLocality(String locality, boolean localityOk) {
		// A reliable string is stored as given. Otherwise a geocoder result replaces it and is
		// marked reliable. On a failed lookup the given string is kept and marked unreliable.
		if (localityOk) {
			setLocality(locality);
			setLocalityOK(localityOk);
		} else {
			try {
				String s = geocoder.getFromLocation(getLatitude(),
						getLongitude());
				// A null lookup is handled like a geocoder exception, so it falls back to the
				// given string.
				if (s == null)
					throw new Exception();
				setLocality(s);
				setLocalityOK(true);
			} catch (Exception e) {
				// Any exception from the geocoder ends up here, so construction never fails
				// because of the lookup.
				setLocality(locality);
				setLocalityOK(false);
			}
		}
	}
	
	/**
	 * Function returning whether the locality string is accurate.
	 * @return true if the locality string is precise, false if it is an
     * approximate definition of the location.
	 */
	public boolean getLocalityOK() {
		return localityOK;
	}

	/**
	 * Function setting whether the locality string is accurate.
	 * @param localityOK
	 * 			whether the locality string is precise.
	 */
	public void setLocalityOK(boolean localityOK) {
		this.localityOK = localityOK;
	}

	/**
	 * Function returning the latitude of the recording starting location.
	 * @return double
	 * 			the latitude of the recording starting location
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * Function setting the latitude of the recording starting location.
	 * @param latitude
	 * 			the latitude of the recording starting location
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Function returning the longitude of the recording starting location.
	 * @return double
	 * 			the longitude of the recording starting location
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * Function setting the longitude of the recording starting location.
	 * @param longitude
	 * 			the longitude of the recording starting location
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Function returning the speed limit detected in the recording.
	 * @return the speed limit detected in the recording
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * Function setting the detected speed limit.
	 * @param limit speed limit
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * Function returning the comment associated with the recording.
	 * @return the comment associated with the recording
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Function setting the recording comment.
	 * @param comment recording comment
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	/**
	 * Function returning whether the recording data has already been sent to 
	 * the community server.
	 * @return true if the recording data has already been sent to 
	 * the community server, false otherwise.
	 */
	public boolean getSent() {
		return sent;
	}

	/**
	 * Function setting whether the recording data has been sent to 
	 * the community server.
	 * @param sent true if the recording data has already been sent to 
	 * the community server, false otherwise.
	 */
	public void setSent(boolean sent) {
		this.sent = sent;
	}
}
