package org.galnelia.ipignoli.droidcruise;

import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Robolectric's LocationManager refuses GpsStatus listeners above API 30, while a device running
 * this old target accepts them: this shadow accepts them and lets a test send them events.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {
	final List<GpsStatus.Listener> listeners = new ArrayList<GpsStatus.Listener>();

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return listeners.contains(listener) || listeners.add(listener);
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		listeners.remove(listener);
	}
}
