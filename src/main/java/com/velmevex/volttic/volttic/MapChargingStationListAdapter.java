/*
 * Binds each MapChargingStationListItem to a row showing its name, address, status, distance,
 * connectors and rating, and passes row taps to a listener set by the caller. The caller can swap
 * in a new list with updateList and map a tapped position back to its item with getItem.
 */
package com.velmevex.volttic.volttic;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velmevex.volttic.volttic.pojo.MapChargingStationListItem;

import java.util.List;

/** The stations listed in the map's bottom sheet, one row each. */
public class MapChargingStationListAdapter extends RecyclerView.Adapter<MapChargingStationListAdapter.ViewHolder> {

    private List<MapChargingStationListItem> mData;
    private final LayoutInflater mInflater;
    private final Context context;
    private ItemClickListener mClickListener;

    public MapChargingStationListAdapter(Context context, List<MapChargingStationListItem> data) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_map_charging_station, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MapChargingStationListItem item = mData.get(position);
        holder.name.setText(item.machineLabel);
        holder.address.setText(item.chargingStationAddress);
        holder.status.setText(item.statusStr);
        // A colour id of 0 means no colour was given, so the text colour is left as it is.
        if (item.statusColorId != 0) {
            holder.status.setTextColor(ContextCompat.getColor(context, item.statusColorId));
        }
        // In the same way, a background id of 0 leaves the row's background as it is.
        if (item.backgroundColorId != 0) {
            holder.itemView.setBackgroundResource(item.backgroundColorId);
        }
        // A null distance shows empty text, while 3.5 shows "3.5 km".
        holder.distance.setText(item.distance == null ? "" : item.distance + " km");
        // With 2 connectors of types CCS and Type2 this reads "2 x CCS, Type2", and null types
        // give "2 x ".
        String connectors = item.numberOfConnectors + " x "
                + (item.connectorTypes == null ? "" : TextUtils.join(", ", item.connectorTypes));
        holder.connectors.setText(connectors);
        holder.rating.setRating(item.chargingStationRating);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Replaces the list reference and redraws every row, because no finer change notification is
     * sent.
     */
    public void updateList(List<MapChargingStationListItem> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    MapChargingStationListItem getItem(int position) {
        return mData.get(position);
    }

    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        TextView address;
        TextView status;
        TextView distance;
        TextView connectors;
        RatingBar rating;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.stationName);
            address = itemView.findViewById(R.id.stationAddress);
            status = itemView.findViewById(R.id.stationStatus);
            distance = itemView.findViewById(R.id.stationDistance);
            connectors = itemView.findViewById(R.id.stationConnectors);
            rating = itemView.findViewById(R.id.stationRating);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are dropped until setClickListener is called. The position passed on is the
            // holder's current place in the adapter.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
