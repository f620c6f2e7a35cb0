/*
 * Sends one position to a fixed web address as an HTTP POST form, together with the device
 * identifier, a record id and a type fixed when the poster is built. Each poster creates one
 * HttpClient and reuses it for every post. post is synchronized, so calls on the same poster run
 * one at a time. Any reply other than 200 OK surfaces as an IOException carrying the reason
 * phrase.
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
import org.galnelia.ipignoli.droidcruise.position.MyLocation;

public class LocationPoster {
	
	private static final String URI_STRING = "http://tracker.example/location1.html";
	private String deviceID;
	private int type;
	private URI uri;
	private HttpClient client;
	
	public LocationPoster( String deviceID, int type ) {
		this.deviceID = deviceID;
		this.type = type;
		
		// URISyntaxException is a checked exception, so it has to be caught even for a constant.
		try {
			uri = new URI( URI_STRING );
		} catch (URISyntaxException e) {
			// the constant URI is always well formed
		}
		client = new DefaultHttpClient();
	}

	public int getType() {
		return type;
	}
	
	public synchronized void post( final MyLocation location, final long id ) throws ClientProtocolException, IOException {
		// Unpacks the location and hands its fields to the numeric overload.
		post( location.getLatitude(), location.getLongitude(), location.getTime(), id );
	}
	
	public synchronized void post( double latitude, double longitude, long time, final long id ) throws ClientProtocolException, IOException {
		HttpPost post = new HttpPost( uri );
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		nameValuePairs.add( new BasicNameValuePair( "uuid", deviceID ) );
		nameValuePairs.add( new BasicNameValuePair( "id", String.valueOf(id) ) );
		// Integer division by 1000 drops the remainder: a time of 1500 is sent as "1".
		nameValuePairs.add( new BasicNameValuePair( "time", String.valueOf(time/1000) ) );
		nameValuePairs.add( new BasicNameValuePair( "lat", String.valueOf(latitude) ) );
		nameValuePairs.add( new BasicNameValuePair( "long", String.valueOf(longitude) ) );
		nameValuePairs.add( new BasicNameValuePair( "type", String.valueOf(type) ) );
		// Encodes the six pairs as a URL-encoded form body, such as
		// uuid=...&id=7&time=1&lat=45.5&long=9.2&type=....
		post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		HttpResponse response = client.execute(post);
		// the client keeps one connection: the reply is read to the end so the next post can use it
		EntityUtils.consume(response.getEntity());
		// The status is checked only after the body is consumed, so a failed post still leaves the
		// connection free.
		if( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) {
			throw new IOException(response.getStatusLine().getReasonPhrase());
		}
	}
}
