/*
 * Shows a list of charging transactions as cards in a RecyclerView that belongs to a
 * TransactionActivity. Each bound row fills in the address, the kWh charged, the net amount and
 * the connector name. It picks a connector icon by matching the name without regard to case, and
 * it reformats the stored date and time for display. Tapping a row's image asks TransactionService
 * for a bill for that transaction's date and time, and the result goes back to the activity.
 * Tapping the row itself passes its adapter position to an optional ItemClickListener.
 */
package com.velmevex.volttic.volttic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velmevex.volttic.volttic.pojo.MobileApplication;
import com.velmevex.volttic.volttic.pojo.Transaction;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TransactionHistoryListAdapter extends RecyclerView.Adapter<TransactionHistoryListAdapter.ViewHolder> {

    /**
     * The list is held by reference, not copied. Binding, getItemCount and getItem all read
     * whatever the caller's list holds at the time.
     */
    private List<Transaction> mData;
    private LayoutInflater mInflater;
    /**
     * Null until setClickListener is called; ViewHolder.onClick checks for null, so row taps do
     * nothing until a listener is set.
     */
    private ItemClickListener mClickListener;
    private Context context;
    /**
     * Used both to read the MobileApplication during binding and as the activity that
     * TransactionService reports the bill result or the error dialog to.
     */
    private TransactionActivity transactionActivity;

    // data is passed into the constructor
    TransactionHistoryListAdapter(Context context, List<Transaction> data, TransactionActivity transactionActivity) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.transactionActivity = transactionActivity;
    }

    // inflates the row layout from xml when needed
    @Override
    public TransactionHistoryListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the card's layout params be applied.
        View view = mInflater.inflate(R.layout.charging_history_card_view, parent, false);
        return new TransactionHistoryListAdapter.ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(TransactionHistoryListAdapter.ViewHolder holder, final int position) {
        // RecyclerView supplies a position in 0..getItemCount()-1 at bind time.
        final Transaction transaction = mData.get(position);
        holder.address.setText(transaction.address);
        // The value's string form gets a unit suffix, so a quantity that prints as 12.5 shows as
        // "12.5 kWh" and an amount of 340 shows as "340/-".
        holder.chargedQuantity.setText(transaction.kwhChargedQuantity +" kWh");
        holder.address.setText(transaction.address);
        holder.amount.setText(transaction.netAmount +"/-");
        holder.connectorName.setText(transaction.chargingConnectorName);

        // When the name is null or matches no case below, the label shows no drawable.
        holder.chargerLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (transaction.chargingConnectorName != null) {
            // Matching ignores case, so "type-2", "TYPE 2" and "iec62196" all pick the Type 2
            // icon. Each accepted name appears in only one branch, so at most one icon is set.
            if (transaction.chargingConnectorName.equalsIgnoreCase("Type-2") || transaction.chargingConnectorName.equalsIgnoreCase("Type2") || transaction.chargingConnectorName.equalsIgnoreCase("Type 2") || transaction.chargingConnectorName.equalsIgnoreCase("IEC 62196") || transaction.chargingConnectorName.equalsIgnoreCase("IEC62196") || transaction.chargingConnectorName.equalsIgnoreCase("IEC-62196")) {
                holder.chargerLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.connector_type2, 0, 0, 0);
            } else if (transaction.chargingConnectorName.equalsIgnoreCase("Type-1") || transaction.chargingConnectorName.equalsIgnoreCase("Type1") || transaction.chargingConnectorName.equalsIgnoreCase("Type 1")) {
                holder.chargerLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.connector_type1, 0, 0, 0);
            } else if(transaction.chargingConnectorName.equalsIgnoreCase("IEC 60309") || transaction.chargingConnectorName.equalsIgnoreCase("Bharat AC-001") || transaction.chargingConnectorName.equalsIgnoreCase("Industrial socket")) {
                holder.chargerLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.connector_industrial, 0, 0, 0);
            } else if(transaction.chargingConnectorName.equalsIgnoreCase("CHAdeMO")){
                holder.chargerLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.connector_chademo, 0, 0, 0);
            } else if(transaction.chargingConnectorName.equalsIgnoreCase("GB/T") || transaction.chargingConnectorName.equalsIgnoreCase("Bharat DC-001")){
                holder.chargerLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gbt_icon, 0, 0, 0);
            } else if(transaction.chargingConnectorName.equalsIgnoreCase("tesla")){
                holder.chargerLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.connector_tesla_new, 0, 0, 0);
            }
        }

        // Read on each bind; when it is null, this bind sets no click listener on the image.
        MobileApplication mobileApplication = this.transactionActivity.getMobileApplication();
        if(mobileApplication !=null){
            // The listener captures this row's transaction, so a bill request always uses the date
            // and time of the transaction bound here.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // A new service object is built for each tap, and it uses the adapter's
                        // context only to get the shared request queue.
                        TransactionService transactionService = new TransactionService(context);
                        // The request runs asynchronously. On success the activity's billGenerated
                        // is called, and on failure the unable-to-connect dialog is shown. This
                        // catch only covers exceptions thrown while the request is being built or
                        // queued.
                        transactionService.getAllTransactionsByDateAndTime(TransactionHistoryListAdapter.this.transactionActivity, mobileApplication.mobileNumber, transaction.transactionDate, transaction.transactionTime);
                    }
                    catch(Exception e){
                        TransactionHistoryListAdapter.this.transactionActivity.showUnableToConnectDialog();
                    }
                }
            });
        }

        try{
            // Output is the abbreviated weekday, then day.month.year, then 12-hour time with
            // AM/PM, so a stored time of 14:05:00 shows as 02:05 PM. Both formatters use the
            // device's default locale.
            Format formatter = new SimpleDateFormat("E, dd.MM.yyyy, hh:mm a");
            String dateInString = transaction.transactionDate + " " + transaction.transactionTime;
            // Input must be a yyyy-MM-dd date and an HH:mm:ss time joined by one space. A null
            // part becomes the text "null" and fails to parse.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(dateInString);
            holder.dateAndTime.setText(formatter.format(date));
        }
        catch(Exception e){
            // If parsing or formatting fails, the raw date and time are shown as stored, so the
            // row still has text.
            holder.dateAndTime.setText(transaction.transactionDate + " " +transaction.transactionTime);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView address;
        TextView amount;
        TextView chargedQuantity;
        TextView connectorName;
        TextView dateAndTime;
        TextView timeDuration;
        TextView chargedVehicle;
        TextView chargerLabel;
        ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            address = itemView.findViewById(R.id.textView2);
            amount = itemView.findViewById(R.id.textView8);
            chargedQuantity = itemView.findViewById(R.id.textView6);
            connectorName = itemView.findViewById(R.id.textView5);
            dateAndTime = itemView.findViewById(R.id.textView7);
            timeDuration = itemView.findViewById(R.id.textView4);
            chargedVehicle = itemView.findViewById(R.id.textView3);
            chargerLabel = itemView.findViewById(R.id.textView1);
            imageView = itemView.findViewById(R.id.imageView1);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a row is being
            // removed or rebound, and that value is passed on unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    Transaction getItem(int id) {
        // id is a list index, not a transaction identifier; an index out of range throws
        // IndexOutOfBoundsException.
        return mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        // Passing null turns row-tap forwarding off again.
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
