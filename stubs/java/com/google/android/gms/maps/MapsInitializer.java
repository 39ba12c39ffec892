/*
 * Stand-in for Google Play services maps (a renderer on the device, not available here):
 * there is nothing to load before markers are made.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static void initialize(Context context) {
    }
}
