/*
 * Describes a customer's vehicle, with private fields behind plain getters and setters. The two
 * codes are longs, and everything else, including the year, is a string.
 */
package com.velmevex.volttic.volttic.pojo;

public class CustomerVehicle {
    /**
     * There are two numeric keys here: the vehicle's own code and the customer's code.
     */
    private long code;
    private long customerCode;
    private String model;
    private String registrationNumber;
    private String manufacturer;
    private String vehicleType;
    /**
     * The year is kept as text, so nothing here checks it or compares it as a number.
     */
    private String year;
    private String vinNumber;

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public long getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(long customerCode) {
        this.customerCode = customerCode;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getVinNumber() {
        return vinNumber;
    }

    public void setVinNumber(String vinNumber) {
        this.vinNumber = vinNumber;
    }
}
