/*
 * Checks a gateway dashboard's spray button and SOS alarm, and the shake detection of SosActivity,
 * against the server StandIn calls. Each test seeds a gateway under its own MAC with admin calls
 * and opens screens through the gateway list, or builds SosActivity directly. state() reads back
 * the gateway's server state to show what a tap changed. The count of toasts is taken before an
 * action, so toast(n) waits for a new toast instead of reading an earlier one.
 */
package com.elvavik.fractalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SprayAndSosTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets its own gateway MAC.
	 */
	private final String gwmac = StandIn.newMac();

	@Test
	public void sprayAndSosFromTheDashboard() {
		StandIn.admin("gateway", "gwmac", gwmac, "owner", StandIn.newPhone(), "ejector", "1");
		Activity home = dashboard(StandIn.gatewayList(), 0);
		ImageView spray = (ImageView) home.findViewById(R.id.spray_btn);
		ImageView alarm = (ImageView) home.findViewById(R.id.alarm_img);
		// The yellow alarm icon shows the gateway's status has arrived, which the spray icon
		// depends on.
		StandIn.until("the gateway's status", () -> shown(alarm) == R.drawable.waring_yel);
		assertEquals(R.drawable.img_spray_open, shown(spray));
		spray.performClick();
		String done = home.getString(R.string.ConfigActivity_Execute_successfully);
		int n = ShadowToast.shownToastCount();
		// The spray tap opens a number prompt; confirming "1" is stored on the server as alerts 1.
		AlertDialog number = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) number.findViewById(R.id.et_name_01)).setText("1");
		number.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(done, toast(n));
		assertTrue(state().contains("\"alerts\":1"));
		// This button starts SosActivity, built next from the started intent.
		home.findViewById(R.id.yaoyiyao).performClick();
		Activity sos = Robolectric.buildActivity(SosActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		sos.findViewById(R.id.btn_sos).performClick();
		assertEquals(done, toast(n + 1));
		assertTrue(state().contains("\"signalsound\":\"1\""));
		// The dashboard's alarm icon turns red only after it picks up the raised alarm.
		StandIn.until("the alarm icon", () -> shown(alarm) == R.drawable.waring_red);
	}

	@Test
	public void sprayIsForTheHostWithTheSpraySwitchedOn() {
		String phone = StandIn.newPhone();
		// With ejector "0" the spray button shows as switched off.
		StandIn.admin("gateway", "gwmac", gwmac, "owner", phone, "ejector", "0");
		String other = StandIn.newMac();
		StandIn.admin("gateway", "gwmac", other, "owner", phone);
		// The second call gives gateway other a different owner, so on row 1 this phone is not the
		// host.
		StandIn.admin("gateway", "gwmac", other, "owner", "02:00:00:00:00:01");
		ActivityDevices list = StandIn.gatewayList();
		Activity home = dashboard(list, 0);
		ImageView spray = (ImageView) home.findViewById(R.id.spray_btn);
		StandIn.until("the spray switched off", () -> shown(spray) == R.drawable.img_spray_close);
		spray.performClick();
		// For a switched-off spray the tap shows a hint instead of the number prompt, and
		// confirming it sends nothing: no toast, alerts stays 0.
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.HomesDetailActivity_spray),
				((TextView) hint.findViewById(R.id.dialog_hint)).getText().toString());
		hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(state().contains("\"alerts\":0"));
		Activity member = dashboard(list, 1);
		// On the gateway it does not own, the phone sees no spray button.
		StandIn.until("the member's dashboard", () -> member.findViewById(R.id.spray_btn)
				.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void onlyAShakeRaisesTheAlarm() {
		StandIn.admin("gateway", "gwmac", gwmac, "owner", StandIn.newPhone());
		// SosActivity gets only a gwid extra; the gateway MAC comes from the shared value gwMac
		// set here.
		Zksmart.zksmart.editShare("gwMac", gwmac);
		ActivityController<SosActivity> c = Robolectric.buildActivity(SosActivity.class,
				new Intent().putExtra("gwid", "1")).create();
		SensorManager sensors = (SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		c.start().resume();
		// A phone at rest feels gravity alone.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
				new float[] { 0.3f, 0.2f, 9.8f }).build());
		// Waits half a second of wall time so a late answer from the resting reading would show up
		// in the state.
		long end = System.currentTimeMillis() + 500;
		StandIn.until("a moment", () -> System.currentTimeMillis() > end);
		assertTrue(state().contains("\"signalsound\":\"0\""));
		// Large x and y readings on top of gravity count as a shake and raise the alarm.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
				new float[] { 18f, 6f, 9.8f }).build());
		// No toast was shown earlier in this test, so toast(0) waits for the first one.
		assertEquals(c.get().getString(R.string.ConfigActivity_Execute_successfully), toast(0));
		assertTrue(state().contains("\"signalsound\":\"1\""));
	}

	/** Taps the list's row and opens that gateway's dashboard. */
	private static Activity dashboard(ActivityDevices list, int row) {
		((ListView) list.findViewById(R.id.lv_devices)).performItemClick(null, row, row);
		return Robolectric.buildActivity(HomesDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
	}

	private static int shown(ImageView v) {
		// Gives 0 while the view has no drawable, so a wait on an icon keeps polling instead of
		// throwing.
		return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** Waits for a toast after the n shown before and gives its text. */
	private static String toast(int n) {
		// Polls the main looper until the toast count passes n, then returns the newest text.
		StandIn.until("the answer", () -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	private String state() {
		return StandIn.show("gateway", "gwmac=" + gwmac);
	}
}
