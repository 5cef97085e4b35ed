/*
 * Checks the screens that configure a gateway by SMS, through Robolectric's SmsManager shadow.
 * sent taps a button and checks the message went to GW. It then fires the sent PendingIntent as
 * delivered and idles the main looper so the app shows its sent toast, and returns the text. next
 * builds whichever activity the last tap started, with that intent, so the first-number and APN
 * screens get the number and password typed on the GPRS screen. refused taps and compares the
 * latest toast with the expected validation message.
 */
package com.elvavik.fractalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The gateway's settings by SMS: open GPRS, first alarm number, APN, and Wi-Fi settings. */
@RunWith(RobolectricTestRunner.class)
public class SmsSettingsTest {

	private static final String GW = "+15550001111";

	@Test
	public void sendsEachSettingTextToTheGatewaysNumber() throws Exception {
		Activity gprs = Robolectric.buildActivity(GprsSettingsActivity.class).setup().get();
		type(gprs, R.id.gwNumber, GW);
		type(gprs, R.id.gwPassword, "1234");
		// The message is the password followed by the command: "1234" + "APN".
		assertEquals("1234APN", sent(gprs, R.id.btnGprs));
		assertEquals(gprs.getString(R.string.SendSms_sent), ShadowToast.getTextOfLatestToast());
		gprs.findViewById(R.id.btnFirstSms).performClick();
		Activity first = next(gprs);
		type(first, R.id.et_first_number, "5552222");
		// Password, command and typed number: "1234" + "SMS1" + "5552222"; the password travels
		// from the GPRS screen in the intent.
		assertEquals("1234SMS15552222", sent(first, R.id.btn_send_first_sms));
		gprs.findViewById(R.id.btnApn).performClick();
		Activity apn = next(gprs);
		type(apn, R.id.et_first_number, "internet");
		assertEquals("1234APNinternet", sent(apn, R.id.btn_send_first_sms));
		Activity wifi = Robolectric.buildActivity(WifiSettingsActivity.class).setup().get();
		type(wifi, R.id.gwNumber, GW);
		type(wifi, R.id.gwPassword, "1234");
		// The Wi-Fi screen takes only number and password here and sends "1234" + "SNET0".
		assertEquals("1234SNET0", sent(wifi, R.id.send));
	}

	@Test
	public void refusesEmptyFieldsAndSendsNothing() throws Exception {
		// Cleared first, so the null check at the end sees only sends made in this test.
		sms().clearLastSentTextMessageParams();
		Activity gprs = Robolectric.buildActivity(GprsSettingsActivity.class).setup().get();
		// Validation runs number first: with both fields empty, the number message is the one
		// shown.
		refused(gprs, R.id.btnGprs, R.string.SetFirstSmsActivity_gw_number_not_null);
		type(gprs, R.id.gwNumber, GW);
		// The first-number button checks the password before opening the next screen.
		refused(gprs, R.id.btnFirstSms, R.string.SetFirstSmsActivity_gw_password_not_null);
		type(gprs, R.id.gwPassword, "1234");
		gprs.findViewById(R.id.btnFirstSms).performClick();
		refused(next(gprs), R.id.btn_send_first_sms, R.string.SetFirstSmsActivity_number_not_null);
		gprs.findViewById(R.id.btnApn).performClick();
		refused(next(gprs), R.id.btn_send_first_sms, R.string.SetApnActivity_apn_not_null);
		Activity wifi = Robolectric.buildActivity(WifiSettingsActivity.class).setup().get();
		type(wifi, R.id.gwNumber, GW);
		refused(wifi, R.id.send, R.string.SetFirstSmsActivity_gw_password_not_null);
		// Every tap above was refused, so no SMS at all was handed to the SmsManager.
		assertNull(sms().getLastSentTextMessageParams());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/** Taps the button; the phone reports the SMS sent. Returns the text sent to the gateway. */
	private static String sent(Activity a, int button) throws Exception {
		a.findViewById(button).performClick();
		ShadowSmsManager.TextSmsParams params = sms().getLastSentTextMessageParams();
		assertEquals(GW, params.getDestinationAddress());
		// Fires the sent PendingIntent with RESULT_OK, the way the phone reports a sent SMS.
		// Idling the looper then delivers that broadcast to the app.
		params.getSentIntent().send(Activity.RESULT_OK);
		shadowOf(Looper.getMainLooper()).idle();
		return params.getText();
	}

	private static void refused(Activity a, int button, int toast) {
		a.findViewById(button).performClick();
		assertEquals(a.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	private static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}
}
