/*
 * Robolectric tests of the map screen. Before each test the device has location on, both location
 * permissions granted and a network fix at 12.9350, 77.6240, and Geocoder is shadowed to report
 * Bengaluru. Each test opens MapsActivity as a registered user and waits through map() until the
 * GoogleMap holds three markers. The tests then check the marker icons by status, the bottom-sheet
 * list and search, opening a listed station, and how the camera follows new fixes after a late
 * permission grant or after the screen is destroyed. Host.await and Host.settle drive the main
 * looper so that server answers and location callbacks arrive.
 */
package com.velmevex.volttic.volttic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The shadow replaces Geocoder for every test in this class, so reverse geocoding works without a
 * device service.
 */
@Config(shadows = MapTest.GeocoderInBengaluru.class)
public class MapTest extends AppTest {

    /** The device: location on, both permissions given, a fix in Koramangala, Bengaluru. */
    @Before
    public void deviceInBengaluru() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // High-accuracy mode makes the system location setting read as on, alongside the two
        // providers enabled below.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(12.9350);
        fix.setLongitude(77.6240);
        // The fix is stamped with the current time so that it counts as recent.
        fix.setTime(System.currentTimeMillis());
        // Sets the last known location and delivers it to any listeners already registered.
        shadowOf(locations).simulateLocation(fix);
    }

    /** The device's geocoding service: the fix is in Bengaluru. */
    @Implements(Geocoder.class)
    public static class GeocoderInBengaluru {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setLocality("Bengaluru");
            address.setAdminArea("Karnataka");
            address.setCountryName("India");
            return Collections.singletonList(address);
        }
    }

    private static GoogleMap map(Activity maps) {
        // A one-element array lets the callback lambda store the map, since a lambda cannot assign
        // a local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) maps).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(ready -> map[0] = ready);
        // Three is the number of markers these tests expect from the stations the server returns;
        // if it is never reached, await fails after 15 seconds.
        Host.await(() -> map[0] != null && map[0].getMarkers().size() == 3);
        return map[0];
    }

    private MapsActivity openMap() {
        // The USER_TYPE extra opens the map as a registered user.
        return Host.launch(MapsActivity.class, new android.content.Intent().putExtra("USER_TYPE", "REGISTERED"));
    }

    @Test
    public void theMapShowsTheStationsByStatusListsTheNearestAndSearches() throws Exception {
        registered(MOBILE);
        charging(MOBILE, "KOT-M1-C1", "5", 31);
        MapsActivity maps = openMap();
        GoogleMap map = map(maps);
        // Maps marker title to icon resource; markers with duplicate titles would overwrite each
        // other.
        Map<String, Integer> icons = new HashMap<>();
        for (Marker marker : map.getMarkers()) {
            icons.put(marker.getTitle(), marker.getIcon().getResourceId());
        }
        assertEquals(R.drawable.marker_green, (int) icons.get("Koramangala Charging Hub"));
        assertEquals(R.drawable.marker_red, (int) icons.get("Indiranagar Fast Charge"));
        assertEquals(R.drawable.marker_orange, (int) icons.get("Kothrud EV Point"));
        // The camera centres on the fix from deviceInBengaluru, within 0.0001 degrees.
        assertEquals(12.9350, map.getCameraTarget().latitude, 0.0001);

        RecyclerView sheet = maps.findViewById(R.id.bottomSheetRecyclerView);
        // The sheet starts with one station even though the map shows three.
        assertEquals(1, sheet.getAdapter().getItemCount());
        assertEquals("Koramangala Charging Hub", text(row(sheet, 0), R.id.stationName));
        assertEquals(maps.getString(R.string.see_station_list_charging_available), text(maps, R.id.textView35));

        type(maps, R.id.editText1, "Pune");
        assertEquals("Kothrud EV Point", text(row(sheet, 0), R.id.stationName));
        android.widget.EditText search = maps.findViewById(R.id.editText1);
        // delete(3, 4) removes the fourth character, so "Pune" becomes "Pun" and the list goes
        // back to its first order; appending "e" restores "Pune". Each edit is searched, not only
        // a full typed entry.
        search.getText().delete(3, 4);
        assertEquals("Koramangala Charging Hub", text(row(sheet, 0), R.id.stationName));
        search.append("e");
        assertEquals("Kothrud EV Point", text(row(sheet, 0), R.id.stationName));
        type(maps, R.id.editText1, "Indiranagar Fast Charge");
        // A full station name leaves exactly one row.
        assertEquals(1, sheet.getAdapter().getItemCount());

        // get() throws if no marker title starts with "Kothrud".
        Marker kothrud = map.getMarkers().stream().filter(m -> m.getTitle().startsWith("Kothrud")).findFirst().get();
        // The click must report that it was handled, and it fills both the search box and the
        // screen's chosen station name.
        assertTrue(map.click(kothrud));
        assertEquals("Kothrud EV Point", text(maps, R.id.editText1));
        assertEquals("Kothrud EV Point", maps.getChargingStationName());
    }

    @Test
    public void aListedStationOpensWithItsConnectorsPhotosAndNearbyPlaces() throws Exception {
        MapsActivity maps = openMap();
        map(maps);
        RecyclerView sheet = maps.findViewById(R.id.bottomSheetRecyclerView);
        // Tapping the first row starts the station screen, and Host.next launches it.
        row(sheet, 0).performClick();
        Activity station = Host.next(maps);
        assertEquals("Koramangala Charging Hub", text(station, R.id.textView18));
        assertEquals("Public-Access", text(station, R.id.textView19));
        RecyclerView connectors = station.findViewById(R.id.recyclerView2);
        RecyclerView photos = station.findViewById(R.id.recyclerView10);
        RecyclerView places = station.findViewById(R.id.recyclerView);
        // The three adapters are set only after the answers arrive, so the test waits for all
        // three before counting rows.
        Host.await(() -> connectors.getAdapter() != null && photos.getAdapter() != null && places.getAdapter() != null);
        assertEquals(3, connectors.getAdapter().getItemCount());
        assertEquals(2, photos.getAdapter().getItemCount());
        assertEquals(3, places.getAdapter().getItemCount());
        // The nearby places are expected in this order.
        assertEquals("Koramangala", text(row(places, 0), R.id.amenityName));
        assertEquals("City Pharmacy", text(row(places, 1), R.id.amenityName));
        assertEquals("Cafe Brew", text(row(places, 2), R.id.amenityName));
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // A fix at least a second after the one before, as the listeners ask for.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** A first start without the location permission: the map asks for it, and the user then gives it. */
    private org.robolectric.android.controller.ActivityController<MapsActivity> mapGivenPermissionLate() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Denied at first start, so the map has to ask.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        org.robolectric.android.controller.ActivityController<MapsActivity> controller = org.robolectric.Robolectric.buildActivity(
                MapsActivity.class, new android.content.Intent().putExtra("USER_TYPE", "REGISTERED")).setup();
        MapsActivity maps = controller.get();
        map(maps);
        // Reads the permissions the activity requested and grants exactly those.
        String[] asked = shadowOf(maps).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // Delivers the result through the same request code; the two GRANTED entries match the two
        // location permissions.
        maps.onRequestPermissionsResult(shadowOf(maps).getLastRequestedPermission().requestCode, asked,
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED, android.content.pm.PackageManager.PERMISSION_GRANTED});
        // Returns the controller so that callers can drive the lifecycle further.
        return controller;
    }

    @Test
    public void aLatePermissionCentresTheMapOnceAndLetsTheUserPan() {
        MapsActivity maps = mapGivenPermissionLate().get();
        GoogleMap map = map(maps);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The first fix after the grant moves the camera to Pune.
        shadowOf(locations).simulateLocation(fix(18.5074, 73.8077));
        Host.settle(100);
        assertEquals(18.5074, map.getCameraTarget().latitude, 0.0001);
        // Stands for the user panning; a later fix must not pull the camera back, so the map is
        // centred only once.
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(12.97, 77.64), 7));
        shadowOf(locations).simulateLocation(fix(18.6, 73.9));
        Host.settle(100);
        assertEquals(12.97, map.getCameraTarget().latitude, 0.0001);
    }

    @Test
    public void aClosedMapNoLongerFollowsTheLocation() {
        org.robolectric.android.controller.ActivityController<MapsActivity> controller = mapGivenPermissionLate();
        GoogleMap map = map(controller.get());
        // After destroy, a new fix must leave the camera where it was.
        controller.pause().stop().destroy();
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix(18.5074, 73.8077));
        Host.settle(100);
        // 12.9350 is the latitude of the fix set in deviceInBengaluru.
        assertEquals(12.9350, map.getCameraTarget().latitude, 0.0001);
    }

    static String text(android.view.View row, int id) {
        // Throws ClassCastException if the id is not a TextView and NullPointerException if the
        // row does not contain it.
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
