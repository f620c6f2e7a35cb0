/*
 * Uploads a whole route to a fixed web address as one HTTP POST form. The form holds the device
 * identifier, the route id, a start time and one coord[i] field per point. Each poster reuses one
 * HttpClient across calls, and post is synchronized so a poster sends one route at a time. Any
 * reply other than 200 OK becomes an IOException with the reason phrase.
 */
package org.galnelia.ipignoli.droidcruise.http;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.galnelia.ipignoli.droidcruise.position.MyCoordinate;

public class RoutePoster {
	
	private static final String URI_STRING = "http://tracker.example/route1.html";
	private String deviceID;
	private URI uri;
	private HttpClient client;
	
	public RoutePoster(String deviceID) {
		this.deviceID = deviceID;
		
		try {
			uri = new URI(URI_STRING);
		} catch (URISyntaxException e) {
			// the constant URI is always well formed
		}
		client = new DefaultHttpClient();
	}

	/**
	 * waypoints must hold at least one point, since the time field is read from element 0.
	 */
	public synchronized void post( final List<MyCoordinate> waypoints, final long id ) throws ClientProtocolException, IOException {
		HttpPost post = new HttpPost(uri);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(waypoints.size()+1);
		nameValuePairs.add(new BasicNameValuePair("uuid", deviceID));
		nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(id)));
		// Only the first point's time is sent, divided by 1000 with the remainder dropped.
		nameValuePairs.add(new BasicNameValuePair( "time", String.valueOf(waypoints.get(0).getTime()/1000) ));
		for (int i = 0; i < waypoints.size(); i++) {
			// Each point becomes one field holding latitude and longitude joined by a comma, so
			// the first point at 45.5, 9.2 gives coord[0]=45.5,9.2.
			nameValuePairs.add(new BasicNameValuePair( "coord[" + i + "]", new StringBuffer( String.valueOf( waypoints.get(i).getLatitude() ) ).append(",").append( waypoints.get(i).getLongitude() ).toString() ) );
		}
		post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		HttpResponse response = client.execute(post);
		// the client keeps one connection: the reply is read to the end so the next post can use it
		EntityUtils.consume(response.getEntity());
		// Checked after the body is consumed, so an error reply still frees the connection.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new IOException(response.getStatusLine().getReasonPhrase());
		}
	}
}
