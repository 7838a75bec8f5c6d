/*
 * Fetches the list of map places from the maps server and hands it to a MapsActivity through
 * callbacks. populatePlaces builds a GET request and queues it on the shared request queue, which
 * it reaches through the stored context. The response listener either delivers the parsed places
 * with setPlaces followed by placesPopulated, or calls placesNotPopulated when the success flag is
 * false, parsing fails or the network reports an error.
 */
package com.velmevex.volttic.volttic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleMapService extends Service {
    private Context context;

    public GoogleMapService() {
    }

    /**
     * The context must be non-null before populatePlaces runs, because the request queue is reached
     * through it.
     */
    public GoogleMapService(Context context) {
        this.context = context;
    }

    public void populatePlaces(final MapsActivity mapsActitvity) {

        // Installs a new, empty CookieManager as the process-wide default on every call, replacing
        // whatever handler was set before.
        CookieHandler.setDefault(new CookieManager());
        String url = ApplicationSettings.mapsServer+"googleMaps/all";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The cast throws if "success" is missing or not a boolean, and the
                            // catch below then reports the load as failed.
                            if ((boolean) jsonObject.get("success")) {
                                ArrayList<JSONObject> places = new ArrayList<>();
                                // Reparsing the string form accepts "result" both as a JSON array
                                // and as a string holding array text; an element that is not an
                                // object throws and ends in placesNotPopulated.
                                JSONArray jsonArray = new JSONArray(String.valueOf(jsonObject.get("result")));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    places.add(jsonArray.getJSONObject(i));
                                }
                                // setPlaces runs before placesPopulated so the list is already
                                // stored when the activity is told it is ready.
                                mapsActitvity.setPlaces(places);
                                mapsActitvity.placesPopulated();
                            } else {
                                mapsActitvity.placesNotPopulated();
                            }
                        } catch (Exception e) {
                            mapsActitvity.placesNotPopulated();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mapsActitvity.placesNotPopulated();
            }
        });

        // Add the request to the RequestQueue.
        RequestQueue queue = ApplicationSettings.requestQueue(context);
        queue.add(stringRequest);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws; populatePlaces needs only the context given to the constructor.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
