/*
 * Fills a RecyclerView with places held as JSON objects, each row showing an icon, a name and a
 * distance. onCreateViewHolder inflates a row whose holder takes the shared image loader and
 * passes taps to the listener set by setClickListener. onBindViewHolder reads the place's fields
 * and measures its distance from the station location held by the hosting ChargingStationActivity,
 * so that activity must be the adapter's context.
 */
package com.velmevex.volttic.volttic;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.json.JSONObject;

public class AmenitiesAdapter extends RecyclerView.Adapter<AmenitiesAdapter.ViewHolder> {
    private Context context;
    private ItemClickListener mClickListener;
    private List<JSONObject> mData;
    private LayoutInflater mInflater;

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public AmenitiesAdapter(Context context, List<JSONObject> data) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView amenityName;
        private TextView distance;
        private NetworkImageView imageView;
        ImageLoader imageLoader;

        ViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.imageView);
            this.amenityName = itemView.findViewById(R.id.amenityName);
            this.distance = itemView.findViewById(R.id.distance);
            this.imageLoader = ServerImageFetcher.getInstance(AmenitiesAdapter.this.context).getImageLoader();
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
                // removed, and that value is passed on unchanged.
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.mInflater.inflate(R.layout.item_amenities, parent, false);
        return new ViewHolder(view);
    }

    private void loadImage(String image, NetworkImageView imageView, ImageLoader imageLoader) {
        // The same drawable serves as both the loading image and the error image, and the tint
        // then colors whichever image ends up shown.
        imageLoader.get(image, ImageLoader.getImageListener(imageView, R.drawable.places_powered_by_google_light, R.drawable.places_powered_by_google_light));
        imageView.setImageUrl(image, imageLoader);
        imageView.setColorFilter(this.context.getResources().getColor(R.color.primary));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String icon;
        String name;
        BigDecimal bd;
        JSONObject place = this.mData.get(position);
        try {
            icon = place.getString("icon");
            name = place.getString("name");
            JSONObject geometry = place.getJSONObject("geometry");
            JSONObject location = geometry.getJSONObject("location");
            Location destination = new Location("");
            destination.setLatitude(location.getDouble("lat"));
            destination.setLongitude(location.getDouble("lng"));
            // The cast throws if the context is not a ChargingStationActivity, and the catch below
            // then leaves the row unbound.
            float distance = ((ChargingStationActivity) this.context).getChargingStationLocation().distanceTo(destination);
            // Converting through Float.toString keeps the float's short decimal form before
            // rounding half up to two places, so 123.456f becomes 123.46.
            bd = new BigDecimal(Float.toString(distance)).setScale(2, RoundingMode.HALF_UP);
        } catch (Exception e) {
            System.out.println(e);
            return;
        }
        if (icon == null || this.mData.size() <= 0) {
            return;
        }
        loadImage(icon, holder.imageView, holder.imageLoader);
        holder.amenityName.setText(name);
        // Location.distanceTo gives meters, which matches the unit in the label.
        holder.distance.setText(bd.toString() + " meters.");
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }

    JSONObject getItem(int id) {
        return this.mData.get(id);
    }

    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
}
