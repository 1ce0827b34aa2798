/*
 * Stand-in for Google Maps v1's MapController, which is outside code. It keeps the zoom level and
 * centre of its MapView.
 */
package com.google.android.maps;

public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public int setZoom(int zoomLevel) {
        mapView.zoomLevel = zoomLevel;
        return zoomLevel;
    }

    public void animateTo(GeoPoint point) {
        mapView.mapCenter = point;
        mapView.postInvalidate();
    }
}
