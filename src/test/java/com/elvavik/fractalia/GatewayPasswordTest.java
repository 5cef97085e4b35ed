/*
 * Checks the gateway password change in CheckPassWardActivity against the record of gwmac, a fresh
 * random mac for each test instance. One test reaches the screen from the settings row with id 105
 * and changes 123456 to 2580. The other builds the screen directly and checks that three refusals
 * leave the stored password at 123456. change returns the toast that answers the OK tap, and state
 * reads the gateway record as JSON text.
 */
package com.elvavik.fractalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.elvavik.fractalia.entity.ConfigData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GatewayPasswordTest {

	/**
	 * A field initializer, so each test instance gets its own mac.
	 */
	private final String gwmac = StandIn.newMac();

	@Test
	public void passwordIsChangedFromTheSettings() {
		gatewayOf(StandIn.newPhone());
		ConfigActivity settings = StandIn.settings(StandIn.gatewayList());
		ListView rows = (ListView) settings.findViewById(R.id.config_list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (((ConfigData) rows.getAdapter().getItem(i)).getId() == 105) {
				// Clicks the row whose ConfigData id is 105, wherever it sits in the list.
				rows.performItemClick(null, i, i);
			}
		}
		Activity screen = Robolectric.buildActivity(CheckPassWardActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals(screen.getString(R.string.CheckPassWardActivity_change_password_successfully),
				change(screen, "123456", "2580", "2580"));
		assertTrue(screen.isFinishing());
		assertTrue(state().contains("\"password\":\"2580\""));
	}

	@Test
	public void mismatchTooLongAndWrongOldPasswordAreRefused() {
		gatewayOf(StandIn.newPhone());
		// Built directly, the screen takes the gateway from the gwMac preference, which the list
		// row click sets otherwise.
		Zksmart.zksmart.editShare("gwMac", gwmac);
		Activity screen = Robolectric.buildActivity(CheckPassWardActivity.class).setup().get();
		assertEquals(screen.getString(R.string.ChangePassWardActivity_password_input_error),
				change(screen, "123456", "2580", "2581"));
		assertEquals(screen.getString(R.string.ChangePassWardActivity_password_length_6),
				change(screen, "123456", "1234567", "1234567"));
		assertEquals(screen.getString(R.string.CheckPassWardActivity_password_change_error),
				change(screen, "654321", "2580", "2580"));
		assertFalse(screen.isFinishing());
		assertTrue(state().contains("\"password\":\"123456\""));
	}

	private void gatewayOf(String phone) {
		StandIn.admin("gateway", "gwmac", gwmac, "gwname", "Home", "owner", phone);
	}

	/** Fills the three fields, taps OK and gives the toast that answers. */
	private static String change(Activity screen, String old, String neu, String again) {
		// The toast count is taken first so the wait ends on a new toast even if its text repeats
		// an earlier one.
		int n = ShadowToast.shownToastCount();
		((EditText) screen.findViewById(R.id.et_org)).setText(old);
		((EditText) screen.findViewById(R.id.et_new)).setText(neu);
		((EditText) screen.findViewById(R.id.et_again)).setText(again);
		screen.findViewById(R.id.btn_check).performClick();
		StandIn.until("the answer", () -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	private String state() {
		return StandIn.show("gateway", "gwmac=" + gwmac);
	}
}
