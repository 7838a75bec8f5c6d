/*
 * Holds one ledger line, with the date, time, amounts and balance all kept as strings.
 */
package com.velmevex.volttic.volttic.pojo;

public class Ledger {
    public String date;
    public String time;
    public String narration;
    public String debitAmount;
    public String creditAmount;
    public String balance;
}
