package com.elvavik.fractalia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Marks one point on the map: a red dot with a white ring, 12 dp across, centred on the point.
 */
public class MyOverlay extends Overlay {
	private GeoPoint geoPoint;
	private float radius;
	private Paint fill, ring;

	public MyOverlay(GeoPoint geoPoint, Context context) {
		this.geoPoint = geoPoint;
		radius = 6 * context.getResources().getDisplayMetrics().density;
		fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill.setColor(Color.rgb(0xE5, 0x39, 0x35));
		ring = new Paint(Paint.ANTI_ALIAS_FLAG);
		ring.setColor(Color.WHITE);
		ring.setStyle(Paint.Style.STROKE);
		ring.setStrokeWidth(radius / 3);
	}

	/**
	 * Draws the marker where the map's projection puts the point; nothing on the shadow pass.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Point p = new Point();
		mapView.getProjection().toPixels(geoPoint, p);
		canvas.drawCircle(p.x, p.y, radius, fill);
		canvas.drawCircle(p.x, p.y, radius, ring);
	}
}
