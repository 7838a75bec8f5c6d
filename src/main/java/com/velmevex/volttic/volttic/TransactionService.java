/*
 * Sends the app's transaction requests to the HTTP server as JSON POSTs through Volley and reports
 * the results to a TransactionActivity. Each public method builds a body with keys argument-1 to
 * argument-3, creates a StringRequest with fixed JSON headers, and adds it to the shared queue.
 * The reply arrives later on Volley's listener, which runs on the main thread. When the reply's
 * success flag is true, its data is unpacked and passed to transactionsPopulated or billGenerated.
 * Every failure path shows the activity's unable-to-connect dialog: building the body, an HTTP
 * error, unreadable JSON, a false flag or body encoding. The Context given to the constructor is
 * used only to obtain the queue.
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
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionService extends Service {

    /**
     * Scratch field shared by all three methods. Each call resets and refills it, then copies it
     * into a local before creating its request.
     */
    private String requestBody;
    /**
     * Set only by the Context constructor; every request method passes it to
     * ApplicationSettings.requestQueue, so those methods need an instance built with a Context.
     */
    private Context context;

    /**
     * Android needs a public no-argument constructor to create a Service; this one leaves context
     * unset.
     */
    public TransactionService() {}

    /**
     * Used with new by callers such as the list adapter, so the object works as a plain helper
     * holding the caller's Context rather than a started service.
     */
    public TransactionService(Context context){
        super();
        this.context = context;
    }

    /**
     * Fetches the charging history for a mobile number by posting {"argument-1": number} to
     * getAllTransactionHistoryByMobileNumber. The resulting list goes to transactionsPopulated.
     * mobileApplication must not be null, because its field is read before any try block.
     */
    public void getAllTransactionsHistory(final TransactionActivity transactionActivity, MobileApplication mobileApplication){

        String transactionsHistoryURL = ApplicationSettings.httpServer + "getAllTransactionHistoryByMobileNumber";
        final String mobileNumber = mobileApplication.mobileNumber;
        // Every call goes through the app's one RequestQueue.
        RequestQueue queue = ApplicationSettings.requestQueue(this.context);

        // The body is reset so that a failed build leaves it null and no earlier call's body is
        // sent. getBody() sends the copy taken when the request is created.
        requestBody = null;
        try {
            JSONObject requestMessage = new JSONObject();
            // With a String value this put does not throw; a null mobile number leaves the key
            // out, so the body becomes {}.
            requestMessage.put("argument-1", mobileNumber);
            requestBody = requestMessage.toString();
        } catch (Exception e) {
            transactionActivity.showUnableToConnectDialog();
        }

        // This request sends the body built here, whatever a later call puts in requestBody.
        final String body = requestBody;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, transactionsHistoryURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject chargingResponse = new JSONObject(response);
                            // get throws if success is missing, and the cast throws
                            // ClassCastException if it is not a JSON boolean. Both cases land in
                            // the catch below and show the dialog.
                            Boolean isSuccess = (Boolean) chargingResponse.get("success");
                            if (isSuccess == true) {
                                LinkedList<JSONObject> transactionJSONList = new LinkedList<>();
                                // isResultNull must be present. When it is true, the activity
                                // still receives an empty list rather than an error.
                                if(!chargingResponse.getBoolean("isResultNull")){
                                    // result is turned into text and parsed again, which works
                                    // whether the server sent a nested array or a string holding
                                    // an array.
                                    JSONArray transactionListArray = new JSONArray(String.valueOf(chargingResponse.get("result")));
                                    for(int j=0;j<transactionListArray.length();j++){
                                        // Elements keep the server's order. Any element that is
                                        // not a JSON object throws ClassCastException, and the
                                        // whole reply is then treated as a failure.
                                        transactionJSONList.add((JSONObject) transactionListArray.get(j));
                                    }
                                }
                                // The activity receives the list on the main thread, so it can
                                // update its views directly.
                                transactionActivity.transactionsPopulated(transactionJSONList);

                            } else {
                                transactionActivity.showUnableToConnectDialog();
                            }
                        }catch(Exception e){
                            transactionActivity.showUnableToConnectDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                transactionActivity.showUnableToConnectDialog();
            }
        }) {

            @Override
            public HashMap<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // A null body sends the request with no payload; otherwise the JSON text is
                    // encoded as UTF-8.
                    return body == null ? null : body.getBytes("utf-8");
                } catch (Exception uee) {
                    // UTF-8 is a charset every Java platform must support, so this branch does not
                    // run in practice.
                    transactionActivity.showUnableToConnectDialog();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // add returns at once, and the outcome reaches the activity only through the callbacks
        // above.
        queue.add(stringRequest);

    }

    /**
     * Same flow as getAllTransactionsHistory but posts to getAllTransactionsByMobileNumber. Both
     * methods report through transactionsPopulated, so the activity cannot tell from the callback
     * which one produced the list.
     */
    public void getAllTransactions(final TransactionActivity transactionActivity, MobileApplication mobileApplication){

        String transactionsHistoryURL = ApplicationSettings.httpServer + "getAllTransactionsByMobileNumber";
        final String mobileNumber = mobileApplication.mobileNumber;
        RequestQueue queue = ApplicationSettings.requestQueue(this.context);

        // Reset on each call so that a failed build sends no body left over from an earlier call.
        requestBody = null;
        try {
            JSONObject requestMessage = new JSONObject();
            requestMessage.put("argument-1", mobileNumber);
            requestBody = requestMessage.toString();
        } catch (Exception e) {
            transactionActivity.showUnableToConnectDialog();
        }

        // This request sends the body built here, whatever a later call puts in requestBody.
        final String body = requestBody;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, transactionsHistoryURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject chargingResponse = new JSONObject(response);
                            Boolean isSuccess = (Boolean) chargingResponse.get("success");
                            if (isSuccess == true) {
                                LinkedList<JSONObject> transactionJSONList = new LinkedList<>();
                                // As in the history method, a true isResultNull still yields an
                                // empty list for the activity.
                                if(!chargingResponse.getBoolean("isResultNull")){
                                    JSONArray transactionListArray = new JSONArray(String.valueOf(chargingResponse.get("result")));

                                    for(int j=0;j<transactionListArray.length();j++){
                                        transactionJSONList.add((JSONObject) transactionListArray.get(j));
                                    }
                                }
                                // Same callback as the history request; the list holds whatever
                                // objects the server returned, in order.
                                transactionActivity.transactionsPopulated(transactionJSONList);

                            } else {
                                transactionActivity.showUnableToConnectDialog();
                            }
                        }catch(Exception e){
                            transactionActivity.showUnableToConnectDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                transactionActivity.showUnableToConnectDialog();
            }
        }) {

            @Override
            public HashMap<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return body == null ? null : body.getBytes("utf-8");
                } catch (Exception uee) {
                    transactionActivity.showUnableToConnectDialog();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Queued asynchronously; the method returns before any response arrives.
        queue.add(stringRequest);

    }

    /**
     * Asks the server to produce a bill PDF for one transaction, sending the mobile number, date
     * and time as argument-1, argument-2 and argument-3. The adapter passes the transaction's raw
     * date and time strings unchanged.
     */
    public void getAllTransactionsByDateAndTime(final TransactionActivity transactionActivity, String mobileNumber, String transactionDate, String transactionTime){

        String transactionsHistoryURL = ApplicationSettings.httpServer + "generateBillPDF";
        RequestQueue queue = ApplicationSettings.requestQueue(this.context);

        requestBody = null;
        try {
            JSONObject requestMessage = new JSONObject();
            requestMessage.put("argument-1", mobileNumber);
            // A null date or time leaves that key out of the body rather than sending JSON null.
            requestMessage.put("argument-2", transactionDate);
            requestMessage.put("argument-3", transactionTime);
            requestBody = requestMessage.toString();
        } catch (Exception e) {
            transactionActivity.showUnableToConnectDialog();
        }

        // This request sends the body built here, whatever a later call puts in requestBody.
        final String body = requestBody;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, transactionsHistoryURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject chargingResponse = new JSONObject(response);
                            Boolean isSuccess = (Boolean) chargingResponse.get("success");
                            if (isSuccess == true) {
                                // result must be a JSON string; a value of any other type makes
                                // the cast throw and shows the dialog. The string is handed on as
                                // a file path.
                                String fileSavePath = (String) chargingResponse.get("result");
                                transactionActivity.billGenerated(fileSavePath);
                            } else {
                                transactionActivity.showUnableToConnectDialog();
                            }
                        }catch(Exception e){
                            transactionActivity.showUnableToConnectDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the other two methods, this one prints no stack trace before showing the
                // dialog.
                transactionActivity.showUnableToConnectDialog();
            }
        }) {

            @Override
            public HashMap<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return body == null ? null : body.getBytes("utf-8");
                } catch (Exception uee) {
                    transactionActivity.showUnableToConnectDialog();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Only one request is queued per tap. Repeated taps queue separate requests, and each one
        // reports to the activity on its own.
        queue.add(stringRequest);

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
