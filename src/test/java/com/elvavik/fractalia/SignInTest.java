package com.elvavik.fractalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the splash signs in by the phone's MAC; the welcome button picks the next screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Test
	public void signsInByThePhoneMacAndTheWelcomeButtonOpensTheGatewayList() {
		String phone = StandIn.newPhone();
		StandIn.admin("gateway", "gwmac", StandIn.newMac(), "gwname", "Home", "owner", phone);
		ADActivity activity = StandIn.signIn();
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.s_pager)).getAdapter().getCount());
		activity.findViewById(R.id.btn_wel).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityDevices.class.getName(), next.getComponent().getClassName());
	}

	/** No account: the first tap offers the identity choice, a later start's tap stays put. */
	@Test
	public void aPhoneWithoutAccountIsOfferedTheIdentityChoiceOnlyOnTheFirstRun() {
		StandIn.newPhone();
		ADActivity first = startAndAwaitLogin(1);
		assertNull(Zksmart.zksmart.getShareVlues("SID"));
		first.findViewById(R.id.btn_wel).performClick();
		assertEquals(SelectIdentityActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		ADActivity again = startAndAwaitLogin(2);
		again.findViewById(R.id.btn_wel).performClick();
		assertNull(shadowOf(again).getNextStartedActivity());
		assertFalse(again.isFinishing());
	}

	@Test
	public void anUnreachableServerGivesTheNetworkErrorToast() {
		StandIn.newPhone();
		String host = System.getProperty("fractalia.host");
		// Nothing listens on the server's port on this machine's loopback: the request fails.
		System.setProperty("fractalia.host", "127.0.0.1");
		try {
			ADActivity activity = Robolectric.buildActivity(ADActivity.class).setup().get();
			String error = activity.getString(R.string.RouteProvingActivity_network_error);
			StandIn.until("network error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
			assertNull(Zksmart.zksmart.getShareVlues("SID"));
		} finally {
			if (host == null) {
				System.clearProperty("fractalia.host");
			} else {
				System.setProperty("fractalia.host", host);
			}
		}
	}

	/** Starts the splash and waits for its login answer (the n-th it logs). */
	private static ADActivity startAndAwaitLogin(int n) {
		ADActivity activity = Robolectric.buildActivity(ADActivity.class).setup().get();
		StandIn.until("login answer", () -> ShadowLog.getLogsForTag("result").size() == n);
		return activity;
	}
}
