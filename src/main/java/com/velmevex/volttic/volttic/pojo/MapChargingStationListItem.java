/*
 * A mutable holder for one charging station as the map marker and bottom-sheet list show it. Every
 * field except latLng is public and set directly; latLng goes only through its accessors.
 */
package com.velmevex.volttic.volttic.pojo;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/** A station as the map's marker and bottom-sheet list show it. */
public class MapChargingStationListItem {
    public int chargingStationRating;
    public String chargingStationAddress;
    public String city;
    public String country;
    public String state;
    public String machineLabel;
    public String chargingStationAccessibilityType;
    public List<String> connectorTypes;
    public int numberOfConnectors;
    public int numberOfMachines;
    public String statusStr;
    public int statusColorId;
    public int backgroundColorId;
    public int status;
    public int priority;
    public String distance;
    public String markerSnippet;
    /**
     * Never set by this class, so it stays null until setLatLng runs, and readers must allow for
     * that.
     */
    private LatLng latLng;

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
