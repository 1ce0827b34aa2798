/*
 * Stand-in for Google Maps v1's MapView, which is outside code. It draws no map: it is a plain
 * view (its background shows) that keeps its centre, zoom, mode and overlays.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    GeoPoint mapCenter;
    int zoomLevel;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public GeoPoint getMapCenter() {
        return mapCenter;
    }

    /** No map is drawn, so there is no satellite mode to switch. */
    public void setSatellite(boolean on) {
    }

    /** No map is drawn, so there are no zoom controls to show. */
    public void setBuiltInZoomControls(boolean on) {
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }
}
