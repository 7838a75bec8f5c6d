/*
 * Shows payment methods as rows of an icon and a checkbox, with at most one row checked. A
 * checkbox tap stores that row's adapter position in selectedPosition and reports it to whichever
 * owning activity was supplied. It then calls notifyDataSetChanged so every visible row rebinds
 * and only the matching position stays checked. A tap elsewhere on the row goes instead to the
 * optional ItemClickListener with the row position. Each constructor sets exactly one of
 * walletActivity and chargerSelectedActivity, and the checkbox handler uses a null walletActivity
 * to choose the other.
 */
package com.velmevex.volttic.volttic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velmevex.volttic.volttic.pojo.PaymentMethod;

import java.util.List;

public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder> {

    private List<PaymentMethod> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;
    /**
     * -1 matches no row, so nothing is checked until the first checkbox tap.
     */
    private int selectedPosition = -1;
    private WalletActivity walletActivity;
    /**
     * Only one of the two activities is non-null, and that one receives selection callbacks.
     */
    private ChargerSelectedActivity chargerSelectedActivity;

    // data is passed into the constructor
    public PaymentMethodAdapter(Context context, List<PaymentMethod> data, ChargerSelectedActivity chargerSelectedActivity) {
        this.mData = data;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.chargerSelectedActivity = chargerSelectedActivity;
        this.walletActivity = null;
    }


    public PaymentMethodAdapter(Context context, List<PaymentMethod> data, WalletActivity walletActivity) {
        this.mData = data;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.walletActivity = walletActivity;
        this.chargerSelectedActivity = null;
    }


    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_payment_method_layout, parent, false);
        return new ViewHolder(view);
    }

    // binds the icon and selection state to each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final PaymentMethod model = mData.get(position);
        holder.paymentMethodIcon.setImageResource(model.methodIconId);
        holder.checkBox.setOnClickListener(view -> {
            // The position is read at click time, so it stays correct even after the holder has
            // been rebound to another row.
            selectedPosition = holder.getAdapterPosition();
            if (walletActivity == null) {
                chargerSelectedActivity.setSelectedPaymentMethod(selectedPosition);
            } else {
                walletActivity.setSelectedPaymentMethod(selectedPosition);
            }
            // Rebinding every row unchecks the previously selected one.
            notifyDataSetChanged();
        });

        // The checked state is set on every bind because recycled views still carry the previous
        // row's state.
        if (selectedPosition == position) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // convenience method for getting data at click position
    PaymentMethod getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    void updateList(){
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView paymentMethodIcon;
        CheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_task_completed);
            paymentMethodIcon = itemView.findViewById(R.id.textView9);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Row taps are dropped when no listener has been set.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
