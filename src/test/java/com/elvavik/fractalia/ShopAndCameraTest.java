package com.elvavik.fractalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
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
		FamailyDoorActivity door = sensors(tile("05"));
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
		FamailyDoorActivity remote = sensors(tile("014"));
		remote.findViewById(R.id.buy).performClick();
		assertNull(shadowOf(remote).getNextStartedActivity());
	}

	/** The intent that a new gateway's dashboard starts when its tile of this type is tapped. */
	private static Intent tile(String deviceno) {
		StandIn.admin("gateway", "gwmac", StandIn.newMac(), "gwname", "Shed", "owner", StandIn.newPhone());
		return StandIn.openTile(deviceno);
	}

	/** The sensors screen, once its list (with the host's add tile) has come, so no answer is left in flight. */
	private static FamailyDoorActivity sensors(Intent intent) {
		FamailyDoorActivity screen = Robolectric.buildActivity(FamailyDoorActivity.class, intent).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.dev_type);
		StandIn.until("the sensors", () -> grid.getAdapter().getCount() > 0);
		return screen;
	}

	private static String text(Activity screen) {
		return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText()
				.toString();
	}
}
