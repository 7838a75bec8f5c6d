/*
 * Sends JSON POST requests to the app's HTTP server through Volley to check whether a customer has
 * rated a charger and to submit a rating. Both methods build the same body: a CustomerProfile
 * holding the application id and mobile number, serialized with Gson and reparsed into a
 * JSONObject under "argument-1", the charger id under "argument-2", and for a new rating its value
 * under "argument-3". Requests go on the queue from ApplicationSettings with its shared retry
 * policy, so results arrive later in the listeners. The rating check reports true or false back to
 * ChargerSelectedActivity, and false is its fallback on any failure.
 */
package com.velmevex.volttic.volttic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velmevex.volttic.volttic.pojo.CustomerProfile;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerChargingStationRatingService extends Service {

    Context context;

    /**
     * Android creates Service subclasses through a public no-argument constructor, so this one is
     * needed even though it sets nothing.
     */
    public CustomerChargingStationRatingService() {
    }

    public CustomerChargingStationRatingService(Context context) {
        this.context = context;
    }

    public void hasCustomerRated(final ChargerSelectedActivity chargerSelectedActivity, String chargerId, String applicationId, String mobileNo) {
        String url = ApplicationSettings.httpServer + "getHasCustomerRated";
        final RequestQueue requestQueue;
        // Each call uses the app's one request queue, reached through the activity.
        requestQueue = ApplicationSettings.requestQueue(chargerSelectedActivity);

        CustomerProfile customerProfile = new CustomerProfile();
        customerProfile.applicationId = applicationId;
        customerProfile.mobileNumber = mobileNo;
        // The Gson-to-JSONObject round trip makes the profile nest as an object rather than a
        // quoted string. If parsing fails, profile stays null.
        String profileJSONString = new Gson().toJson(customerProfile);
        JSONObject profile = null;
        try {
            profile = new JSONObject(profileJSONString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt skips null values, so a null profile or null chargerId leaves its key out of
            // the body entirely rather than sending null.
            jsonObject.putOpt("argument-1", profile);
            jsonObject.putOpt("argument-2", chargerId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The expected reply has "success"; when it is true, "isResultNull"
                            // and a boolean "result" follow, otherwise "isException". getBoolean
                            // throws JSONException on a missing or non-boolean field, which the
                            // outer catch turns into false.
                            boolean isSuccess = response.getBoolean("success");
                            boolean isNull;
                            if (isSuccess) {
                                isNull = response.getBoolean("isResultNull");
                                // When isResultNull is true, setHasCustomerRated is not called at
                                // all, so the activity keeps whatever value it already had.
                                if (!isNull) {
                                    try {
                                        // For example
                                        // {"success":true,"isResultNull":false,"result":true}
                                        // reports true; a string such as "yes" in "result" lands
                                        // in the catch and reports false.
                                        boolean hasRated = response.getBoolean("result");
                                        chargerSelectedActivity.setHasCustomerRated(hasRated);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        chargerSelectedActivity.setHasCustomerRated(false);
                                    }
                                }
                            } else {
                                // Reported before reading isException, so a missing flag cannot
                                // stop false from being delivered.
                                chargerSelectedActivity.setHasCustomerRated(false);
                                isNull = response.getBoolean("isException");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            chargerSelectedActivity.setHasCustomerRated(false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers network failures, timeouts after the retry policy runs out and error
                // status codes, all reported as not rated.
                chargerSelectedActivity.setHasCustomerRated(false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // Timeout and retry counts come from the shared ApplicationSettings policy, not from this
        // request.
        jsonRequest.setRetryPolicy(ApplicationSettings.requestPolicy);
        requestQueue.add(jsonRequest);
    }

    /**
     * Builds the same body as hasCustomerRated plus the rating, e.g. a rating of 4 adds
     * "argument-3":4; dashboardActivity is used to reach the request queue.
     */
    public void addCustomerRating(final DashboardActivity dashboardActivity,String chargerId, String applicationId, String mobileNo, int rating) {
        String url = ApplicationSettings.httpServer + "addCustomerRating";
        final RequestQueue requestQueue;
        requestQueue = ApplicationSettings.requestQueue(dashboardActivity);

        CustomerProfile customerProfile = new CustomerProfile();
        customerProfile.applicationId = applicationId;
        customerProfile.mobileNumber = mobileNo;
        String profileJSONString = new Gson().toJson(customerProfile);
        JSONObject profile = null;
        try {
            profile = new JSONObject(profileJSONString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("argument-1", profile);
            jsonObject.putOpt("argument-2", chargerId);
            // An int is boxed before insertion, so unlike the profile and charger id this key is
            // always present, as a JSON number.
            jsonObject.putOpt("argument-3", rating);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The flags follow the same reply format as in hasCustomerRated.
                            boolean isSuccess = response.getBoolean("success");
                            boolean isNull;
                            if (isSuccess) {
                                isNull = response.getBoolean("isResultNull");
                            } else {
                                isNull = response.getBoolean("isException");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        jsonRequest.setRetryPolicy(ApplicationSettings.requestPolicy);
        requestQueue.add(jsonRequest);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
