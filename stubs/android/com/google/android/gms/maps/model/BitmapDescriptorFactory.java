/*
 * Stand-in for the Google Maps SDK for Android, which draws through the Google Play services app
 * that no machine here has. It draws nothing; it keeps what the app hands it so the map screen runs.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
