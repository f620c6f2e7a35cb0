/*
 * Shows the GPS state as an icon and, while locked, queues notifications for it. setState picks
 * the icon, asks the delayer built with a delay of one, and queues a post or cancel that a later
 * sendNotification call carries out. With a delay of one, only the first call after the
 * notification or action changes gets queued.
 */
package org.galnelia.ipignoli.droidcruise.ui;

import android.widget.ImageView;

import org.galnelia.ipignoli.droidcruise.notifications.MyNotification;

public class GpsUI extends UpdatableUI {

    public static final int OUT_OF_SERVICE = 0;
    public static final int TEMPORARILY_UNAVAILABLE = 1;
    public static final int AVAILABLE = 2;
    public static final int INACCURATE = 3;

    private ImageView imgGpsState;

    private int imgResGPSOk, imgResGPSWarning, imgResGPSAlert;
    private MyNotification warningNotification, alertNotification;

    private int state;
    private boolean locked;

    public GpsUI(ImageView imgGpsState,
	    int imgResGPSOk, int imgResGPSWarning, int imgResGPSAlert,
	    MyNotification warningNotification, MyNotification alertNotification) {
	super(new NotificationDelayer(1));

	this.imgGpsState = imgGpsState;
	this.imgResGPSOk = imgResGPSOk;
	this.imgResGPSWarning = imgResGPSWarning;
	this.imgResGPSAlert = imgResGPSAlert;
	this.warningNotification = warningNotification;
	this.alertNotification = alertNotification;

	// -1 matches no constant, so isAvailable stays false until the first setState(AVAILABLE).
	this.state = -1;
	this.locked = false;
    }

    public synchronized boolean isAvailable() {
	return state == AVAILABLE;
    }

    public synchronized void setLocked(boolean value) {
	locked = value;
    }

    public synchronized void setState(int value) {
	state = value;

	// Other values are stored but change nothing else; the delayer is asked only while locked,
	// since && stops at a false locked.
	switch (state) {
	case AVAILABLE:
	    imgGpsState.setImageResource(imgResGPSOk);

	    // Passing true cancels the alert that an unavailable state raised, and with it a warning
	    // from INACCURATE, which is posted under the same id.
	    if (locked && delayer.shouldNotify(alertNotification, true))
		queueNotification(alertNotification, true);

	    break;

	case TEMPORARILY_UNAVAILABLE:
	// Both unavailable states share the same alert and action, so moving between them queues
	// nothing new.
	case OUT_OF_SERVICE:
	    imgGpsState.setImageResource(imgResGPSAlert);

	    if (locked && delayer.shouldNotify(alertNotification, false))
		queueNotification(alertNotification, false);

	    break;

	case INACCURATE:
	    imgGpsState.setImageResource(imgResGPSWarning);

	    if (locked && delayer.shouldNotify(warningNotification, false))
		queueNotification(warningNotification, false);

	    break;
	}
    }
}
