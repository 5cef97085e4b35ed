package com.elvavik.fractalia;

import static com.elvavik.fractalia.WifiProvisioningTest.freshModule;
import static com.elvavik.fractalia.WifiProvisioningTest.open;
import static com.elvavik.fractalia.WifiProvisioningTest.registers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramSocket;

/** Adding a gateway by network cable: UDP discovery and setup on port 25000, and a MAC change. */
@RunWith(RobolectricTestRunner.class)
public class CableProvisioningTest {

	@After
	public void freePort25000() {
		for (DatagramSocket s : new DatagramSocket[] { CableProvingActivity.socket,
				GatewayProvingActivity.datagramSocket, ChangeMacActivity.socket }) {
			if (s != null) {
				s.close();
			}
		}
	}

	@Test
	public void addsAGatewayFoundOnTheCable() {
		String gw = freshModule();
		Activity hint = WifiProvisioningTest.addChoice(1);
		hint.findViewById(R.id.yes).performClick();
		Activity proving = provingFound(open(hint, CableProvingActivity.class));
		proving.findViewById(R.id.commit).performClick();
		registers(open(proving, SetNameActivity.class), gw, "Garage");
		assertTrue(StandIn.show("module", "").contains("\"server\":\"203.0.113.10\""));
	}

	@Test
	public void aModuleWithoutMacTakesATypedOneBeforeItIsNamed() {
		freshModule();
		StandIn.admin("module", "mac", "000000000000");
		Activity proving = provingFound(
				Robolectric.buildActivity(CableProvingActivity.class).setup().get());
		proving.findViewById(R.id.commit).performClick();
		Activity change = open(proving, ChangeMacActivity.class);
		WifiProvisioningTest.waitFor("the module link", () ->
				ReflectionHelpers.getField(change, "mhandler") != null);
		EditText mac = (EditText) change.findViewById(R.id.mac);
		mac.setText("accf1234");
		change.findViewById(R.id.ok).performClick();
		assertEquals(change.getString(R.string.ChangeMacActivity_mac_length),
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(change).getNextStartedActivity());
		String gw = StandIn.newMac();
		mac.setText(gw.toLowerCase());
		change.findViewById(R.id.ok).performClick();
		registers(open(change, SetNameActivity.class), gw, "Barn");
		assertTrue(StandIn.show("module", "").contains("\"mac\":\"" + gw + "\""));
	}

	/** Starts the search and opens the password screen for the module found. */
	private static Activity provingFound(Activity cable) {
		cable.findViewById(R.id.start).performClick();
		Activity proving = open(cable, GatewayProvingActivity.class);
		WifiProvisioningTest.waitFor("the module link", () ->
				ReflectionHelpers.getField(proving, "mhandler") != null);
		return proving;
	}
}
