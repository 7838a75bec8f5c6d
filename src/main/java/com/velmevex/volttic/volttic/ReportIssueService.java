/*
 * Fetches report-issue categories and charging-station places over HTTP with Volley, parses the
 * JSON replies and passes the resulting lists back to a ReportIssuesActivity. Each request method
 * builds a StringRequest, adds it to the app's shared request queue and returns at once. The reply
 * later arrives in a listener that calls the activity's populate or setter method, or
 * showUnableToConnectDialog on failure. The context and requestBody fields are shared by both
 * request methods.
 */
package com.velmevex.volttic.volttic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportIssueService extends Service {

    private Context context;
    /**
     * Holds the JSON text for the body of the category POST; while it is null, getBody returns
     * null.
     */
    private String requestBody;

    /**
     * Android creates services through a public no-argument constructor, and this one leaves
     * context null.
     */
    public ReportIssueService() {}

    public ReportIssueService(Context context){
        this.context = context;
    }
    /**
     * The category list is not returned here but delivered later to the activity from the Volley
     * response callback.
     */
    public void getAllReportIssues(final ReportIssuesActivity reportIssuesActivity) {

        String url = ApplicationSettings.httpServer + "getIssueCategories";
        System.out.println("Url: " + url);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try{

                            JSONObject responseObject = new JSONObject(response);

                            // The cast throws if "success" is not a boolean, and a missing key
                            // throws a JSONException; both reach the catch below and show the
                            // dialog.
                            if ((Boolean) responseObject.get("success")) {
                                LinkedList<JSONObject> issueCategories = new LinkedList<JSONObject>();

                                // When isResultNull is true, an empty list is still passed on, so
                                // the activity gets zero categories rather than an error.
                                if (responseObject.getBoolean("isResultNull") == false) {
                                    // Re-parsing the string form of "result" accepts either a JSON
                                    // array or a string that holds array text.
                                    JSONArray jsonArray = new JSONArray(String.valueOf(responseObject.get("result")));

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // A non-object element makes the cast fail, so the partly
                                        // filled list is dropped and the dialog shows instead.
                                        issueCategories.add((JSONObject) jsonArray.get(i));
                                    }
                                }

                                reportIssuesActivity.populateReportIssuesList(issueCategories);
                            } else  //Could not connect to server.
                                reportIssuesActivity.showUnableToConnectDialog();
                        } catch (Exception e){
                            // This also catches exceptions thrown inside populateReportIssuesList,
                            // which likewise end in the dialog.
                            reportIssuesActivity.showUnableToConnectDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                reportIssuesActivity.showUnableToConnectDialog();
            }
        })
        {

            @Override
            public HashMap<String, String> getHeaders() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("Content-Type", "application/json");
                return hashMap;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The body text is encoded as UTF-8 bytes, matching the charset declared in
                    // getBodyContentType.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (Exception uee) {
                    reportIssuesActivity.showUnableToConnectDialog();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Each call reaches the app's request queue through the context, so the context must be set
        // through the one-argument constructor.
        ApplicationSettings.requestQueue(context).add(stringRequest);
    }

    public void populatePlaces(final ReportIssuesActivity reportIssuesActivity){

        // setDefault installs this CookieManager process-wide on each call, so cookies stored by
        // an earlier default handler stop being used.
        CookieManager cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);

        String googleMapsServerURL = ApplicationSettings.mapsServer +"googleMaps/all";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, googleMapsServerURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject responseObject = new JSONObject(response);
                            // There is no isResultNull check here: a missing or null "result"
                            // fails to parse as an array and leads to the dialog.
                            if((Boolean)responseObject.get("success")){
                                ArrayList<JSONObject> chargingStations = new ArrayList<JSONObject>();
                                JSONArray jsonArray = new JSONArray(String.valueOf(responseObject.get("result")));

                                for(int i=0 ; i<jsonArray.length(); i++){
                                    // getJSONObject throws for an element that is not an object,
                                    // so one bad station entry discards the whole list.
                                    chargingStations.add(jsonArray.getJSONObject(i));
                                }

                                reportIssuesActivity.setChargingStations(chargingStations);
                            }
                            else{
                                reportIssuesActivity.showUnableToConnectDialog();
                            }
                        }
                        catch (Exception e){
                            reportIssuesActivity.showUnableToConnectDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the category error listener, this one prints no stack trace before
                // showing the dialog.
                reportIssuesActivity.showUnableToConnectDialog();
            }
        });
        ApplicationSettings.requestQueue(context).add(stringRequest);
    }


    @Override
    public IBinder onBind(Intent intent) {
        //TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
