/*
 * Adds a GPRS gateway through GprsProvingActivity using open, registers and waitFor from
 * WifiProvisioningTest. The gateway record has password 4321 and a 2020 clock. A scan fills the
 * IMEI field with "860" plus the mac, and the right password leads to SetNameActivity. The test
 * then waits for the clock to change and checks the phone is bound under 001. The refusal test
 * checks the IMEI-length toast and the wrong-password dialog, with no screen started and no
 * binding. openGprsProving answers the screen's opening question first.
 */
package com.elvavik.fractalia;

import static com.elvavik.fractalia.WifiProvisioningTest.open;
import static com.elvavik.fractalia.WifiProvisioningTest.registers;
import static com.elvavik.fractalia.WifiProvisioningTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a GPRS gateway by its IMEI: password read back (030), phone bound (027), clock (007). */
@RunWith(RobolectricTestRunner.class)
public class GprsProvisioningTest {

	@Test
	public void addsAGprsGatewayByItsScannedImei() {
		String phone = StandIn.newPhone();
		String gw = StandIn.newMac();
		StandIn.admin("gateway", "gwmac", gw, "password", "4321", "clock", "20200101000000");
		Activity gprs = openGprsProving();
		gprs.findViewById(R.id.qr_scan).performClick();
		// The scanned text lands unchanged in the IMEI field.
		StandIn.scan(gprs, "860" + gw);
		assertEquals("860" + gw, ((EditText) gprs.findViewById(R.id.gwIEM)).getText().toString());
		((EditText) gprs.findViewById(R.id.gw_psd)).setText("4321");
		gprs.findViewById(R.id.start).performClick();
		registers(open(gprs, SetNameActivity.class), gw, "Cottage");
		// A clock no longer starting with 2020 shows the gateway clock was set.
		waitFor("the clock", () -> !StandIn.show("gateway", "gwmac=" + gw).contains("\"clock\":\"2020"));
		assertTrue(StandIn.show("gateway", "gwmac=" + gw).contains("\"bound\":{\"001\":\"" + phone + "\"}"));
	}

	@Test
	public void refusesAWrongImeiLengthAndAWrongPassword() {
		StandIn.newPhone();
		String gw = StandIn.newMac();
		StandIn.admin("gateway", "gwmac", gw, "password", "4321");
		Activity gprs = openGprsProving();
		EditText imei = (EditText) gprs.findViewById(R.id.gwIEM);
		EditText password = (EditText) gprs.findViewById(R.id.gw_psd);
		// One character short of the mac is refused at once with a toast.
		imei.setText(gw.substring(1));
		gprs.findViewById(R.id.start).performClick();
		assertEquals(gprs.getString(R.string.GprsProvingActivity_imei_error),
				ShadowToast.getTextOfLatestToast());
		imei.setText(gw);
		password.setText("1234");
		gprs.findViewById(R.id.start).performClick();
		// A wrong password clears the password field, so the wait ends on that before the dialog
		// is read.
		waitFor("the refusal", () -> password.getText().length() == 0);
		TextView said = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_hint);
		assertEquals(gprs.getString(R.string.ConfigActivity_incorrect_pw), said.getText().toString());
		assertNull(shadowOf(gprs).getNextStartedActivity());
		// No key 001 in the record means no phone was bound.
		assertFalse(StandIn.show("gateway", "gwmac=" + gw).contains("\"001\""));
	}

	/** The screen, past its "is GPRS open?" question. */
	private static Activity openGprsProving() {
		Activity gprs = Robolectric.buildActivity(GprsProvingActivity.class).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		return gprs;
	}
}
