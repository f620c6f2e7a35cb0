/*
 * Wraps a system notification that keeps its id, title, text and launch intent so it can be
 * rebuilt and posted again later. The constructor fills in the display info once. send refreshes
 * that info from the current title and text, stamps the current time and hands the notification to
 * MyNotificationManager under its id, and cancel removes it there. Equality and hashing use only
 * text and title, and the manager's set relies on them to skip posting the same content twice.
 */
package org.galnelia.ipignoli.droidcruise.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import org.galnelia.ipignoli.droidcruise.util.MyContext;

public class MyNotification extends Notification{
	public MyNotification(MyNotification n) {
		// Rebuilds from another instance's stored fields; icon and ticker come from the public
		// fields inherited from Notification, and any text changed with setText is carried over.
		this(n.id, n.icon, n.tickerText, n.title, n.text, n.notificationIntent);
	}
	public MyNotification(int id, int icon, CharSequence tickerText, String title, String text, Intent notificationIntent) {
		// send sets when to the current time before each post, so the value given here does not
		// reach a posted notification.
		super(icon, tickerText, 1);
		// la notifica si elimina da sola quando viene selezionata
		this.flags |= Notification.FLAG_AUTO_CANCEL;
		// MyContext must already hold a context, or construction fails here.
		this.setLatestEventInfo(MyContext.getInstance().getContext(), title, text, PendingIntent
				.getActivity(MyContext.getInstance().getContext(), 0, notificationIntent, 0));

		this.id = id;
		this.title = title;
		this.text = text;
		this.notificationIntent = notificationIntent;
	}	
	private int id;
	private String title;
	private String text;
	private Intent notificationIntent;	
	
	public int getId() {
		return id;
	}
	public CharSequence getTitle() {
		return title;
	}
	public CharSequence getText() {
		return text;
	}
	/**
	 * Only the field changes; the displayed text follows on the next send, which rebuilds the
	 * event info.
	 */
	public void setText(String text) {
		this.text = text;
	}
	
	public void send() {
		this.setLatestEventInfo(MyContext.getInstance().getContext(), title, text, PendingIntent
				.getActivity(MyContext.getInstance().getContext(), 0, notificationIntent, 0));
		this.when = System.currentTimeMillis();

		// The manager skips the post when an equal notification (same title and text) is already
		// recorded.
		MyNotificationManager.getInstance().notify(id, this);
	}
	
	public void cancel() {
		MyNotificationManager.getInstance().cancel(id, this);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same two fields as equals, so equal notifications hash alike.
		result = prime * result + ((getText() == null) ? 0 : getText().hashCode());
		result = prime * result + ((getTitle() == null) ? 0 : getTitle().hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof MyNotification))
			return false;
		MyNotification other = (MyNotification) obj;
		if (getText() == null) {
			if (other.getText() != null)
				return false;
		} else if (!getText().equals(other.getText()))
			return false;
		if (getTitle() == null) {
			if (other.getTitle() != null)
				return false;
		} else if (!getTitle().equals(other.getTitle()))
			return false;
		return true;
	}
}
