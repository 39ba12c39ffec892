/*
 * Stand-in for Google Play services maps (a renderer on the device, not available here):
 * a marker on the map, kept so its place and icon can be read back.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public void setDraggable(boolean draggable) {
    }

    public void showInfoWindow() {
    }
}
