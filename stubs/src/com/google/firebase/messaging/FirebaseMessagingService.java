/* Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a push arrives as the Intent
 * that starts the service. Extras: "from" (sender), "title" and "body" (the notification part,
 * present when either is given), and any other extra, which goes into the data map as text. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Receives pushes and hands each one to onMessageReceived on the main thread.
 */
public abstract class FirebaseMessagingService extends Service {

	/** Called once for every push. */
	public abstract void onMessageReceived(RemoteMessage remoteMessage);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		onMessageReceived(new RemoteMessage(extras));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/** Pushes come only through startService; nothing binds. */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
