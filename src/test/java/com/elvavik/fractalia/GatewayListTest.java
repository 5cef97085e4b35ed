/*
 * Checks ActivityDevices, the gateway list, against gateway records made through StandIn. The
 * first test gives one owned gateway readings and two stored warnings, then reads row 0's views
 * and follows the gear and the row click. It checks the started intents and the values written to
 * shared preferences. The second creates two records with one mac, the later owned by another
 * value and offline, and checks the single row's hidden gear, badge and readings. The third covers
 * a refused session and a missing network. row, text and image are view readers the tests share.
 */
package com.elvavik.fractalia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavik.fractalia.db.DBManager;
import com.elvavik.fractalia.entity.Warning;
import com.elvavik.fractalia.view.DrawCircle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the member's gateways from member/gwlist, the gear and a row's way into a gateway. */
@RunWith(RobolectricTestRunner.class)
public class GatewayListTest {

	@Test
	public void listsTheGatewaysAndOpensOneOrItsSettings() {
		String phone = StandIn.newPhone();
		String mac = StandIn.newMac();
		String gwid = StandIn.gateway("gwmac", mac, "gwname", "Villa", "owner", phone, "days", "200",
				"address", "Oak Street 5", "temp", "21.5", "humidity", "40", "distributedstate", "1");
		StandIn.signIn();
		for (int i = 0; i < 2; i++) {
			// Two warnings stored for this gateway make the badge show "2".
			warning(gwid);
		}
		ActivityDevices activity = Robolectric.buildActivity(ActivityDevices.class).setup().get();
		View row = row(activity, 1);

		assertEquals("Villa", text(row, R.id.name));
		assertEquals("200 days", text(row, R.id.days));
		assertEquals("Oak Street 5", text(row, R.id.address));
		// The temperature gets a degree-Celsius suffix and humidity a percent sign.
		assertEquals("21.5\u00b0C", text(row, R.id.temp));
		assertEquals("40%", text(row, R.id.humidity));
		assertEquals(View.GONE, row.findViewById(R.id.tv_online).getVisibility());
		assertEquals(R.drawable.home, shadowOf(row.findViewById(R.id.iv_home).getBackground())
				.getCreatedFromResId());
		// distributedstate "1" shows afs_a; the offline test's "2" shows afs_b.
		assertEquals(R.drawable.afs_a, image(row, R.id.dev_afs));
		DrawCircle badge = (DrawCircle) row.findViewById(R.id.num_msg);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getNumber());

		row.findViewById(R.id.dev_set).performClick();
		assertEquals(ConfigActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		((ListView) activity.findViewById(R.id.lv_devices)).performItemClick(row, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomesDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(gwid, next.getStringExtra("gwid"));
		assertEquals("Villa", next.getStringExtra("name"));
		assertEquals("200 days", next.getStringExtra("effective"));
		assertEquals(gwid, Zksmart.zksmart.getShareVlues("gwid"));
		assertEquals(mac, Zksmart.zksmart.getShareVlues("gwMac"));
		assertEquals("1", Zksmart.zksmart.getShareVlues("isHost"));
		assertEquals(gwid, activity.getSharedPreferences("GWid", Context.MODE_PRIVATE)
				.getString("gwid", null));
	}

	/** A family member's offline, home-armed gateway without readings, as its row shows it. */
	@Test
	public void aMembersOfflineGatewayHasNoGearNoBadgeAndNoReadings() {
		String phone = StandIn.newPhone();
		String mac = StandIn.newMac();
		StandIn.gateway("gwmac", mac, "owner", phone);
		// Readings of 254.0 show as the text "null" in the row.
		StandIn.gateway("gwmac", mac, "owner", StandIn.newMac(), "isonline", "0", "temp", "254.0",
				"humidity", "254.0", "distributedstate", "2");
		StandIn.signIn();
		ActivityDevices activity = Robolectric.buildActivity(ActivityDevices.class).setup().get();
		// The two records share one mac and the list holds one row for them.
		View row = row(activity, 1);

		assertEquals("null", text(row, R.id.temp));
		assertEquals("null", text(row, R.id.humidity));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_online).getVisibility());
		assertEquals(R.drawable.home_off, shadowOf(row.findViewById(R.id.iv_home).getBackground())
				.getCreatedFromResId());
		assertEquals(R.drawable.afs_b, image(row, R.id.dev_afs));
		assertEquals(View.GONE, row.findViewById(R.id.dev_set).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.num_msg).getVisibility());

		((ListView) activity.findViewById(R.id.lv_devices)).performItemClick(row, 0, 0);
		assertEquals("0", Zksmart.zksmart.getShareVlues("isHost"));
	}

	@Test
	public void aRefusedSessionOrNoNetworkShowsAToastAndNoRows() {
		StandIn.newPhone();
		// An unknown session id is refused by the server, giving a toast and no rows.
		Zksmart.zksmart.editShare("SID", "no-such-session");
		ActivityDevices refused = Robolectric.buildActivity(ActivityDevices.class).setup().get();
		StandIn.until("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("session invalid, please log in again", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) refused.findViewById(R.id.lv_devices)).getCount());

		ConnectivityManager cm = (ConnectivityManager) refused
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the error toast appears during setup, so it is read without
		// waiting.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityDevices offline = Robolectric.buildActivity(ActivityDevices.class).setup().get();
		assertEquals(offline.getString(R.string.RouteProvingActivity_network_error),
				ShadowToast.getTextOfLatestToast());
	}



	/** A pushed alarm of this gateway, as the push receivers store it. */
	private static void warning(String gwid) {
		Warning w = new Warning();
		w.setGwid(gwid);
		w.setDeviceno("05");
		w.setDeviceid("01");
		w.setTypeno("05");
		// Written straight to the local database with DBManager, not through the server.
		new DBManager(Zksmart.zksmart).insertWarning(w);
	}

	/** Waits for the list to hold n rows; returns the first row's view. */
	private static View row(ActivityDevices activity, int n) {
		ListView list = (ListView) activity.findViewById(R.id.lv_devices);
		StandIn.until("gateway rows", () -> list.getAdapter().getCount() == n);
		// A null convertView makes the adapter build a fresh row view.
		return list.getAdapter().getView(0, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int image(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
