/*
 * Drives the gateway's member screen through the app's own screens. openMembers signs in, opens
 * the one listed gateway and taps the dashboard's members button, and the intent that button
 * started is used to build FamailyMemberActivity, in the host test twice. The host test reads an
 * invitation code from a dialog and has a second phone join with it through ConnetionTools. It
 * then builds the screen again to see both rows and removes the joined one. The member test checks
 * that the invitation button and every row's delete button are hidden. StandIn.admin records the
 * gateway before openMembers runs.
 */
package com.elvavik.fractalia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elvavik.fractalia.entity.GWMember;
import com.elvavik.fractalia.http.ConnetionTools;
import com.elvavik.fractalia.rev.Result;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The members of a gateway, reached from its dashboard: the host removes one and invites. */
@RunWith(RobolectricTestRunner.class)
public class FamilyMembersTest {

	@Test
	public void hostSeesTheMembersAndRemovesOne() {
		String host = StandIn.newPhone();
		// The signed-in phone is the owner, so the first screen lists one row, the owner with tel
		// 5550001.
		StandIn.admin("gateway", "gwmac", StandIn.newMac(), "gwname", "Flat", "owner", host, "ownertel",
				"5550001");
		Intent opened = openMembers();
		FamailyMemberActivity members = Robolectric.buildActivity(FamailyMemberActivity.class, opened)
				.setup().get();
		ListView list = (ListView) members.findViewById(R.id.lv_member);
		StandIn.until("the host listed", () -> list.getAdapter().getCount() == 1);
		members.findViewById(R.id.btn_invitation).performClick();
		StandIn.until("the invitation code", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The dialog's message is the code itself, passed unchanged to join.
		join(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Built again from the same intent so the list is loaded anew after the join; the first
		// screen is not reused.
		FamailyMemberActivity again = Robolectric.buildActivity(FamailyMemberActivity.class, opened)
				.setup().get();
		ListView rows = (ListView) again.findViewById(R.id.lv_member);
		StandIn.until("both members", () -> rows.getAdapter().getCount() == 2);
		assertEquals("5550001", ((GWMember) rows.getAdapter().getItem(0)).getTel());
		assertEquals("Ann", ((GWMember) rows.getAdapter().getItem(1)).getName());
		// The owner's row at position 0 has no delete button, while the joined member at position
		// 1 has one. Confirming its dialog leaves only the owner.
		assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows)
				.findViewById(R.id.member_delete).getVisibility());
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.member_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.until("the member removed", () -> rows.getAdapter().getCount() == 1);
		assertEquals("5550001", ((GWMember) rows.getAdapter().getItem(0)).getTel());
	}

	@Test
	public void aMemberCannotManage() {
		String phone = StandIn.newPhone();
		// The owner here is another random value and the signed-in phone only a member, so two
		// rows are listed.
		StandIn.admin("gateway", "gwmac", StandIn.newMac(), "gwname", "Barn", "owner", StandIn.newMac(),
				"member", phone);
		FamailyMemberActivity member = Robolectric.buildActivity(FamailyMemberActivity.class,
				openMembers()).setup().get();
		ListView rows = (ListView) member.findViewById(R.id.lv_member);
		StandIn.until("the list", () -> rows.getAdapter().getCount() == 2);
		assertEquals(View.GONE, member.findViewById(R.id.btn_invitation).getVisibility());
		// Checks both rows by building each row view with no recycled view.
		for (int i = 0; i < 2; i++) {
			assertEquals(View.GONE, rows.getAdapter().getView(i, null, rows)
					.findViewById(R.id.member_delete).getVisibility());
		}
	}

	/**
	 * Signs the phone in at the splash, opens its gateway from the list and taps the dashboard's
	 * members button; returns the intent that button started.
	 */
	private static Intent openMembers() {
		StandIn.signIn();
		ActivityDevices home = Robolectric.buildActivity(ActivityDevices.class).setup().get();
		ListView gateways = (ListView) home.findViewById(R.id.lv_devices);
		StandIn.until("the gateway list", () -> gateways.getAdapter().getCount() == 1);
		// The row click starts the dashboard; its intent is taken from the list activity's shadow
		// rather than launched by the framework.
		gateways.performItemClick(null, 0, 0);
		ActivityController<HomesDetailActivity> dashboard = Robolectric.buildActivity(
				HomesDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		dashboard.get().findViewById(R.id.home_menber).performClick();
		Intent opened = shadowOf(dashboard.get()).getNextStartedActivity();
		// The dashboard is torn down once its started intent is captured; callers build the member
		// screen from that intent themselves.
		dashboard.pause().stop().destroy();
		return opened;
	}

	/** A second phone joins with the code, as the first-run join sends it. */
	private static void join(String code) {
		String[] answer = new String[1];
		// answer is a one-element array so the listener lambda can store the response body; it
		// stays null until the listener runs.
		ConnetionTools.instean(Zksmart.zksmart).setListener((status, body, flag) -> answer[0] = body)
				.addGWMember(null, code, StandIn.newMac(), "5550002", "Ann", "2", Zksmart.zksmart);
		StandIn.until("the join", () -> answer[0] != null);
		// A result of 1 is what the join must return for the test to go on.
		assertEquals(1, new Gson().fromJson(answer[0], Result.class).getResult());
	}
}
