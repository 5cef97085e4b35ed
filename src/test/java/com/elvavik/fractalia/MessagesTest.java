/*
 * Drives the event message list (MsgActivity) and a video event's detail screen
 * (MsgDetailActivity) against a backend seeded through StandIn. Each test runs signIn first,
 * because it sets the gwmac that every later seeding call uses. The test then seeds alarms, opens
 * the list and polls with StandIn.until, since the answers arrive asynchronously. list digs the
 * ListView out of the pull-to-refresh layout, layout idles the main looper so rows exist before
 * getChildAt, and confirm presses the positive button of the newest dialog.
 * detailOfTheFirstMessage chains these steps into a built detail screen.
 */
package com.elvavik.fractalia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.elvavik.fractalia.view.MyOverlay;
import com.google.android.maps.MapView;
import com.jingchen.pulltorefresh.PullToRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Event messages (MsgActivity) and a video event's detail (MsgDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * New gateway MAC set by signIn; the seeding calls of a test pass it, so it is null until
	 * signIn runs.
	 */
	private String gwmac;

	@Test
	public void listsTheMessagesPageByPageAndRefreshesOnAPull() {
		signIn();
		// Twenty-one alarms is one more than the first page of 20 checked below, so exactly one
		// row is left for the next page.
		StandIn.alarms(gwmac, "05", 21);
		MsgActivity screen = open();
		ListView list = list(screen);
		StandIn.until("the first page", () -> list.getCount() == 20);
		// Selecting the last row puts the list at its bottom, where the negative pull is expected
		// to load the next page; the positive pull further down, made at the top, refreshes.
		list.setSelection(19);
		StandIn.pull(screen.findViewById(R.id.msg_list), -300);
		StandIn.until("the next page", () -> list.getCount() == 21);
		// One new smoke alarm, so the refresh brings 21 + 1 = 22 rows, with the newest first.
		StandIn.alarms(gwmac, "06", 1);
		list.setSelection(0);
		StandIn.pull(screen.findViewById(R.id.msg_list), 300);
		StandIn.until("the refreshed list", () -> list.getCount() == 22);
		// Rows become children only after a layout pass, so getChildAt(0) needs the looper idled
		// first.
		layout();
		assertEquals("Kitchen smoke: Smoke alarm",
				((TextView) list.getChildAt(0).findViewById(R.id.msg_content)).getText().toString());
		// Replacing the stored session id makes the next refresh fail, and the header text shows
		// the failure.
		Zksmart.zksmart.editShare("SID", "expired");
		StandIn.pull(screen.findViewById(R.id.msg_list), 300);
		TextView header = (TextView) ((PullToRefreshLayout) screen.findViewById(R.id.msg_list)).getChildAt(1);
		StandIn.until("the failed refresh", () -> screen.getString(R.string.stubs_refresh_fail)
				.equals(header.getText().toString()));
	}

	@Test
	public void deletesTheTickedMessagesAndThenAll() {
		signIn();
		StandIn.alarms(gwmac, "05", 3);
		MsgActivity screen = open();
		ListView list = list(screen);
		StandIn.until("the messages", () -> list.getCount() == 3);
		layout();
		// A long press enters selection mode; pressing delete with nothing ticked must leave the
		// select-all button shown.
		list.getChildAt(0).performLongClick();
		layout();
		screen.findViewById(R.id.titlebar_del_clear).performClick();
		confirm();
		assertTrue("nothing ticked: still selecting",
				screen.findViewById(R.id.titlebar_del_select_all).isShown());
		// Ticks one of the three rows, so the reopened list below holds 2.
		list.getChildAt(0).performClick();
		screen.findViewById(R.id.titlebar_del_clear).performClick();
		confirm();
		StandIn.until("the deletion", () -> screen.getString(R.string.MsgActivity_del_success)
				.equals(ShadowToast.getTextOfLatestToast()));
		// A new MsgActivity reloads from the backend; the first screen is kept for the delete-all
		// step.
		ListView again = list(open());
		StandIn.until("the rest", () -> again.getCount() == 2);
		// The delete-all toast text is not checked, so any toast past this count marks the end of
		// the request.
		int toasts = ShadowToast.shownToastCount();
		// Pressed again on the first screen, the button is expected to delete every message and
		// empty that list.
		screen.findViewById(R.id.titlebar_del_clear).performClick();
		confirm();
		StandIn.until("deleting all", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals(0, list.getCount());
		// With nothing stored, opening the list again must show the no-events toast.
		open();
		StandIn.until("no events", () -> screen.getString(R.string.MsgActivity_no_event)
				.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aVideoEventDownloadsAndPlaysItsFileAndShowsWhereItHappened() throws Exception {
		signIn();
		// newMac serves as a unique suffix so that file names of different runs do not meet on the
		// file host.
		String file = "clip" + StandIn.newMac() + ".mp4";
		byte[] clip = "a short clip".getBytes("UTF-8");
		// The clip goes up Base64 without line breaks, with coordinates 52.37 and 4.89 for the map
		// check at the end.
		StandIn.admin("alarm", "gwmac", gwmac, "typeno", "05", "deviceid", "001", "video", file,
				"videodata", Base64.encodeToString(clip, Base64.NO_WRAP), "latitude", "52.37",
				"longitude", "4.89");
		MsgDetailActivity detail = detailOfTheFirstMessage();
		VideoView video = (VideoView) detail.findViewById(R.id.vv);
		ShadowVideoView player = shadowOf(video);
		StandIn.until("the video", () -> player.getVideoURIString() != null);
		// The video URI is read as a local path; matching bytes show that the file was downloaded
		// and written out.
		assertArrayEquals(clip, Files.readAllBytes(new File(player.getVideoURIString()).toPath()));
		// No real media is prepared, so the prepared callback is fired by hand before play is
		// pressed.
		player.getOnPreparedListener().onPrepared(null);
		detail.findViewById(R.id.btn_play).performClick();
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		// One error restarts playback; a second one in a row is reported.
		player.getOnErrorListener().onError(null, 1, 0);
		player.getOnErrorListener().onError(null, 1, 0);
		assertEquals(detail.getString(R.string.MsgDetailActivity_file_no_support),
				ShadowToast.getTextOfLatestToast());
		// Completion must clear the private isPlaying field, read through reflection, so that the
		// progress thread stops.
		player.getOnCompletionListener().onCompletion(null);
		assertFalse("the progress thread ends", ReflectionHelpers.getField(detail, "isPlaying"));
		detail.findViewById(R.id.location).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(GoogleMapUI.class.getName(), map.getComponent().getClassName());
		GoogleMapUI ui = Robolectric.buildActivity(GoogleMapUI.class, map).setup().get();
		MapView view = (MapView) ui.findViewById(R.id.MapView01);
		assertTrue(view.getOverlays().get(0) instanceof MyOverlay);
		// The map works in microdegrees: 52.37 × 1,000,000 = 52370000 and 4.89 × 1,000,000 =
		// 4890000.
		assertEquals(52370000, view.getMapCenter().getLatitudeE6());
		assertEquals(4890000, view.getMapCenter().getLongitudeE6());
	}

	@Test
	public void aVideoTheFileHostLacksSaysSoAndWithoutCoordinatesSaysThereAreNone() {
		signIn();
		String file = "clip" + StandIn.newMac() + ".mp4";
		// With no videodata the file host lacks the file, and with no latitude or longitude the
		// event has no location.
		StandIn.admin("alarm", "gwmac", gwmac, "typeno", "05", "deviceid", "001", "video", file);
		MsgDetailActivity detail = detailOfTheFirstMessage();
		StandIn.until("the failed download", () -> detail.getString(
				R.string.RouteProvingActivity_network_error).equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog must be gone after the download fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		detail.findViewById(R.id.location).performClick();
		assertEquals(detail.getString(R.string.MsgDetailActivity_get_location),
				ShadowToast.getTextOfLatestToast());
		// No detail at all (the session expired): still no location.
		Zksmart.zksmart.editShare("SID", "expired");
		// Reusing the first detail's intent reopens the same message, this time with the expired
		// session.
		MsgDetailActivity refused = Robolectric.buildActivity(MsgDetailActivity.class,
				detail.getIntent()).setup().get();
		refused.findViewById(R.id.location).performClick();
		assertEquals(detail.getString(R.string.MsgDetailActivity_get_location),
				ShadowToast.getTextOfLatestToast());
	}

	/** A new phone owning a gateway with a door and a smoke sensor, signed in (StandIn). */
	private void signIn() {
		gwmac = StandIn.newMac();
		StandIn.homeWithDoorAndSmoke(gwmac);
	}

	private static MsgActivity open() {
		return Robolectric.buildActivity(MsgActivity.class).setup().get();
	}

	/** Taps the newest message in the list; opens the screen that tap started. */
	private static MsgDetailActivity detailOfTheFirstMessage() {
		MsgActivity screen = open();
		ListView list = list(screen);
		// Waits for exactly one row, so callers must seed exactly one alarm.
		StandIn.until("the message", () -> list.getCount() == 1);
		layout();
		list.getChildAt(0).performClick();
		// Under Robolectric the tap only records the intent, which is checked and then built into
		// an activity here.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MsgDetailActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MsgDetailActivity.class, next).setup().get();
	}

	private static ListView list(MsgActivity screen) {
		return ((PullToRefreshLayout) screen.findViewById(R.id.msg_list)).getPullableView();
	}

	/** Lets the screen lay itself out. */
	private static void layout() {
		// 100 ms of main looper time lets posted layout passes and callbacks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Callers must have just opened a confirmation dialog, because this clicks whatever
	 * AlertDialog came last.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
