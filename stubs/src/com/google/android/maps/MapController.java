/* Stand-in for the Google Maps add-on's MapController: moves and zooms a MapView. */
package com.google.android.maps;

/**
 * Sets the centre and zoom of one MapView.
 */
public class MapController {

	private MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Centres the map on the point (at once; the stand-in does not animate). */
	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	/** Sets the zoom level, clamped to the levels the map supports. */
	public void setZoom(int zoomLevel) {
		mapView.setZoom(zoomLevel);
	}
}
