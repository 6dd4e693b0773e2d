/*
 * Registers a single entry geofence with Play services from the extras of a start intent, and
 * records success in shared preferences. onStartCommand builds the geofence into geofenceList,
 * then either starts a LocationClient connection or, if the client is already connected, calls
 * onConnected directly. onConnected adds the list with a broadcast PendingIntent that carries the
 * alert texts. onAddGeofencesResult sets GeofenceSet on status 0, then stops the service and
 * disconnects. setupLocationClientIfNeeded rebuilds mLocationClient after onDisconnected clears
 * it.
 */
package com.valbemex.location;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

public class AddGeofenceService extends Service implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,
		LocationClient.OnAddGeofencesResultListener {

	private List<Geofence> geofenceList;
	PendingIntent geofenceTransitionPendingIntent;
	private LocationClient mLocationClient;
	private GeofenceData geofenceData;
	/**
	 * True from connect() until a connection failure, a disconnect or an add result; it keeps
	 * repeated start commands from calling connect() again.
	 */
	private boolean mInProgress;
	String alertAction;
	String alertBody;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInProgress = false;
		mLocationClient = new LocationClient(this, this, this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		setupLocationClientIfNeeded();

		// A fresh list for each command means onConnected adds only the geofence from this intent,
		// and the alert texts are those of the latest intent.
		geofenceList = new ArrayList<Geofence>();
		String regionId = intent.getStringExtra("RegionId");
		// Missing coordinates or radius fall back to -9999999, and createGeofence receives them
		// unchanged.
		Double latitude = intent.getDoubleExtra("Latitude", -9999999);
		Double longitude = intent.getDoubleExtra("Longitude", -9999999);
		Float radius = intent.getFloatExtra("Radius", -9999999);
		alertAction = intent.getStringExtra("AlertAction");
		alertBody = intent.getStringExtra("AlertBody");

		createGeofence(regionId, latitude, longitude, radius);
		if (!mLocationClient.isConnected() && !mLocationClient.isConnecting() && !mInProgress) {
			mInProgress = true;
			mLocationClient.connect();
		} else if (mLocationClient.isConnected()) {
			// onConnected does not come again on a connected client, so the new geofence is added
			// here.
			onConnected(null);
		}

		// If the process is killed before stopSelf, this intent is redelivered, so the geofence is
		// added again.
		return START_REDELIVER_INTENT;
	}

	public void createGeofence(String regionId, double latitude, double longitude, float radius) 
	{
		geofenceData = new GeofenceData(regionId, latitude, longitude, radius, Geofence.GEOFENCE_TRANSITION_ENTER);
		Geofence geofence = geofenceData.toGeofence();
		geofenceList.add(geofence);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	public void setupLocationClientIfNeeded() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(this, this, this);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Without a connection the geofence cannot be added, so the request ends here.
		mInProgress = false;
		this.stopSelf();
	}

	private PendingIntent getTransitionPendingIntent() {
		Intent intent = new Intent("com.valbemex.location.geofence.ACTION_RECIEVE");
		intent.putExtra("AlertAction", alertAction);
		intent.putExtra("AlertBody", alertBody);
		// FLAG_UPDATE_CURRENT overwrites the extras of an existing matching PendingIntent, so
		// transitions carry the latest alert texts.
		return PendingIntent.getBroadcast(this, 0,	intent,PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		geofenceTransitionPendingIntent = getTransitionPendingIntent();
		mLocationClient.addGeofences(geofenceList, geofenceTransitionPendingIntent,this);
		mLocationClient.getLastLocation();
	}

	@Override
	public void onDisconnected() {

		mInProgress = false;
		mLocationClient = null;
	}

	@Override
	public void onAddGeofencesResult(int status, String[] geofenceRequestIds) {
		if (status == 0) {
			SharedPreferences prefs = getSharedPreferences("ValbeMexSharedPreference", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("GeofenceSet", true);
			editor.apply();
		}
		// Stops and disconnects after every result, including failures.
		this.stopSelf();
		mInProgress = false;
		mLocationClient.disconnect();
	}
}
