/* Stand-in for Firebase Cloud Messaging's RemoteMessage: a push built from the extras of the
 * Intent that started FirebaseMessagingService (see that class for the format). */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * One push: the sender, an optional notification part (title, body) and the data map.
 */
public class RemoteMessage {

	private String from;
	private Map<String, String> data = new HashMap<String, String>();
	private Notification notification;

	/**
	 * "from" is the sender; "title" and "body" make the notification part (none when both are
	 * absent); every other extra goes into the data map as text.
	 */
	public RemoteMessage(Bundle extras) {
		from = extras.getString("from");
		if (extras.containsKey("title") || extras.containsKey("body")) {
			notification = new Notification(extras.getString("title"), extras.getString("body"));
		}
		for (String key : extras.keySet()) {
			if (!key.equals("from") && !key.equals("title") && !key.equals("body")) {
				data.put(key, String.valueOf(extras.get(key)));
			}
		}
	}

	public String getFrom() {
		return from;
	}

	public Map<String, String> getData() {
		return data;
	}

	/** The notification part, or null when the push had none. */
	public Notification getNotification() {
		return notification;
	}

	/**
	 * The part of a push that is shown to the user.
	 */
	public static class Notification {

		private String title;
		private String body;

		Notification(String title, String body) {
			this.title = title;
			this.body = body;
		}

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}
	}
}
