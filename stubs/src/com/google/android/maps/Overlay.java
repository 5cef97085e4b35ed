/* Stand-in for the Google Maps add-on's Overlay: something MapView draws over the map. */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * A layer drawn by its MapView, first the shadow pass, then the normal pass.
 */
public abstract class Overlay {

	/** Draws this layer; the base layer draws nothing. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// a subclass draws its own marks
	}
}
