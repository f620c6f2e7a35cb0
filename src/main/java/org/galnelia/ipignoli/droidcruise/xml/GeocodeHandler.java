package org.galnelia.ipignoli.droidcruise.xml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the geocoder's XML reply: the first LocalityName is the place name.
 */
public class GeocodeHandler extends DefaultHandler {
	private StringBuilder text;
	private String locality;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (locality == null && "LocalityName".equals(localName.length() > 0 ? localName : qName))
			text = new StringBuilder();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (text != null)
			text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (text != null) {
			locality = text.toString().trim();
			text = null;
		}
	}

	/**
	 * @return the place name, or null when the reply has none
	 */
	public String getLocality() {
		return locality;
	}
}
