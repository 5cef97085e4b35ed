package com.elvavik.fractalia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elvavik.fractalia.entity.DeviceTypeList;
import com.elvavik.fractalia.utils.HostSetting;
import com.zbar.lib.CaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Test helper: the stand-in's admin calls, a phone of the test's own, and waiting on the app. */
public class StandIn {

	private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() & 0xffff));

	/** POSTs an admin call ("gateway", "device", "alarm", "module") with key/value pairs. */
	public static String admin(String what, String... kv) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(kv[i]).append('=')
						.append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(
					HostSetting.apply("http://203.0.113.10:5580/admin/" + what)).openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			in.transferTo(text);
			return text.toString("UTF-8");
		} catch (Exception e) {
			throw new AssertionError("stand-in admin call " + what, e);
		}
	}

	/** GETs an admin call's state ("module", or "gateway" with "gwmac=..."): the JSON answer. */
	public static String show(String what, String query) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(HostSetting.apply(
					"http://203.0.113.10:5580/admin/" + what + "?" + query)).openConnection();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				in.transferTo(text);
			}
			return text.toString("UTF-8");
		} catch (Exception e) {
			throw new AssertionError("stand-in state " + what, e);
		}
	}

	/** Puts the phone on a connected Wi-Fi network of that name (the extra info carries it quoted). */
	public static void onWifi(String ssid) {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(wifi).setExtraInfo("\"" + ssid + "\"");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(manager.getConnectionInfo().getMacAddress());
		shadowOf(info).setSSID(ssid);
		shadowOf(manager).setConnectionInfo(info);
	}

	/** Signs this phone in the way the app starts: the splash logs in by the phone's MAC. */
	public static ADActivity signIn() {
		ADActivity splash = Robolectric.buildActivity(ADActivity.class).setup().get();
		until("sign-in", () -> Zksmart.zksmart.getShareVlues("SID") != null);
		return splash;
	}

	/** Puts a gateway into the stand-in (admin call "gateway"); returns its id. */
	public static String gateway(String... kv) {
		return admin("gateway", kv).replaceAll(".*\"gwid\":\"(\\d+)\".*", "$1");
	}

	/**
	 * A new phone owning the gateway gwmac ("Home") with a door (05, 001) and a smoke (06, 002)
	 * sensor, signed in; returns the gateway's id.
	 */
	public static String homeWithDoorAndSmoke(String gwmac) {
		String gwid = gateway("gwmac", gwmac, "gwname", "Home", "owner", newPhone());
		admin("device", "gwmac", gwmac, "typeno", "05", "deviceid", "001", "title", "Front door");
		admin("device", "gwmac", gwmac, "typeno", "06", "deviceid", "002", "title", "Kitchen smoke");
		signIn();
		return gwid;
	}

	/** The door (05) or smoke (06) sensor of homeWithDoorAndSmoke raises n alarms. */
	public static void alarms(String gwmac, String typeno, int n) {
		for (int i = 0; i < n; i++) {
			admin("alarm", "gwmac", gwmac, "typeno", typeno, "deviceid", "05".equals(typeno) ? "001" : "002");
		}
	}

	/** Signs this phone in (ADActivity) and opens the gateway list, once it shows a row. */
	public static ActivityDevices gatewayList() {
		signIn();
		ActivityDevices list = Robolectric.buildActivity(ActivityDevices.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.lv_devices);
		until("the gateway list", () -> rows.getAdapter().getCount() > 0);
		return list;
	}

	/** Taps the gear of the list's first gateway; waits until its settings and cloud copy are in. */
	public static ConfigActivity settings(ActivityDevices list) {
		ListView rows = (ListView) list.findViewById(R.id.lv_devices);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.dev_set).performClick();
		ConfigActivity top = Robolectric.buildActivity(ConfigActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		until("the settings and the cloud copy", () -> !loading.isShowing());
		return top;
	}

	/**
	 * Signs this phone in, taps its first gateway in the list and then the dashboard tile of that
	 * device type, as the user does; returns the intent the tile started. The dashboard is closed
	 * again, which stops its timers.
	 */
	public static Intent openTile(String deviceno) {
		Activity list = gatewayList();
		((ListView) list.findViewById(R.id.lv_devices)).performItemClick(null, 0, 0);
		ActivityController<HomesDetailActivity> home = Robolectric.buildActivity(
				HomesDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		GridView tiles = (GridView) home.get().findViewById(R.id.homes_dev);
		Intent[] next = new Intent[1];
		// Tapped again until it opens: some tiles need the gateway's status (its host type) first.
		until("the " + deviceno + " tile to open", () -> {
			for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
				if (deviceno.equals(((DeviceTypeList) tiles.getAdapter().getItem(i)).getDeviceno())) {
					tiles.performItemClick(null, i, i);
				}
			}
			next[0] = shadowOf(home.get()).getNextStartedActivity();
			return next[0] != null;
		});
		home.pause().stop().destroy();
		return next[0];
	}

	/**
	 * Answers the scanner a screen has just opened: types the code into the CaptureActivity
	 * stand-in, taps its OK and hands the result back to the screen.
	 */
	public static void scan(Activity screen, String code) {
		Intent request = shadowOf(screen).getNextStartedActivity();
		if (request == null) {
			fail("no scanner was opened");
		}
		Activity scanner = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
		ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content))
				.getChildAt(0);
		((EditText) form.getChildAt(1)).setText(code);
		form.getChildAt(2).performClick();
		shadowOf(screen).receiveResult(request, shadowOf(scanner).getResultCode(),
				shadowOf(scanner).getResultIntent());
	}

	/** Like until, but the main looper's clock moves on too, so delayed posts (reloads) run. */
	public static void untilLater(String what, BooleanSupplier condition) {
		until(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/**
	 * Backs out of a screen that refreshes itself (its timer stops), and lets the answers still on
	 * their way arrive now rather than in the next test.
	 */
	public static void back(android.app.Activity screen) {
		screen.onBackPressed();
		long end = System.currentTimeMillis() + 1500;
		untilLater("the screen's last answers", () -> System.currentTimeMillis() > end);
	}

	/**
	 * Lays the screen out, then drags a finger over a pull-to-refresh layout by dy pixels (down is
	 * positive; 120 and more trigger it) and lets go.
	 */
	public static void pull(android.view.View layout, int dy) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i <= 5; i++) {
			int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
					: i == 5 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
			layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, action, 100,
					200 + dy * Math.min(i, 4) / 4, 0));
		}
	}

	/** A MAC of 12 hex digits no other test uses. */
	public static String newMac() {
		return String.format("ACCF%08X", SEQ.incrementAndGet() ^ (int) System.nanoTime());
	}

	/** Gives the phone a Wi-Fi MAC of its own, so this test has its own account; returns it. */
	public static String newPhone() {
		String hex = newMac();
		StringBuilder mac = new StringBuilder();
		for (int i = 0; i < 12; i += 2) {
			mac.append(i == 0 ? "" : ":").append(hex, i, i + 2);
		}
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(mac.toString().toLowerCase());
		shadowOf(wifi).setConnectionInfo(info);
		return mac.toString().toLowerCase();
	}

	/** Runs the main looper until the condition holds (answers arrive from worker threads). */
	public static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
