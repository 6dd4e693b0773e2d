/*
 * Stand-in for Google Play services (com.google.android.gms), a device service that no served
 * package holds in this form: only the members that the app calls. See README.md.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Connects to the device's location service, which keeps the geofences of every client, each
 * under the PendingIntent that its transitions are sent to. A connection fails where Play services
 * is not installed. Callbacks come on the main thread.
 */
public class LocationClient implements GooglePlayServicesClient {

    public interface OnAddGeofencesResultListener {
        void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
    }

    public interface OnRemoveGeofencesResultListener {
        void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);

        void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
    }

    private static final int STATUS_SUCCESS = 0;
    private static final Map<Context, Map<PendingIntent, List<Geofence>>> DEVICES = new WeakHashMap<>();

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    /** The geofences that the context's device watches now, by the PendingIntent they were added with. */
    public static Map<PendingIntent, List<Geofence>> getDeviceGeofences(Context context) {
        synchronized (DEVICES) {
            return new LinkedHashMap<>(geofencesOf(context));
        }
    }

    private static Map<PendingIntent, List<Geofence>> geofencesOf(Context context) {
        return DEVICES.computeIfAbsent(context.getApplicationContext(), k -> new LinkedHashMap<>());
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        mainHandler.post(() -> {
            connecting = false;
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
                failedListener.onConnectionFailed(new ConnectionResult());
                return;
            }
            connected = true;
            callbacks.onConnected(null);
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** Adds the geofences under pendingIntent, replacing any with the same request id. */
    public void addGeofences(List<Geofence> geofences, PendingIntent pendingIntent,
                             final OnAddGeofencesResultListener listener) {
        final String[] ids = new String[geofences.size()];
        synchronized (DEVICES) {
            Map<PendingIntent, List<Geofence>> device = geofencesOf(context);
            for (int i = 0; i < ids.length; i++) {
                String id = geofences.get(i).getRequestId();
                ids[i] = id;
                for (List<Geofence> kept : device.values()) {
                    kept.removeIf(g -> g.getRequestId().equals(id));
                }
            }
            device.computeIfAbsent(pendingIntent, k -> new ArrayList<>()).addAll(geofences);
        }
        mainHandler.post(() -> listener.onAddGeofencesResult(STATUS_SUCCESS, ids));
    }

    /** Removes every geofence that was added with pendingIntent. */
    public void removeGeofences(final PendingIntent pendingIntent, final OnRemoveGeofencesResultListener listener) {
        synchronized (DEVICES) {
            geofencesOf(context).remove(pendingIntent);
        }
        mainHandler.post(() -> listener.onRemoveGeofencesByPendingIntentResult(STATUS_SUCCESS, pendingIntent));
    }

    /** The device's best last known location, or null when it has none. */
    public Location getLastLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
