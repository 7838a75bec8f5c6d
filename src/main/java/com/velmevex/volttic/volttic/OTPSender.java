/*
 * Posts the mobile number and application id to the server's verifyMobileNumber endpoint and
 * reports only failures to the user.
 */
package com.velmevex.volttic.volttic;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.velmevex.volttic.volttic.pojo.MobileApplication;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks the server to send the OTP again, with the same request as the login screen. */
public class OTPSender {
    private final Context context;

    public OTPSender(Context context) {
        this.context = context;
    }

    public void sendOTP(String applicationId, String mobileNumber) {
        MobileApplication mobileApplication = new MobileApplication();
        mobileApplication.mobileNumber = mobileNumber;
        mobileApplication.applicationId = applicationId;
        JSONObject jsonObject = new JSONObject();
        try {
            // The body wraps the Gson form of MobileApplication under argument-1, as a nested
            // JSONObject rather than a string.
            jsonObject.put("argument-1", new JSONObject(new Gson().toJson(mobileApplication)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                ApplicationSettings.httpServer + "verifyMobileNumber", jsonObject,
                new Response.Listener<JSONObject>() {
                    // The reply is not read, so reaching the server counts as done.
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or server error shows a short toast. Beyond the shared retry policy
                // set below, nothing is retried.
                Toast.makeText(context, R.string.unable_to_connect_volttic, Toast.LENGTH_SHORT).show();
            }
        });
        request.setRetryPolicy(ApplicationSettings.requestPolicy);
        ApplicationSettings.requestQueue(context).add(request);
    }
}
