package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the two servers DroidCruise calls, which can't be had here:
 * - the community tracker (POST /location1.html and /route1.html): a well-formed post is kept
 *   (printed, and held in POSTS) and answered 200; a missing or malformed field gets 400;
 * - the reverse geocoder (GET /maps/geo?q=lat,lon&hl=..&output=xml): answers in the old Google
 *   Maps geocoder's XML with the nearest place of stubs/places.csv within PLACE_RADIUS_M, or with
 *   a status code and no Placemark when no place is near.
 * stubs/hosts points the app's host names at 127.0.0.1, where this listens (port 80 by default).
 * Run by hand from the project root: java stubs/standin/StandInServer.java [port]
 */
public class StandInServer {
	private static final double PLACE_RADIUS_M = 5000;
	private static final double EARTH_RADIUS_M = 6371000;

	/** Each accepted post: the path, then its fields in the order sent. */
	public static final List<Map<String, String>> POSTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("stand-in tracker and geocoder on port " + server.getAddress().getPort());
	}

	public static synchronized void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/location1.html", e -> post(e, "lat", "long", "type"));
		server.createContext("/route1.html", e -> post(e, "coord[0]"));
		server.createContext("/maps/geo", StandInServer::geocode);
		server.start();
	}

	public static synchronized void stop() {
		server.stop(0);
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static void post(HttpExchange e, String... required) throws IOException {
		Map<String, String> fields = parse(new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		boolean ok = "POST".equals(e.getRequestMethod()) && !fields.getOrDefault("uuid", "").isEmpty();
		try {
			Long.parseLong(fields.get("id"));
			Long.parseLong(fields.get("time"));
			for (String name : required)
				if (!fields.containsKey(name))
					ok = false;
			for (Map.Entry<String, String> f : fields.entrySet()) {
				if (f.getKey().startsWith("coord[")) {
					String[] c = f.getValue().split(",");
					ok &= c.length == 2;
					Double.parseDouble(c[0]);
					Double.parseDouble(c[c.length - 1]);
				} else if (!f.getKey().equals("uuid")) {
					Double.parseDouble(f.getValue());
				}
			}
		} catch (NumberFormatException | NullPointerException x) {
			ok = false;
		}
		if (ok) {
			fields.put("path", e.getRequestURI().getPath());
			POSTS.add(fields);
			System.out.println("tracker: " + fields);
		}
		reply(e, ok ? 200 : 400, ok ? "OK" : "Bad Request", "text/plain");
	}

	private static void geocode(HttpExchange e) throws IOException {
		String q = parse(e.getRequestURI().getRawQuery()).getOrDefault("q", "");
		String[] c = q.split(",");
		if (c.length != 2) {
			reply(e, 400, "Bad Request", "text/plain");
			return;
		}
		double lat = Double.parseDouble(c[0]), lon = Double.parseDouble(c[1]);
		String nearest = null;
		double best = PLACE_RADIUS_M;
		for (String line : Files.readAllLines(Paths.get("stubs", "places.csv"))) {
			String[] p = line.split(",");
			if (line.startsWith("#") || p.length != 3)
				continue;
			double d = distance(lat, lon, Double.parseDouble(p[1]), Double.parseDouble(p[2]));
			if (d <= best) {
				best = d;
				nearest = p[0];
			}
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
				.append("<kml xmlns=\"http://earth.google.com/kml/2.0\"><Response><name>").append(q).append("</name>")
				.append("<Status><code>").append(nearest == null ? 602 : 200).append("</code><request>geocode</request></Status>");
		if (nearest != null)
			xml.append("<Placemark id=\"p1\"><AddressDetails><Country><AdministrativeArea><Locality><LocalityName>")
					.append(nearest).append("</LocalityName></Locality></AdministrativeArea></Country></AddressDetails></Placemark>");
		reply(e, 200, xml.append("</Response></kml>\n").toString(), "text/xml; charset=UTF-8");
	}

	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
	}

	private static void reply(HttpExchange e, int status, String body, String type) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		e.getResponseHeaders().set("Content-Type", type);
		e.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = e.getResponseBody()) {
			out.write(bytes);
		}
	}
}
