/*
 * Asks for a charge on a connector by its QR code, with the kWh wanted, selected car, payer and
 * amount received, tied to an order id.
 */
package com.velmevex.volttic.volttic.pojo;

import java.math.BigDecimal;

public class RemoteTransaction {
    public String qrCode;
    public BigDecimal kwhQuantity;
    public String applicationId;
    public String selectedCar;
    public String name;
    public String mobileNumber;
    public BigDecimal amountReceived;
    public int orderId;
}
