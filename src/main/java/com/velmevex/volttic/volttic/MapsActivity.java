/*
 * Shows a styled Google map of charging stations and a bottom-sheet list of stations near the
 * user. Startup runs from onCreate either through the location-settings dialog and
 * onActivityResult or straight to initializeMap; the map then arrives in onMapReady, which asks
 * for location permission, looks up a device location and starts loading places. The location
 * field feeds setCurrentAddress, which reverse-geocodes the city, state and country names that
 * drawMarkers later uses to rank stations. Once the place list is stored with setPlaces,
 * placesPopulated draws one colored marker per station, fills the bottom sheet with up to ten
 * available stations and hands every station to the search box's query processor. Tapping a marker
 * or a list item stores that station's name and address on the activity, and a list tap also opens
 * ChargingStationActivity.
 */
package com.velmevex.volttic.volttic;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmevex.volttic.volttic.pojo.MachineConnectorForMap;
import com.velmevex.volttic.volttic.pojo.MapChargingStationListItem;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity and map callback in one, which also receives the answer to its own permission request.
 * Most state lives in fields shared by these callbacks, so the order in which Android and the map
 * call them decides what is set: mMap exists only after onMapReady, and the station lists only
 * after the task posted by drawMarkers has run.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback
{

    /**
     * Set in onCreate to the instance being created, so getMapsActivity returns the most recently
     * created one.
     */
    private static MapsActivity mapsActivity;

    /**
     * Created in onCreate before any view exists; its views are bound later by
     * initializeBottomSheet.
     */
    public MapBottomSheet mapBottomSheet;
    /**
     * Every station parsed by the latest drawMarkers run, grouped or not, in the order of the
     * places list.
     */
    public List<MapChargingStationListItem> allPlaces;

    private GoogleMap mMap;
    private LocationManager locationManager;

    private LocationRequest locationRequest;
    /**
     * Raw station objects stored by setPlaces; drawMarkers reads each one's name, address parts,
     * coordinates, rating, type and machine list.
     */
    private ArrayList<JSONObject> places;

    private Button minusButton;
    private Button plusButton;

    /**
     * The first four are scratch values overwritten for each station inside drawMarkers; the other
     * three are held for the getters and setters below.
     */
    private String country,state,city,locality,chargingStationName,chargingStationAddress,machineName;
    private Geocoder geocoder;
    /**
     * Filled by setCurrentAddress from the first geocoder result. drawMarkers compares them,
     * trimmed and ignoring case, with each station's city, state and country; while they are null,
     * no station is grouped at all.
     */
    private String currentCityName;
    private String currentStateName;
    private String currentCountryName;
    private Double currentLatitude;
    private Double currentLongitude;

    private List<Address> currentAddress;
    /**
     * Device location used for the camera, geocoding and distances; set from the last known
     * network or per-provider location, or from the fused client, whichever comes last.
     */
    private Location location;

    private boolean cameraGotAnimated = false;
    /**
     * Zoom level used for every camera move to the user's position.
     */
    private static final float CAMERA_ZOOM_FOCUS = 7f;
    /**
     * Request code that marks the settings-dialog answer in onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS = 700;
    /**
     * Request code that marks the permission answer in onRequestPermissionsResult.
     */
    private static final int LOCATION_REQUEST = 950;

    /**
     * When location is off, no layout or map is set up here; that happens only after the user
     * accepts the settings dialog. The bottom-sheet helper is created in either case.
     */
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapsActivity = this;

        if(!isLocationEnabled(getApplicationContext()))
        {
            createClientLocationSettings();
        }
        else
        {
            initializeMap();
        }
        mapBottomSheet = new MapBottomSheet();
    }

    /**
     * Reports whether any location source is switched on. From KitKat on, LOCATION_MODE is read
     * and any mode but 0 counts as on, while a missing setting counts as off. Before that, the
     * list of allowed providers is read, and an empty or null list counts as off.
     */
    public static boolean isLocationEnabled(Context context)
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode =  Settings.Secure.getInt(context.getContentResolver(),
                        android.provider.Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != 0;

        } else {
            return !TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
        }

    }

    /**
     * Runs after the permission dialog whatever the user chose. find_Location registers listeners
     * and may set location from a last known reading. Only then, and only with fine permission
     * granted, does the camera jump there and the my-location layer turn on, since
     * setMyLocationEnabled needs that permission. mMap is already set here because only onMapReady
     * asks for this permission.
     */
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);

        switch (permsRequestCode) {
            case LOCATION_REQUEST: {
                // find_Location checks fine permission itself, so after a denial it registers
                // nothing and leaves location as it was.
                find_Location(this);
                if (location != null) {

                    mMap.getUiSettings().setZoomControlsEnabled(false);
                    // Fine permission can still be missing if only coarse was granted; the camera
                    // then stays where it is.
                    if (ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng
                            (location.getLatitude(), location.getLongitude()),
                            CAMERA_ZOOM_FOCUS));
                    mMap.setMyLocationEnabled(true);
                    setCurrentAddress();
                }
            }
        }
    }

    /**
     * Asks Play services whether the device settings meet a high-accuracy request. When they need
     * changing and the failure can be resolved, a system dialog is started, and its answer comes
     * back to onActivityResult under REQUEST_CHECK_SETTINGS. A successful check, or any other
     * status code, ends here with no further step.
     */
    void createClientLocationSettings() {

        // The request is rebuilt on every call, including the retry after a cancel.
        createLocationRequest();
        LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder().
                addLocationRequest(locationRequest);
        settingsBuilder.setAlwaysShow(true);
        Task<LocationSettingsResponse> result
                = LocationServices.getSettingsClient(this).
                checkLocationSettings(settingsBuilder.build());

        result.addOnCompleteListener(
                new OnCompleteListener<LocationSettingsResponse>() {
                    @Override
                    public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                        try {
                            // getResult rethrows a failed check as an ApiException, so only the
                            // failure path does anything.
                            task.getResult(ApiException.class);


                        } catch (ApiException exception) {
                            switch (exception.getStatusCode()) {
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                                    try {
                                        // A resolution-required status arrives as a
                                        // ResolvableApiException; a failed cast or a failed intent
                                        // send is swallowed, and nothing more happens.
                                        ResolvableApiException resolvable = (ResolvableApiException) exception;
                                        resolvable.startResolutionForResult(
                                                MapsActivity.this, REQUEST_CHECK_SETTINGS);
                                    } catch (IntentSender.SendIntentException | ClassCastException ex) {

                                    }
                                    break;

                            }
                        }
                    }
                });
    }

    // Result of the location settings resolution dialog
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Accepting builds the map, while cancelling shows the settings dialog again, so the
        // screen stays without a map until the user turns location on. Other result codes are
        // ignored.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS: {
                switch (resultCode) {

                    case Activity.RESULT_OK:

                        initializeMap();
                        break;
                    case Activity.RESULT_CANCELED:

                        createClientLocationSettings();
                        break;
                }
            }
        }
    }

    /**
     * This request is used only to check the device settings; nothing here subscribes to updates
     * with it. It asks for updates every 10 s and accepts them as often as every 4 s.
     */
    protected void createLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(4000);
        locationRequest.setPriority(LocationRequest.
                PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Provider states read by the latest find_Location call.
     */
    private boolean isGPSEnabled;
    private boolean isNetworkEnabled;

    /**
     * Listens on every enabled provider and seeds location from each provider's last known
     * reading. It does nothing when both GPS and network are off, and it returns before
     * registering anything when fine permission is missing. Each listener asks for updates at
     * least 1000 ms apart, with no minimum distance. For each provider with a non-null last
     * reading, location is replaced and setCurrentAddress runs, so the last such provider in the
     * list wins.
     */
    public void find_Location(Context context)
    {
        // A new call replaces the listeners of the one before.
        removeLocationListeners();

        locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!isGPSEnabled && !isNetworkEnabled) {
        } else {
            List<String> providers = locationManager.getProviders(true);

            for (String provider : providers) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                LocationListener locationListener = new LocationListener() {

                            // The parameter shadows the location field, so an update only moves
                            // the camera; it never changes the field, the geocoded names or the
                            // distances.
                            public void onLocationChanged(Location location) {
                                CameraUpdate cameraUpdate = CameraUpdateFactory.
                                        newLatLngZoom(new LatLng(location.getLatitude(),
                                                location.getLongitude()), CAMERA_ZOOM_FOCUS);

                                if (mMap != null)
                                    mMap.animateCamera(cameraUpdate);
                                // Only the first fix moves the camera, so the user can then pan the map.
                                locationManager.removeUpdates(this);
                                // Dropping it from the list keeps removeLocationListeners from
                                // detaching it a second time.
                                locationListeners.remove(this);
                            }

                            public void onProviderDisabled(String provider) {
                            }

                            public void onProviderEnabled(String provider) {
                            }

                            public void onStatusChanged(String provider, int status, Bundle extras) {

                            }
                        };
                // Tracked before registering, so removeLocationListeners and onDestroy can detach
                // it later.
                locationListeners.add(locationListener);
                // This form of requestLocationUpdates delivers updates on the calling thread's
                // looper, here the main thread.
                locationManager.requestLocationUpdates(provider, 1000, 0, locationListener);

                Location l = locationManager.getLastKnownLocation(provider);

                if (l != null) {
                    this.location = l;
                    setCurrentAddress();
                }
            }
        }
    }


    /** Location listeners that find_Location registered and that no fix has removed yet. */
    private final List<LocationListener> locationListeners = new ArrayList<>();

    /**
     * Detaches every tracked listener and empties the list. On the first find_Location call the
     * list is empty, so locationManager, still null at that point, is never touched.
     */
    private void removeLocationListeners() {
        for (LocationListener locationListener : locationListeners)
            locationManager.removeUpdates(locationListener);
        locationListeners.clear();
    }

    @Override
    protected void onDestroy() {
        // Stops pending updates so no listener calls back into the finished activity.
        removeLocationListeners();
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes the camera and the place names each time the screen returns; with no location
        // yet it changes nothing.
        setCurrentAddress();
    }

    /**
     * Sets the layout and asks the map fragment for its map, which arrives in onMapReady. If the
     * fragment is not found, no map callback ever comes.
     */
    void initializeMap() {
        setContentView(R.layout.activity_maps);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if(mapFragment != null)
        mapFragment.getMapAsync(this);
    }

    /**
     * This asks for both permissions if either is missing, and the answer comes back in
     * onRequestPermissionsResult. A last location is looked up only when both GPS and network
     * providers are on and no permission is being asked for: first the network provider's last fix, then the fused client
     * asynchronously.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        boolean askedForPermission = false;
        mMap = googleMap;
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle
                (this, R.raw.style_json));

        try {
            // Before Android M, permissions are granted at install, so the my-location layer is
            // enabled directly.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                int hasCoarseLocationPermission
                        = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                int hasFineLocation
                        = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);
                if (hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED ||
                        hasFineLocation != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
                    askedForPermission = true;

                } else {
                    // The my-location layer needs the permissions just checked; the built-in zoom
                    // buttons are hidden.
                    mMap.getUiSettings().setZoomControlsEnabled(false);
                    mMap.setMyLocationEnabled(true);
                }
            } else {
                mMap.getUiSettings().setZoomControlsEnabled(false);
                mMap.setMyLocationEnabled(true);
            }
            final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Both providers must be on for any lookup below.
            Boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            Boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // While the permission is being asked for, the location waits for the answer.
            if (gpsEnabled && networkEnabled && !askedForPermission) {
                // When the network reading is null, location stays null and only the fused
                // client's answer can set it, so the check further down skips.
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location == null) {

                    FusedLocationProviderClient locationProviderClient = LocationServices.getFusedLocationProviderClient(this);


                    // Returning here also skips the place loading at the end of this method.
                    if (ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // The fused client answers later on the main thread, and its location may be
                    // null; setCurrentAddress then does nothing.
                    locationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location lastLocation) {
                            location = lastLocation;
                            setCurrentAddress();
                        }
                    });
                }
                if (location != null) {
                    setCurrentAddress();
                }

            }
        } catch (SecurityException sec) {
            // finish only schedules the close, so the lines after this catch still run after the
            // error toast.
            Toast toast = Toast.makeText(getApplicationContext(),
                    "Problem Occurred:Unable to Connect 22", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            onBackPressed();
        }
        // Runs even while permission is being asked for; with no location yet it changes nothing.
        setCurrentAddress();
        GoogleMapService googleMapService = new GoogleMapService(getBaseContext());
        googleMapService.populatePlaces(this);
    }

    /**
     * Moves the camera to location and reverse-geocodes it. The geocoder call runs synchronously
     * and asks for one result, and the names come from that first address. An empty result makes
     * get(0) throw; that, like an I/O error from the geocoder, is printed and swallowed, leaving
     * the previous names in place. A null location does nothing.
     */
    public void setCurrentAddress() {
        try {
            if (location != null) {

                CameraUpdate cameraUpdate = CameraUpdateFactory.
                        newLatLngZoom(new LatLng(location.getLatitude(),
                                location.getLongitude()), CAMERA_ZOOM_FOCUS);

                // The map can still be null here, since onResume and last-known readings can come
                // before onMapReady.
                if (mMap != null)
                    mMap.animateCamera(cameraUpdate);

                currentLatitude = location.getLatitude();
                currentLongitude = location.getLongitude();
                // The geocoder uses the device locale, so names come back in that language before
                // drawMarkers compares them with the station data.
                geocoder = new Geocoder(MapsActivity.this, Locale.getDefault());

                currentAddress = geocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);

                currentCityName = currentAddress.get(0).getLocality();
                currentStateName = currentAddress.get(0).getAdminArea();
                currentCountryName = currentAddress.get(0).getCountryName();

            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Draws the stored places and then arms the marker tap handler; mMap must be set by now, since
     * setMarkerListener uses it directly.
     */
    public void placesPopulated()
    {
        drawMarkers();
        setMarkerListener();
    }

    /**
     * A tap records the station name (the title) and address text (the snippet) and hands the name
     * to the bottom sheet. Returning true consumes the tap, so the map neither opens an info
     * window nor centers on the marker.
     */
    public void setMarkerListener() {

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker)
            {
                setChargingStationName(marker.getTitle());
                setChargingStationAddress(marker.getSnippet());
                mapBottomSheet.putInSecondStage(marker.getTitle());
                return true;
            }
        });
    }

    public void setMachineName(String machineName)
    {
        this.machineName=machineName;
    }

    public String getMachineName()
    {
        return this.machineName;
    }

    /**
     * The marker and list click handlers fill the station name and address through these setters.
     */
    public void setChargingStationName(String chargingStationName)
    {
        this.chargingStationName=chargingStationName;
    }

    public String getChargingStationName()
    {
        return this.chargingStationName;
    }

    public void setChargingStationAddress(String chargingStationAddress)
    {
        this.chargingStationAddress=chargingStationAddress;
    }

    public String getChargingStationAddress()
    {
        return  this.chargingStationAddress;
    }

    /**
     * Must be set before placesPopulated, since drawMarkers iterates this list; a null list makes
     * the drawing task fail with the error toast.
     */
    public void setPlaces(ArrayList<JSONObject> places)
    {
        this.places=places;
    }

    public ArrayList<JSONObject> getPlaces()
    {
        return this.places;
    }

    /**
     * Posts to the main looper, so it can be called from any thread; it only shows a toast.
     */
    public void noChargingStation()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(),
                        "There are no charging station in these area", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Same posting as above, but the activity also closes after the toast.
     */
    public void placesNotPopulated() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(),
                        "Problem Occurred:Unable to connect 33", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                onBackPressed();
            }
        });
    }

    /**
     * Returns the instance stored by onCreate, or null before any was created.
     */
    public static MapsActivity getMapsActivity() {
        return mapsActivity;
    }
    /**
     * Distinct city, state, country and station names for the search box. Each set ignores case,
     * so names that differ only in case keep the first spelling seen.
     */
    TreeSet<String> countryList;
    TreeSet<String> stateList;
    TreeSet<String> cityList;
    TreeSet<String> chargingStationLabels;

    /**
     * Available stations grouped by how closely they match the user's geocoded place; each station
     * goes into at most one set, its closest match.
     */
    private HashSet<MapChargingStationListItem> itemsCurrentCountryWise;
    private HashSet<MapChargingStationListItem> itemsCurrentCityWise;
    private HashSet<MapChargingStationListItem> itemsCurrentStateWise;

    /**
     * Resets every collection at once, then builds markers and list items in a task posted to the
     * main looper, so it can be called from a background thread and the work runs after the
     * current main-thread message. Any exception inside the task, such as a missing JSON key or a
     * value of the wrong type, shows an error toast and closes the activity; markers added before
     * the failure stay on the map.
     */
    public void drawMarkers() {

        countryList = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        stateList = new TreeSet<String>(new Comparator<String>() {
            @Override
            public int compare(String stringOne, String stringTwo) {
                return String.CASE_INSENSITIVE_ORDER.compare(stringOne, stringTwo);
            }
        });
        cityList = new TreeSet<String>(new Comparator<String>() {
            @Override
            public int compare(String stringOne, String stringTwo) {
                return String.CASE_INSENSITIVE_ORDER.compare(stringOne, stringTwo);
            }
        });
        chargingStationLabels = new TreeSet<String>(new Comparator<String>() {
            @Override
            public int compare(String stringOne, String stringTwo) {
                return String.CASE_INSENSITIVE_ORDER.compare(stringOne, stringTwo);
            }
        });

        // A LinkedList keeps parse order, while the three groups are HashSets and keep no order.
        allPlaces = new LinkedList<MapChargingStationListItem>();
        itemsCurrentCountryWise = new HashSet<MapChargingStationListItem>();
        itemsCurrentStateWise= new HashSet<MapChargingStationListItem>();
        itemsCurrentCityWise=new HashSet<MapChargingStationListItem>();


        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    List<MapChargingStationListItem> bottomSheetElementList = new ArrayList<MapChargingStationListItem>();
                    int numberOfConnectors = 0;

                    for (JSONObject placeJSONObject : places) {

                        // get returns the stored JSON value as is, so a rating stored as anything
                        // but an integer throws ClassCastException.
                        int chargingStationRating = (Integer) placeJSONObject.get("chargingStationRating");

                        // These four are activity fields, so after the loop they hold the last
                        // station's values.
                        country = (String) placeJSONObject.get("country");
                        state = (String) placeJSONObject.get("state");
                        city = (String) placeJSONObject.get("city");
                        locality = (String) placeJSONObject.get("locality");
                        String chargingStatName = placeJSONObject.getString("name");
                        // Type "A" means private access; any other value means public.
                        String accessType = placeJSONObject.getString("chargingStationType").equals("A")? "Private-Access" :"Public-Access";
                        countryList.add(country);
                        stateList.add(state);
                        cityList.add(city);
                        chargingStationLabels.add(chargingStatName);

                        // Because of these casts, coordinates must be JSON strings; getDouble
                        // below parses the same strings again for the distance.
                        LatLng latLng = new LatLng(Double.parseDouble((String) placeJSONObject.get("latitude")),
                                Double.parseDouble((String) placeJSONObject.get("longitude")));

                        MapChargingStationListItem mapChargingStationListItem =  new MapChargingStationListItem();
                        mapChargingStationListItem.chargingStationRating = chargingStationRating;

                        System.out.println("Rating: "+mapChargingStationListItem.chargingStationRating);


                        mapChargingStationListItem.setLatLng(latLng);
                        mapChargingStationListItem.chargingStationAddress = locality;
                        mapChargingStationListItem.city = city;
                        mapChargingStationListItem.country = country;
                        mapChargingStationListItem.state = state;
                        mapChargingStationListItem.machineLabel = chargingStatName;
                        mapChargingStationListItem.chargingStationAccessibilityType = accessType;

                        // Orange is the fallback for a station whose machine data cannot be read.
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_orange);

                        try {
                            JSONArray machineList = placeJSONObject.getJSONArray("machineList");
                            // Slot j holds the best status of connector j over all the
                            // machines.
                            int[] machineStatus = new int[10];
                            int numberOfMachines = 0;
                            // the connectors of all the machines are counted and listed together
                            List<String> connectorTypes = new LinkedList<String>();
                            // Reset for each station.
                            numberOfConnectors = 0;
                            for (int i = 0; i < machineList.length(); i++) {

                                JSONObject machineObject = machineList.getJSONObject(i);
                                numberOfMachines += 1;
                                JSONArray machineConnectorList = machineObject.getJSONArray("machineConnectorList");
                                for (int j = 0; j < machineConnectorList.length(); j++) {

                                    numberOfConnectors += 1;
                                    JSONObject machineConnector = machineConnectorList.getJSONObject(j);
                                    String status = machineConnector.getString("status");
                                    connectorTypes.add(machineConnector.getString("connectorType"));
                                    if (status.equals("Available")) {
                                        machineStatus[j] = Math.max(machineStatus[j], 10);
                                    } else if (status.equals("Busy")) {
                                        machineStatus[j] = Math.max(machineStatus[j], 5);
                                    } else {
                                        machineStatus[j] = Math.max(machineStatus[j], 1);
                                    }
                                }
                                // The same list object is set after each machine, so it ends up
                                // holding every machine's types; with no machines it is never set.
                                mapChargingStationListItem.connectorTypes = connectorTypes;
                            }

                            mapChargingStationListItem.numberOfConnectors = numberOfConnectors;
                            mapChargingStationListItem.numberOfMachines = numberOfMachines;

                            // Takes the best status over all slots: 10 for available, 5 for busy,
                            // 1 for anything else, 0 when there are no connectors. The scan stops
                            // at the first 10.
                            int maxStatus = 0;
                            for (int i : machineStatus) {
                                if (i > maxStatus)
                                    maxStatus = i;
                                if (maxStatus == 10)
                                    break;
                            }
                            // Example: a station whose only connectors are Busy and Offline gives
                            // slots of 5 and 1, so the max is 5 and it gets an orange Busy marker;
                            // one Available connector anywhere makes it green. A station with no
                            // connectors keeps a max of 0, which takes the Available branch.
                            icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_green);
                            // Only stations shown as available may enter the bottom-sheet groups.
                            boolean isValid=true;
                            int tag=MachineConnectorForMap.AVAILABLE;
                            String statusStr = "Available";
                            int backgroundColorId = R.drawable.bg_item_charging_station_available;
                            int statusColorId = R.color.cs__available_text_color;

                            if (maxStatus == 5) {
                                icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_orange);
                                backgroundColorId = R.drawable.bg_item_charging_station_busy;
                                statusStr = "Busy";
                                statusColorId = R.color.cs_busy_text_color;
                                tag = MachineConnectorForMap.BUSY;
                                isValid=false;
                            }
                            else if (maxStatus != 1) {
                                statusStr = "Available";
                            } else {
                                icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_red);
                                backgroundColorId = R.drawable.bg_item_charging_station_offline;
                                statusStr = "Not Available";
                                statusColorId = R.color.cs_offline_text_color;
                                tag = MachineConnectorForMap.NOT_AVAILABLE;
                                isValid =false;
                            }

                            mapChargingStationListItem.statusStr = statusStr;
                            mapChargingStationListItem.statusColorId = statusColorId;
                            mapChargingStationListItem.backgroundColorId = backgroundColorId;
                            mapChargingStationListItem.status = tag;
                            if(isValid)
                            {
                                // Matching stops at the first level that fits, so a station is
                                // grouped by city, else by state, else by country; a lower
                                // priority number means a closer match. A station that matches
                                // none stays ungrouped but is still added to allPlaces.
                                if(currentCityName != null && city.equalsIgnoreCase(currentCityName.trim()))
                                {
                                    itemsCurrentCityWise.add(mapChargingStationListItem);
                                    mapChargingStationListItem.priority = 5;
                                }
                                else if(currentStateName !=null && state.equalsIgnoreCase(currentStateName.trim()))
                                {
                                    itemsCurrentStateWise.add(mapChargingStationListItem);
                                    mapChargingStationListItem.priority = 10;
                                }
                                else if(currentCountryName !=null && country.equalsIgnoreCase(currentCountryName.trim()))
                                {
                                    itemsCurrentCountryWise.add(mapChargingStationListItem);
                                    mapChargingStationListItem.priority = 15;
                                }
                            }
                        } catch (JSONException e) {
                            // A missing machineList or connector key falls back to the orange
                            // marker and leaves the item ungrouped, with its status and counts not
                            // set by this code.
                            icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_orange);
                            e.printStackTrace();
                        }
                        // A bare Location is built so distanceTo can be used.
                        Location placeLocation = new Location("");
                        placeLocation.setLatitude(placeJSONObject.getDouble("latitude"));
                        placeLocation.setLongitude(placeJSONObject.getDouble("longitude"));

                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(latLng);
                        markerOptions.icon(icon);
                        String distanceBetDesiredPlaceinKM = null;
                        String markerSnippet = null;
                        // Example: 12345.6 m becomes 12.3456 km, rounded half-up to two places as
                        // "12.35". Going through Float.toString keeps the float's printed digits
                        // rather than its exact binary value.
                        if(location != null) {
                            float distanceBetDesiredPlaceinMeters = location.distanceTo(placeLocation);
                            float distanceInKM = distanceBetDesiredPlaceinMeters / 1000;
                            BigDecimal bd = new BigDecimal(Float.toString(distanceInKM));
                            bd = bd.setScale(2, RoundingMode.HALF_UP);
                            distanceBetDesiredPlaceinKM = bd.toString();

                            markerSnippet = locality + ", " + city + ",\nDistance:"+bd.toString()+" KM (radius)";
                            markerOptions.title((String) placeJSONObject.get("name"))
                                    .snippet(markerSnippet);

                        }
                        else
                        {
                            // Without a device location, the snippet has no distance and the
                            // item's distance stays null.
                            markerSnippet = locality + ", " + city + "\n";
                            markerOptions.title((String) placeJSONObject.get("name"))
                                    .snippet(markerSnippet);
                        }
                        // Every parsed station gets a marker, whatever its status.
                        mMap.addMarker(markerOptions);

                        mapChargingStationListItem.distance = distanceBetDesiredPlaceinKM;
                        mapChargingStationListItem.markerSnippet = markerSnippet;
                        allPlaces.add(mapChargingStationListItem);
                    }
                    // Fill the bottom sheet with nearby stations: city first, then state, then country
                    int availableSizeCity = itemsCurrentCityWise.size();
                    // Example with a cap of 10: 3 city, 4 state and 8 country stations give all 3
                    // city, all 4 state (4 is under the 7 remaining), then 10 - 7 = 3 country
                    // stations. With 2 city and 9 state stations, 8 state stations fill the list
                    // and the country group is not used. With 10 or more city stations, only the
                    // first 10 are taken. HashSet order, not distance, decides which stations are
                    // picked within a group.
                    int availableSizeState = availableSizeCity + itemsCurrentStateWise.size();
                    if(availableSizeCity < bottomSheetElementListMaxSize)
                    {
                        int remainingSize= bottomSheetElementListMaxSize-availableSizeCity;
                        bottomSheetElementList.addAll(itemsCurrentCityWise);
                        if(itemsCurrentStateWise.size() >= remainingSize) {
                                for (MapChargingStationListItem mapChargingStationListItem : itemsCurrentStateWise) {
                                    if(remainingSize > 0)
                                    {
                                        bottomSheetElementList.add(mapChargingStationListItem);
                                        remainingSize--;
                                    }
                                    else
                                    {
                                        break;
                                    }
                                }
                        }
                         else
                            {
                                bottomSheetElementList.addAll(itemsCurrentStateWise);
                                remainingSize = bottomSheetElementListMaxSize-availableSizeState;
                                int availableSizeCountry = availableSizeState+itemsCurrentCountryWise.size();
                                // When this test fails, the country group is smaller than the
                                // remaining room, so adding it whole stays under the cap; when it
                                // holds, the loop adds at most the remaining room.
                                if(availableSizeCountry>= remainingSize) {
                                    for (MapChargingStationListItem mapChargingStationListItem : itemsCurrentCountryWise) {
                                        if(remainingSize == 0)
                                        {
                                            break;
                                        }
                                        else
                                        {
                                            bottomSheetElementList.add(mapChargingStationListItem);
                                            remainingSize--;
                                        }
                                    }
                                }
                                else
                                {
                                    bottomSheetElementList.addAll(itemsCurrentCountryWise);
                                }
                            }
                    }
                    else
                    {
                        bottomSheetElementList.addAll(new ArrayList<>(itemsCurrentCityWise).subList(0, bottomSheetElementListMaxSize));
                    }

                    // The views and the query processor are created first because
                    // populateBottomSheet uses them.
                    mapBottomSheet.initializeBottomSheet();
                    mapBottomSheet.populateBottomSheet(bottomSheetElementList);

                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    "Problem Occurred:Unable to connect 44", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            onBackPressed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Cap on the number of bottom-sheet items that drawMarkers builds.
     */
    private int bottomSheetElementListMaxSize = 10;

    /**
     * Helper that drives a bottom sheet already present in the activity layout; it is never shown
     * as a dialog. A Fragment has no findViewById, so the lookups inside resolve to the outer
     * activity's views, which exist only after initializeMap has set the layout.
     */
    class MapBottomSheet extends BottomSheetDialogFragment
            implements MapChargingStationListAdapter.ItemClickListener {
        public RecyclerView recyclerView;
        private MapChargingStationListAdapter mapChargingStationListAdapter;
        private ConstraintLayout bottomSheet;
        public ConstraintLayout layout;
        public MapQueryProcessor mapQueryProcessor;
        public EditText searchMapQueryEditText;
        public TextView swipeupText;
        private ImageView buttonBottomSheetPersistent;
        private BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;

        /**
         * Setting the text also notifies the query processor, which is registered as the box's
         * text watcher; the sheet then opens to its half-expanded height.
         */
        public void putInSecondStage(String selectedText)
        {
            searchMapQueryEditText.setText(selectedText);

            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        }


        /**
         * Refreshes the list after a search, so the adapter from populateBottomSheet must already
         * exist. An empty list switches the hint to the no-charger message.
         */
        public void updateNewData(List<MapChargingStationListItem> dataItem) {

            if (dataItem.size() < 1) {
                swipeupText.setText(R.string.no_charger_available);

            } else {
                swipeupText.setText(R.string.see_station_list_charging_available);
            }
            mapChargingStationListAdapter.updateList(dataItem);

        }

        /**
         * Gives the height of the whole display in pixels, read from the system resources rather
         * than from this activity's window.
         */
        public int getScreenHeight() {
            return Resources.getSystem().getDisplayMetrics().heightPixels;
        }

        public MapBottomSheet()
        {

        }

        /**
         * Needs initializeBottomSheet first, for swipeupText, bottomSheet and mapQueryProcessor.
         * The adapter is rebuilt from this list, and the query processor receives the name sets,
         * every station and this list.
         */
        void populateBottomSheet(List<MapChargingStationListItem> mapChargingStationListAdapterArrayList) {

            if (mapChargingStationListAdapterArrayList.size() < 1) {
                swipeupText.setText(R.string.no_charger_available);

            } else {
                swipeupText.setText(R.string.see_station_list_charging_available);
            }
            recyclerView = bottomSheet.findViewById(R.id.bottomSheetRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(MapsActivity.this));
            mapChargingStationListAdapter
                    = new MapChargingStationListAdapter
                    (MapsActivity.this, mapChargingStationListAdapterArrayList);
            mapChargingStationListAdapter.setClickListener(this);
            recyclerView.setAdapter(mapChargingStationListAdapter);
            mapQueryProcessor.setDataset(cityList,stateList,countryList,chargingStationLabels,allPlaces,mapChargingStationListAdapterArrayList);
        }

        /**
         * Looks up the sheet views, attaches a new query processor as the search box's text
         * watcher and configures the behavior. Turning fitToContents off enables the half-expanded
         * state at 40% of the parent height. Peek starts at 300 px, and the callback switches it
         * to 200 after a collapse and to 600 after full expansion, taking effect the next time the
         * sheet collapses.
         */
        void initializeBottomSheet() {
            layout = findViewById(R.id.bottomSheet);
            searchMapQueryEditText=findViewById(R.id.editText1);
            mapQueryProcessor =  new MapQueryProcessor(MapsActivity.this,searchMapQueryEditText,this);
            searchMapQueryEditText.addTextChangedListener(mapQueryProcessor);
            swipeupText= findViewById(R.id.textView35);
            bottomSheet = findViewById(R.id.bottom_sheet_behavior_id);


            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

            bottomSheetBehavior.setFitToContents(false);
            bottomSheetBehavior.setPeekHeight(300);
            bottomSheetBehavior.setHalfExpandedRatio(0.4f);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {

                    if (BottomSheetBehavior.STATE_COLLAPSED == newState) {
                        bottomSheetBehavior.setPeekHeight(200);
                    }
                    if (BottomSheetBehavior.STATE_EXPANDED == newState) {
                        bottomSheetBehavior.setPeekHeight(600);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
        }

        /**
         * No dialog is built; the class is used only through its methods and the activity views it
         * binds.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return null;
        }

        /**
         * Stores the tapped station's name and address, then opens ChargingStationActivity with
         * the station's LatLng stored as "DestPosition" in a Bundle, which is sent as the "bundle"
         * extra, so the receiver must unwrap both levels.
         */
        @Override
        public void onItemClick(View view, int position)
        {
            MapChargingStationListItem item = mapChargingStationListAdapter.getItem(position);
            setChargingStationName(item.machineLabel);
            setChargingStationAddress(item.chargingStationAddress);
            Bundle bundle = new Bundle();
            bundle.putParcelable("DestPosition", item.getLatLng());
            Intent intent = new Intent(MapsActivity.this, ChargingStationActivity.class);
            intent.putExtra("bundle", bundle);
            MapsActivity.this.startActivity(intent);
        }
    }
}
