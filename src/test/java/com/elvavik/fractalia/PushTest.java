/*
 * Feeds pushed alarms into the app by two routes, a MiPush broadcast built by push and an FCM
 * service start built by fcm, then checks stored messages and warnings, badges, notifications and
 * the lock screen. gateway must run first: it sets gwmac and gwid and seeds door sensor 001 (type
 * 05) and smoke sensor 002 (type 06), which alarm and push rely on. alarm raises an alarm on the
 * backend and extracts its hint id from the reply. push wraps that id in a JSON payload,
 * Base64-encodes it under data, broadcasts it and idles the main looper. The shared field type is
 * read by push, so a test changes it before pushing.
 */
package com.elvavik.fractalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavik.fractalia.db.DBManager;
import com.elvavik.fractalia.entity.DeviceTypeList;
import com.elvavik.fractalia.http.ConnetionTools;
import com.elvavik.fractalia.service.MyFirebaseMessagingService;
import com.elvavik.fractalia.view.DrawCircle;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Collections;

/** Pushed alarms: MiPush (service/MessageReceiver) and FCM (MyFirebaseMessagingService). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Reads back what the receivers stored: message ids and warnings per gateway id.
	 */
	private final DBManager db = new DBManager(app);
	/**
	 * type starts as "warning"; the video test sets it to "video" before its push.
	 */
	private String gwmac, gwid, type = "warning";

	@Test
	public void aMiPushAlarmIsStoredOnceAndGrowsTheListsAndTheDashboardsBadges() {
		gateway();
		ActivityDevices list = StandIn.gatewayList();
		ListView rows = (ListView) list.findViewById(R.id.lv_devices);
		// Tapping the first gateway row records the dashboard's intent, which is built just below.
		rows.performItemClick(null, 0, 0);
		ActivityController<HomesDetailActivity> dashboard = Robolectric.buildActivity(
				HomesDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		GridView tiles = (GridView) dashboard.get().findViewById(R.id.homes_dev);
		StandIn.until("the tiles", () -> tiles.getAdapter().getCount() > 0);
		// The same id is pushed twice below; storing it once leaves one warning and badges of 1.
		String id = alarm("05");
		push("notification_arrived", id, "05");
		push("notification_arrived", id, "05");
		idle();
		assertEquals("1", ((DrawCircle) rows.getChildAt(0).findViewById(R.id.num_msg)).getNumber());
		// By this assertion, tile 5 of the dashboard is the door type 05.
		assertEquals("05", ((DeviceTypeList) tiles.getAdapter().getItem(5)).getDeviceno());
		assertEquals("1", ((DrawCircle) tiles.getAdapter().getView(5, null, tiles)
				.findViewById(R.id.num_msg)).getNumber());
		// msgId is expected to give false for an id already stored, as the message says.
		assertFalse("the hint is stored", db.msgId(id));
		assertEquals(1, db.getWarnings(gwid).size());
		// Without a keyguard lock the alarm starts no activity.
		assertNull("no lock screen while unlocked", shadowOf(app).getNextStartedActivity());
		dashboard.pause().stop().destroy();
	}

	@Test
	public void whileLockedTheLockScreenOpensAndOnTopANewerAlarmReplacesIt() {
		gateway();
		// Restricted input mode makes the keyguard read as locked, so the alarm opens
		// LockActivity.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE))
				.setinRestrictedInputMode(true);
		push("notification_arrived", alarm("05"), "05");
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(LockActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("Front door", opened.getStringExtra("trigger"));
		LockActivity lock = Robolectric.buildActivity(LockActivity.class, opened).setup().get();
		// Reports LockActivity as the top task, so the next alarm is expected to update the open
		// lock screen instead of starting another.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, LockActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
		push("notification_arrived", alarm("06"), "06");
		idle();
		assertEquals("Kitchen smoke",
				((TextView) lock.findViewById(R.id.lock_trigger)).getText().toString());
		assertNull("no second lock screen", shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aVideoEventIsKeptAsAMessageButCountsNoAlarm() {
		gateway();
		type = "video";
		String id = alarm("05");
		push("notification_arrived", id, "05");
		assertFalse(db.msgId(id));
		assertEquals(0, db.getWarnings(gwid).size());
	}

	@Test
	public void aTappedNotificationOpensTheMessages() {
		gateway();
		push("notification_clicked", alarm("05"), "05");
		assertEquals(MsgActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void afterABootThePhoneSignsInAgain() {
		gateway();
		String[] reply = new String[1];
		// The listener joins flag and body; the pattern expects flag 2, then JSON with result 1
		// and a sid of word characters.
		ConnetionTools.instean(app).setListener((code, body, flag) -> reply[0] = flag + " " + body);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		StandIn.until("the sign-in", () -> reply[0] != null);
		assertTrue(reply[0], reply[0].matches("2 \\{\"result\":1,.*\"sid\":\"\\w+\".*"));
	}

	@Test
	public void anFcmNotificationSoundsForItsSensorAndStoresAWarning() {
		// Key-value pairs; specialsound "0" with deviceno 05 selects the door tone.
		fcm("title", "Home", "body", "Front door: Door or window opened", "gwid", "7", "deviceid",
				"001", "deviceno", "05", "typeno", "05", "specialsound", "0");
		Notification shown = notification();
		assertEquals("android.resource://com.elvavik.zksmart/raw/door", shown.sound.toString());
		assertEquals("Home", shadowOf(shown).getContentTitle());
		assertEquals(1, db.getWarnings("7").size());
	}

	/** A low battery sounds low; no device stores no warning; no notification part does nothing. */
	@Test
	public void fcmLowBatteryNoDeviceAndDataOnly() {
		// Empty deviceid and specialsound "1" give the low tone and store no warning.
		fcm("title", "Home", "body", "Low battery", "gwid", "7", "deviceid", "", "specialsound", "1");
		assertEquals("android.resource://com.elvavik.zksmart/raw/low", notification().sound.toString());
		// No title or body here, so no notification is added and the count stays at 1.
		fcm("gwid", "8", "deviceid", "001", "deviceno", "05", "specialsound", "0");
		assertEquals(1, notifications().getAllNotifications().size());
		// A sum of zero means that neither gateway id received a warning.
		assertEquals(0, db.getWarnings("7").size() + db.getWarnings("8").size());
	}

	/** A new phone owning a gateway with a door and a smoke sensor. */
	private void gateway() {
		String phone = StandIn.newPhone();
		gwmac = StandIn.newMac();
		gwid = StandIn.gateway("gwmac", gwmac, "gwname", "Home", "owner", phone);
		StandIn.admin("device", "gwmac", gwmac, "typeno", "05", "deviceid", "001", "title",
				"Front door");
		StandIn.admin("device", "gwmac", gwmac, "typeno", "06", "deviceid", "002", "title",
				"Kitchen smoke");
	}

	/** The door (05) or smoke (06) sensor raises an alarm; returns the id of its message. */
	private String alarm(String typeno) {
		// Keeps only the digits of hintid, so a reply holding "hintid":"42" yields "42"; with no
		// match replaceAll returns the whole reply unchanged.
		return StandIn.admin("alarm", "gwmac", gwmac, "typeno", typeno, "deviceid", id(typeno))
				.replaceAll(".*\"hintid\":\"(\\d+)\".*", "$1");
	}

	/** MiPush delivers that message of this gateway's door (05) or smoke (06) sensor. */
	private void push(String kind, String id, String deviceno) {
		// Only 05 and 06 are meant here; any other deviceno falls to the smoke sensor.
		String trigger = "05".equals(deviceno) ? "Front door" : "Kitchen smoke";
		// id is written unquoted as a number; extend carries the trigger and sensor fields that
		// the lock screen and badges read.
		String payload = "{\"id\":" + id + ",\"gwid\":\"" + gwid + "\",\"type\":\"" + type + "\","
				+ "\"title\":\"Home\",\"content\":\"" + trigger + ": alarm\",\"extend\":{\"trigger\":\""
				+ trigger + "\",\"deviceid\":\"" + id(deviceno) + "\",\"deviceno\":\"" + deviceno
				+ "\",\"typeno\":\"" + deviceno + "\"}}";
		// The payload sits Base64-encoded without line breaks in the data field of content;
		// sound_uri is always the door tone.
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).putExtra("kind", kind)
				.putExtra("title", "Home")
				.putExtra("content", "{\"data\":\"" + Base64.encodeToString(payload.getBytes(),
						Base64.NO_WRAP) + "\"}")
				.putExtra("sound_uri", "android.resource://com.elvavik.zksmart/raw/door"));
		// Idling the main looper delivers the broadcast and anything it posts before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String id(String typeno) {
		// Any typeno other than 05 maps to 002.
		return "05".equals(typeno) ? "001" : "002";
	}

	/** FCM delivers a message with these extras (notification part: title, body). */
	private void fcm(String... extras) {
		// extras must have an even length, since each key at i takes its value from i + 1.
		Intent intent = new Intent(app, MyFirebaseMessagingService.class).putExtra("from", "fcm");
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// Flags 0 and start id 1; the service reads its message from the intent extras.
		Robolectric.buildService(MyFirebaseMessagingService.class, intent).create()
				.startCommand(0, 1);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private Notification notification() {
		// The first notification posted; this fails if none was posted.
		return notifications().getAllNotifications().get(0);
	}

	private static void idle() {
		// 100 ms of main looper time for posted badge and list updates.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
