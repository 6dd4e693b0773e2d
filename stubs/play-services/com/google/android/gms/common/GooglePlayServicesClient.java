/*
 * Stand-in for Google Play services (com.google.android.gms), a device service that no served
 * package holds in this form: only the members that the app calls. See README.md.
 */
package com.google.android.gms.common;

import android.os.Bundle;

/** A client of a Play services API, with the callbacks that report its connection. */
public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
