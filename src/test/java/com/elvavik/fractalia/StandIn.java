package com.elvavik.fractalia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.elvavik.fractalia.utils.HostSetting;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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
