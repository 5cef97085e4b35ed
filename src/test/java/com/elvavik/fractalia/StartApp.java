/*
 * Runs the app under Robolectric and prints its screens rather than asserting on them. Both
 * screens are laid out at 1080 by 1920 before printing, since a ListView or GridView creates its
 * child views only in layout. print walks each decor view depth first, skipping hidden views
 * together with their children.
 */
package com.elvavik.fractalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): runs the app under Robolectric against the stand-in. It puts one
 * gateway owned by this phone into the stand-in, starts ADActivity, signs in, taps the welcome
 * button and prints what the gateway list and then that gateway's dashboard show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		String phone = StandIn.newPhone();
		String gwmac = StandIn.newMac();
		StandIn.admin("gateway", "gwmac", gwmac, "gwname", "Home", "owner", phone, "ownertel",
				"5550100", "address", "Main Street 1", "temp", "21.5", "humidity", "48", "days",
				"365", "hardware", "ZK00000000001A1701XX");
		StandIn.admin("device", "gwmac", gwmac, "typeno", "05", "deviceid", "001", "title",
				"Front door");
		StandIn.admin("device", "gwmac", gwmac, "typeno", "06", "deviceid", "001", "title",
				"Kitchen smoke");
		Activity splash = StandIn.signIn();
		System.out.println("Signed in as phone " + phone);
		splash.findViewById(R.id.btn_wel).performClick();

		Activity list = Robolectric.buildActivity(ActivityDevices.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.lv_devices);
		// The adapter is checked for null first, because this wait can run before the screen has
		// set one.
		StandIn.until("the gateway list", () -> rows.getAdapter() != null
				&& rows.getAdapter().getCount() > 0);
		rows.measure(0, 0);
		rows.layout(0, 0, 1080, 1920);
		System.out.println("== Gateway list");
		print(list.getWindow().getDecorView(), "  ");

		// Available only after the layout above, which created the visible rows.
		View row = rows.getChildAt(0);
		rows.performItemClick(row, 0, rows.getAdapter().getItemId(0));
		Intent detail = shadowOf(list).getNextStartedActivity();
		Activity dashboard = Robolectric.buildActivity(HomesDetailActivity.class, detail).setup().get();
		AdapterView<?> tiles = (AdapterView<?>) dashboard.findViewById(R.id.homes_dev);
		StandIn.until("the dashboard", () -> tiles.getAdapter() != null
				&& tiles.getAdapter().getCount() > 0);
		// Runs any posts still queued so the dashboard shows their results before it is printed.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		tiles.measure(0, 0);
		tiles.layout(0, 0, 1080, 1920);
		// The dashboard's title comes from the "name" extra the list put in the intent.
		System.out.println("== Dashboard of " + detail.getStringExtra("name"));
		print(dashboard.getWindow().getDecorView(), "  ");
	}

	/** Prints each shown view that has an id or text: its id name, text or image. */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// App resource ids carry package byte 0x7f, for example 0x7f0a0012 >>> 24 == 0x7f. Other
		// ids, such as framework ids, get no name.
		String name = v.getId() > 0 && (v.getId() >>> 24) == 0x7f
				? v.getResources().getResourceEntryName(v.getId()) : null;
		String what = null;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			what = "\"" + ((TextView) v).getText() + "\"";
		} else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			int res = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
			// res is 0 when the drawable did not come from a resource, printed as "[image]".
			what = res > 0 ? "[" + v.getResources().getResourceEntryName(res) + "]" : "[image]";
		}
		if (name != null || what != null) {
			System.out.println(indent + (name == null ? "" : name + ": ") + (what == null ? "" : what));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				// Children are indented one step deeper only below a named view, so unnamed
				// containers add no depth.
				print(g.getChildAt(i), name == null ? indent : indent + "  ");
			}
		}
	}
}
