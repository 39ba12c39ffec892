/*
 * Stand-in for Google Play services maps (a renderer on the device, not available here):
 * a camera move, kept as the position it leads to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
