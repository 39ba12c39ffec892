/*
 * Stand-in for Google Play services maps (a renderer on the device, not available here):
 * the map's own controls, which this stand-in does not draw.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
