package com.elvavik.fractalia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings list and the about screen, both opened from the gateway list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsListTest {

	@Test
	public void theGatewayListOpensTheSettingsList() {
		ActivityDevices home = signedIn();
		home.findViewById(R.id.devices_settings).performClick();
		ConfigureActivity settings = Robolectric.buildActivity(ConfigureActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.lv_config);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_config))
					.getText().toString());
		}
		// The first level of Configs.json; the two without a string of their own keep their cmdtitle.
		assertEquals(Arrays.asList("Language", "Wireless accessories", "Advanced settings", "SMS settings",
				"Change password", "Reset settings", "Date and time", "Installation address", "About gateway"),
				rows);
	}

	@Test
	public void theGatewayListOpensAboutWithNameAndVersion() {
		ActivityDevices home = signedIn();
		home.findViewById(R.id.devices_about).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("About Fractalia",
				((TextView) about.findViewById(R.id.titlebar_title)).getText().toString());
		assertEquals("Version US 1.0", ((TextView) about.findViewById(R.id.versionname)).getText().toString());
	}

	/** The gateway list of a phone that has signed in at the splash. */
	private static ActivityDevices signedIn() {
		StandIn.admin("gateway", "gwmac", StandIn.newMac(), "owner", StandIn.newPhone());
		StandIn.signIn();
		return Robolectric.buildActivity(ActivityDevices.class).setup().get();
	}
}
