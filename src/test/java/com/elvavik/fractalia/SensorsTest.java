/*
 * Opens FamailyDoorActivity from a dashboard tile of a newly seeded gateway and drives its grid of
 * sensors: badges from a pushed alarm, adding a scanned sensor, renaming, deleting and refusing a
 * full type. hostWith seeds the gateway and its devices and returns the tile's intent. open builds
 * the screen into the shared fields screen and grid and waits for the expected tile count, so it
 * must run before tile, name, longPress or state. state reads the gateway record back from the
 * backend as text for substring checks.
 */
package com.elvavik.fractalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elvavik.fractalia.service.MyFirebaseMessagingService;
import com.elvavik.fractalia.view.DrawCircle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the sensors of one type (FamailyDoorActivity), opened from the dashboard tile. */
@RunWith(RobolectricTestRunner.class)
public class SensorsTest {

	private String gwmac;
	private FamailyDoorActivity screen;
	private GridView grid;

	@Test
	public void listsDoorSensorsWithBadgesAddsAScannedOneAtTheLowestFreeNumberAndOpensRecords() {
		// Door sensors 001 and 003 leave 002 as the lowest free number for the scanned one.
		Intent tile = hostWith("05", "016", "001", "A1B2C305", "Front door", "016", "003",
				"A1B2C405", "Back door");
		// An FCM alarm for sensor 001 sent before opening, so its tile shows badge 1.
		Intent push = new Intent().putExtra("title", "Home").putExtra("body", "Door opened")
				.putExtra("gwid", Zksmart.zksmart.getShareVlues("gwid")).putExtra("deviceno", "05")
				.putExtra("deviceid", "001").putExtra("typeno", "016");
		Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
		// Two sensors plus the trailing add tile make 3.
		open(tile, 3);
		assertEquals("Front door", name(0));
		assertEquals("1", ((DrawCircle) tile(0).findViewById(R.id.num_msg)).getNumber());
		assertEquals(View.INVISIBLE, tile(1).findViewById(R.id.num_msg).getVisibility());
		assertEquals(screen.getString(R.string.FamailyDoorActivity_add_device), name(2));

		// Tapping the add tile at index 2 starts the scanner, whose result StandIn.scan delivers.
		grid.performItemClick(null, 2, 2);
		StandIn.scan(screen, "C0FFEE05");
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		// The name dialog is titled with the number the new sensor gets, 002, the gap between 001
		// and 003.
		assertEquals("002", shadowOf(input).getTitle().toString());
		((EditText) input.findViewById(R.id.et_name_01)).setText("Hall");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.untilLater("the new sensor in the list", () -> grid.getAdapter().getCount() == 4);
		// Hall sorts into index 2, between 001 and 003.
		assertEquals("Hall", name(2));
		// Code "C0FFEE05" is stored as sensorcode "C0FFEE" with type "05".
		assertTrue(state().contains(
				"\"typeno\":\"016\",\"deviceid\":\"002\",\"title\":\"Hall\",\"type\":\"05\",\"sensorcode\":\"C0FFEE\""));

		// Tapping a sensor opens its records for type 05 and clears that tile's badge.
		grid.performItemClick(null, 0, 0);
		Intent records = shadowOf(screen).getNextStartedActivity();
		assertEquals(WaringRecordActivity.class.getName(), records.getComponent().getClassName());
		assertEquals("05", records.getStringExtra("type"));
		assertEquals(View.INVISIBLE, tile(0).findViewById(R.id.num_msg).getVisibility());
	}

	@Test
	public void aLongPressRenamesAndDeletesASensor() {
		// One sensor plus the add tile make 2.
		open(hostWith("05", "016", "001", "A1B2C305", "Front door"), 2);
		longPress(0).setText("Porch");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		StandIn.untilLater("the new name", () -> "Porch".equals(name(0)));
		assertTrue(state().contains("\"deviceid\":\"001\",\"title\":\"Porch\""));

		longPress(0);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		// Delete asks for confirmation first; its positive button removes the sensor.
		edit.findViewById(R.id.input_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		StandIn.untilLater("the list without it", () -> grid.getAdapter().getCount() == 1);
		assertFalse(state().contains("\"deviceid\":\"001\""));
		// The edit dialog must close along with the deletion.
		assertFalse(edit.isShowing());

		// A code of one character still asks for the new sensor's name.
		grid.performItemClick(null, 0, 0);
		// Sensor 001 is free again after the deletion, so the single-character code gets a dialog
		// titled 001.
		StandIn.scan(screen, "5");
		assertEquals("001", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aFullTypeIsRefused() {
		// Four flood sensors fill type 019; with the add tile that is 5 tiles, the add tile at
		// index 4.
		open(hostWith("019", "019", "001", "F101", "Flood 1", "019", "002", "F102", "Flood 2", "019",
				"003", "F103", "Flood 3", "019", "004", "F104", "Flood 4"), 5);
		String full = screen.getString(R.string.FamailyDoorActivity_full);
		// Until the whole gateway's list has come the count is unknown and the scanner opens.
		StandIn.until("the full type refused", () -> {
			// Each try taps the add tile and drops any scanner intent it started, until the full
			// toast appears.
			grid.performItemClick(null, 4, 4);
			shadowOf(screen).getNextStartedActivity();
			return full.equals(ShadowToast.getTextOfLatestToast());
		});
		grid.performItemClick(null, 4, 4);
		// Once the count is known, a tap starts nothing.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/** A host phone with a new gateway and these devices (typeno, id, code, title); opens the tile. */
	private Intent hostWith(String deviceno, String... devices) {
		String phone = StandIn.newPhone();
		gwmac = StandIn.newMac();
		StandIn.admin("gateway", "gwmac", gwmac, "gwname", "Home", "owner", phone);
		// Devices come in groups of four (typeno, id, code, title), so the length must be a
		// multiple of 4.
		for (int i = 0; i < devices.length; i += 4) {
			StandIn.admin("device", "gwmac", gwmac, "typeno", devices[i], "deviceid", devices[i + 1],
					"code", devices[i + 2], "title", devices[i + 3]);
		}
		return StandIn.openTile(deviceno);
	}

	private void open(Intent tile, int tiles) {
		screen = Robolectric.buildActivity(FamailyDoorActivity.class, tile).setup().get();
		grid = (GridView) screen.findViewById(R.id.dev_type);
		// The list arrives asynchronously, so the test polls for the expected tile count.
		StandIn.until("the sensors", () -> grid.getAdapter().getCount() == tiles);
	}

	/** Long-presses a tile; returns the name field of the dialog it opens. */
	private EditText longPress(int i) {
		// Calls the listener directly with a null view; only the position is passed.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, i, i);
		return (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_name_01);
	}

	private View tile(int i) {
		// Builds a new view from the adapter, which reflects current data without waiting for a
		// layout pass.
		return grid.getAdapter().getView(i, null, grid);
	}

	private String name(int i) {
		return ((TextView) tile(i).findViewById(R.id.tile_name)).getText().toString();
	}

	private String state() {
		// Backend record of this gateway, matched by gwmac.
		return StandIn.show("gateway", "gwmac=" + gwmac);
	}
}
