/*
 * Stand-in for the Paytm payment SDK, a billing service that no registry serves. It takes no money:
 * every order is reported back as not paid, so the app goes on to ask its server for the status.
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class PaytmPGService {
    /** How the gateway answers an order. It answers unpaid; only code among the tests replaces it. */
    interface Gateway {
        Bundle answer(Map<String, String> order);
    }

    static Gateway gateway = new Gateway() {
        @Override
        public Bundle answer(Map<String, String> order) {
            Bundle response = new Bundle();
            response.putString("STATUS", "TXN_FAILURE");
            response.putString("RESPCODE", "227");
            response.putString("RESPMSG", "No payment was taken for this order.");
            response.putString("ORDERID", order.get("ORDER_ID"));
            response.putString("TXNAMOUNT", order.get("TXN_AMOUNT"));
            return response;
        }
    };

    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order, Object certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        final Bundle response = gateway.answer(order.params);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(response);
            }
        });
    }
}
