package org.galnelia.ipignoli.droidcruise.routes;

import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A route is a named path of waypoints with radar points on it. It tracks whether a location lies
 * on the path, and how far along it.
 */
public class Route {

	/**
	 * This is added, in metres, to the GPS accuracy as a margin in the box test and the segment
	 * test.
	 */
	private static final int ROAD_WIDTH = 16; // m

	private static final double M_PER_LAT_DEG = 111136.0;
	private static final double M_PER_LON_DEG = 11319.0;
	
	private static final int RADAR_ALERT_DISTANCE = 1000; // m

	
	// Route definition
	private String name; // name of the route
	private int limit; // speed limit
	private List<Location> locations; // list of route waypoints
	private List<Location> radars; // list of route radars

	// Temporary data
	private double minLatitude;
	private double maxLatitude;
	private double minLongitude;
	private double maxLongitude;
	private double length; // route length in meters

	private double distance;

	private LastFound lastFound;
	
	/**
	 * Constructor creating a previously defined route.
	 * @param name
	 * 			name of the route
	 * @param limit
	 * 			speed limit along the route
	 * @param locations
	 * 			waypoints defining the route path
	 * @param radars
	 * 			waypoints defining where in the route there are radars
	 */
	public Route(String name, int limit, List<Location> locations, List<Location> radars) {
		this.name = name;
		this.limit = limit;
		this.locations = new ArrayList<Location>(locations.size());
		this.radars = radars;
		lastFound = null;
		// These sentinels lie outside the valid degree ranges, so the first addLocation sets all
		// four bounds. The given waypoints go through addLocation, so the bounds and the length
		// cover them too.
		maxLatitude = -91.0;
		maxLongitude = -181.0;
		minLatitude = 91.0;
		minLongitude = 181.0;
		length = 0.0;
		distance = 0.0;
		for (Location l : locations)
			addLocation(l);
	}

	public int getLimit() {
		return limit;
	}
	
	/**
	 * Function adding a new location to the route being recorded.
	 * @param l
	 * 			next location to be added
	 * @return
	 * 			always true
	 */
	public boolean addLocation(Location l) {
		// make sure we know which points set the boundary for this recorded
		// route
		if (l.getLatitude() > maxLatitude)
			maxLatitude = l.getLatitude();
		if (l.getLatitude() < minLatitude)
			minLatitude = l.getLatitude();
		if (l.getLongitude() > maxLongitude)
			maxLongitude = l.getLongitude();
		if (l.getLongitude() < minLongitude)
			minLongitude = l.getLongitude();
		// Each new point adds its straight distance, in metres, from the previous point. The first
		// point adds nothing.
		if (locations.size() > 0)
			length += l.distanceTo(locations.get(locations.size()-1));		
		return locations.add(l);
	}

	/**
	 * Function adding a new radar to the route being recorded.
	 * @param l
	 * 			next radar to be added
	 * @return
	 * 			always true
	 */
	public boolean addRadar(Location l) {
		return radars.add(l);
	}
	
	/**
	 * Function returning the approximate length of the path described by the
	 * waypoints currently added.
	 * @return
	 * 			approximate length of the path described by the
	 * 			waypoints currently added
	 */
	public double getLength() {
		return length;
	}
	
	/**
	 * Function initializing the distance traveled.
	 */
	private void resetDistance() {
		distance = 0.0;
	}
	
	/**
	 * Function incrementing the distance traveled
	 * @param d
	 * 			distance to be added (m)
	 */
	private void incrementDistance(double d) {
		distance += d;
	}
	
	/**
	 * Function returning the part of the path already traveled in meters.
	 * @return
	 * 			part of the path already traveled in meters.
	 */
	public synchronized double getDistance() {
		// Synchronised with isInRoute, so a reader never sees the partial sum while it is being
		// rebuilt.
		return distance;
	}
	
	/**
	 * Function returning a route waypoint iterator.
	 * @return
	 * 			a route waypoint iterator
	 */
	public Iterator<Location> locationIterator() {
		return locations.iterator();
	}

	/**
	 * Function returning a route radar iterator.
	 * @return
	 * 			a route radar iterator
	 */
	public Iterator<Location> radarIterator() {
		return radars.iterator();
	}
	
	/**
	 * Function returning whether one of the radar locations is being approached. 
	 * @param l
	 * 			current location
	 * @return
	 * 			true, if location l is less than 1Km away from a radar point
	 * 			that is farther from the route start than l
	 */
	public boolean isRadarApproaching(Location l) {
	    // With no radars or no waypoints, this is never true.
	    if (radars.size() == 0 || locations.size() == 0)
	        return false;

		// Only consider the radar if we are approaching it
		Location start = locations.get(0);
		for (Location r: radars) {
			// Example: radar 500 m from here, start 400 m from here and 900 m from the radar gives
			// true. The straight-line comparison only treats a radar as ahead when it is farther
			// from the start than the current point.
			if (l.distanceTo(r) < RADAR_ALERT_DISTANCE && start.distanceTo(l) < start.distanceTo(r))
				return true;
		}
		return false;
		
		
	}
	
	/**
	 * Function returning whether the current location is in proximity of the route.
	 * @param l
	 *            current location
	 * @param accuracy
	 *            the desired accuracy
	 * @return true if location l is close enough to the route path to have been recorded 
	 * on it, false otherwise.
	 */
	public synchronized boolean isInRoute(Location l, int accuracy) {
		// With no waypoints, the bounds still hold their sentinels.
		if (locations.size() == 0) {
			return false;
		}
		// find out edges of the rectangle encompassing the recorded route 
		double minLatitudeRef = minLatitude
				- (accuracy + ROAD_WIDTH) / M_PER_LAT_DEG;
		// For accuracy 20, the margin is 36 m / 111136, about 0.000324 degrees of latitude.
		double maxLatitudeRef = maxLatitude
				+ (accuracy + ROAD_WIDTH) / M_PER_LAT_DEG;
		// The longitude margin is divided by cos(latitude), so it widens away from the equator. At
		// latitude 0 with accuracy 20 it is 36 / 11319, about 0.00318.
		double minLongitudeRef = minLongitude
				- (accuracy + ROAD_WIDTH)
				/ (M_PER_LON_DEG * Math.cos(Math.toRadians(minLatitude)));
		double maxLongitudeRef = maxLongitude
				+ (accuracy + ROAD_WIDTH)
				/ (M_PER_LON_DEG * Math.cos(Math.toRadians(maxLatitude)));
		// if the current point is outside that rectangle, it's not in the route
		if (l.getLatitude() < minLatitudeRef || l.getLatitude() > maxLatitudeRef
				|| l.getLongitude() < minLongitudeRef
				|| l.getLongitude() > maxLongitudeRef) {
			return false;
		}

		// we need to check point by point all the recorded route, finding
		// whether one of the segments in it matches the basic assumptions
		
		resetDistance();
		// equation: |AB| - |AC| - |BC| == 0 --> C lies on segment AB
		// accuracy of quadrature: 2 * r^2
		double threshold = Math.sqrt(2.0 * Math.pow(accuracy, 2.0)) + ROAD_WIDTH;
		// For accuracy 10, the threshold is 10·√2 + 16, about 30.1 m. With fewer than two
		// waypoints the loop never runs.
		for (int i = 1; i < locations.size(); i++) {
			Location a = locations.get(i-1);
			double ab = a.distanceTo(locations.get(i));
			double ac = a.distanceTo(l);
			double bc = locations.get(i).distanceTo(l);
			// ab - ac - bc is never above 0, and nears 0 as the point nears the segment. Only the
			// first segment within the threshold counts.
			if (Math.abs(ab - ac - bc) > threshold) {
				incrementDistance(ab);
				continue;
			}
			// point matches *this* segment
			boolean result = (lastFound != null) && lastFound.getDirection(l);
			// Distance is the sum of all earlier segments plus the distance into this one. For
			// example, segments of 100 and 200 m, then ac = 50, give 350 m.
			incrementDistance(ac);
			// The next call compares against this segment start and this point's distance from it.
			lastFound = new LastFound(a, l);
			Log.println(Log.DEBUG, "droidcruise.Route.isInRoute",
				this + ": <radar>" + l.getLongitude() + "," + l.getLatitude() + "</radar>");
			// The result is true only when an earlier match exists and the point is now farther
			// from that match's segment start. So the first match always returns false.
			return result;
		}
		
		
		// Here distance holds the sum of every segment.
		return false;
	}

	/**
	 * This holds a segment start and how far a matched point was from it. It is used to tell
	 * whether later points move away from that start.
	 */
	private static class LastFound {
		private Location origin;
		private double distanceFromOrigin;
		
		private LastFound(Location origin, Location point) {
			this.origin = origin;
			distanceFromOrigin = origin.distanceTo(point); 
		}
		
		/**
		 * Equal distances count as not moving away.
		 */
		private boolean getDirection(Location point) {
			return origin.distanceTo(point) > distanceFromOrigin;
		}
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;

		int result = 1;
		// Only the name is hashed, matching equals.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Routes are equal when their names are equal, or both null, whatever their waypoints.
		if (!(obj instanceof Route))
			return false;
		Route other = (Route) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return name;
	}
}
