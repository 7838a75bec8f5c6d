/*
 * Carries the application id, mobile number, one-time code and a QR code together as public
 * fields.
 */
package com.velmevex.volttic.volttic.pojo;

public class OTP {
    public String applicationId;
    public String mobileNumber;
    public String otp;
    public String qrCode;
}
