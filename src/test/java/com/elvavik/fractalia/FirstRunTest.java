/*
 * Runs the first-run screens of a phone with no account. The welcome test follows the splash's
 * welcome button to SelectIdentityActivity and checks the add-gateway choice dialog. The join test
 * first has the host phone read an invitation code from the member screen (inviteCode), then
 * creates a new phone, submits that code and fills the member panel. It follows the started intent
 * to the gateway list. query is the shared step that opens the join panel and submits a code; the
 * refusal test uses it with a blank code and an unknown one.
 */
package com.elvavik.fractalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavik.fractalia.entity.GWList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** First run: the welcome button without an account, adding one's gateway, joining a family. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	@Test
	public void welcomeWithoutAccountOffersTheWaysToAddAGateway() {
		StandIn.newPhone();
		ADActivity ad = Robolectric.buildActivity(ADActivity.class).setup().get();
		ad.findViewById(R.id.btn_wel).performClick();
		SelectIdentityActivity select = Robolectric.buildActivity(SelectIdentityActivity.class,
				shadowOf(ad).getNextStartedActivity()).setup().get();
		select.findViewById(R.id.btn_add_my_gateway).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Four ways are offered; the item at position 1 starts ConnetHintActivity with the extra
		// mode "cable".
		assertEquals(4, choice.getListView().getCount());
		shadowOf(choice).clickOnItem(1);
		Intent next = shadowOf(select).getNextStartedActivity();
		assertEquals(ConnetHintActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("cable", next.getStringExtra("mode"));
	}

	@Test
	public void joinsTheFamilyWhoseCodeTheHostShows() {
		String host = StandIn.newPhone();
		String gwid = StandIn.gateway("gwmac", StandIn.newMac(), "gwname", "Cottage", "owner", host);
		// The code is taken while the host phone is current; the joining phone is created only
		// after it.
		String code = inviteCode(gwid);
		StandIn.newPhone();
		SelectIdentityActivity select = Robolectric.buildActivity(SelectIdentityActivity.class).setup().get();
		query(select, code);
		// The member panel is shown only after the lookup answers, and the gateway line ends with
		// the invited gateway's name.
		StandIn.until("the invited gateway", () -> select.findViewById(R.id.member_panel).isShown());
		assertTrue(((TextView) select.findViewById(R.id.tv_gateway)).getText().toString().endsWith(" Cottage"));
		((EditText) select.findViewById(R.id.et_member_name)).setText("Ann");
		((EditText) select.findViewById(R.id.et_member_tel)).setText("5550002");
		((EditText) select.findViewById(R.id.et_member_no)).setText("2");
		select.findViewById(R.id.btn_join).performClick();
		// Finishing the select screen marks the join done; the intent it started opens the gateway
		// list.
		StandIn.until("joined and signed in", select::isFinishing);
		ActivityDevices home = Robolectric.buildActivity(ActivityDevices.class,
				shadowOf(select).getNextStartedActivity()).setup().get();
		ListView list = (ListView) home.findViewById(R.id.lv_devices);
		StandIn.until("the gateway list", () -> list.getAdapter().getCount() == 1);
		GWList gw = (GWList) list.getAdapter().getItem(0);
		assertEquals("Cottage", gw.getDevicename());
		// isHost "0" on the joined gateway shows the joining phone is not its host.
		assertEquals("0", gw.getIsHost());
	}

	@Test
	public void refusesAnEmptyAndAWrongCode() {
		StandIn.newPhone();
		SelectIdentityActivity select = Robolectric.buildActivity(SelectIdentityActivity.class).setup().get();
		// A blank code is refused at once with the empty-input toast, so no wait is needed; the
		// unknown code is answered later, so that check waits.
		query(select, " ");
		assertEquals(select.getString(R.string.InputDialog_empty), ShadowToast.getTextOfLatestToast());
		query(select, "NOSUCH00");
		StandIn.until("the refusal", () -> "invalid invitation code".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, select.findViewById(R.id.member_panel).getVisibility());
	}

	/** Opens the join panel and looks the code up. */
	private static void query(SelectIdentityActivity select, String code) {
		select.findViewById(R.id.btn_join_family).performClick();
		((EditText) select.findViewById(R.id.et_code)).setText(code);
		select.findViewById(R.id.btn_query).performClick();
	}

	/** The code the host's member screen shows, after the host signed in at the splash. */
	private static String inviteCode(String gwid) {
		StandIn.signIn();
		// Marks the phone as host in shared preferences before the member screen is built, as the
		// invitation button is hidden from members.
		Zksmart.zksmart.editShare("isHost", "1");
		FamailyMemberActivity members = Robolectric.buildActivity(FamailyMemberActivity.class,
				new Intent().putExtra("gwid", gwid)).setup().get();
		members.findViewById(R.id.btn_invitation).performClick();
		StandIn.until("the invitation code", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
