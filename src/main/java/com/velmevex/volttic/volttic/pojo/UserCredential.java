/*
 * Pairs a number and application id with the PIN entered for them, as public fields.
 */
package com.velmevex.volttic.volttic.pojo;

public class UserCredential {
    public String mobileNumber;
    public String applicationId;
    public String pin;
}
