/*
 * Stand-in for Google Play services (a host program on the device, not available here):
 * hands on to android.location.LocationManager: GPS for high accuracy, else the network provider,
 * no more often than the request's intervals allow.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> entregas = new HashMap<>();

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        // Priority picks one provider, the network one for anything but high accuracy, whereas
        // Play services fuses several sources.
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        android.location.LocationListener entrega = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        entregas.put(listener, entrega);
        locationManager(client).requestLocationUpdates(provider, Math.max(request.interval, request.fastestInterval), 0,
                entrega, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener entrega = entregas.remove(listener);
        if (entrega != null) {
            locationManager(client).removeUpdates(entrega);
        }
    }

    public Location getLastLocation(GoogleApiClient client) {
        // Only the GPS provider's last fix, where Play services gives the best fused one.
        return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
