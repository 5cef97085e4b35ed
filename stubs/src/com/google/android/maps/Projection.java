/* Stand-in for the Google Maps add-on's Projection: turns a point on the map into pixels on a
 * MapView. */
package com.google.android.maps;

import android.graphics.Point;

/**
 * A plain equirectangular projection around the map's centre: at zoom z the whole world is
 * 256 × 2^z pixels wide (360 degrees) and half as high (180 degrees).
 */
public class Projection {

	private MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * The pixel position of the point on the view; written into out, or a new Point when out
	 * is null.
	 */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double pixelsPerDegree = 256.0 * Math.pow(2, mapView.getZoomLevel()) / 360.0;
		GeoPoint center = mapView.getMapCenter();
		double dx = (in.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * pixelsPerDegree;
		double dy = (in.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * pixelsPerDegree;
		out.set((int) Math.round(mapView.getWidth() / 2.0 + dx),
				(int) Math.round(mapView.getHeight() / 2.0 - dy));
		return out;
	}
}
