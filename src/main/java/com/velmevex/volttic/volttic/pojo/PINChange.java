/*
 * Carries the old and new PIN with the number and application id they belong to.
 */
package com.velmevex.volttic.volttic.pojo;

public class PINChange {
    public String applicationId;
    public String mobileNumber;
    public String newPIN;
    public String oldPIN;
}
