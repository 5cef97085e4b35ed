package com.elvavik.fractalia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Test
	public void signsInByThePhoneMacAndTheWelcomeButtonOpensTheGatewayList() {
		String phone = StandIn.newPhone();
		StandIn.admin("gateway", "gwmac", StandIn.newMac(), "gwname", "Home", "owner", phone);
		ADActivity activity = Robolectric.buildActivity(ADActivity.class).setup().get();
		StandIn.until("SID", () -> Zksmart.zksmart.getShareVlues("SID") != null);
		activity.findViewById(R.id.btn_wel).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityDevices.class.getName(), next.getComponent().getClassName());
	}
}
