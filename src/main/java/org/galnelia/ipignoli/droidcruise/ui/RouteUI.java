/*
 * Shows the current route's remaining distance, limit and name, and queues a route notification
 * while a route is active. It uses the default delayer, so a post or cancel is queued only on the
 * third consecutive identical request, as judged by MyNotification.equals.
 */
package org.galnelia.ipignoli.droidcruise.ui;

import android.graphics.Color;
import android.widget.TextView;

import org.galnelia.ipignoli.droidcruise.notifications.MyNotification;
import org.galnelia.ipignoli.droidcruise.routes.Route;

public class RouteUI extends UpdatableUI {

    private static final int DISTANCE_LEFT_WARNING = 25; // percentuale
    private static final int DISTANCE_LEFT_ALERT = 10; // percentuale

    private TextView textLimit;
    private TextView textEnd;
    private TextView textRoute;
    private String defaultMsg;
    private MyNotification routeNotification;

    public RouteUI(TextView textLimit, TextView textEnd, TextView textRoute,
	    String defaultMsg, MyNotification routeNotification) {

	this.textLimit = textLimit;
	this.textEnd = textEnd;
	this.textRoute = textRoute;
	this.defaultMsg = defaultMsg;
	this.routeNotification = routeNotification;

	textRoute.setText(defaultMsg);
    }

    public synchronized String getText() {
	return textRoute.getText().toString();
    }

    public synchronized void setText(Route route) {
	if (route == null) {
	    textEnd.setText("---");
	    textEnd.setTextColor(Color.WHITE);
	    textLimit.setText("---");

	} else {
	    // Example: length 12000 and distance 9000 leave 3000, which is 25 percent, so the colour
	    // stays white; 3456 left shows round(345.6)/100 = 3.46.
	    double distanceLeft = route.getLength() - route.getDistance();
	    double distanceLeftPC = 100.0 * distanceLeft / route.getLength();

	    textEnd.setText(String.valueOf(Math.round(distanceLeft / 10.0) / 100.0f));

	    // Below 10 percent left turns red, below 25 yellow, otherwise white.
	    if (distanceLeftPC < DISTANCE_LEFT_ALERT)
		textEnd.setTextColor(Color.RED);
	    else if (distanceLeftPC < DISTANCE_LEFT_WARNING)
		textEnd.setTextColor(Color.YELLOW);
	    else
		textEnd.setTextColor(Color.WHITE);

	    textLimit.setText(String.valueOf(route.getLimit()));
	}

	String text = (route == null) ? defaultMsg : route.toString();
	textRoute.setText(text);
	// The alarm is on only when the shown text differs from defaultMsg, so a route whose toString
	// equals it counts as none.
	setRouteAlarm(!defaultMsg.equals(text));
    }

    /** Visualizza l'allarme route. */
    private void setRouteAlarm(boolean value) {
	if (value) {
	    textRoute.setTextColor(Color.GREEN);

	    // imposta lo stato della barra di notifica
	    routeNotification = new MyNotification(routeNotification);
	    routeNotification.setText(getText());

	    if (delayer.shouldNotify(routeNotification, false))
		queueNotification(routeNotification, false);

	} else {
	    textRoute.setTextColor(Color.WHITE);

	    if (delayer.shouldNotify(routeNotification, true))
		queueNotification(routeNotification, true);
	}
    }
}
