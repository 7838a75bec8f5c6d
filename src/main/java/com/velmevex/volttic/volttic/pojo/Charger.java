package com.velmevex.volttic.volttic.pojo;

/** The connector a charging poll asks about. */
public class Charger {
    public String qrCode;
    public String applicationId;
}
