/*
 * Robolectric tests that drive WaringRecordActivity against gateway data seeded through StandIn.
 * They cover paging and pull-to-refresh, ticking and deleting records as host, searching a single
 * day, filtering by type, and what the screen shows when the list is refused or there is no
 * network. Each test first calls signIn, which sets the mac and id fields used by open, state and
 * the seeding calls. Helpers reach into the PullToRefreshLayout for its ListView and header text,
 * and run the main looper so rows exist before they are read.
 */
package com.elvavik.fractalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/** Alarm records (WaringRecordActivity): the alarms the stand-in recorded for the gateway. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRecordsTest {

	/**
	 * Set by signIn at the start of each test and read by open, state and the StandIn.alarms
	 * calls.
	 */
	private String gwmac, gwid;

	@Test
	public void listsTheAlarmsPageByPageAndRefreshesOnAPull() {
		signIn();
		// 31 door alarms (type 05) is one more than the 30 rows of the first page, so the second
		// page brings exactly one.
		StandIn.alarms(gwmac, "05", 31);
		WaringRecordActivity screen = open(null);
		ListView list = list(screen);
		StandIn.until("the first page", () -> list.getCount() == 30);
		// Selecting the last row and pulling by -300 loads the next page, while selecting row 0
		// and pulling by +300 refreshes from the top.
		list.setSelection(29);
		StandIn.pull(screen.findViewById(R.id.record_list), -300);
		StandIn.until("the next page", () -> list.getCount() == 31);
		// One smoke alarm (type 06) is added after loading, so the refresh gives 32 rows with it
		// as row 0.
		StandIn.alarms(gwmac, "06", 1);
		list.setSelection(0);
		StandIn.pull(screen.findViewById(R.id.record_list), 300);
		StandIn.until("the refreshed list", () -> list.getCount() == 32);
		assertEquals("Kitchen smoke", title(list, 0));
	}

	@Test
	public void deletesTheTickedRecordsAndThenClearsAll() {
		signIn();
		StandIn.alarms(gwmac, "05", 3);
		// Before isHost is set to 1 the list has no long-click listener, so a guest cannot enter
		// select mode.
		assertNull("a guest cannot select", list(open(null)).getOnItemLongClickListener());
		Zksmart.zksmart.editShare("isHost", "1");
		WaringRecordActivity screen = open(null);
		ListView list = list(screen);
		StandIn.until("the records", () -> list.getCount() == 3);
		// The long click starts select mode, and layout lets the rows show their check boxes
		// before row 0 is ticked.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		layout();
		list.getChildAt(0).findViewById(R.id.alarm_check).performClick();
		// With one row ticked, confirming deletes that row. The second press, with nothing ticked,
		// clears every record.
		screen.findViewById(R.id.titlebar_del_clear).performClick();
		confirm();
		// The test waits on the gateway state that StandIn reports, then checks that the list
		// agrees with it.
		StandIn.until("the deletion", () -> state().contains("\"alerts\":2"));
		assertEquals(2, list.getCount());
		screen.findViewById(R.id.titlebar_del_clear).performClick();
		confirm();
		StandIn.until("the clearing", () -> state().contains("\"alerts\":0"));
		assertEquals(0, list.getCount());
	}

	@Test
	public void searchesOneDayAndThenRefusesToRefresh() {
		signIn();
		StandIn.alarms(gwmac, "05", 2);
		WaringRecordActivity screen = open(null);
		ListView list = list(screen);
		StandIn.until("the records", () -> list.getCount() == 2);
		// The first search is confirmed with the date picker left on today, so both records seeded
		// today remain.
		screen.findViewById(R.id.titlebar_del_search).performClick();
		confirm();
		layout();
		StandIn.until("today's records", () -> list.getCount() == 2);
		screen.findViewById(R.id.titlebar_del_search).performClick();
		// Yesterday has no records, so the screen toasts no_history and empties the list.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		((DatePicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.datepicker))
				.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
						day.get(Calendar.DAY_OF_MONTH));
		confirm();
		StandIn.until("no history", () -> screen.getString(R.string.WaringRecordActivity_no_history)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getCount());
		// After a day search, a pull does not reload, and the header shows refresh_nothing.
		StandIn.pull(screen.findViewById(R.id.record_list), 300);
		assertEquals(screen.getString(R.string.stubs_refresh_nothing), header(screen).getText());
	}

	@Test
	public void aTypeShowsOnlyItsAlarmsAndHidesTheSearch() {
		signIn();
		StandIn.alarms(gwmac, "05", 2);
		StandIn.alarms(gwmac, "06", 1);
		// Opening with type 06 limits the list to the smoke sensor's single alarm and hides the
		// search button.
		WaringRecordActivity screen = open("06");
		ListView list = list(screen);
		StandIn.until("the smoke alarm", () -> list.getCount() == 1);
		assertEquals("Kitchen smoke", title(list, 0));
		assertTrue(!screen.findViewById(R.id.titlebar_del_search).isShown());
	}

	@Test
	public void aRefusedListShowsTheStoredRecordsAndNoNetworkSaysSo() {
		signIn();
		StandIn.alarms(gwmac, "05", 1);
		StandIn.alarms(gwmac, "06", 1);
		// Stored door first, then smoke: the stored list still comes newest first.
		for (String type : new String[] { "05", "06" }) {
			ListView one = list(open(type));
			StandIn.until("the " + type + " record", () -> one.getCount() == 1);
		}
		// With the session id replaced, the list request is refused and the screen shows the two
		// records stored by the loop above.
		Zksmart.zksmart.editShare("SID", "expired");
		WaringRecordActivity refused = open(null);
		ListView stored = list(refused);
		StandIn.until("the stored records", () -> stored.getCount() == 2);
		assertEquals("Kitchen smoke", title(stored, 0));
		// A pull on the refused screen ends with the refresh_fail text in the header.
		StandIn.pull(refused.findViewById(R.id.record_list), 300);
		StandIn.until("the failed refresh", () -> refused.getString(R.string.stubs_refresh_fail)
				.equals(header(refused).getText().toString()));
		ConnectivityManager cm = (ConnectivityManager) Zksmart.zksmart
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, opening shows network_error at once, checked without waiting,
		// and a pull fails at once too.
		shadowOf(cm).setActiveNetworkInfo(null);
		WaringRecordActivity offline = open(null);
		assertEquals(offline.getString(R.string.RouteProvingActivity_network_error),
				ShadowToast.getTextOfLatestToast());
		StandIn.pull(offline.findViewById(R.id.record_list), 300);
		assertEquals(offline.getString(R.string.stubs_refresh_fail), header(offline).getText());
	}

	/** A new phone owning a gateway with a door and a smoke sensor, signed in (StandIn). */
	private void signIn() {
		gwmac = StandIn.newMac();
		gwid = StandIn.homeWithDoorAndSmoke(gwmac);
	}

	/** Opens the records as the dashboard (gwid) or a sensor list (gwid, type) does. */
	private WaringRecordActivity open(String type) {
		// A null type opens every record of the gateway, while a code such as 06 limits them to
		// that sensor type.
		Intent intent = new Intent(Zksmart.zksmart, WaringRecordActivity.class)
				.putExtra("gwid", gwid).putExtra("type", type);
		// setup takes the activity through create, start and resume, so its loading has begun
		// before the test reads it.
		return Robolectric.buildActivity(WaringRecordActivity.class, intent).setup().get();
	}

	private String state() {
		// Returns the text StandIn shows for this gateway, and the tests look for "alerts":n in
		// it.
		return StandIn.show("gateway", "gwmac=" + gwmac);
	}

	private static ListView list(WaringRecordActivity screen) {
		// The ListView is the layout's pullable child.
		return ((PullToRefreshLayout) screen.findViewById(R.id.record_list)).getPullableView();
	}

	private static TextView header(WaringRecordActivity screen) {
		// Child 1 of the PullToRefreshLayout is read as the header whose text reports the refresh
		// result.
		return (TextView) ((PullToRefreshLayout) screen.findViewById(R.id.record_list)).getChildAt(1);
	}

	private static String title(ListView list, int row) {
		// Lays out first so the list has created its row views, because getChildAt counts visible
		// rows from the top.
		layout();
		return ((TextView) list.getChildAt(row).findViewById(R.id.alarm_title)).getText().toString();
	}

	/** Lets the screen lay itself out. */
	private static void layout() {
		// Advances the main looper by 100 ms so that posted layout work runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Presses the positive button of the latest dialog, which is the confirmation each action
	 * opens.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
