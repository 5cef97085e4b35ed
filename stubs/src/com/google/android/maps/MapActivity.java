/* Stand-in for the Google Maps add-on's MapActivity: the base of a screen that shows a MapView
 * (see MapView for the stand-in map). */
package com.google.android.maps;

import android.app.Activity;

/**
 * A screen holding a map.
 */
public abstract class MapActivity extends Activity {

	/** Whether the screen shows a route on its map. */
	protected abstract boolean isRouteDisplayed();
}
