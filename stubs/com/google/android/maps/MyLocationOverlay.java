/*
 * Stand-in for Google Maps v1's MyLocationOverlay, which is outside code. It follows the GPS
 * fixes of the host's LocationManager and runs the first-fix runnables on a thread of their own.
 */
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {

    private final Context context;
    private final List<Runnable> firstFixRunnables = new ArrayList<Runnable>();
    private GeoPoint myLocation;
    private boolean myLocationEnabled;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.context = context;
    }

    public boolean enableMyLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        myLocationEnabled = true;
        return true;
    }

    public void disableMyLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(this);
        myLocationEnabled = false;
    }

    /** The stand-in has no compass: nothing to enable or disable. */
    public boolean enableCompass() {
        return false;
    }

    public void disableCompass() {
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public synchronized GeoPoint getMyLocation() {
        return myLocation;
    }

    /** Runs the runnable once the first fix is known, at once if it already is. */
    public synchronized boolean runOnFirstFix(Runnable runnable) {
        if (myLocation != null) {
            new Thread(runnable).start();
            return true;
        }
        firstFixRunnables.add(runnable);
        return false;
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
        for (Runnable runnable : firstFixRunnables) {
            new Thread(runnable).start();
        }
        firstFixRunnables.clear();
    }
}
