/*
 * Shows the detail screen for one charging station picked on the map. onCreate reads the station's
 * coordinates from the launching intent. initComponents then takes the name, address and raw
 * station JSON list from the running MapsActivity and builds a ChargingStationDataSet from that
 * list. It fills the labels, the rating, the connector strip and the image strip from that data
 * set. The connector and image strips load their lists in a BackgroundTask and attach an adapter
 * in onPostExecute, while the amenities strip gets its adapter only through nearbyPlacesPopulated,
 * using the list last passed to setNearbyPlaces.
 */
package com.velmevex.volttic.volttic;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmevex.volttic.volttic.pojo.ChargingStationImage;
import com.velmevex.volttic.volttic.pojo.MachineConnectorForMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ChargingStationActivity extends AppCompatActivity {

    /**
     * Search radius handed out by getNearbyPlacesRadius; nothing in this class changes it.
     */
    private int radius = 500;
    /**
     * Outcome of the nearby places fetch: 0 while pending, 1 after nearbyPlacesPopulated, -1 after
     * nearbyPlacesNotPopulated.
     */
    private int placePopulatedStatus = 0;

    private String chargingStationName,chargingStationAddressStr;
    private LatLng chargingStationPostion;
    private TextView chargingStationLabel;
    private TextView chargingStationAddress;
    private TextView chargingStationType;
    private TextView chargingStationTiming;
    RatingBar ratingBar;
    ChargingStationDataSet chargingStationDataSet;
    private ConnectorListRecycler connectorListRecycler;
    private ChargingStationImagesRecycler chargingStationImagesRecycler;
    private AmenitiesRecycler amenitiesRecycler;
    private String googleApiKey;
    /**
     * Set by setNearbyPlaces and read only when nearbyPlacesPopulated fills the amenities strip;
     * null until set.
     */
    private List<JSONObject> nearbyPlaces;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging_station);

        Intent intent = getIntent();
        // The coordinates travel inside a nested Bundle stored under the extra "bundle"; a launch
        // without that extra makes the next line fail.
        final Bundle bundle = intent.getParcelableExtra("bundle");
        chargingStationPostion = bundle.getParcelable("DestPosition");
        // initComponents needs the content view set above, because it looks up every widget by id.
        initComponents();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of running the default back handling.
        finish();
    }

    public String getGoogleApiKey(){
        return googleApiKey;
    }

    /**
     * Builds a new Location from the stored position on each call, so callers can change the
     * returned object without touching the activity's state.
     */
    public Location getChargingStationLocation(){
        Location location = new Location("");
        location.setLatitude(chargingStationPostion.latitude);
        location.setLongitude(chargingStationPostion.longitude);
        return location;
    }

    public String getChargingStationPostion(){
        // Joins latitude and longitude with a comma and no space, e.g. 12.5 and 77.25 give
        // "12.5,77.25".
        return chargingStationPostion.latitude + "," + chargingStationPostion.longitude;
    }

    public int getNearbyPlacesRadius(){
        return radius;
    }

    public void initComponents(){
        // Name, address and the raw station list all come from the MapsActivity instance returned
        // by getMapsActivity, so that screen must still hold the selected station when this one
        // opens.
        chargingStationName = MapsActivity.getMapsActivity().getChargingStationName();
        chargingStationAddressStr = MapsActivity.getMapsActivity().getChargingStationAddress();
        googleApiKey = getResources().getString(R.string.maps_api_key);

        chargingStationLabel = findViewById(R.id.textView18);
        chargingStationAddress = findViewById(R.id.textView20);
        chargingStationType = findViewById(R.id.textView19);
        ratingBar = findViewById(R.id.appCompatImageView);

        chargingStationLabel.setText(chargingStationName);
        chargingStationAddress.setText(chargingStationAddressStr);

        ArrayList<JSONObject> places = MapsActivity.getMapsActivity().getPlaces();

        // The data set parses the whole list once here; the lookups below and the connector and
        // image loads all search these same parsed results by station name.
        chargingStationDataSet = new ChargingStationDataSet(places);

        // getChargingStationTypeByName falls back to "Public-Access" and never returns null, so
        // the equals check below always has a value to test.
        String type = chargingStationDataSet.getChargingStationTypeByName(chargingStationName);
        chargingStationType.setText(type);

        chargingStationTiming = findViewById(R.id.textView21);
        // Every station shows round-the-clock hours unless the check below marks it private.
        chargingStationTiming.setText("24hrs");

        if(type.equals("Private-Access")){
            chargingStationTiming.setText("6AM to 12PM");
            // The private-access drawable goes on the right side of the type label, the third of
            // the left, top, right, bottom arguments.
            chargingStationType.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.private_access_charging_station,0);
        }

        // A station that is not found or has no readable rating gets 0, which leaves the bar
        // empty.
        float rating = chargingStationDataSet.getChargingStationRating(chargingStationName);
        ratingBar.setRating(rating);

        connectorListRecycler = new ConnectorListRecycler();
        connectorListRecycler.initConnectorListRecycler();
        // init must run before populate because onPostExecute attaches the adapter to the
        // RecyclerView that init looks up.
        connectorListRecycler.populateConnectorListRecycler();

        chargingStationImagesRecycler = new ChargingStationImagesRecycler();
        chargingStationImagesRecycler.initChargingStationImagesRecycler();
        chargingStationImagesRecycler.populateChargingStationImagesRecycler();

        amenitiesRecycler = new AmenitiesRecycler();
        // Only the layout is set up here; the adapter is attached later by nearbyPlacesPopulated.
        // The strip is set up before the fetch starts because that callback uses it.
        amenitiesRecycler.initAmenitiesRecycler();

        NearbyPlacesFetcherService placesFetcherService = new NearbyPlacesFetcherService(this);
        // Started last, after all three strips exist.
        placesFetcherService.populatePlaces(this);

    }


    class ConnectorListRecycler implements ConnectorListAdapter.ItemClickListener{
        private ConnectorListAdapter connectorListAdapter;
        private RecyclerView connectorListRecyclerView;
        /**
         * Starts as an empty list so the adapter still gets a list when the lookup yields nothing.
         */
        private List<MachineConnectorForMap> connectorList = new LinkedList<>();

        public ConnectorListRecycler(){}

        public void initConnectorListRecycler(){
            connectorListRecyclerView = findViewById(R.id.recyclerView2);
            connectorListRecyclerView.setLayoutManager(new LinearLayoutManager(ChargingStationActivity.this, LinearLayoutManager.HORIZONTAL, false));
        }

        public void populateConnectorListRecycler()  {
            try {
                new BackgroundTask(ChargingStationActivity.this){

                    @Override
                    public void doInBackground(){
                        // A non-null result replaces the empty default; onPostExecute then builds
                        // the adapter from connectorList.
                        List<MachineConnectorForMap> list = chargingStationDataSet.getMachineConnectorsByChargingStationName(chargingStationName);
                        if(list != null) {
                            connectorList = list;
                        }
                    }
                    @Override
                    public void onPostExecute(){
                        connectorListAdapter = new ConnectorListAdapter(ChargingStationActivity.this,connectorList);
                        connectorListAdapter.setClickListener(ConnectorListRecycler.this);
                        connectorListRecyclerView.setAdapter(connectorListAdapter);
                    }

                }.execute();


            } catch (Throwable throwable) {
                // Errors raised while creating or starting the task are only printed; the strip
                // then has no adapter.
                throwable.printStackTrace();
            }
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }

    class ChargingStationImagesRecycler implements ChargingStationImagesAdapter.ItemClickListener{

        private RecyclerView chargingStationImagesRecyclerView;
        private ChargingStationImagesAdapter chargingStationImagesAdapter;
        private List<ChargingStationImage> imageUrls = new ArrayList<>();

        public ChargingStationImagesRecycler(){}

        public void initChargingStationImagesRecycler(){
            chargingStationImagesRecyclerView = findViewById(R.id.recyclerView10);
            chargingStationImagesRecyclerView.setLayoutManager(new LinearLayoutManager(ChargingStationActivity.this, LinearLayoutManager.HORIZONTAL, false));
        }

        public void populateChargingStationImagesRecycler() {

            try {

                new BackgroundTask(ChargingStationActivity.this) {

                    @Override
                    public void doInBackground(){
                        // The name is read again from MapsActivity rather than from
                        // chargingStationName. For a station with no image entry getURLs returns
                        // null, imageUrls keeps its empty list, and the adapter shows a single
                        // placeholder image.
                        List<ChargingStationImage> urls = chargingStationDataSet.getURLs(MapsActivity.getMapsActivity().getChargingStationName());
                        if(urls != null){
                            imageUrls = urls;
                        }
                    }

                    @Override
                    public void onPostExecute(){
                        chargingStationImagesAdapter = new ChargingStationImagesAdapter(ChargingStationActivity.this, imageUrls);
                        chargingStationImagesAdapter.setClickListener(ChargingStationImagesRecycler.this);
                        chargingStationImagesRecyclerView.setAdapter(chargingStationImagesAdapter);
                    }

                }.execute();



            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }

    class AmenitiesRecycler implements AmenitiesAdapter.ItemClickListener{

        private AmenitiesAdapter amenitiesAdapter;
        private RecyclerView amenitiesRecyclerView;

        public AmenitiesRecycler(){}

        public void initAmenitiesRecycler(){
            amenitiesRecyclerView = findViewById(R.id.recyclerView);
            amenitiesRecyclerView.setLayoutManager(new LinearLayoutManager(ChargingStationActivity.this, LinearLayoutManager.HORIZONTAL, false));
        }

        public void populateAmenitiesRecycler(List<JSONObject> nearbyPlaces) {
            // Receives whatever list setNearbyPlaces stored last.
            amenitiesAdapter = new AmenitiesAdapter(ChargingStationActivity.this, nearbyPlaces);
            amenitiesAdapter.setClickListener(this);
            amenitiesRecyclerView.setAdapter(amenitiesAdapter);
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }

    public void nearbyPlacesNotPopulated(){
        placePopulatedStatus = -1;
        // Only records the failure and tells the user; the amenities strip keeps no adapter.
        Toast.makeText(getApplicationContext(), "Places not populated", Toast.LENGTH_LONG).show();
    }

    public void nearbyPlacesPopulated(){
        placePopulatedStatus = 1;
        // Uses the list stored by setNearbyPlaces, so that call must come first or the adapter is
        // built with null.
        amenitiesRecycler.populateAmenitiesRecycler(nearbyPlaces);
        Toast.makeText(getApplicationContext(), "Places populated", Toast.LENGTH_LONG).show();
    }

    public void setNearbyPlaces(List<JSONObject> nearbyPlaces){
        this.nearbyPlaces = nearbyPlaces;
    }

}
