/*
 * Looks up the locality name for a latitude and longitude by sending an HTTP GET to the Google
 * Maps geocoding endpoint and parsing the XML reply with a SAX handler. The one HttpClient made in
 * the constructor is reused for every request. A non-200 status becomes an IOException carrying
 * the reason phrase, and malformed XML surfaces as SAXException, so callers handle all the
 * declared exceptions.
 */
package org.galnelia.ipignoli.droidcruise.position;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.galnelia.ipignoli.droidcruise.xml.GeocodeHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MyGeocoder {
	private static final String URI_STRING = "http://maps.google.com/maps/geo";
	private HttpClient client;
	// TODO: too much specific for our use, ... add paramaters...
	public MyGeocoder() {
		client = new DefaultHttpClient();
	}
	
	/**
	 * Return the locality of the given location by using Google Maps XML API
	 *@param location
	 *@return locality name
	 */
	public String getFromLocation(MyLocation location) throws ClientProtocolException, IOException, URISyntaxException, SAXException, ParserConfigurationException {
		return getFromLocation(location.getLatitude(), location.getLongitude());
	}
	
	public String getFromLocation(double latitude, double longitude) throws ClientProtocolException, IOException, URISyntaxException, SAXException, ParserConfigurationException {
		// The query carries the coordinates as q=lat,lon, the device's default language as hl, and
		// asks for XML; for 45.5, 9.2 in an Italian locale it ends in
		// ?q=45.5,9.2&hl=it&output=xml.
		URI uri = new URI(
			new StringBuffer(URI_STRING)
			.append("?").append("q=").append(latitude).append(",").append(longitude)
			.append("&").append("hl=").append(Locale.getDefault().getLanguage())
			.append("&").append("output=").append("xml")
			.toString()
		);
		HttpGet request = new HttpGet(uri);
	    HttpResponse response = client.execute(request);
	    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
	    	throw new IOException(response.getStatusLine().getReasonPhrase());

	    GeocodeHandler geocode = new GeocodeHandler();

	    SAXParserFactory fact = SAXParserFactory.newInstance();

      	SAXParser parser = fact.newSAXParser();
      	XMLReader xmlReader = parser.getXMLReader();
      	// no external entities from the network response
      	xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      	xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      	xmlReader.setContentHandler(geocode);

		// The body stream is parsed directly, and the locality is read from the handler only after
		// parse has consumed it.
		xmlReader.parse(new InputSource(response.getEntity().getContent()));
      	
      	return geocode.getLocality();
	}
}
