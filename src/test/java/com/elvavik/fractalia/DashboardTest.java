/*
 * Robolectric tests of HomesDetailActivity, a gateway's dashboard. They cover the status images
 * and texts built from the gateway's fields, the unread badge counted from stored warnings, the
 * twelve device tiles in a fixed order and the screen each one opens, clearing alarms, the about
 * screen, and refusal of another member's gateway. The open helper seeds StandIn and the local
 * DBManager, then reaches the dashboard through ActivityDevices the way a user does. It keeps the
 * controller in a field so the After method can take the screen through pause, stop and destroy.
 */
package com.elvavik.fractalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavik.fractalia.db.DBManager;
import com.elvavik.fractalia.entity.DeviceTypeList;
import com.elvavik.fractalia.entity.GWStatus;
import com.elvavik.fractalia.entity.Warning;
import com.elvavik.fractalia.view.DrawCircle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Job 3: a gateway's dashboard from gw/detail and gw/stdtype, its badge, buttons and tiles. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	/**
	 * Set by open or by the refusal test, and torn down by stopTimers after each test.
	 */
	private ActivityController<HomesDetailActivity> controller;
	private String gwid;

	@After
	public void stopTimers() {
		// The controller stays null when no dashboard was opened.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void showsTheGatewayAndItsTilesClearsAlarmsAndOpensEachScreen() {
		String hardware = "HW-GATEWAY-V281703AB";
		// The arguments are 3 stored alarms, no local arming state, and then the gateway's fields
		// as key/value pairs.
		HomesDetailActivity a = open(3, null, "hardware", hardware, "wifi", "3", "GSM", "4",
				"source", "1", "power", "60", "temp", "21.5", "humidity", "40.4", "distributedstate", "1",
				"ishaveman", "1", "signalsound", "0", "days", "200");
		// Here wifi 3 gives wifi_3, GSM 4 gives gsm_4, power 60 gives cell_3, distributedstate 1
		// gives afs_a, ishaveman 1 gives user_org and signalsound 0 gives waring_yel.
		assertEquals(R.drawable.wifi_3, image(a, R.id.status_wifi));
		assertEquals(R.drawable.gsm_4, image(a, R.id.status_gsm));
		assertEquals(R.drawable.energy, image(a, R.id.status_energy));
		assertEquals(R.drawable.cell_3, image(a, R.id.power));
		assertEquals(R.drawable.afs_a, image(a, R.id.status_img));
		assertEquals(R.drawable.user_org, image(a, R.id.ishaveman));
		assertEquals(R.drawable.waring_yel, image(a, R.id.alarm_img));
		// The temperature keeps one decimal with a degree sign, humidity 40.4 is shown as 40%, and
		// days 200 as "200 days".
		assertEquals("21.5\u00b0C", text(a, R.id.status_temp));
		assertEquals("40%", text(a, R.id.humidity));
		assertEquals("200 days", text(a, R.id.effectiveday));
		DrawCircle badge = badge(a);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getNumber());

		GridView grid = (GridView) a.findViewById(R.id.homes_dev);
		// This is the expected tile order by device number. Only 05, the device type of the stored
		// alarms, carries a count of 3.
		String[] order = { "015", "06", "03", "018", "019", "05", "09", "0D", "014", "056", "036",
				"038" };
		for (int i = 0; i < order.length; i++) {
			DeviceTypeList tile = (DeviceTypeList) grid.getAdapter().getItem(i);
			assertEquals(order[i], tile.getDeviceno());
			assertEquals("05".equals(order[i]) ? "3" : "0", tile.getDevicealarmnum());
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			Intent next = shadowOf(a).getNextStartedActivity();
			// Tile 056 opens the camera's MainActivity, 036 opens ControlActivity, 038 opens
			// TimedReminderActivity, and every other tile opens FamailyDoorActivity.
			String screen = order[i].equals("056") ? com.jwkj.activity.MainActivity.class.getName()
					: order[i].equals("036") ? ControlActivity.class.getName()
					: order[i].equals("038") ? TimedReminderActivity.class.getName()
					: FamailyDoorActivity.class.getName();
			assertEquals(screen, next.getComponent().getClassName());
		}
		// Tile 9 (056) takes its name from the camera string.
		assertEquals(a.getString(R.string.HomesDetailActivity_camera),
				((DeviceTypeList) grid.getAdapter().getItem(9)).getDeviceName());

		// After confirming, the badge turns INVISIBLE, clear_success is toasted, and no warnings
		// remain stored for gwid.
		a.findViewById(R.id.clearn_waring).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		StandIn.until("badge hidden", () -> badge.getVisibility() == View.INVISIBLE);
		assertEquals(a.getString(R.string.HomesDetailActivity_clear_success),
				ShadowToast.getTextOfLatestToast());
		assertEquals(0, new DBManager(a).getWarnings(gwid).size());

		// The intent started by the about button is built into AboutGwActivity, which shows the
		// about text, a newline and the hardware string.
		a.findViewById(R.id.about).performClick();
		Intent about = shadowOf(a).getNextStartedActivity();
		AboutGwActivity aboutGw = Robolectric.buildActivity(AboutGwActivity.class, about).setup().get();
		assertEquals(a.getString(R.string.AboutGwActivity_about_gw) + "\n" + hardware,
				((TextView) aboutGw.findViewById(R.id.versionname)).getText().toString());
	}

	/**
	 * Rules behind the dashboard: a type-4 gateway from 11/2016 has timed reminders but no smart
	 * control; no readings, wired network, empty cell; a fresh local arming state beats the
	 * server's; 100 alarms and more show dots.
	 */
	@Test
	public void oldHostsNoReadingsLocalStatesAndManyAlarms() {
		// Worked values: wifi 100 gives lan, power 0 and source 0 give the closed cell and energy
		// images, and 254.0 readings give empty text. The server's distributedstate 1 would show
		// afs_a, but the local "close" saved just now shows afs.
		HomesDetailActivity a = open(100, "close", "hardware", "HW-GATEWAY-V241611AB", "wifi", "100",
				"power", "0", "source", "0", "temp", "254.0", "humidity", "254.0", "distributedstate", "1",
				"signalsound", "1");
		assertEquals(R.drawable.lan, image(a, R.id.status_wifi));
		assertEquals(R.drawable.cell_close, image(a, R.id.power));
		assertEquals(R.drawable.energy_close, image(a, R.id.status_energy));
		assertEquals(R.drawable.waring_red, image(a, R.id.alarm_img));
		assertEquals(R.drawable.afs, image(a, R.id.status_img));
		assertEquals("", text(a, R.id.status_temp));
		assertEquals("", text(a, R.id.humidity));
		// The badge text is three middle dots, U+00B7.
		assertEquals("\u00b7\u00b7\u00b7", badge(a).getNumber());

		GridView grid = (GridView) a.findViewById(R.id.homes_dev);
		// For this hardware string, tile 10 (036) starts nothing and toasts old_gw once the looper
		// idles, while tile 11 (038) still opens TimedReminderActivity.
		grid.performItemClick(grid.getAdapter().getView(10, null, grid), 10, 10);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.HomesDetailActivity_old_gw),
				ShadowToast.getTextOfLatestToast());
		grid.performItemClick(grid.getAdapter().getView(11, null, grid), 11, 11);
		assertEquals(TimedReminderActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anotherMembersGatewayIsRefused() {
		StandIn.gateway("gwmac", StandIn.newMac(), "owner", StandIn.newPhone());
		// The second gateway is opened directly by gwid, not through the device list, and the test
		// expects a "no such gateway" toast and an empty grid.
		String other = StandIn.gateway("gwmac", StandIn.newMac(), "owner", StandIn.newMac());
		StandIn.signIn();
		controller = Robolectric.buildActivity(HomesDetailActivity.class,
				new Intent().putExtra("gwid", other).putExtra("name", "Not mine")).setup();
		StandIn.until("refusal", () -> "no such gateway".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((GridView) controller.get().findViewById(R.id.homes_dev)).getCount());
	}

	/**
	 * Puts a gateway owned by a new phone into the stand-in (key/value pairs), stores n pushed
	 * door alarms and, unless null, an arming state saved just now; signs in and opens the gateway
	 * from the list as the user does; returns the dashboard once it shows the detail and tiles.
	 */
	private HomesDetailActivity open(int alarms, String before, String... kv) {
		// Six slots hold the fixed gwmac, owner and gwname pairs, and kv is copied after them. For
		// example, two kv entries give an array of 8.
		String[] put = new String[kv.length + 6];
		String mac = StandIn.newMac();
		put[0] = "gwmac";
		put[1] = mac;
		put[2] = "owner";
		put[3] = StandIn.newPhone();
		put[4] = "gwname";
		put[5] = "Villa";
		System.arraycopy(kv, 0, put, 6, kv.length);
		gwid = StandIn.gateway(put);
		StandIn.signIn();
		DBManager db = new DBManager(Zksmart.zksmart);
		// Every alarm has device and type 05, and the device ids cycle through 00, 01 and 02. That
		// is why only the 05 tile counts them.
		for (int i = 0; i < alarms; i++) {
			Warning w = new Warning();
			w.setGwid(gwid);
			w.setDeviceno("05");
			w.setDeviceid("0" + (i % 3));
			w.setTypeno("05");
			db.insertWarning(w);
		}
		// The arming state is stamped with the current time as yyyy-MM-dd HH:mm:ss, so the
		// dashboard treats it as fresh.
		if (before != null) {
			GWStatus s = new GWStatus();
			s.setGwid(gwid);
			s.setStatus(before);
			s.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			db.insertGWStatus(s);
		}
		// The test clicks the only row of the gateway list, so the dashboard receives the same
		// intent that the list builds.
		ActivityDevices list = Robolectric.buildActivity(ActivityDevices.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.lv_devices);
		StandIn.until("gateway row", () -> rows.getCount() == 1);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		controller = Robolectric.buildActivity(HomesDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		HomesDetailActivity a = controller.get();
		GridView grid = (GridView) a.findViewById(R.id.homes_dev);
		// Both loads must be done: the grid holds 12 tiles and the days text is no longer empty.
		StandIn.until("detail and tiles", () -> grid.getCount() == 12
				&& text(a, R.id.effectiveday).length() > 0);
		return a;
	}



	/** The unread badge beside the records button (the tiles carry badges of the same id). */
	private static DrawCircle badge(HomesDetailActivity a) {
		// The search starts from msg_search's parent because the tiles also carry views with the
		// id num_msg, and a lookup from the activity could return one of theirs.
		return (DrawCircle) ((View) a.findViewById(R.id.msg_search).getParent())
				.findViewById(R.id.num_msg);
	}

	private static String text(HomesDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int image(HomesDetailActivity a, int id) {
		// Robolectric records the resource id each drawable was created from, so the tests compare
		// images by that id.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
