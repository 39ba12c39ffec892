/*
 * Stand-in for Google Play services (a host program on the device, not available here):
 * names an API that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
}
