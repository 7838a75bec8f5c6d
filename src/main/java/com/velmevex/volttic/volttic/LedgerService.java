/*
 * Fetches all ledger entries for one mobile number and application from the HTTP server and
 * reports them back to a LedgerActivity. getAllTransactions wraps the two ids as {"argument-1":
 * {"mobileNumber", "applicationId"}} and keeps that text in the requestBody field. It then queues
 * a JSON POST whose getBody reads the field when Volley sends the request. A reply with success
 * true reaches ledgerPopulated as a stack of entries; a false flag, a parse error or a network
 * error reaches ledgerNotPopulated.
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
import com.android.volley.toolbox.StringRequest;
import com.velmevex.volttic.volttic.pojo.MobileApplication;

import java.util.HashMap;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

public class LedgerService extends Service {
    private Context context;
    /**
     * Written by getAllTransactions and read later by the request's getBody at send time. A second
     * call on the same instance replaces it for any request not yet sent.
     */
    private String requestBody;

    public LedgerService() {
    }

    public LedgerService(Context context) {
        this.context = context;
    }

    public void getAllTransactions(final LedgerActivity ledgerActivity, MobileApplication mobileApplication) {

        String url = ApplicationSettings.httpServer + "getLedger";
        // Request a string response from the provided URL.
        RequestQueue queue = ApplicationSettings.requestQueue(context);
        requestBody = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobileNumber", mobileApplication.mobileNumber);
            jsonObject.put("applicationId",mobileApplication.applicationId);
            JSONObject configJsonObject = new JSONObject();
            configJsonObject.put("argument-1", jsonObject);
            requestBody = configJsonObject.toString();
        } catch (Exception e) {
            // After this callback the request below is still built and queued; with requestBody
            // null, getBody sends no body.
            ledgerActivity.ledgerNotPopulated();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            Stack<JSONObject> ledgers = new Stack<>();
                            if ((Boolean) jsonObject.get("success")) {
                                // When isResultNull is true, the empty stack still goes to
                                // ledgerPopulated, so the activity shows no rows rather than the
                                // error dialog.
                                if (!jsonObject.getBoolean("isResultNull")) {
                                    String result = jsonObject.getString("result");
                                    if (result != null) {
                                        // getString returns an array value as its JSON text, which
                                        // is parsed back here; a "result" that is not array text
                                        // throws and ends in ledgerNotPopulated.
                                        JSONArray jsonArray = new JSONArray(String.valueOf(result));
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // Entries are pushed in server order, so the first
                                            // lies at the bottom and the activity pops them last
                                            // first. A non-object element fails the cast, and the
                                            // whole reply is then reported as not populated.
                                            ledgers.push((JSONObject) jsonArray.get(i));
                                        }
                                    }
                                }
                                ledgerActivity.ledgerPopulated(ledgers);
                            } else {
                                ledgerActivity.ledgerNotPopulated();
                            }
                        } catch (Exception e) {
                            ledgerActivity.ledgerNotPopulated();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ledgerActivity.ledgerNotPopulated();
            }
        }) {
            @Override
            public HashMap<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The body is encoded as UTF-8 to match the charset named in
                    // getBodyContentType.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (Exception e) {
                    ledgerActivity.ledgerNotPopulated();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws; getAllTransactions needs only the context given to the
        // constructor.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
