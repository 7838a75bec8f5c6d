/*
 * Stand-in for the Google Maps SDK for Android, which draws through the Google Play services app
 * that no machine here has. It draws nothing; it keeps what the app hands it so the map screen runs.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
