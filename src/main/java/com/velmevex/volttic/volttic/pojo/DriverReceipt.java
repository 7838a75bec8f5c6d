package com.velmevex.volttic.volttic.pojo;

import java.math.BigDecimal;

/** A charge that a fleet driver takes on the client's account. */
public class DriverReceipt {
    public String applicationId;
    public String mobileNumber;
    public int orderId;
    public String narration;
    public BigDecimal amount;
    public String qrCode;
    public String carRegistrationNumber;
}
