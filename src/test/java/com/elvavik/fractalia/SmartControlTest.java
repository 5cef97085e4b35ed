/*
 * Drives the smart control screen against the server StandIn calls. open seeds a fresh phone, a
 * gateway it owns and control 001, reaches ControlActivity through dashboard tile 036, and waits
 * for one row. Tests then tap the row's switch, add a control from a scanned code, and rename or
 * delete one by long press. Each checks the row views and the gateway's server state from state().
 * open sets gwmac, screen and list for the helpers, and close backs out of screen after every
 * test.
 */
package com.elvavik.fractalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5: smart control (ControlActivity, ControlAdapter), opened from the dashboard tile. */
@RunWith(RobolectricTestRunner.class)
public class SmartControlTest {

	private String gwmac;
	/**
	 * Replaced in aRefusedFirstListClosesTheLoadingDialog, so close always backs out of the screen
	 * opened last.
	 */
	private ControlActivity screen;
	private ListView list;

	@Test
	public void listsControlsSwitchesOneOnAndAddsAScannedOne() {
		open("Lamp", "close");
		assertEquals("Lamp", text(0, R.id.name));
		// The seeded voltage "220" is shown as a decimal number with a unit, "220.0V".
		assertEquals("220.0V", text(0, R.id.voltage));
		assertEquals(R.drawable.off_control, button(0));

		row(0).findViewById(R.id.control_bt).performClick();
		// The switch answer arrives from a worker thread, so the test waits on the success toast
		// rather than asserting at once.
		StandIn.until("the switch answer", () -> success().equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(state().contains("\"deviceid\":\"001\",\"title\":\"Lamp\""));
		assertTrue(state().contains("\"devicestatus\":\"open\""));
		assertEquals(R.drawable.on_control, button(0));
		// The state just switched to is kept for 20 s, so the next tap switches off again.
		row(0).findViewById(R.id.control_bt).performClick();
		// The latest toast already equals success() from the first tap, so this wait polls the
		// server state instead.
		StandIn.until("the control off", () -> state().contains("\"devicestatus\":\"close\""));
		StandIn.until("the row off", () -> button(0) == R.drawable.off_control);

		screen.findViewById(R.id.titlebar_add).performClick();
		// A code longer than 20 characters keeps only its capitals and digits.
		StandIn.scan(screen, "sn=D4E5F6 type=0F lot=x");
		// The dialog is titled with the id the new control is saved under, 002, as the state check
		// below confirms.
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("002", shadowOf(input).getTitle().toString());
		((EditText) input.findViewById(R.id.et_name_01)).setText("Fan");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// untilLater moves the looper clock on, so the list reload that is posted with a delay
		// runs.
		StandIn.untilLater("the new control in the list", () -> list.getAdapter().getCount() == 2);
		assertEquals("Fan", text(1, R.id.name));
		// Worked example: the 23-character code keeps "D4E5F60F", which is split into sensorcode
		// D4E5F6 and type 0F, the same shape as the seeded code A1B2C30F.
		assertTrue(state().contains(
				"\"typeno\":\"036\",\"deviceid\":\"002\",\"title\":\"Fan\",\"type\":\"0F\",\"sensorcode\":\"D4E5F6\""));
	}

	@Test
	public void aLongPressRenamesAndDeletesAControl() {
		open("Lamp", "open");
		row(0).findViewById(R.id.control_layout).performLongClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) edit.findViewById(R.id.et_name_01)).setText("Heater");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.untilLater("the new name", () -> "Heater".equals(text(0, R.id.name)));
		assertTrue(state().contains("\"deviceid\":\"001\",\"title\":\"Heater\""));

		row(0).findViewById(R.id.control_layout).performLongClick();
		// The delete link in the edit dialog opens a second confirmation, and that dialog's
		// positive button deletes.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		StandIn.untilLater("the empty list", () -> list.getAdapter().getCount() == 0);
		assertFalse(state().contains("\"deviceid\":\"001\""));
	}

	@Test
	public void aSwitchTheGatewayRefusesShowsWhyAndLeavesTheRowOff() {
		open("Lamp", "close");
		// Control 001 is removed on the server after the list has loaded, so the row is still
		// shown while the gateway refuses the switch.
		StandIn.admin("device", "gwmac", gwmac, "typeno", "036", "deviceid", "001", "del", "1");
		row(0).findViewById(R.id.control_bt).performClick();
		StandIn.until("the refusal", () -> "no such control".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.off_control, button(0));
	}

	@Test
	public void aRefusedFirstListClosesTheLoadingDialog() {
		open("Lamp", "close");
		// The first screen is closed and SID is set to a value the server refuses. Then the screen
		// is rebuilt from the same intent, so its first list request fails.
		StandIn.back(screen);
		Zksmart.zksmart.editShare("SID", "expired");
		screen = Robolectric.buildActivity(ControlActivity.class, screen.getIntent()).setup().get();
		// Taken right after setup, this is the loading dialog the refused request must still
		// dismiss.
		Dialog loading = ShadowDialog.getLatestDialog();
		StandIn.until("the loading dialog to close", () -> !loading.isShowing());
	}

	@After
	public void close() {
		// screen stays null when open failed before building it.
		if (screen != null) {
			StandIn.back(screen);
		}
	}

	/** A host phone whose gateway has control 001 (a socket); opens the smart control tile. */
	private void open(String title, String status) {
		String phone = StandIn.newPhone();
		gwmac = StandIn.newMac();
		StandIn.admin("gateway", "gwmac", gwmac, "gwname", "Home", "owner", phone, "hardware",
				"ZK00000000000817010X");
		StandIn.admin("device", "gwmac", gwmac, "typeno", "036", "deviceid", "001", "code",
				"A1B2C30F", "title", title, "devicestatus", status, "voltage", "220");
		screen = Robolectric.buildActivity(ControlActivity.class, StandIn.openTile("036")).setup()
				.get();
		list = (ListView) screen.findViewById(R.id.control_list);
		StandIn.until("the controls", () -> list.getAdapter().getCount() == 1);
	}

	/**
	 * A null convertView makes the adapter inflate a fresh row, so each check sees the adapter's
	 * current data.
	 */
	private View row(int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private String text(int i, int id) {
		return ((TextView) row(i).findViewById(id)).getText().toString();
	}

	/** The drawable the row's on/off button shows. */
	private int button(int i) {
		// The resource id the button's background drawable was created from.
		return shadowOf(row(i).findViewById(R.id.control_bt).getBackground()).getCreatedFromResId();
	}

	private String success() {
		return screen.getString(R.string.ConfigActivity_Execute_successfully);
	}

	private String state() {
		return StandIn.show("gateway", "gwmac=" + gwmac);
	}
}
