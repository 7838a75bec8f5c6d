/*
 * Stand-in for the Paytm payment SDK, a billing service that no registry serves. It takes no money:
 * every order is reported back as not paid, so the app goes on to ask its server for the status.
 */
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {
    final Map<String, String> params;

    public PaytmOrder(Map<String, String> params) {
        this.params = new HashMap<>(params);
    }
}
