package org.galnelia.ipignoli.droidcruise.util;

import java.text.DateFormat;
import java.util.GregorianCalendar;

/**
 * Makes the calendars of the recordings and formats them for the recording list.
 */
public class MyDateFormat {
	private static MyDateFormat instance;

	public static synchronized MyDateFormat getInstance() {
		if (instance == null)
			instance = new MyDateFormat();
		return instance;
	}

	public GregorianCalendar createGC(long millis) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(millis);
		return gc;
	}

	public String format(GregorianCalendar gc) {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(gc.getTime());
	}
}
