package com.elvavik.fractalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Job 6: timed reminders (TimedReminderActivity, AddTimedActivity, the swipe menu). */
@RunWith(RobolectricTestRunner.class)
public class TimedReminderTest {

	private String gwmac;
	private ActivityController<TimedReminderActivity> controller;
	private TimedReminderActivity screen;
	private ListView list;

	@Test
	public void showsTheGatewayClockAddsAReminderAndEditsIt() {
		open(true, "Pills");
		StandIn.until("the clock line", () -> text(screen, R.id.week).length() > 0);
		assertEquals("14\u223632", text(screen, R.id.time));
		assertEquals("Tuesday, May 9", text(screen, R.id.week));

		screen.findViewById(R.id.titlebar_add).performClick();
		AddTimedActivity add = Robolectric.buildActivity(AddTimedActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.title_layout).performClick();
		Dialog title = ShadowDialog.getLatestDialog();
		((EditText) title.findViewById(R.id.normal_input_text)).setText("Walk");
		title.findViewById(R.id.normal_input_ok).performClick();
		TimePicker picker = (TimePicker) add.findViewById(R.id.timePicker);
		picker.setHour(18);
		picker.setMinute(45);
		add.findViewById(R.id.week_layout).performClick();
		AlertDialog days = tapDays(0, 6);
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Mon Tue Wed Thu Fri", text(add, R.id.week));
		add.findViewById(R.id.save).performClick();
		StandIn.until("the reminder saved", () -> add.isFinishing());
		assertTrue(state().contains(
				"\"typeno\":\"038\",\"deviceid\":\"02\",\"title\":\"Walk\",\"type\":\"1845\",\"sensorcode\":\"20111110\""));

		controller.pause().resume();
		StandIn.until("the new reminder", () -> list.getAdapter().getCount() == 2);
		assertEquals("Walk", text(row(1), R.id.reminder_title));
		assertEquals("18:45", text(row(1), R.id.reminder_time));
		assertEquals("Mon Tue Wed Thu Fri", text(row(1), R.id.reminder_week));

		list.performItemClick(null, 1, 1);
		AddTimedActivity edit = Robolectric.buildActivity(AddTimedActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals(edit.getString(R.string.AddTimedActivity_edit), text(edit, R.id.timed_title));
		assertEquals("Walk", text(edit, R.id.title));
		assertEquals("Mon Tue Wed Thu Fri", text(edit, R.id.week));
		edit.findViewById(R.id.status).performClick();
		edit.findViewById(R.id.save).performClick();
		StandIn.until("the reminder saved", () -> edit.isFinishing());
		assertTrue(state().contains(
				"\"deviceid\":\"02\",\"title\":\"Walk\",\"type\":\"1845\",\"sensorcode\":\"00111110\""));
	}

	@Test
	public void deletesOneReminderBySwipeAndThenAll() {
		open(true, "Pills", "Walk");
		swipeFirstRow().performClick();
		StandIn.until("the row gone", () -> list.getAdapter().getCount() == 1);
		assertEquals("Walk", text(row(0), R.id.reminder_title));
		StandIn.until("the gateway without Pills", () -> !state().contains("Pills"));
		assertTrue(state().contains("\"title\":\"Walk\""));

		screen.findViewById(R.id.titlebar_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		StandIn.until("the gateway without reminders", () -> !state().contains("\"038\""));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void switchesTheAlarmOffAndSynchronisesTheGatewayClock() {
		open(true);
		screen.findViewById(R.id.titlebar_alarm_off).performClick();
		StandIn.until("the alarm off", () -> state().contains("\"signalsound\":\"0\""));

		screen.findViewById(R.id.synchronize).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		String weekday = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
		StandIn.untilLater("the weekday after the clock",
				() -> state().contains("\"weeks\":\"" + weekday + "\""));
		assertTrue(state().contains(
				"\"clock\":\"" + new SimpleDateFormat("yyyyMMdd").format(new Date())));
	}

	@Test
	public void theRowSwitchSendsTheChangedModeAndAReminderNeedsADay() {
		open(true, "Pills");
		row(0).findViewById(R.id.reminder_switch).performClick();
		StandIn.until("the reminder off", () -> state().contains("\"sensorcode\":\"00111110\""));
		StandIn.untilLater("the row off", () -> shadowOf(((ImageView) row(0)
				.findViewById(R.id.reminder_switch)).getDrawable()).getCreatedFromResId() == R.drawable.off);

		screen.findViewById(R.id.titlebar_add).performClick();
		AddTimedActivity add = Robolectric.buildActivity(AddTimedActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.week_layout).performClick();
		AlertDialog days = tapDays(0, 1, 2, 3, 4, 5, 6);
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(add.getString(R.string.AddTimedActivity_select_null),
				ShadowToast.getTextOfLatestToast());
		assertTrue(days.isShowing());
		assertEquals(add.getString(R.string.AddTimedActivity_every_day), text(add, R.id.week));
	}

	@Test
	public void aFamilyMemberMayNotAddEditDeleteOrSynchronise() {
		open(false, "Pills");
		assertEquals(View.GONE, screen.findViewById(R.id.titlebar_add).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.titlebar_delete).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.synchronize).getVisibility());
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(screen).getNextStartedActivity());
		swipeFirstRow().performClick();
		assertEquals(screen.getString(R.string.TimedReminderActivity_delete_reminder),
				ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(state().contains("\"title\":\"Pills\""));
	}

	@After
	public void close() {
		if (screen != null) {
			StandIn.back(screen);
		}
	}

	/**
	 * This phone, the host or a family member of a gateway whose clock says Tuesday 9 May 2017,
	 * 14:32, with reminders 01, 02.. (07:30 Monday to Friday); opens the reminders tile.
	 */
	private void open(boolean host, String... titles) {
		String phone = StandIn.newPhone();
		gwmac = StandIn.newMac();
		StandIn.admin("gateway", "gwmac", gwmac, "gwname", "Home", "owner",
				host ? phone : StandIn.newMac(), "member", phone, "hardware",
				"ZK00000000000417010X", "clock", "20170509143200", "weeks", "2", "signalsound", "1");
		for (int i = 0; i < titles.length; i++) {
			StandIn.admin("device", "gwmac", gwmac, "typeno", "038", "deviceid", "0" + (i + 1),
					"title", titles[i], "time", "0730", "week", "20111110");
		}
		controller = Robolectric.buildActivity(TimedReminderActivity.class,
				StandIn.openTile("038")).setup();
		screen = controller.get();
		list = (ListView) screen.findViewById(R.id.timeList);
		StandIn.until("the reminders", () -> list.getAdapter().getCount() == titles.length);
	}

	/** Taps these days (0 Sunday .. 6 Saturday) in the repeat dialog, its list laid out first. */
	private AlertDialog tapDays(int... days) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		for (int day : days) {
			list.performItemClick(list.getChildAt(day), day, day);
		}
		return dialog;
	}

	/** Swipes the first row to the left; returns the delete item of the menu it slid in. */
	private View swipeFirstRow() {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		float y = row.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, 400, y);
		for (int x = 380; x >= 100; x -= 40) {
			touch(MotionEvent.ACTION_MOVE, x, y);
		}
		touch(MotionEvent.ACTION_UP, 100, y);
		assertTrue("the row slid its menu in", row.getScrollX() > 0);
		return ((ViewGroup) row.getChildAt(1)).getChildAt(0);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private View row(int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private String state() {
		return StandIn.show("gateway", "gwmac=" + gwmac);
	}
}
