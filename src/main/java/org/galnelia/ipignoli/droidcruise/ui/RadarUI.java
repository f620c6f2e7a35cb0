/*
 * Tracks whether the radar alarm is on, and queues posting radarNotification when it turns on and
 * cancelling it when it turns off.
 */
package org.galnelia.ipignoli.droidcruise.ui;

import org.galnelia.ipignoli.droidcruise.notifications.MyNotification;

public class RadarUI extends UpdatableUI {

    private static final int NOTIFICATION_DELAY = 1;

    private MyNotification radarNotification;
    private boolean radarAlarmOn;

    public RadarUI(MyNotification radarNotification) {
	super(new NotificationDelayer(NOTIFICATION_DELAY));

	this.radarNotification = radarNotification;
	this.radarAlarmOn = false;
    }

    public synchronized void setRadar(boolean value) {
	setRadarAlarm(value);
	radarAlarmOn = value;
    }

    public synchronized boolean isRadarSet() {
	return radarAlarmOn;
    }

    /**
     * With a delay of one, repeated calls with the same value queue nothing after the first.
     */
    private void setRadarAlarm(boolean value) {
	if (value) {
	    if (delayer.shouldNotify(radarNotification, false))
		queueNotification(radarNotification, false);
	} else {
	    if (delayer.shouldNotify(radarNotification, true))
		queueNotification(radarNotification, true);
	}
    }
}
