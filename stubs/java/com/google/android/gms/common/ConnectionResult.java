/*
 * Stand-in for Google Play services (a host program on the device, not available here):
 * the result type of a failed connection, which never fails here.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
