package com.elvavik.fractalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shop behind a sensor screen's buy button. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	@Test
	public void theBuyButtonOfADoorSensorsScreenOpensTheShop() {
		FamailyDoorActivity door = sensors("05");
		door.findViewById(R.id.buy).performClick();
		assertEquals(ShopActivity.class.getName(),
				shadowOf(door).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tilesPastTheEighthHaveNoShop() {
		FamailyDoorActivity remote = sensors("014");
		remote.findViewById(R.id.buy).performClick();
		assertNull(shadowOf(remote).getNextStartedActivity());
	}

	/**
	 * The sensors screen a new gateway's dashboard opens for this tile, once its list (with the
	 * host's add tile) has come, so no answer is left in flight.
	 */
	private static FamailyDoorActivity sensors(String deviceno) {
		StandIn.admin("gateway", "gwmac", StandIn.newMac(), "gwname", "Shed", "owner", StandIn.newPhone());
		Intent intent = StandIn.openTile(deviceno);
		FamailyDoorActivity screen = Robolectric.buildActivity(FamailyDoorActivity.class, intent).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.dev_type);
		StandIn.until("the sensors", () -> grid.getAdapter().getCount() > 0);
		return screen;
	}
}
