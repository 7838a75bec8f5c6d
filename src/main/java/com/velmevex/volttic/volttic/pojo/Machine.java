/*
 * Describes a charging machine whose fields are all set once in the constructor, together with its
 * connectors for the map.
 */
package com.velmevex.volttic.volttic.pojo;

import java.util.List;

public class Machine {
    private final String name;
    private final String machineType;
    private final String capacity;
    private final String chargingSpeed;
    /**
     * The list is held as passed in, so changes its owner makes to it show through
     * getMachineConnectorList.
     */
    private final List<MachineConnectorForMap> connectors;

    public Machine(String name, String machineType, String capacity, String chargingSpeed,
                   List<MachineConnectorForMap> connectors) {
        this.name = name;
        this.machineType = machineType;
        this.capacity = capacity;
        this.chargingSpeed = chargingSpeed;
        this.connectors = connectors;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the machineType field.
     */
    public String getType() {
        return machineType;
    }

    public String getCapacity() {
        return capacity;
    }

    public String getChargingSpeed() {
        return chargingSpeed;
    }

    public List<MachineConnectorForMap> getMachineConnectorList() {
        return connectors;
    }
}
