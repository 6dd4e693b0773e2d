/*
 * Stand-in for Google Play services (com.google.android.gms), a device service that no served
 * package holds in this form: only the members that the app calls. See README.md.
 */
package com.google.android.gms.common;

/** The outcome of a connection to Play services, and the codes that isGooglePlayServicesAvailable gives. */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
