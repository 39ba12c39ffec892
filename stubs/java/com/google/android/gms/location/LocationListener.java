/*
 * Stand-in for Google Play services (a host program on the device, not available here):
 * receives the fused location fixes.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
