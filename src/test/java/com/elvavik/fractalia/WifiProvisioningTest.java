package com.elvavik.fractalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavik.fractalia.entity.Ap;
import com.elvavik.fractalia.entity.GWList;
import com.elvavik.fractalia.utils.MACTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Adding a gateway over Wi-Fi: SmartLink (type A), EasySdk (type B), AP mode, and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class WifiProvisioningTest {

	@Test
	public void addsAGatewayOfTypeAThroughSmartLinkAndListsIt() {
		String gw = freshModule();
		Activity hint = addChoice(0);
		assertEquals("SSID: \"home\"", text(hint.findViewById(R.id.textViewSSID)));
		hint.findViewById(R.id.yes).performClick();
		Activity route = open(hint, RouteProvingActivity.class);
		((EditText) route.findViewById(R.id.et_psk)).setText("router-pw");
		route.findViewById(R.id.start).performClick();
		Activity proving = open(route, GatewayProvingActivity.class);
		assertTrue(module().contains("\"ssid\":\"home\",\"password\":\"router-pw\""));
		proving.findViewById(R.id.commit).performClick();
		registers(open(proving, SetNameActivity.class), gw, "Flat");
		assertTrue(module().contains("\"server\":\"203.0.113.10\""));
	}

	@Test
	public void addsAGatewayOfTypeBThroughEasySdk() {
		String gw = freshModule();
		Activity route = Robolectric.buildActivity(RouteProvingActivity.class).setup().get();
		route.findViewById(R.id.gwB).performClick();
		((EditText) route.findViewById(R.id.et_psk)).setText("router-pw");
		route.findViewById(R.id.start).performClick();
		Activity proving = open(route, GatewayProvingActivity.class);
		assertTrue(module().contains("\"password\":\"router-pw\""));
		proving.findViewById(R.id.commit).performClick();
		registers(open(proving, SetNameActivity.class), gw, "Shop");
	}

	@Test
	public void addsAGatewayInApModeFromTheModulesOwnScanList() {
		String gw = freshModule();
		List<String> rows = new ArrayList<>(Arrays.asList("ap",
				"1,alarm-system,ACCF00000001,OPEN/NONE,90", "ap", "6,office,ACCF00000002,WPA2PSK/AES,72"));
		// More rows than one 1024-byte read holds.
		for (int i = 10; i < 39; i++) {
			rows.addAll(Arrays.asList("ap", "11,neighbour" + i + ",ACCF000000" + i + ",WPA2PSK/AES,40"));
		}
		StandIn.admin("module", rows.toArray(new String[0]));
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		Activity route = Robolectric.buildActivity(RouteProvingActivity.class).setup().get();
		route.findViewById(R.id.ap_mode).performClick();
		route.findViewById(R.id.ap_mode).performClick();
		assertTrue("the A/B choice is back", route.findViewById(R.id.select_gw).isShown());
		route.findViewById(R.id.ap_mode).performClick();
		route.findViewById(R.id.start).performClick();
		// Out of the module's range for a while: each tick tries again, through one receiver.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).stream()
				.filter(r -> r instanceof RouteProvingActivity.WifiConnectReceiver).count());
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("alarm-system", "ac:cf:00:00:00:01", "", -40, 2412)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int joined = shadowOf(wifi).getLastEnabledNetwork().first;
		assertEquals("\"alarm-system\"", shadowOf(wifi).getWifiConfiguration(joined).SSID);
		StandIn.onWifi("alarm-system");
		Activity aps = open(route, ApListActivity.class);
		ListView list = (ListView) aps.findViewById(R.id.ap_list);
		waitFor("the module's scan list", () -> list.getAdapter().getCount() == 30);
		assertEquals("office", ((Ap) list.getAdapter().getItem(0)).getSsid());
		shadowOf(list).performItemClick(0);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("Enter the password of office network", text(ask.findViewById(R.id.normal_input_hint)));
		((EditText) ask.findViewById(R.id.normal_input_text)).setText("office-pw");
		ask.findViewById(R.id.normal_input_ok).performClick();
		Activity proving = open(aps, GatewayProvingActivity.class);
		proving.findViewById(R.id.commit).performClick();
		registers(open(proving, SetNameActivity.class), gw, "Cabin");
		assertTrue(StandIn.show("gateway", "gwmac=" + gw).contains("\"ssid\":\"office\""));
	}

	@Test
	public void refusesAWrongOrEmptyGatewayPassword() {
		String gw = freshModule();
		Activity proving = Robolectric.buildActivity(GatewayProvingActivity.class,
				provingIntent(gw)).setup().get();
		EditText password = (EditText) proving.findViewById(R.id.et_gw_psk);
		password.setText(" ");
		proving.findViewById(R.id.commit).performClick();
		assertEquals(proving.getString(R.string.GatewayProvingActivity_input_password),
				ShadowToast.getTextOfLatestToast());
		password.setText("654321");
		proving.findViewById(R.id.commit).performClick();
		StandIn.until("the refusal", () -> proving.getString(R.string.password_error)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(proving).getNextStartedActivity());
		assertTrue(module().contains("\"server\":null"));
	}

	@Test
	public void cancelSendsTheExitPacketAndReturnsToTheGatewayList() {
		String gw = freshModule();
		signedIn();
		Activity proving = Robolectric.buildActivity(GatewayProvingActivity.class,
				provingIntent(gw)).setup().get();
		assertFalse(module().contains("\"exited\":true"));
		proving.findViewById(R.id.cancel_gateway).performClick();
		open(proving, ActivityDevices.class);
		assertTrue(module().contains("\"exited\":true"));
	}

	/** What RouteProvingActivity hands on after SmartLink found the module. */
	private static Intent provingIntent(String gw) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GatewayProvingActivity.class);
		intent.putExtra("ssid", "home");
		intent.putExtra("password", "router-pw");
		intent.putExtra("ip", "10.77.0.2");
		intent.putExtra("mac", gw);
		intent.putExtra("flag", "new_wifi");
		return intent;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String module() {
		return StandIn.show("module", "");
	}

	/** A phone of its own on its home Wi-Fi and a new module of its own MAC; returns the MAC. */
	static String freshModule() {
		StandIn.newPhone();
		StandIn.onWifi("home");
		String gw = StandIn.newMac();
		StandIn.admin("module", "mac", gw, "isnew", "1");
		return gw;
	}

	/** Signs in, the phone owning one gateway, and opens the gateway list. */
	private static Activity signedIn() {
		StandIn.admin("gateway", "gwmac", StandIn.newMac(), "gwname", "Old", "owner",
				MACTools.getMacAddress(RuntimeEnvironment.getApplication()));
		return StandIn.gatewayList();
	}

	/** Signs in, taps the gateway list's add and that choice; returns the screen it opens. */
	static Activity addChoice(int which) {
		Activity devices = signedIn();
		devices.findViewById(R.id.titlebar_add).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
		return open(devices, ConnetHintActivity.class);
	}

	/** Waits for the condition, the app's clock following the real one (for its delayed steps). */
	static void waitFor(String what, BooleanSupplier condition) {
		long[] last = { System.currentTimeMillis() };
		StandIn.until(what, () -> {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last[0]));
			last[0] = now;
			return condition.getAsBoolean();
		});
	}

	/** Waits until the activity starts the next screen, checks it is that one and opens it. */
	static Activity open(Activity from, Class<? extends Activity> next) {
		waitFor(next.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(next, intent).setup().get();
	}

	/** Names the gateway, registers it and finds it under that name in the gateway list that opens. */
	static void registers(Activity setName, String gw, String gwName) {
		((EditText) setName.findViewById(R.id.et_gw_name)).setText(gwName);
		((EditText) setName.findViewById(R.id.et_tel)).setText("5551234");
		setName.findViewById(R.id.setname_commit).performClick();
		Activity devices = open(setName, ActivityDevices.class);
		ListView list = (ListView) devices.findViewById(R.id.lv_devices);
		StandIn.until("gateway list", () -> list.getAdapter().getCount() > 0);
		String names = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			GWList row = (GWList) list.getAdapter().getItem(i);
			names += row.getGwmac().equalsIgnoreCase(gw) ? row.getDevicename() : "";
		}
		assertEquals(gwName, names);
	}
}
