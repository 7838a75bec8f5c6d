package com.velmevex.volttic.volttic;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velmevex.volttic.volttic.pojo.Ledger;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One row per Ledger entry. The list is kept by reference, not copied.
 */
public class LedgerAdapter extends RecyclerView.Adapter<LedgerAdapter.ViewHolder> {

    private List<Ledger> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;

    // data is passed into the constructor
    public LedgerAdapter(Context context, List<Ledger> data) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_ledger, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Ledger ledger = mData.get(position);
        holder.balance.setText(ledger.balance);
        int color = 0;
        // A non-empty creditAmount always makes the row a credit, even if debitAmount is also set.
        // In every other case debitAmount is shown.
        if(ledger.creditAmount!=null && !ledger.creditAmount.isEmpty()) {
            color = R.color.voltticColor;
            holder.creditOrDebitText.setText("Credited Amount");
            holder.debitOrCreditAmount.setText("\u20B9 "+ledger.creditAmount);
        } else {
            color = R.color.cs_offline_text_color;
            holder.creditOrDebitText.setText("Debited Amount");
            holder.debitOrCreditAmount.setText("\u20B9 "+ledger.debitAmount);
        }
        // Resources.getColor(int) is deprecated from API 23, so the theme-aware ContextCompat call
        // is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            holder.debitOrCreditAmount.setTextColor(ContextCompat.getColor(context, color));
        } else {
            holder.debitOrCreditAmount.setTextColor(context.getResources().getColor(color));
        }
        holder.narration.setText(ledger.narration);
        try {
            // date and time are joined with a space and parsed as "yyyy-MM-dd HH:mm:ss". They are
            // then printed with the day name and an AM/PM marker in the default locale. Input that
            // does not parse is shown as the raw joined text.
            Format formatter = new SimpleDateFormat("E, dd.MM.yyyy, hh:mm a");
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(ledger.date+" "+ledger.time);
            String dateAndTime = formatter.format(date);
            holder.dateAndTime.setText(dateAndTime);
        } catch(Exception e) {
            holder.dateAndTime.setText(ledger.date+" "+ledger.time);
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView balance;
        TextView debitOrCreditAmount;
        TextView creditOrDebitText;
        TextView dateAndTime;
        TextView narration;

        ViewHolder(View itemView) {
            super(itemView);
            balance = itemView.findViewById(R.id.textView26);
            debitOrCreditAmount = itemView.findViewById(R.id.textView25);
            creditOrDebitText = itemView.findViewById(R.id.textView20);
            narration = itemView.findViewById(R.id.textView21);
            dateAndTime = itemView.findViewById(R.id.textView22);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position can be RecyclerView.NO_POSITION (-1) if the row is no longer bound. It
            // is passed on unchecked.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    Ledger getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
