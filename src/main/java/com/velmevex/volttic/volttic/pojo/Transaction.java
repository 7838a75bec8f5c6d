/*
 * One past charging session as history shows it. Every value except the id is preformatted text,
 * and the id is an Integer so it can be null.
 */
package com.velmevex.volttic.volttic.pojo;

public class Transaction {
    public Integer transactionId;
    public String transactionDate;
    public String transactionTime;
    public String kwhChargedQuantity;
    public String netAmount;
    public String chargingConnectorName;
    public String stopTransactionTime;
    public String address;
}
