/*
 * Attaches a PaymentMethodAdapter, built over the given payment method list, to a RecyclerView.
 * Each constructor passes its activity to the adapter twice: once as the target for checkbox
 * selections and once as the row click listener, so both WalletActivity and
 * ChargerSelectedActivity serve as PaymentMethodAdapter.ItemClickListener. The adapter is set on
 * the view inside the constructor, so rows appear as soon as this object is created.
 */
package com.velmevex.volttic.volttic;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.velmevex.volttic.volttic.pojo.PaymentMethod;

import java.util.List;

public class PaymentGatewayRecycler {

    List<PaymentMethod> data;
    RecyclerView recyclerView;
    Context context;
    PaymentMethodAdapter paymentMethodAdapter;

    public PaymentGatewayRecycler(Context context, List<PaymentMethod> data, RecyclerView recyclerView, WalletActivity walletActivity) {
        this.context = context;
        this.data = data;
        this.recyclerView = recyclerView;
        paymentMethodAdapter = new PaymentMethodAdapter(context, data, walletActivity);
        paymentMethodAdapter.setClickListener(walletActivity);
        this.recyclerView.setAdapter(paymentMethodAdapter);
    }

    public PaymentGatewayRecycler(Context context, List<PaymentMethod> data, RecyclerView recyclerView, ChargerSelectedActivity chargerSelectedActivity) {
        this.context = context;
        this.data = data;
        this.recyclerView = recyclerView;
        paymentMethodAdapter = new PaymentMethodAdapter(context, data, chargerSelectedActivity);
        paymentMethodAdapter.setClickListener(chargerSelectedActivity);
        this.recyclerView.setAdapter(paymentMethodAdapter);
    }
}
