package com.valbemex.location;

import com.google.android.gms.location.Geofence;

/**
 * One circular region to monitor, as AddGeofenceService receives it, turned into the Geofence that
 * it registers with Play services.
 */
public class GeofenceData {

	private final String requestId;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final int transitionType;

	public GeofenceData(String requestId, double latitude, double longitude, float radius, int transitionType) {
		this.requestId = requestId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.transitionType = transitionType;
	}

	public Geofence toGeofence() {
		return new Geofence.Builder()
				.setRequestId(requestId)
				.setCircularRegion(latitude, longitude, radius)
				.setTransitionTypes(transitionType)
				.setExpirationDuration(Geofence.NEVER_EXPIRE)
				.build();
	}
}
