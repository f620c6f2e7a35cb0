/*
 * Walks the XML with a pull parser and acts only on start tags. The root must be routes; each
 * route tag appends a new Route to the list, and the waypoint and radar tags after it go into that
 * latest Route. Any other tag, a parse error or a bad number ends the load with a localized
 * message, which MyAsyncTask shows.
 */
package org.galnelia.ipignoli.droidcruise.controller;

import android.app.Activity;
import android.location.Location;
import android.util.Xml;

import java.io.InputStream;
import java.util.LinkedList;

import org.galnelia.ipignoli.droidcruise.R;
import org.galnelia.ipignoli.droidcruise.routes.Route;
import org.galnelia.ipignoli.droidcruise.routes.RouteList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the route data (res/raw/routes): a routes element holding route elements (name, limit),
 * each with its waypoint and radar elements (lat, lon).
 */
public class RouteLoader extends MyAsyncTask<InputStream, Integer, RouteList> {

	public RouteLoader(Activity activity, EndTaskListener<RouteList> listener) {
		super(activity, listener, R.string.Route_loading);
	}

	@Override
	protected RouteList perform(InputStream... params) throws Exception {
		RouteList routes = new RouteList();
		Route route = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(params[0], null);
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Text, end tags and other events are skipped, so only attributes carry data.
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = parser.getName();
				// Depth 1 is the root element, so a document with any other root fails before a
				// route is read.
				if (parser.getDepth() == 1) {
					if (!tag.equals("routes")) {
						throw new Exception(activity.getString(R.string.err_archive_not_valid));
					}
				} else if (tag.equals("route")) {
					// A missing or non-numeric limit makes parseInt throw NumberFormatException,
					// which the RuntimeException branch turns into a load error.
					route = new Route(parser.getAttributeValue(null, "name"),
							Integer.parseInt(parser.getAttributeValue(null, "limit")),
							new LinkedList<Location>(), new LinkedList<Location>());
					routes.add(route);
				} else if (tag.equals("waypoint")) {
					// route is the last route tag seen; a waypoint before any route hits a null
					// route, and the NullPointerException becomes a load error.
					route.addLocation(readLocation(parser));
				} else if (tag.equals("radar")) {
					route.addRadar(readLocation(parser));
				} else {
					throw new Exception(activity.getString(R.string.err_unhandled_tag) + ": " + tag);
				}
			}
		} catch (XmlPullParserException e) {
			throw new Exception(activity.getString(R.string.err_on_route_load) + ": " + e.getMessage());
		} catch (RuntimeException e) {
			// Here the message uses e's toString, so it keeps the exception class name, for
			// example a NumberFormatException.
			throw new Exception(activity.getString(R.string.err_on_route_load) + ": " + e);
		} finally {
			// The stream is closed on every path, so the caller cannot reuse it.
			params[0].close();
		}
		return routes;
	}

	/**
	 * Parses lat and lon as decimal degrees; a missing attribute makes parseDouble throw, and
	 * perform turns that into a load error.
	 */
	private Location readLocation(XmlPullParser parser) {
		Location l = new Location("routes");
		l.setLatitude(Double.parseDouble(parser.getAttributeValue(null, "lat")));
		l.setLongitude(Double.parseDouble(parser.getAttributeValue(null, "lon")));
		return l;
	}
}
