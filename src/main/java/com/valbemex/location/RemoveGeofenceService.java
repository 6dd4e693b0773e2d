/*
 * Removes the geofences registered with the transition PendingIntent by connecting a
 * LocationClient and calling removeGeofences in onConnected. onStartCommand connects only when the
 * client is idle and no request is in progress. The result callback then disconnects, and it stops
 * the service on status 0. onDisconnected clears the client so that the next command rebuilds it
 * through setupLocationClientIfNeeded.
 */
package com.valbemex.location;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

public class RemoveGeofenceService extends Service implements 
	GooglePlayServicesClient.ConnectionCallbacks,
	GooglePlayServicesClient.OnConnectionFailedListener,
	LocationClient.OnRemoveGeofencesResultListener{
		
		PendingIntent geofenceTransitionPendingIntent;
	    private LocationClient mLocationClient;

	    // Flag that a request is in progress
	    private boolean mInProgress;
	    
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
			
			if (!mLocationClient.isConnected() && !mLocationClient.isConnecting() && !mInProgress) {
				mInProgress = true;
				mLocationClient.connect();
			}

			// If the process dies before stopSelf, the intent is redelivered, so the removal is
			// attempted again.
			return START_REDELIVER_INTENT;
		}

		public void setupLocationClientIfNeeded() {
			if (mLocationClient == null) {
				mLocationClient = new LocationClient(this, this, this);
			}
		}
	    
	    /**
	     * PendingIntent matching ignores extras, so this intent with the same action and request
	     * code 0 matches the one AddGeofenceService registered with its alert texts.
	     */
	    private PendingIntent getTransitionPendingIntent() {
	        Intent intent = new Intent("com.valbemex.location.geofence.ACTION_RECIEVE");
	        return PendingIntent.getBroadcast(this, 0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
	    }

		@Override
		public void onConnectionFailed(ConnectionResult result) {
			// Without a connection nothing can be removed, so the request ends here.
			mInProgress = false;
			this.stopSelf();
		}

		@Override
		public void onConnected(Bundle connectionHint) {
			geofenceTransitionPendingIntent = getTransitionPendingIntent();
            mLocationClient.removeGeofences(geofenceTransitionPendingIntent, this);
		}

		@Override
		public void onDisconnected() {
			
		    mInProgress = false;
		    mLocationClient = null;
		}

		@Override
		public void onRemoveGeofencesByPendingIntentResult(int statusCode,
				PendingIntent pendingIntent) {
			// Only status 0 stops the service; any other status leaves it running after the
			// disconnect.
			if (statusCode == 0){
				this.stopSelf();
			}
			
		    mInProgress = false;
		    mLocationClient.disconnect();
		}

		@Override
		public void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds) {
			// Geofences are removed by pending intent only
		}
}
