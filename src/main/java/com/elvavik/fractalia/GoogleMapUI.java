/*
 * Shows a map centred on the latitude and longitude passed as string extras, with a MyOverlay
 * marker at that point.
 */
package com.elvavik.fractalia;

import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.elvavik.fractalia.view.MyOverlay;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class GoogleMapUI extends MapActivity{
	private MapView mapView;

	private MapController mController;

	private GeoPoint geoPoint;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_google_map_ui);
		initView();
	}
	private void initView() {
		mapView = (MapView) findViewById(R.id.MapView01);  
        mapView.setStreetView(false);  
        mapView.setEnabled(true);  
        // The map is set not clickable, while its built-in zoom controls stay on.
        mapView.setClickable(false);  
        mapView.setBuiltInZoomControls(true);  
        
        mController = mapView.getController();  
        // GeoPoint takes microdegrees as int, that is degrees × 1E6, of the event's place.
        geoPoint = new GeoPoint((int) (Double.parseDouble(getIntent().getStringExtra("latitude")) * 1E6),
                (int) (Double.parseDouble(getIntent().getStringExtra("longitude")) * 1E6));  
        mController.animateTo(geoPoint);  
        // The map moves to the point and is set to zoom level 21.
        mController.setZoom(21); 
        MyOverlay mOverlay = new MyOverlay(geoPoint, GoogleMapUI.this);  
        List<Overlay> list = mapView.getOverlays();  
        list.add(mOverlay);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.google_map_ui, menu);
		return true;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	/**
	 * The MobclickAgent calls in onResume and onPause bracket the time this screen is visible for
	 * the analytics library.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
