/* Stand-in for the Xiaomi push SDK's PushMessageReceiver: turns a broadcast with the action
 * ACTION into the matching callback.
 * A message: "kind" = "notification_arrived" | "notification_clicked" | "message" |
 * "pass_through", "title", "content"; every other String extra (e.g. "sound_uri") goes into
 * the message's extra map.
 * A command result: "command" (e.g. "register", "set-alias"), "resultCode" (a number, 0 =
 * success; long, int or text), "reason". Every command goes to onCommandResult; "register"
 * goes to onReceiveRegisterResult first. */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's push receiver; each callback does nothing unless overridden.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	/** The action the app's receiver is registered for. */
	public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		if (extras.containsKey("command")) {
			MiPushCommandMessage command = new MiPushCommandMessage(
					extras.getString("command"),
					Long.parseLong(String.valueOf(extras.get("resultCode"))),
					extras.getString("reason"));
			if ("register".equals(command.getCommand())) {
				onReceiveRegisterResult(context, command);
			}
			onCommandResult(context, command);
			return;
		}
		Map<String, String> extra = new HashMap<String, String>();
		for (String key : extras.keySet()) {
			if (!key.equals("kind") && !key.equals("title") && !key.equals("content")) {
				extra.put(key, extras.getString(key));
			}
		}
		MiPushMessage message = new MiPushMessage(extras.getString("title"),
				extras.getString("content"), extra);
		String kind = extras.getString("kind");
		if ("notification_arrived".equals(kind)) {
			onNotificationMessageArrived(context, message);
		} else if ("notification_clicked".equals(kind)) {
			onNotificationMessageClicked(context, message);
		} else if ("pass_through".equals(kind)) {
			onReceivePassThroughMessage(context, message);
		} else if ("message".equals(kind)) {
			onReceiveMessage(context, message);
		}
	}

	/** A message for the app alone, not shown to the user. */
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		// handled by the app's receiver
	}

	/** A notification was shown. */
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		// handled by the app's receiver
	}

	/** The user tapped a notification. */
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		// handled by the app's receiver
	}

	/** A message of any other kind. */
	public void onReceiveMessage(Context context, MiPushMessage message) {
		// handled by the app's receiver
	}

	/** The result of any command. */
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		// handled by the app's receiver
	}

	/** The result of the register command. */
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		// handled by the app's receiver
	}
}
