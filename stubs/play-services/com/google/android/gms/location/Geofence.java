/*
 * Stand-in for Google Play services (com.google.android.gms), a device service that no served
 * package holds in this form: only the members that the app calls. See README.md.
 */
package com.google.android.gms.location;

/** A circular region that the device watches for transitions. */
public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private int transitionTypes;
        private Long expirationDuration;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        public Geofence build() {
            // Unset latitude, longitude and radius pass this check here and stay zero, unlike Play
            // services, whose build also throws IllegalArgumentException when setCircularRegion
            // was never called.
            if (requestId == null || transitionTypes == 0 || expirationDuration == null) {
                throw new IllegalArgumentException("Request id, transition types and expiration must be set.");
            }
            final String id = requestId;
            final String description = "Geofence[" + requestId + " " + latitude + "," + longitude + " radius "
                    + radius + " transitions " + transitionTypes + "]";
            return new Geofence() {
                @Override
                public String getRequestId() {
                    return id;
                }

                @Override
                public String toString() {
                    return description;
                }
            };
        }
    }
}
