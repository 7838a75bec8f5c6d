/*
 * Fetches the wallet balance for the customer named by a MobileApplication and reports the result
 * to WalletActivity. The class extends Service but is built directly with a Context and used as a
 * plain helper. getWalletData builds a JSON body, posts it through the shared Volley queue, and
 * calls either setWalletInfo or failedToFetchWalletInfo on the activity.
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
import com.velmevex.volttic.volttic.pojo.MobileApplication;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletService extends Service {
    Context context;

    /**
     * This constructor leaves context null.
     */
    public WalletService() {
    }

    public WalletService(Context context) {
        this.context = context;
    }

    /**
     * Binding is not supported; any bind attempt throws.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Wraps a CustomerProfile, serialized by Gson, under the key "argument-1" and POSTs it to
     * getWalletBalanceByCustomer. The response is routed to the activity's callbacks.
     */
    void getWalletData(final WalletActivity walletActivity, MobileApplication application) {
        String url = ApplicationSettings.httpServer+"getWalletBalanceByCustomer";
        RequestQueue queue = ApplicationSettings.requestQueue(walletActivity);
        CustomerProfile customerProfile = new CustomerProfile();
        customerProfile.applicationId = application.applicationId;
        customerProfile.mobileNumber = application.mobileNumber;

        Gson gson = new Gson();
        JSONObject argument1 = null;
        try {
            // If conversion fails, argument1 stays null, and org.json's putOpt skips null values,
            // so the body is sent as an empty object.
            argument1 = new JSONObject(gson.toJson(customerProfile));
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject parameters = new JSONObject();
        try {
            parameters.putOpt("argument-1", argument1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(response.getBoolean("success")){
                        // A success with a null result triggers no callback, so the spinner stays
                        // and the balance keeps its "0.00" placeholder.
                        if(response.getBoolean("isResultNull")){
                            //Do nothing
                        }else{
                            try{
                                JSONObject result = response.getJSONObject("result");
                                walletActivity.setWalletInfo(result);
                            }catch (Exception e){
                                e.printStackTrace();
                                walletActivity.failedToFetchWalletInfo();
                            }
                        }
                    } else {
                        // Both outcomes open the same failure dialog, whether or not the server
                        // reports an exception.
                        if(response.getBoolean("isException")) {
                            walletActivity.failedToFetchWalletInfo();
                        } else {
                            walletActivity.failedToFetchWalletInfo();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    walletActivity.failedToFetchWalletInfo();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and HTTP errors surfaced by Volley go to the same failure dialog.
                walletActivity.failedToFetchWalletInfo();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // The timeout and retry behavior comes from the shared ApplicationSettings.requestPolicy.
        request.setRetryPolicy(ApplicationSettings.requestPolicy);
        queue.add(request);
    }
}
