/*
 * Pairs a mobile number with the device's application id as two public fields.
 */
package com.velmevex.volttic.volttic.pojo;

public class MobileApplication {
    public String mobileNumber;
    public String applicationId;
}
