package com.velmevex.volttic.volttic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velmevex.volttic.volttic.pojo.ChargingStationImage;

import java.util.List;

/**
 * Station photos loaded with Volley. An empty list still shows one placeholder row.
 */
public class ChargingStationImagesAdapter extends RecyclerView.Adapter<ChargingStationImagesAdapter.ViewHolder> {

    private List<ChargingStationImage> mData;
    private LayoutInflater mInflater;
    private ChargingStationImagesAdapter.ItemClickListener mClickListener;
    private final Context context;

    // data is passed into the constructor
    public ChargingStationImagesAdapter(Context context, List<ChargingStationImage> data) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ChargingStationImagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_charging_station_images, parent, false);
        ChargingStationImagesAdapter.ViewHolder viewHolder = new ChargingStationImagesAdapter.ViewHolder(view);
        return viewHolder;
    }

    /**
     * The placeholder serves both while loading and on error. The NetworkImageView issues the one
     * request for the URL, and cancels it when the row is bound to another image.
     */
    private void loadImage(String url, NetworkImageView imageView, ImageLoader imageLoader) {
        imageView.setDefaultImageResId(R.drawable.car_station);
        imageView.setErrorImageResId(R.drawable.car_station);
        imageView.setImageUrl(url, imageLoader);
    }

    // binds the image to each row, or the placeholder when there are no images
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
            // Placeholder row: no URL is set, so the view shows its default image.
            if(mData.size() == 0){
                holder.imageView.setDefaultImageResId(R.drawable.car_station);
                holder.imageView.setErrorImageResId(R.drawable.car_station);
            }
            else {
                // Images come from the app server by their stored url value sent as argument-1,
                // not from the url directly.
                String url = ApplicationSettings.httpServer + "getChargingStationImage?argument-1=" + mData.get(position).url;
                loadImage(url, holder.imageView, holder.imageLoader);
            }
    }

    // total number of rows; a single placeholder row when there are no images
    @Override
    public int getItemCount() {

        if(mData.size() == 0)
            return 1;
        else
            return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private NetworkImageView imageView;
        ImageLoader imageLoader;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            imageLoader = ServerImageFetcher.getInstance(context).getImageLoader();
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION (-1) during layout changes, and it is passed
            // on unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    ChargingStationImage getItem(int id) {
        // Throws for the placeholder row at position 0 when the list is empty.
        return mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ChargingStationImagesAdapter.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
