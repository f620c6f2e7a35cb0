package org.galnelia.ipignoli.droidcruise.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.galnelia.ipignoli.droidcruise.util.MyContext;

/**
 * Created on first use; needs MyContext to already hold a context. Remembers what it posted so an
 * equal notification is not posted or spoken twice until cancelled or replaced under its id.
 */
public class MyNotificationManager  {
	private static MyNotificationManager instance;
	private NotificationManager notificationManager;
	private TextToSpeech tts;
	private boolean mute;
	private Set<MyNotification> notifications;

	public static MyNotificationManager getInstance() {
		if (instance == null)
			instance = new MyNotificationManager();
		return instance;
	}

	private MyNotificationManager() {
		notificationManager = (NotificationManager)MyContext.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		tts = null;
		mute = false;
		notifications = new HashSet<MyNotification>();
	}

	public synchronized TextToSpeech getTts() {
		return tts;
	}

	public synchronized void setTts(TextToSpeech tts) {
		this.tts = tts;
	}

	public synchronized boolean isMute() {
		return mute;
	}

	public synchronized void setMuteOrUnmute() {
		this.mute = !isMute();
	}
	
	/**
	 * Null gives "". Lowercasing comes first so "GPS-Fix" becomes "gps fix" and then "GPS fix".
	 * The Italian replacements then match any original case.
	 */
	private String transformForTTS(CharSequence s) {
		String ret;

		if (s == null)
			ret = "";
		else {
			// TTS non interpreta l'uso del "-"
			ret = s.toString().replace('-', ' ').toLowerCase()
			// TTS fatica a leggere "GPS" e lo distorce...
					.replace("gps", "GPS");
			// TODO qui si potrebbe inserire una tabella di traduzioni
			// italiane troppo stravolte
			if (getTts() != null 
					&& getTts().getLanguage() != null 
					&& getTts().getLanguage().getLanguage() != null
					&& getTts().getLanguage().getLanguage().equals("it"))
				ret = ret
				.replace("tutor", "tùtor")
				.replace("autovelox", "autovèlox")
				.replace("satellit", "satèllit");
		}
		return ret;
	}

	/**
	 * Does nothing while an equal notification (same title and text) is tracked, even if id
	 * differs.
	 */
	public void notify(int id, MyNotification notification) {
		if (!notifications.contains(notification)) {
			// DEFAULT_SOUND is added only for this posting. Restoring it afterwards keeps the
			// object's own defaults for a later send after cancel.
			int saveDefaults = notification.defaults;
			if (!isMute()) {
				// A sound plays only without TTS. With TTS, ticker, title and text are queued
				// after any speech already pending.
				if (getTts() == null)
					notification.defaults |= Notification.DEFAULT_SOUND;
				else {
					getTts().speak(transformForTTS(notification.tickerText), TextToSpeech.QUEUE_ADD, null);
					getTts().speak(transformForTTS(notification.getTitle()), TextToSpeech.QUEUE_ADD, null);
					getTts().speak(transformForTTS(notification.getText()), TextToSpeech.QUEUE_ADD, null);
				}
			}
			notificationManager.notify(id, notification);
			notification.defaults = saveDefaults;
			forget(id);
			notifications.add(notification);
		}
	}

	/**
	 * Forgets every notification counted under id, as the screen holds at most one per id.
	 */
	public void cancel(int id, MyNotification notification) {
		notificationManager.cancel(id);
		forget(id);
	}

	private void forget(int id) {
		Iterator<MyNotification> iter = notifications.iterator();
		while (iter.hasNext())
			if (iter.next().getId() == id)
				iter.remove();
	}

	/**
	 * Cancels only ids this manager posted, then starts an empty set.
	 */
	public void clearAll() {
		Iterator<MyNotification> iter = notifications.iterator();
		while (iter.hasNext()) {
			MyNotification n = iter.next();
			
			notificationManager.cancel(n.getId());
		}
		notifications = new HashSet<MyNotification>();
	}
}
