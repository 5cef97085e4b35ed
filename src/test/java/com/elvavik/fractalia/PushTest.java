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

import java.time.Duration;
import java.util.Collections;

/** Pushed alarms: MiPush (service/MessageReceiver) and FCM (MyFirebaseMessagingService). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private String gwmac, gwid;

	@Test
	public void aMiPushAlarmIsStoredOnceAndGrowsTheListsAndTheDashboardsBadges() {
		gateway();
		ActivityDevices list = StandIn.gatewayList();
		ListView rows = (ListView) list.findViewById(R.id.lv_devices);
		rows.performItemClick(null, 0, 0);
		ActivityController<HomesDetailActivity> dashboard = Robolectric.buildActivity(
				HomesDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		GridView tiles = (GridView) dashboard.get().findViewById(R.id.homes_dev);
		StandIn.until("the tiles", () -> tiles.getAdapter().getCount() > 0);
		String id = alarm("05", "001");
		push("notification_arrived", id, "Front door", "05", "001");
		push("notification_arrived", id, "Front door", "05", "001");
		idle();
		assertEquals("1", ((DrawCircle) rows.getChildAt(0).findViewById(R.id.num_msg)).getNumber());
		for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
			if ("05".equals(((DeviceTypeList) tiles.getAdapter().getItem(i)).getDeviceno())) {
				assertEquals("1", ((DrawCircle) tiles.getAdapter().getView(i, null, tiles)
						.findViewById(R.id.num_msg)).getNumber());
			}
		}
		DBManager db = new DBManager(app);
		assertFalse("the hint is stored", db.msgId(id));
		assertEquals(1, db.getWarnings(gwid).size());
		assertNull("no lock screen while unlocked", shadowOf(app).getNextStartedActivity());
		dashboard.pause().stop().destroy();
	}

	@Test
	public void whileLockedTheLockScreenOpensAndOnTopANewerAlarmReplacesIt() {
		gateway();
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE))
				.setinRestrictedInputMode(true);
		push("notification_arrived", alarm("05", "001"), "Front door", "05", "001");
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(LockActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("Front door", opened.getStringExtra("trigger"));
		LockActivity lock = Robolectric.buildActivity(LockActivity.class, opened).setup().get();
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, LockActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
		push("notification_arrived", alarm("06", "002"), "Kitchen smoke", "06", "002");
		idle();
		assertEquals("Kitchen smoke",
				((TextView) lock.findViewById(R.id.lock_trigger)).getText().toString());
		assertNull("no second lock screen", shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aTappedNotificationOpensTheMessages() {
		gateway();
		push("notification_clicked", alarm("05", "001"), "Front door", "05", "001");
		assertEquals(MsgActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void afterABootThePhoneSignsInAgain() {
		gateway();
		String[] reply = new String[1];
		ConnetionTools.instean(app).setListener((code, body, flag) -> reply[0] = flag + " " + body);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		StandIn.until("the sign-in", () -> reply[0] != null);
		assertTrue(reply[0], reply[0].matches("2 \\{\"result\":1,.*\"sid\":\"\\w+\".*"));
	}

	@Test
	public void anFcmNotificationSoundsForItsSensorAndStoresAWarning() {
		fcm("title", "Home", "body", "Front door: Door or window opened", "gwid", "7", "deviceid",
				"001", "deviceno", "05", "typeno", "05", "specialsound", "0");
		Notification shown = notification();
		assertEquals("android.resource://com.elvavik.zksmart/raw/door", shown.sound.toString());
		assertEquals("Home", shadowOf(shown).getContentTitle());
		assertEquals(1, new DBManager(app).getWarnings("7").size());
	}

	/** A low battery sounds low; no device stores no warning; no notification part does nothing. */
	@Test
	public void fcmLowBatteryNoDeviceAndDataOnly() {
		fcm("title", "Home", "body", "Low battery", "gwid", "7", "deviceid", "", "specialsound", "1");
		assertEquals("android.resource://com.elvavik.zksmart/raw/low", notification().sound.toString());
		fcm("gwid", "8", "deviceid", "001", "deviceno", "05", "specialsound", "0");
		assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
		assertEquals(0, new DBManager(app).getWarnings("7").size()
				+ new DBManager(app).getWarnings("8").size());
	}

	/** A new phone owning a gateway with a door and a smoke sensor. */
	private void gateway() {
		String phone = StandIn.newPhone();
		gwmac = StandIn.newMac();
		gwid = StandIn.admin("gateway", "gwmac", gwmac, "gwname", "Home", "owner", phone)
				.replaceAll(".*\"gwid\":\"(\\d+)\".*", "$1");
		StandIn.admin("device", "gwmac", gwmac, "typeno", "05", "deviceid", "001", "title",
				"Front door");
		StandIn.admin("device", "gwmac", gwmac, "typeno", "06", "deviceid", "002", "title",
				"Kitchen smoke");
	}

	/** A sensor raises an alarm in the stand-in; returns the id of the message it made. */
	private String alarm(String typeno, String deviceid) {
		return StandIn.admin("alarm", "gwmac", gwmac, "typeno", typeno, "deviceid", deviceid)
				.replaceAll(".*\"hintid\":\"(\\d+)\".*", "$1");
	}

	/** MiPush delivers that message as a sensor warning of this gateway. */
	private void push(String kind, String id, String trigger, String deviceno, String deviceid) {
		String payload = "{\"id\":" + id + ",\"gwid\":\"" + gwid + "\",\"type\":\"warning\","
				+ "\"title\":\"Home\",\"content\":\"" + trigger + ": alarm\",\"extend\":{\"trigger\":\""
				+ trigger + "\",\"deviceid\":\"" + deviceid + "\",\"deviceno\":\"" + deviceno
				+ "\",\"typeno\":\"" + deviceno + "\"}}";
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).putExtra("kind", kind)
				.putExtra("title", "Home")
				.putExtra("content", "{\"data\":\"" + Base64.encodeToString(payload.getBytes(),
						Base64.NO_WRAP) + "\"}")
				.putExtra("sound_uri", "android.resource://com.elvavik.zksmart/raw/door"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** FCM delivers a message with these extras (notification part: title, body). */
	private void fcm(String... extras) {
		Intent intent = new Intent(app, MyFirebaseMessagingService.class).putExtra("from", "fcm");
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		Robolectric.buildService(MyFirebaseMessagingService.class, intent).create()
				.startCommand(0, 1);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Notification notification() {
		return shadowOf(notifications()).getAllNotifications().get(0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
