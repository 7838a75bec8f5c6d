/*
 * Describes an issue report: its text and type, the station, and the reporting user's application,
 * device and number.
 */
package com.velmevex.volttic.volttic.pojo;

public class Issue {
    public String issueText;
    public String chargingStationId;
    public String issueTypeText;
    public String applicationId;
    public String deviceName;
    public String mobileNumber;
    public int issueTypeCode;
}
