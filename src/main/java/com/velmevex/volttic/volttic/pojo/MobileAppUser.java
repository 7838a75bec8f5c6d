/*
 * Groups a user's identity, contact and PIN fields as public fields with no behaviour.
 */
package com.velmevex.volttic.volttic.pojo;

public class MobileAppUser {
    public String applicationId;
    public String deviceName;
    public String firstName;
    public String lastName;
    public String mobileNumber;
    public String pin;
    public String emailId;
    public String ev;
}
