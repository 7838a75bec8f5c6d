/*
 * Stand-in for Google Play services location, which needs the Google Play services app. It answers
 * from Android's own LocationManager, so the app gets the fix that the platform has.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
