/*
 * Holds one charging-station image's URL and name.
 */
package com.velmevex.volttic.volttic.pojo;

public class ChargingStationImage {
    public String url;
    public String name;
}
