/*
 * Drives ConfigActivity, the settings tree, against one gateway record per test and reads back
 * what reached it through state, the record as JSON text. Each level is a ConfigActivity built
 * from the intent its parent started. click finds a row by its ConfigData id, not its position,
 * and dialogs are answered with ok, type and drag. The tree is also kept in the local file
 * UserConfigs.json and in the record's sync.config, which cloud parses. The last test runs
 * SendDataRunnable on threads against a Handler and checks the order of its message codes.
 */
package com.elvavik.fractalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvavik.fractalia.entity.CmdData;
import com.elvavik.fractalia.entity.Config;
import com.elvavik.fractalia.entity.ConfigData;
import com.elvavik.fractalia.utils.SendDataRunnable;
import com.elvavik.fractalia.view.LoadingDialog;
import com.elvavik.fractalia.view.WheelView.LoopView;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GatewaySettingsTest {

	private String gwmac;
	/**
	 * Built by the first openSettings of a test and reused by the later ones.
	 */
	private ActivityDevices list;

	@Before
	public void gatewayOfThisPhone() {
		// A fresh install: no settings file left by another test.
		new File("sdcard/ZkSmart/file/UserConfigs.json").delete();
		String phone = StandIn.newPhone();
		gwmac = StandIn.newMac();
		StandIn.admin("gateway", "gwmac", gwmac, "gwname", "Home", "owner", phone, "hardware",
				"ZK0000000000817010XX");
	}

	@Test
	public void languageIsSentMarkedAndKeptInTheCloudCopy() {
		ConfigActivity top = openSettings();
		assertEquals(Arrays.asList("Language", "Wireless accessories", "Advanced settings",
				"SMS settings", "Change password", "Date and time", "Installation address",
				"About gateway"), titles(top));
		// Language row 12 starts with status "1" in the cloud copy.
		assertEquals("1", cloud(12).getStatus());
		ConfigActivity languages = open(top, 1);
		assertEquals(7, titles(languages).size());
		assertTrue(marked(languages, 12));
		// Choosing 14 takes two confirmations. The toast count is taken between them, so toast(n)
		// waits for the answer to the second.
		click(languages, 14);
		ok();
		int n = ShadowToast.shownToastCount();
		ok();
		assertEquals(top.getString(R.string.ConfigActivity_Execute_successfully), toast(n));
		// Choosing row 14 stores language "3" on the gateway.
		assertTrue(state().contains("\"language\":\"3\""));
		assertTrue(marked(languages, 14));
		assertFalse(marked(languages, 12));
		StandIn.until("German in the cloud copy", () -> "1".equals(cloud(14).getStatus()));
		// Installed again: the tree comes back from the cloud copy.
		new File("sdcard/ZkSmart/file/UserConfigs.json").delete();
		// The file was deleted again, so row 14 can only be marked from the cloud copy.
		assertTrue(marked(open(openSettings(), 1), 14));
	}

	@Test
	public void advancedSettingsAreSent() {
		ConfigActivity advanced = open(openSettings(), 3);
		// Tapping row 32's switch sends setting 005:02 with value 0.
		row(advanced, 32).findViewById(R.id.config_switch).performClick();
		StandIn.until("sound off", () -> state().contains("\"005:02\":\"0\""));
		click(advanced, 40);
		AlertDialog values = ShadowAlertDialog.getLatestAlertDialog();
		// The value at position 44 sends 45, one more than its position.
		values.getListView().performItemClick(null, 44, 44);
		StandIn.until("alarm duration 45", () -> state().contains("\"005:10\":\"45\""));
		click(advanced, 53);
		Dialog times = ShadowDialog.getLatestDialog();
		View slot = times.findViewById(R.id.time_slot_1);
		((CheckBox) slot.findViewById(R.id.slot_set)).setChecked(true);
		drag((LoopView) slot.findViewById(R.id.slot_hour), 15);
		ok();
		// The whole slot value is compared as one string after slot 1 is checked and its hour
		// wheel dragged by one row.
		StandIn.until("auto arm at 01:00", () -> state().contains("\"005:26\":\"101000999909999\""));
	}

	@Test
	public void numberDateAddressAndAccessoryAreSent() {
		StandIn.admin("device", "gwmac", gwmac, "typeno", "015", "deviceid", "002", "title", "Panic");
		StandIn.admin("device", "gwmac", gwmac, "typeno", "018", "deviceid", "002", "title", "Pendant");
		ConfigActivity top = openSettings();
		// Row 104 opens the SMS level and 1041 is its first number.
		click(open(top, 104), 1041);
		type("5550123");
		StandIn.until("SMS number 1", () -> state().contains("\"01\":\"5550123\""));
		click(top, 6);
		drag((LoopView) ShadowDialog.getLatestDialog().findViewById(R.id.year), 25);
		ok();
		// Dragging the year wheel by one row moves the gateway clock to the next year, so only the
		// start of the clock string is compared.
		int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
		StandIn.until("the clock a year on", () -> state().contains("\"clock\":\"" + next));
		click(top, 7);
		int n = ShadowToast.shownToastCount();
		type("Main Street 1");
		assertEquals(top.getString(R.string.ConfigActivity_Execute_successfully), toast(n));
		// A new list built after the address change shows it from the server.
		ActivityDevices again = Robolectric.buildActivity(ActivityDevices.class).setup().get();
		ListView rows = (ListView) again.findViewById(R.id.lv_devices);
		StandIn.until("the address in the list", () -> rows.getAdapter().getCount() > 0 && "Main Street 1"
				.equals(((TextView) row(rows, 0).findViewById(R.id.address)).getText().toString()));
		// Waits until the device titles recorded on the server appear in the local settings file.
		StandIn.until("the accessories synchronised", () -> settingsFile().contains("Pendant"));
		click(top, 2);
		ActivityController<ConfigActivity> level = Robolectric.buildActivity(ConfigActivity.class,
				shadowOf(top).getNextStartedActivity()).setup();
		// Category 22's slot at position 0 becomes deviceid 001 of type 015. Panic already holds
		// 002.
		ListView lv = slots(level.get(), 22);
		lv.performItemClick(null, 0, 0);
		type("Hall button");
		StandIn.until("the slot named", () -> state().contains(
				"\"typeno\":\"015\",\"deviceid\":\"001\",\"title\":\"Hall button\""));
		StandIn.until("the row", () -> "Hall button".equals(((TextView) row(lv, 0)
				.findViewById(R.id.wireless_name)).getText()));
		// Back on the accessories, which reload the settings file: the name stays.
		ListAdapter before = ((ListView) level.get().findViewById(R.id.config_list)).getAdapter();
		// The lifecycle is cycled so the level reloads; the wait is for a new adapter object,
		// since the old one could still show the earlier name.
		level.pause().stop().restart().resume();
		StandIn.until("the reload", () -> before != ((ListView) level.get()
				.findViewById(R.id.config_list)).getAdapter());
		assertEquals("Hall button", ((TextView) row(slots(level.get(), 22), 0)
				.findViewById(R.id.wireless_name)).getText());
		// Medical SOS lists its own slots only, its device in slot 002.
		ListView medical = slots(level.get(), 25);
		// Eight slots are listed, and Pendant, type 018 with deviceid 002, is at position 1.
		assertEquals(8, medical.getCount());
		assertEquals("Pendant", ((TextView) row(medical, 1).findViewById(R.id.wireless_name)).getText());
	}

	/** Taps an accessory category and opens its slots screen; returns the slot list. */
	private static ListView slots(ConfigActivity accessories, int id) {
		click(accessories, id);
		Activity slots = Robolectric.buildActivity(WirelessActivity.class,
				shadowOf(accessories).getNextStartedActivity()).setup().get();
		return (ListView) slots.findViewById(R.id.lv_wireless);
	}

	private static String settingsFile() {
		try {
			// A missing file gives "" so callers keep waiting.
			return new String(Files.readAllBytes(Paths.get("sdcard/ZkSmart/file/UserConfigs.json")), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	@Test
	public void repliesReachTheHandlerInOrder() {
		Zksmart.zksmart.editShare("gwMac", gwmac);
		// A plain Activity hosts the sends instead of a settings screen.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> got = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Each message is recorded as its what, followed by its obj when that is a String.
				got.add(msg.what + (msg.obj instanceof String ? " " + msg.obj : ""));
			}
		};
		LoadingDialog dialog = new LoadingDialog(screen);
		send(new SendDataRunnable(screen, handler, dialog, command("005", "02", "0")), got);
		send(new SendDataRunnable(screen, handler, command("005", "02", "1")), got);
		SendDataRunnable password = new SendDataRunnable(screen, handler, dialog, command("030", null, null));
		password.setisPassword(true);
		send(password, got);
		send(new SendDataRunnable(screen, handler, dialog, command("005", "02", null)), got);
		// This send goes to another handler, so its messages are not in got; the wait is for
		// language 4 stored on the gateway.
		new Thread(new SendDataRunnable(screen, new Handler(Looper.getMainLooper()),
				command("013", null, "4"))).start();
		StandIn.until("French under way", () -> state().contains("\"language\":\"4\""));
		send(new SendDataRunnable(screen, handler, dialog, command("005", "02", "0")), got);
		// The record is marked offline; with setTime(2500) and setProgress(true) this send yields
		// 11 twice, then 4, before its closing 2.
		StandIn.admin("gateway", "gwmac", gwmac, "isonline", "0");
		SendDataRunnable offline = new SendDataRunnable(screen, handler, dialog, command("005", "02", "0"));
		offline.setTime(2500);
		offline.setProgress(true);
		send(offline, got);
		// The expected codes, one send after another: 1 3 2 with a dialog; 3 2 without; 1, 20
		// S123456, 2 for the password read; 1, 5 with its text, 2 for missing data; 1 14 2 while
		// French is under way; then the offline run.
		assertEquals(Arrays.asList("1", "3", "2", "3", "2", "1", "20 S123456", "2",
				"1", "5 setting number and value are required", "2", "1", "14", "2",
				"1", "11", "11", "4", "2"), got);
	}

	/** Runs one send and waits for its last message (2). */
	private void send(SendDataRunnable r, List<String> got) {
		int before = got.size();
		new Thread(r).start();
		// Every send ends with 2, so the wait needs the list to have grown and to end in "2".
		StandIn.until("message 2", () -> got.size() > before && got.get(got.size() - 1).equals("2"));
	}

	private static ConfigData command(String code, String no, String data) {
		ConfigData cd = new ConfigData();
		cd.setCmddata(new CmdData());
		cd.getCmddata().setFuncationCode(code);
		cd.getCmddata().setCommondno(no);
		cd.getCmddata().setData(data);
		return cd;
	}

	private ConfigActivity openSettings() {
		if (list == null) {
			list = StandIn.gatewayList();
		}
		return StandIn.settings(list);
	}

	/** Taps a level's row and opens the sub-level it starts. */
	private static ConfigActivity open(ConfigActivity level, int id) {
		click(level, id);
		return Robolectric.buildActivity(ConfigActivity.class,
				shadowOf(level).getNextStartedActivity()).setup().get();
	}

	private static void click(ConfigActivity level, int id) {
		ListView lv = (ListView) level.findViewById(R.id.config_list);
		lv.performItemClick(null, position(lv, id), 0);
	}

	private static int position(ListView lv, int id) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((ConfigData) lv.getAdapter().getItem(i)).getId() == id) {
				return i;
			}
		}
		// An id absent from the level fails the test instead of clicking a wrong row.
		throw new AssertionError("no setting " + id);
	}

	private static View row(ConfigActivity level, int id) {
		ListView lv = (ListView) level.findViewById(R.id.config_list);
		return row(lv, position(lv, id));
	}

	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	private static boolean marked(ConfigActivity level, int id) {
		return ((RadioButton) row(level, id).findViewById(R.id.config_selected)).isChecked();
	}

	private static List<String> titles(ConfigActivity level) {
		ListView lv = (ListView) level.findViewById(R.id.config_list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			titles.add(((TextView) row(lv, i).findViewById(R.id.config_title)).getText().toString());
		}
		return titles;
	}

	/** Types into the input dialog just opened and taps its OK. */
	private static void type(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.et_name_01)).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so work posted by the OK tap runs before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a toast after the n shown before and gives its text. */
	private static String toast(int n) {
		StandIn.until("the answer", () -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Drags a wheel of that text size (sp) up by one row, slowly, and lets go. */
	private static void drag(LoopView wheel, float textSize) {
		// One row is twice the text size in pixels: 15 sp at a scaledDensity of 1 gives 30 px. The
		// moves are a second apart, so the wheel sees a slow drag.
		float by = 2 * textSize * wheel.getResources().getDisplayMetrics().scaledDensity;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 200 - by, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 200 - by, 0));
	}

	private String state() {
		return StandIn.show("gateway", "gwmac=" + gwmac);
	}

	/** The setting of that id in the gateway's cloud copy. */
	private ConfigData cloud(int id) {
		// data.sync.config holds the tree as a JSON string, so it is read as a string and parsed
		// again by Gson into Config.
		String json = JsonParser.parseString(state()).getAsJsonObject().getAsJsonObject("data")
				.getAsJsonObject("sync").get("config").getAsString();
		for (ConfigData cd : new Gson().fromJson(json, Config.class).getConfig()) {
			if (cd.getId() == id) {
				return cd;
			}
		}
		throw new AssertionError("no setting " + id + " in the cloud copy");
	}
}
