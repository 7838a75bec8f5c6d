/*
 * RecyclerView adapter that shows a customer's vehicles as cards with registration number, year,
 * model and vehicle type. Each card's menu button opens a popup whose edit and delete items call
 * back into the MyVehiclesActivity given to the constructor. A tap on the card itself goes to an
 * optional ItemClickListener along with the adapter position. updateList swaps the contents of the
 * backing list in place and redraws every row.
 */
package com.velmevex.volttic.volttic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.velmevex.volttic.volttic.pojo.CustomerVehicle;

import java.util.List;

public class MyVehicleAdapter extends RecyclerView.Adapter<MyVehicleAdapter.ViewHolder> {

    private List<CustomerVehicle> mData;
    private LayoutInflater mInflater;
    private Context context;
    private MyVehiclesActivity myVehiclesActivity;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public MyVehicleAdapter(Context context, List<CustomerVehicle> data, MyVehiclesActivity myVehiclesActivity) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.myVehiclesActivity = myVehiclesActivity;
    }

    /**
     * The list object passed to the constructor is changed in place, so any other holder of that
     * list sees the new contents.
     */
    void updateList(List<CustomerVehicle> list) {
        mData.clear();
        mData.addAll(list);
        notifyDataSetChanged();
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.my_vehicle_card_view, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Any exception while binding, such as a missing view, is only printed. The recycled row
        // then keeps the text from its earlier binding.
        try {
            final CustomerVehicle customerVehicle = mData.get(position);
            holder.registrationNumber.setText(customerVehicle.getRegistrationNumber());
            holder.year.setText(customerVehicle.getYear());
            holder.model.setText(customerVehicle.getModel());
            holder.vehicleType.setText(customerVehicle.getVehicleType());
            // The listener is replaced on every bind, so a recycled card opens the menu for the
            // vehicle now shown. The captured customerVehicle is final for this reason.
            holder.imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup(v, customerVehicle);
                }
            });
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public void showPopup(View v, CustomerVehicle customerVehicle) {
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.vehicle_edit_remove_popup, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_edit:
                        myVehiclesActivity.openEditVehicle(customerVehicle);
                        break;
                    case R.id.menu_delete:
                        myVehiclesActivity.deleteVehicleConfirmationDialog(customerVehicle);
                        break;
                }
                // Returns true for every item id, marking the click as handled even for ids other
                // than edit or delete.
                return true;
            }
        });
        popup.show();
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView registrationNumber;
        private TextView model;
        private TextView vehicleType;
        private TextView year;
        private TextView manufacturer;
        private TextView vinNumber;
        private ImageButton imageButton;

        ViewHolder(View itemView) {
            super(itemView);
            // The whole card reports clicks. The menu button has its own listener, set in
            // onBindViewHolder.
            itemView.setOnClickListener(this);
            registrationNumber = itemView.findViewById(R.id.textView);
            model = itemView.findViewById(R.id.textView3);
            vehicleType = itemView.findViewById(R.id.textView1);
            year = itemView.findViewById(R.id.textView2);
            imageButton = itemView.findViewById(R.id.menuOptions);
        }

        @Override
        public void onClick(View view) {
            // The position can be RecyclerView.NO_POSITION (-1) while a change is waiting for
            // layout. It is passed on as it is.
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    CustomerVehicle getItem(int id) {
        // The id is a list index; a value outside 0 to size minus 1 throws
        // IndexOutOfBoundsException.
        return mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented to respond to item click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
