/*
 * A wallet credit record: order id, narration, amount credited and amount to pay. BigDecimal keeps
 * the sums in exact decimals.
 */
package com.velmevex.volttic.volttic.pojo;

import java.math.BigDecimal;

public class Receipt {
    public String applicationId;
    public String mobileNumber;
    public int orderId;
    public String narration;
    public BigDecimal amount;
    public BigDecimal amountToPay;
    public String qrCode;
}
