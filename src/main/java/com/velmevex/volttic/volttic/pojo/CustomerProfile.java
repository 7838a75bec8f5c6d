/*
 * Holds a customer's identity, contact details, device name and the ev field, all as strings.
 */
package com.velmevex.volttic.volttic.pojo;

public class CustomerProfile {
    public String applicationId;
    public String deviceName;
    public String mobileNumber;
    public String firstName;
    public String lastName;
    public String emailId;
    public String ev;
}
