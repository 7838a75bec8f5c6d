/*
 * Holds the order fields sent to the payment gateway. Each field sits behind a getter and setter
 * that keep the same upper-case key spelling, and no method transforms a value.
 */
package com.velmevex.volttic.volttic.pojo;

/** The order as Paytm sees it; Gson writes the field names as the gateway's upper-case keys. */
public class PaytmData {
    /**
     * Renaming any field changes the key Gson writes for it, so the spelling must match the
     * gateway's key exactly.
     */
    private String MID;
    private String ORDER_ID;
    private String CUST_ID;
    private String CHANNEL_ID;
    /**
     * The amount is kept as text, so whatever format the caller sets, for example 90.00, is
     * exactly what is sent; nothing is rounded here.
     */
    private String TXN_AMOUNT;
    private String WEBSITE;
    private String INDUSTRY_TYPE_ID;
    private String CALLBACK_URL;

    public String getMID() {
        return MID;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public String getORDER_ID() {
        return ORDER_ID;
    }

    public void setORDER_ID(String ORDER_ID) {
        this.ORDER_ID = ORDER_ID;
    }

    public String getCUST_ID() {
        return CUST_ID;
    }

    public void setCUST_ID(String CUST_ID) {
        this.CUST_ID = CUST_ID;
    }

    /**
     * Has a setter but no getter. Gson reads fields rather than getters, so the value is still
     * written with the others.
     */
    public void setCHANNEL_ID(String CHANNEL_ID) {
        this.CHANNEL_ID = CHANNEL_ID;
    }

    public String getTXN_AMOUNT() {
        return TXN_AMOUNT;
    }

    public void setTXN_AMOUNT(String TXN_AMOUNT) {
        this.TXN_AMOUNT = TXN_AMOUNT;
    }

    public String getWEBSITE() {
        return WEBSITE;
    }

    public void setWEBSITE(String WEBSITE) {
        this.WEBSITE = WEBSITE;
    }

    public String getINDUSTRY_TYPE_ID() {
        return INDUSTRY_TYPE_ID;
    }

    public void setINDUSTRY_TYPE_ID(String INDUSTRY_TYPE_ID) {
        this.INDUSTRY_TYPE_ID = INDUSTRY_TYPE_ID;
    }

    public String getCALLBACK_URL() {
        return CALLBACK_URL;
    }

    public void setCALLBACK_URL(String CALLBACK_URL) {
        this.CALLBACK_URL = CALLBACK_URL;
    }
}
