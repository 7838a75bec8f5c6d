/*
 * Searches a places web API for points near a charging station and hands the results back to
 * ChargingStationActivity. populatePlaces reads the API key, position and search radius from the
 * activity, builds a GET URL and queues it on the shared Volley queue. On success with results, it
 * stores the result objects on the activity and then calls nearbyPlacesPopulated. An empty result,
 * a parse error or a network error all lead to nearbyPlacesNotPopulated. Binding throws, so the
 * class is used as a plain object built with the Context constructor.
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

public class NearbyPlacesFetcherService extends Service {

    private Context context;
    public NearbyPlacesFetcherService() {
    }

    /**
     * This context supplies the shared request queue in populatePlaces.
     */
    public NearbyPlacesFetcherService(Context context) {
        this.context=context;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    public void populatePlaces(final ChargingStationActivity chargingStationActivity ){
        String key=chargingStationActivity.getGoogleApiKey();
        String position=chargingStationActivity.getChargingStationPostion();
        String url=ApplicationSettings.placesServer+"maps/api/place/search/json?radius="+
                chargingStationActivity.getNearbyPlacesRadius()+"&sensor=false&";
        url=url+"key="+key;
        url=url+"&location="+position;

        // the API key is masked so it does not end up in the log
        System.out.println("Request Url:" + url.replace("key=" + key, "key=****"));
        // Installs a new default cookie handler for the whole process on every call.
        CookieHandler.setDefault( new CookieManager() );
        RequestQueue queue = ApplicationSettings.requestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject mainObject=new JSONObject(response);
                            System.out.println(mainObject);

                           ArrayList<JSONObject> jsonObjects=new ArrayList<JSONObject>();

                            // The results array is re-parsed from its string form; a missing
                            // "results" key throws and is handled as not populated.
                            JSONArray jsonArray= new JSONArray(String.valueOf(mainObject.get("results")));

                            if(jsonArray.length() > 0) {

                                // Every result is a place, the first one included.
                                for(int i=0;i<jsonArray.length();i++){

                                    jsonObjects.add(jsonArray.getJSONObject(i));

                                }

                                // The list is stored before the callback so nearbyPlacesPopulated
                                // can read it.
                                chargingStationActivity.setNearbyPlaces(jsonObjects);

                                chargingStationActivity.nearbyPlacesPopulated();

                            }else{
                                chargingStationActivity.nearbyPlacesNotPopulated();
                            }
                        }catch (Exception e){
                            chargingStationActivity.nearbyPlacesNotPopulated();
                        }
                    }
                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors get the same callback as an empty result.
                chargingStationActivity.nearbyPlacesNotPopulated();


            }
        });

        queue.add(stringRequest);
    }
}
