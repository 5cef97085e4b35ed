/* Stand-in for the Google Maps add-on's GeoPoint: a point on the map in microdegrees. */
package com.google.android.maps;

/**
 * A latitude and longitude, each in degrees × 1E6.
 */
public class GeoPoint {

	private int latitudeE6;
	private int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
