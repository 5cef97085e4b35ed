/* Stand-in for the Google Maps add-on's MapView: there are no map tiles here, so the view is a
 * plain background that keeps a centre and a zoom level and draws its overlays on it. */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The map view, placed in layout XML.
 */
public class MapView extends View {

	/** Zoom levels the map supports. */
	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;

	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = MIN_ZOOM;
	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MapController controller = new MapController(this);
	private Projection projection = new Projection(this);

	/** Kept as set; the stand-in draws no zoom buttons and no street layer. */
	private boolean builtInZoomControls;
	private boolean streetView;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	/** The overlays, drawn in list order. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public void setStreetView(boolean on) {
		streetView = on;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	void setZoom(int zoomLevel) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(0xE5, 0xE3, 0xDF));
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, true);
		}
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}
}
