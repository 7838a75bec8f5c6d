/*
 * Holds only a device name, as a single public string field.
 */
package com.velmevex.volttic.volttic.pojo;

public class Device {
    public String name;
}
