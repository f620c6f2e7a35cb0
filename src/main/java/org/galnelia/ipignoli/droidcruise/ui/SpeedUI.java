/*
 * Renders current, average and suggested speed through the theme, each with a level, and queues
 * the speed notification: posted when driving too fast, cancelled otherwise. It uses the default
 * delayer, so a request is queued only on its third consecutive identical call.
 */
package org.galnelia.ipignoli.droidcruise.ui;

import android.widget.ImageView;

import org.galnelia.ipignoli.droidcruise.notifications.MyNotification;
import org.galnelia.ipignoli.droidcruise.routes.Route;
import org.galnelia.ipignoli.droidcruise.themes.Theme;

public class SpeedUI extends UpdatableUI {

    private ImageView[] imgSpeed;
    private ImageView[] imgAverageSpeed;
    private ImageView[] imgSuggestedSpeed;
    private int speedLimitPC;
    private Theme theme;
    private MyNotification notification;

    public SpeedUI(ImageView[] imgSpeed, ImageView[] imgAverageSpeed, 
	    ImageView[] imgSuggestedSpeed, int speedLimitPC,
	    Theme theme, MyNotification notification) {

	this.imgSpeed = imgSpeed;
	this.imgAverageSpeed = imgAverageSpeed;
	this.imgSuggestedSpeed = imgSuggestedSpeed;
	this.speedLimitPC = speedLimitPC;
	this.theme = theme;
	this.notification = notification;
    }

    public void setSpeedLimitPC(int value) {
	speedLimitPC = value;
    }

    /** Mostra le velocita' sul quadro strumenti. */
    public void setSpeed(double speed, double averageSpeed, Route route,
	    boolean isRadarSet, boolean isGpsOk) {
	// Readings under 3.0 are shown as zero.
	if (speed < 3.0) speed = 0.0;

	// Example: a limit of 130 with speedLimitPC 10 gives 143.
	double speedLimit = (route == null) ? 0.0 :
	    route.getLimit() + (route.getLimit() * speedLimitPC / 100);

	// This is the speed needed over the rest of the route for the whole-route average to land on
	// speedLimit: limit + (limit - average) * done / left. Example: limit 143, average 150 and
	// 9000 of 12000 done give -7 * 3 + 143 = 122.
	long suggestedSpeed = (route == null) ? -1 :
	    Math.round ((speedLimit - averageSpeed) *
		    route.getDistance() / (route.getLength() - route.getDistance()) + speedLimit);

	// livelli di visualizzazione del tema
	int speedLevel = Theme.LEVEL_WARNING;
	// LEVEL_WARNING stays whenever the GPS is not OK. With GPS but no route, all three levels are
	// LEVEL_NULL.
	int averageSpeedLevel = Theme.LEVEL_WARNING;
	int suggestedSpeedLevel = Theme.LEVEL_WARNING;

	if (isGpsOk) {

	    speedLevel = Theme.LEVEL_NULL;
	    averageSpeedLevel = Theme.LEVEL_NULL;
	    suggestedSpeedLevel = Theme.LEVEL_NULL;

	    if (route == null) {
		if (delayer.shouldNotify(notification, true))
		    queueNotification(notification, true);

	    } else {
		suggestedSpeed = Math.max(0, suggestedSpeed);

		// Too fast means above the suggested speed, or above the limit while a radar alarm is set.
		if ((speed > suggestedSpeed) || (isRadarSet && (speed > speedLimit))) {
		    speedLevel = Theme.LEVEL_ALERT;

		    if (delayer.shouldNotify(notification, false))
			queueNotification(notification, false);

		} else {
		    speedLevel = Theme.LEVEL_OK;

		    if (delayer.shouldNotify(notification, true))
			queueNotification(notification, true);
		}

		averageSpeedLevel = (averageSpeed > speedLimit) ? Theme.LEVEL_ALERT : Theme.LEVEL_OK;
		suggestedSpeedLevel = (suggestedSpeed < speedLimit) ? Theme.LEVEL_ALERT : Theme.LEVEL_OK;
	    }

	}
	
	theme.setValue(imgSpeed, Math.round(speed), speedLevel);
	theme.setValue(imgAverageSpeed, Math.max(0 ,Math.round(averageSpeed)), averageSpeedLevel);
	// A suggestion above twice the limit is passed as 1000; without a route, -1 is passed as is.
	theme.setValue(imgSuggestedSpeed, (suggestedSpeed > 2.0 * speedLimit) ? 1000 : suggestedSpeed,
		suggestedSpeedLevel);
    }
}
