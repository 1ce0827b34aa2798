/*
 * Shows the user's position on a map together with the reverse-geocoded address and the
 * coordinates. onCreate builds the views, the map and the location overlay. onResume turns on
 * location and compass; on the first fix it centres the map, asks the Geocoder for an address and
 * posts an empty message so the handler fills the text views. onPause turns location and compass
 * off again. An end-call button appears only when PhoneHelper reports it can end calls.
 */
package com.syrira.sos.emergency;

import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.mirerio.toolkit.telephony.PhoneHelper;
import com.syrira.sos.R;
import com.syrira.sos.StatusBar;

import java.io.IOException;
import java.util.List;

public class EmergencyLocationActivity extends MapActivity {
			
	/**
	 * Only the first geocoder match is requested and shown.
	 */
	private final static int MAX_ADDR_RESULT = 1;
	private ToggleButton _mapExpandContract;
	private TextView _streetName;
	private TextView _coordinates;
	private MapView _mapView;
	private Geocoder _geocoder;
	/**
	 * Written by the first-fix runnable and read by uiCallBack; it stays null if geocoding throws
	 * before any result.
	 */
	private List<Address> _addressList;
	private MapController _controller;
	private MyLocationOverlay _myLocationOverlay;
	private LinearLayout _locationContainer;
	private LinearLayout _locationInfo;
	
	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle); 
	    setContentView(R.layout.emergency_location_view);
	    _streetName = (TextView) findViewById(R.id.addr_street_name);
	    _coordinates = (TextView) findViewById(R.id.addr_coordinates);
	    _mapExpandContract = (ToggleButton) findViewById(R.id.btn_map_expand);
	    _locationContainer = (LinearLayout) findViewById(R.id.location_container);
	    _locationInfo = (LinearLayout) findViewById(R.id.locationInfo);
	    _locationInfo.setVisibility(View.VISIBLE);
	    
	    _geocoder = new Geocoder(this);
	     
	   	final StatusBar statusBar = (StatusBar) findViewById(R.id.status_bar_control);
		statusBar.setText(getResources().getString(R.string.your_location_title));
	    
		Drawable drawable = getResources().getDrawable(R.drawable.map_marker);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    
        
        // initMapView must run first, because initMyLocation adds its overlay to _mapView and the
        // first-fix code uses _controller.
        initMapView();
        initMyLocation();
        wireEvents();
        
        final PhoneHelper phoneHelper = PhoneHelper.getInstance();
		
        if (phoneHelper.canEndCall())
		{
        	final Button endCallButton = (Button) findViewById(R.id.btn_end_call);
			endCallButton.setVisibility(View.VISIBLE);
			
			endCallButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					// The button hides itself before ending the call, so it cannot be pressed
					// twice.
					endCallButton.setVisibility(View.GONE);
					
					phoneHelper.endCall();
				}
			});
		}
	}
	
	// shows the geocoded address and coordinates on the UI thread
	 private Handler uiCallBack = new Handler() {
		 @Override
	        public void handleMessage(Message msg) {
			 // Joins the address lines, with a comma after the first and spaces after later ones.
			 // Example: "1 Main St", "Springfield", "IL 62701" become "1 Main St, Springfield IL
			 // 62701"; getAddressLine returns null past the last line, which ends the loop.
			 if (_addressList != null && !_addressList.isEmpty()) {		    
			    	Address addr = _addressList.get(0);
			    	int i =0;
			    	String addressLine = addr.getAddressLine(i);
			    	String resultAddress = "";
			    	
			    	while (addressLine != null) {
			    	    if (i == 1) {
				    	    resultAddress += ", "; 
			    	    } else if (i > 0) {
			    	    	resultAddress += " ";
			    	    }
			    	    
			    	    resultAddress += addressLine;			    	    
			    	    i++;
			    	    addressLine = addr.getAddressLine(i);
			    	}
			    	
			    	_streetName.setText(resultAddress); 
	
			    	// The coordinates shown are those of the geocoded Address, not of the raw fix.
			    	String lat = getCoordinate(addr.getLatitude(), true), 
			    	lon = getCoordinate(addr.getLongitude(), false);
			    	
			    	_coordinates.setText(lat + "   " + lon);
				}
			 }
	 };
		 
		    
	@Override
	public void onResume() {
	    super.onResume();
	    
	    _myLocationOverlay.enableMyLocation();
	    _myLocationOverlay.enableCompass();
	    // Runs once location is known; its views are updated only through uiCallBack's handler.
	    _myLocationOverlay.runOnFirstFix(new Runnable() {
	        public void run() {
	        	GeoPoint myGeoPoint = _myLocationOverlay.getMyLocation();
	        	
	        	_controller.animateTo(myGeoPoint);
	        	
	        	try {
	        		// The E6 values are microdegrees, so dividing by 1E6 gives degrees: 40712776
	        		// becomes 40.712776.
	        		_addressList = _geocoder.getFromLocation(myGeoPoint.getLatitudeE6()/1E6, myGeoPoint.getLongitudeE6()/1E6, MAX_ADDR_RESULT);
	        	} catch (IOException e) {
	        		// On failure the earlier list, or null, remains and the message is still sent,
	        		// so the views keep their earlier text.
	        		e.printStackTrace();
	        	}
	        	
	        	uiCallBack.sendEmptyMessage(0);
	        }
	      });
	  }
	
	@Override
	public void onPause() {
	    super.onPause();
	    
	    // The GPS and the compass run only while the screen shows; onResume enables them again.
	    _myLocationOverlay.disableMyLocation();
	    _myLocationOverlay.disableCompass();
	}
	 
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	
	@Override
	protected boolean isLocationDisplayed() {
		// Reports the overlay's live state, so this follows onResume and onPause.
		return _myLocationOverlay.isMyLocationEnabled();
	}
	
	private void wireEvents() {
		_mapExpandContract.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	
		    	// The checked toggle shows the location panel; unchecked removes it from the
		    	// layout.
		    	if (_mapExpandContract.isChecked())
		    		_locationContainer.setVisibility(View.VISIBLE);
		    	else
		    		_locationContainer.setVisibility(View.GONE);
		    }
		});
	}
	
	private void initMapView() {
		_mapView = (MapView) findViewById(R.id.emergency_map);
		_controller = _mapView.getController();
		_controller.setZoom(15);
		_mapView.setSatellite(false);
		_mapView.setBuiltInZoomControls(true);
	}
	
	private void initMyLocation() {
		_myLocationOverlay = new MyLocationOverlay(this, _mapView);  
	    List<Overlay> mapOverlays = _mapView.getOverlays();
	    mapOverlays.add(_myLocationOverlay);
	    // Requests a redraw so the newly added overlay appears.
	    _mapView.postInvalidate();
	}
	 
	// formats a decimal coordinate as degrees, minutes, seconds and hemisphere
	private String getCoordinate(double coordinate, boolean lat) {
		// The int cast truncates toward zero, so for negative input degrees, minutes and seconds
		// all come out negative and are flipped; the sign becomes the hemisphere letter. Example:
		// -73.9857 gives -73, then -59.142 minutes truncated to -59, then -8.52 seconds truncated
		// to -8, so 73° 59' 8'' W.
		int d = (int) coordinate; 
		double mTmp = (coordinate % 1) * 60;
		int m = (int) mTmp;
		
	    int s = (int) (mTmp % 1 * 60); 
	    
	    if (coordinate < 0) {
	    	d *= -1; 
		    m *= -1; 
		    s *= -1; 		    
	    }
	    
	    String nsew = null; 
	    
	    if (lat) { 
		    if (coordinate < 0) {
		    	nsew = "S"; 
		    } else {
			    nsew = "N"; 
		    }
	    } else {
	    	if (coordinate < 0) {
	    		nsew = "W"; 
	    	} else {
	    		nsew = "E"; 
	    	}
	    }
	    
	    return String.format("%d%s %d' %d'' %s", d, '\u00B0',  m, s, nsew); 
	 }
}
