/*
 * Stand-in for Google Play services location, which needs the Google Play services app. It answers
 * from Android's own LocationManager, so the app gets the fix that the platform has.
 */
package com.google.android.gms.location;

public class LocationSettingsRequest {
    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
