package com.elvavik.fractalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jwkj.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The shop behind a sensor screen's buy button and the dashboard's camera tile. */
@RunWith(RobolectricTestRunner.class)
public class ShopAndCameraTest {

	@Test
	public void theBuyButtonOfADoorSensorsScreenOpensTheShop() {
		FamailyDoorActivity door = Robolectric.buildActivity(FamailyDoorActivity.class, tile("05"))
				.setup().get();
		door.findViewById(R.id.buy).performClick();
		assertEquals("Product introduction5", ShadowToast.getTextOfLatestToast());
		assertEquals("The shop offers nothing for sale.",
				text(Robolectric.buildActivity(ShopActivity.class, shadowOf(door).getNextStartedActivity())
						.setup().get()));
	}

	@Test
	public void theCameraTileOpensTheCameraViewer() {
		Intent camera = tile("056");
		assertEquals(MainActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals("This screen stands in for the camera viewer.",
				text(Robolectric.buildActivity(MainActivity.class, camera).setup().get()));
	}

	@Test
	public void tilesPastTheEighthHaveNoShop() {
		FamailyDoorActivity remote = Robolectric.buildActivity(FamailyDoorActivity.class, tile("014"))
				.setup().get();
		remote.findViewById(R.id.buy).performClick();
		assertNull(shadowOf(remote).getNextStartedActivity());
	}

	/** The intent that a new gateway's dashboard starts when its tile of this type is tapped. */
	private static Intent tile(String deviceno) {
		StandIn.admin("gateway", "gwmac", StandIn.newMac(), "gwname", "Shed", "owner", StandIn.newPhone());
		return StandIn.openTile(deviceno);
	}

	private static String text(Activity screen) {
		return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText()
				.toString();
	}
}
