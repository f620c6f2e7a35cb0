package org.galnelia.ipignoli.droidcruise.ui;

import org.galnelia.ipignoli.droidcruise.notifications.MyNotification;

/**
 * Notifying works in two stages. shouldNotify decides whether a state has held long enough,
 * queueNotification stores the latest change, and sendNotification later performs it.
 */
public abstract class UpdatableUI {

    /** Controlla l'invio delle notifiche: una notifica viene segnalata solo quando
     * si ripete uguale per un numero prefissato di volte consecutive. */
    protected static class NotificationDelayer {

	/**
	 * The default requires 3 consecutive identical calls.
	 */
	private static final int DELAY = 3;

	protected boolean lastAction;
	protected MyNotification lastNotification;

	private int delay;
	private int times;

	protected NotificationDelayer() {
	    this(DELAY);
	}

	protected NotificationDelayer(int delay) {
	    this.delay = delay;
	    this.times = 0;
	}

	/**
	 * With delay 3, calls A, A, A return false, false, true, and a fourth A returns false. Any
	 * different call restarts the count at 1.
	 */
	protected boolean shouldNotify(MyNotification notification, boolean action) {
	    boolean result = true;

	    if (isEqual(notification, action)) {
		times++;
		// Uses == rather than >=, so each run of identical calls fires exactly once.
		result = (times == delay);

	    } else {
		lastNotification = notification;
		lastAction = action;
		times = 1;
		result = (delay == times);
	    }

	    return result;
	}

	/**
	 * Both the notification and the action must match. At the start, the pair (null, false)
	 * already counts as a repeat.
	 */
	protected boolean isEqual(MyNotification notification, boolean action) {
	    return ((action == lastAction) &&
		    ((notification == null)
			    ? (lastNotification == null) : notification.equals(lastNotification)));
	}
    }

    /** Ritardatore di notifiche. */
    protected NotificationDelayer delayer;

    private boolean cancel;
    private MyNotification notification;
    private boolean mustNotify;

    /** Costruttore che usa un ritardatore di notifica predefinito. */
    protected UpdatableUI() {
	this(new NotificationDelayer());
    }

    /** Costruttore che usa un ritardatore di notifica personalizzato. */
    protected UpdatableUI(NotificationDelayer newDelayer) {
	delayer = newDelayer;
	cancel = false;
	notification = null;
	mustNotify = false;
    }

    /** Controlla se inviare o meno la notifica e in caso effettua l'invio. */
    public synchronized void sendNotification() {

	if (mustNotify) {
	    if (cancel) {
		// Notification is read only while mustNotify is true, which queueNotification sets
		// together with it.
		notification.cancel();
	    } else {
		notification.send();
	    }

	    // Cleared so that later calls send nothing until a different change is queued.
	    mustNotify = false;
	}
    }

    /** Memorizza il messaggio che dovra' essere visualizzato. */
    protected synchronized void queueNotification(MyNotification newNotification,
	    boolean cancelNotification) {

	// Only a change from the last queued pair is stored, even if that pair was already sent.
	// Re-sending the same notification is therefore suppressed.
	if (!isEqual(newNotification, cancelNotification)) {
	    notification = newNotification;
	    cancel = cancelNotification;
	    mustNotify = true;
	}
    }

    protected boolean isEqual(MyNotification newNotification, boolean cancelNotification) {
	return ((cancelNotification == cancel) && ((newNotification == null)
		? (notification == null) : (newNotification.equals(notification))));
    }
}
