/*
 * Holds one connector's details for the map and turns the server's availability text into a
 * numeric status once, in the constructor, while the raw text stays readable through
 * getIsAvailable.
 */
package com.velmevex.volttic.volttic.pojo;

public class MachineConnectorForMap {
    /**
     * Status codes stored in status; the shown code only compares them and never orders them.
     */
    public static final int AVAILABLE = 1;
    public static final int NOT_AVAILABLE = 2;
    public static final int BUSY = 3;

    private final String name;
    private final String rating;
    private final String currentType;
    private final String connectorType;
    private final String rate;
    private final String availability;
    /** AVAILABLE, NOT_AVAILABLE or BUSY, from the availability text. */
    public int status;

    public MachineConnectorForMap(String name, String rating, String currentType, String connectorType,
                                  String rate, String availability) {
        this.name = name;
        this.rating = rating;
        this.currentType = currentType;
        this.connectorType = connectorType;
        this.rate = rate;
        this.availability = availability;
        // The literal is the receiver, so a null availability does not throw. Case is ignored, so
        // "available" and "BUSY" both match. Any other text, including null or an empty string,
        // ends as NOT_AVAILABLE.
        if ("Available".equalsIgnoreCase(availability)) {
            status = AVAILABLE;
        } else if ("Busy".equalsIgnoreCase(availability)) {
            status = BUSY;
        } else {
            status = NOT_AVAILABLE;
        }
    }

    public String getName() {
        return name;
    }

    public String getRating() {
        return rating;
    }

    public String getCurrentType() {
        return currentType;
    }

    public String getConnectorType() {
        return connectorType;
    }

    public String getRate() {
        return rate;
    }

    /** The availability text as the server gave it. */
    public String getIsAvailable() {
        return availability;
    }
}
