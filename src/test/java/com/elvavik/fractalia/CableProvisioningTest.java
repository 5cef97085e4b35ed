/*
 * Robolectric tests for adding a gateway by cable. CableProvingActivity searches for a module,
 * GatewayProvingActivity takes its password, ChangeMacActivity replaces a missing MAC, and
 * SetNameActivity registers the gateway. Shared steps come from WifiProvisioningTest. The three
 * screens keep their UDP sockets in static fields on port 25000, and the After method closes any
 * that are still set so the next test can bind the port again.
 */
package com.elvavik.fractalia;

import static com.elvavik.fractalia.WifiProvisioningTest.freshModule;
import static com.elvavik.fractalia.WifiProvisioningTest.open;
import static com.elvavik.fractalia.WifiProvisioningTest.registers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramSocket;
import java.net.SocketException;

/** Adding a gateway by network cable: UDP discovery and setup on port 25000, and a MAC change. */
@RunWith(RobolectricTestRunner.class)
public class CableProvisioningTest {

	@After
	public void freePort25000() {
		// A field is null when its screen never opened in the test, so only the sockets that are
		// set get closed.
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
		// The hint screen from addChoice(1) has a yes button that opens CableProvingActivity.
		Activity hint = WifiProvisioningTest.addChoice(1);
		hint.findViewById(R.id.yes).performClick();
		Activity proving = provingFound(open(hint, CableProvingActivity.class));
		EditText password = (EditText) proving.findViewById(R.id.et_gw_psk);
		// The wrong password 654321 is refused with password_error, and then 123456 goes on to
		// naming.
		password.setText("654321");
		proving.findViewById(R.id.commit).performClick();
		StandIn.until("the refusal", () -> proving.getString(R.string.password_error)
				.equals(ShadowToast.getTextOfLatestToast()));
		password.setText("123456");
		proving.findViewById(R.id.commit).performClick();
		registers(open(proving, SetNameActivity.class), gw, "Garage");
		// After registration, the module's state holds the server address it was given.
		assertTrue(StandIn.show("module", "").contains("\"server\":\"203.0.113.10\""));
	}

	@Test
	public void aModuleWithoutMacTakesATypedOneBeforeItIsNamed() {
		freshModule();
		// The module's mac field is set so that commit opens ChangeMacActivity instead of naming.
		StandIn.admin("module", "mac", "000000000000");
		Activity proving = provingFound(
				Robolectric.buildActivity(CableProvingActivity.class).setup().get());
		proving.findViewById(R.id.commit).performClick();
		Activity change = open(proving, ChangeMacActivity.class);
		linked(change);
		EditText mac = (EditText) change.findViewById(R.id.mac);
		// The eight characters accf1234 fail the length check, so a mac_length toast shows and no
		// screen starts.
		mac.setText("accf1234");
		change.findViewById(R.id.ok).performClick();
		assertEquals(change.getString(R.string.ChangeMacActivity_mac_length),
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(change).getNextStartedActivity());
		// Text of the right length that the module refuses gives mac_change_fail.
		mac.setText("000000000000");
		change.findViewById(R.id.ok).performClick();
		StandIn.until("the module's refusal", () -> change.getString(
				R.string.ChangeMacActivity_mac_change_fail).equals(ShadowToast.getTextOfLatestToast()));
		String gw = StandIn.newMac();
		// The MAC is typed in lower case, yet the module's state afterwards contains gw exactly as
		// newMac returned it.
		mac.setText(gw.toLowerCase());
		change.findViewById(R.id.ok).performClick();
		registers(open(change, SetNameActivity.class), gw, "Barn");
		assertTrue(StandIn.show("module", "").contains("\"mac\":\"" + gw + "\""));
	}

	@Test
	public void leavingTheCableScreensFreesPort25000AndATakenPortFailsAtOnce() {
		// This intent carries the extras that a found module would pass, so screens open without a
		// search.
		Intent found = new Intent().putExtra("mac", "000000000000").putExtra("ip", "10.77.0.2");
		ActivityController<GatewayProvingActivity> proving = Robolectric.buildActivity(
				GatewayProvingActivity.class, found).setup();
		linked(proving.get());
		// Destroying GatewayProvingActivity must release the port, which is why bind25000 can bind
		// it and close it at once.
		proving.pause().stop().destroy();
		bind25000().close();
		Activity change = Robolectric.buildActivity(ChangeMacActivity.class, found).setup().get();
		linked(change);
		// Cancel on ChangeMacActivity must release the port in the same way.
		change.findViewById(R.id.cancel).performClick();
		// While the test holds the port, ok on a new ChangeMacActivity shows mac_change_fail after
		// a single idle of the main looper, without any waiting.
		try (DatagramSocket taken = bind25000()) {
			Activity again = Robolectric.buildActivity(ChangeMacActivity.class, found).setup().get();
			((EditText) again.findViewById(R.id.mac)).setText(StandIn.newMac());
			again.findViewById(R.id.ok).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(again.getString(R.string.ChangeMacActivity_mac_change_fail),
					ShadowToast.getTextOfLatestToast());
		}
	}

	/** Holds port 25000 once it is free: a closed socket frees it when its receiver has left. */
	private static DatagramSocket bind25000() {
		// The one-element array lets the lambda hand the socket out. The condition stays false
		// while binding throws SocketException.
		DatagramSocket[] port = new DatagramSocket[1];
		StandIn.until("port 25000 to be free", () -> {
			try {
				port[0] = new DatagramSocket(25000);
				return true;
			} catch (SocketException e) {
				return false;
			}
		});
		return port[0];
	}

	private static void linked(Activity screen) {
		// The screen counts as linked once its private mhandler field, read by reflection, is no
		// longer null.
		WifiProvisioningTest.waitFor("the module link", () ->
				ReflectionHelpers.getField(screen, "mhandler") != null);
	}

	/** Starts the search and opens the password screen for the module found. */
	private static Activity provingFound(Activity cable) {
		// Pressing start begins the search, and open then builds the GatewayProvingActivity that
		// the search started.
		cable.findViewById(R.id.start).performClick();
		Activity proving = open(cable, GatewayProvingActivity.class);
		linked(proving);
		return proving;
	}
}
