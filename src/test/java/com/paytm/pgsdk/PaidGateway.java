/*
 * Replaces the static PaytmPGService.gateway function with one that answers each order with a
 * success bundle built from the order's own fields, and unpay puts the saved function back.
 * Because the field is static and shared, a test that calls pay needs unpay in a finally block;
 * otherwise later tests see every order paid.
 */
package com.paytm.pgsdk;

import android.os.Bundle;

/** Test code alone switches the Paytm stand-in to paid: the order is answered as paid in full. */
public final class PaidGateway {
    /**
     * Captured once, when the class loads, so unpay restores whatever function was installed at
     * that moment.
     */
    private static final PaytmPGService.Gateway UNPAID = PaytmPGService.gateway;

    private PaidGateway() {
    }

    public static void pay() {
        // Echoes ORDER_ID, TXN_AMOUNT and MID from the order, so the reply matches the order the
        // screen sent. For order 4242 the reply carries TXNID T4242 and BANKTXNID B4242.
        PaytmPGService.gateway = order -> {
            Bundle response = new Bundle();
            // STATUS TXN_SUCCESS with RESPCODE 01 marks the paid outcome. The remaining keys fill
            // the rest of a full success answer.
            response.putString("STATUS", "TXN_SUCCESS");
            response.putString("RESPCODE", "01");
            response.putString("RESPMSG", "Txn Success");
            response.putString("ORDERID", order.get("ORDER_ID"));
            response.putString("TXNAMOUNT", order.get("TXN_AMOUNT"));
            response.putString("TXNID", "T" + order.get("ORDER_ID"));
            response.putString("BANKTXNID", "B" + order.get("ORDER_ID"));
            response.putString("MID", order.get("MID"));
            response.putString("TXNDATE", "2026-12-17 10:00:00.0");
            response.putString("PAYMENTMODE", "UPI");
            response.putString("GATEWAYNAME", "PPBL");
            return response;
        };
    }

    public static void unpay() {
        PaytmPGService.gateway = UNPAID;
    }
}
