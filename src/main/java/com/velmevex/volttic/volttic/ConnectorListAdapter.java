/*
 * Feeds a RecyclerView with one card per connector, read from the list passed to the constructor.
 * onCreateViewHolder inflates a card, and its ViewHolder looks up the child views once and
 * registers itself as the card's click handler. onBindViewHolder fills those views from the
 * connector at that position, picks an icon from the connector-type text, and tints the card,
 * status text and icon by the connector's status code. A click goes from the holder to the
 * ItemClickListener set through setClickListener, with the row's adapter position, and getItem
 * maps that position back to its connector.
 */
package com.velmevex.volttic.volttic;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velmevex.volttic.volttic.pojo.MachineConnectorForMap;

import java.util.List;

public class ConnectorListAdapter extends RecyclerView.Adapter<ConnectorListAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; getItemCount, getItem and binding all read it directly, so it
     * must not be null.
     */
    private List<MachineConnectorForMap> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Kept so binding can resolve colour resource ids into colour values.
     */
    private Context context;

    // data is passed into the constructor
    public ConnectorListAdapter(Context context, List<MachineConnectorForMap> data) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches rows itself; parent still
        // supplies the layout params.
        View view = mInflater.inflate(R.layout.available_connectors_cardview, parent, false);
        return new ViewHolder(view);
    }

    // binds the connector data to the views in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MachineConnectorForMap connector = mData.get(position);
        // A null entry still counts as a row, but binding skips it, so a recycled holder keeps the
        // text and styling of whatever it showed before.
        if (connector != null) {
            holder.connectorLabel.setText(connector.getName());
            holder.connectortype.setText(connector.getConnectorType());
            holder.rating.setText(connector.getRating());
            // The rupee sign, a space, the rate and a unit suffix, e.g. a rate of 12 gives "₹
            // 12/Kwh".
            String rate = "\u20B9 " + connector.getRate() + "/Kwh";
            holder.rate.setText(rate);

            holder.status.setText(connector.getIsAvailable());

            // Connector types are matched case-insensitively against several spellings each. A
            // null type, or one that matches no branch, shows no icon.
            holder.connectorImage.setImageDrawable(null);
            // Because the image was cleared just above, a recycled holder whose new type matches
            // no branch shows no icon left over from an earlier row.
            try {
                String connectorType = connector.getConnectorType();
                if (connectorType != null) {
                    // For example "type 2", "TYPE2" and "iec-62196" all land here, since every
                    // comparison ignores case.
                    if (connectorType.equalsIgnoreCase("Type-2") ||
                            connectorType.equalsIgnoreCase("Type2") ||
                            connectorType.equalsIgnoreCase("Type 2") ||
                            connectorType.equalsIgnoreCase("IEC 62196") ||
                            connectorType.equalsIgnoreCase("IEC62196") ||
                            connectorType.equalsIgnoreCase("IEC-62196")) {

                        holder.connectorImage.setImageResource(R.drawable.connector_type2_gray);
                    } else if (connectorType.equalsIgnoreCase("Type-1") ||
                            connectorType.equalsIgnoreCase("Type1") ||
                            connectorType.equalsIgnoreCase("Type 1")) {

                        holder.connectorImage.setImageResource(R.drawable.connector_type1_gray);
                    } else if (connectorType.equalsIgnoreCase("IEC 60309") ||
                            connectorType.equalsIgnoreCase("IEC60309") ||
                            connectorType.equalsIgnoreCase("Bharat AC-001") ||
                            connectorType.equalsIgnoreCase("Industrial socket") ||
                            connectorType.equalsIgnoreCase("Industrial-socket")) {

                        holder.connectorImage.setImageResource(R.drawable.connector_industrial_gray);
                    } else if (connectorType.equalsIgnoreCase("CHAdeMO")) {
                        holder.connectorImage.setImageResource(R.drawable.connector_chademo_gray);
                    } else if (connectorType.equalsIgnoreCase("GB/T") ||
                            connectorType.equalsIgnoreCase("Bharat DC-001")) {

                        holder.connectorImage.setImageResource(R.drawable.connector_gbt_gray);
                    } else if (connectorType.equalsIgnoreCase("tesla")) {
                        holder.connectorImage.setImageResource(R.drawable.connector_tesla_gray);
                    } else if (connectorType.equalsIgnoreCase("ccs2") ||
                            connectorType.equalsIgnoreCase("ccs 2") ||
                            connectorType.equalsIgnoreCase("ccs-2") ||
                            connectorType.equalsIgnoreCase("ccs")) {
                        holder.connectorImage.setImageResource(R.drawable.connector_css2_gray);
                    }
                }
            } catch (Exception e) {
            }
            // Holds a colour resource id, not a colour value; it is resolved to a colour below.
            int statusColor;
            // Only two status codes have their own styling; any other value, including an unknown
            // one, falls through to the busy styling. The status text set above comes from
            // getIsAvailable, while this styling comes from the status field.
            if (connector.status == MachineConnectorForMap.AVAILABLE) {
                holder.elementLayout.setBackgroundResource(R.drawable.bg_primary);
                statusColor = R.color.cs__available_text_color;
            } else if (connector.status == MachineConnectorForMap.NOT_AVAILABLE) {
                holder.elementLayout.setBackgroundResource(R.drawable.bg_charging_station_offline);
                statusColor = R.color.cs_offline_text_color;
            } else {
                holder.elementLayout.setBackgroundResource(R.drawable.bg_charging_station_busy);
                statusColor = R.color.cs_busy_text_color;
            }

            // Both branches resolve the same resource id to a colour int; on API 23 and later the
            // ContextCompat helper is used, otherwise Resources.getColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.status.setTextColor(ContextCompat.getColor(context, statusColor));
                // MULTIPLY multiplies each channel of the gray icon by the status colour, so the
                // icon takes on the status hue, darkened by its gray level.
                holder.connectorImage.setColorFilter(ContextCompat.getColor(context, statusColor), PorterDuff.Mode.MULTIPLY);
            } else {
                holder.status.setTextColor(context.getResources().getColor(statusColor));
                holder.connectorImage.setColorFilter(context.getResources().getColor(statusColor), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Counts null entries too, so they still take up a position.
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Looked up once per holder so that each bind avoids findViewById.
         */
        TextView connectorLabel;
        TextView connectortype;
        TextView rating;
        TextView rate;
        ConstraintLayout elementLayout;
        TextView status;
        ImageView connectorImage;

        ViewHolder(View itemView) {
            super(itemView);
            // These ids must exist in available_connectors_cardview. The order here fixes which
            // text view shows the name, type, rating and rate.
            connectorLabel = itemView.findViewById(R.id.textView4);
            connectortype = itemView.findViewById(R.id.textView3);
            rating = itemView.findViewById(R.id.textView2);
            rate = itemView.findViewById(R.id.textView1);
            elementLayout = itemView.findViewById(R.id.elementLayout);
            status = itemView.findViewById(R.id.status);
            connectorImage = itemView.findViewById(R.id.imageView);
            // The whole card is clickable, not just one child view.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while layout is pending or
            // after the item is removed; it is passed on as is, so the listener must handle it
            // before calling getItem.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
     MachineConnectorForMap getItem(int id) {
        // No bounds check is made; an id outside 0..size-1 throws IndexOutOfBoundsException from
        // the list.
        return mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        // Passing null turns click reporting off, since onClick checks for null.
        this.mClickListener = itemClickListener;
    }

    // callback for item click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
