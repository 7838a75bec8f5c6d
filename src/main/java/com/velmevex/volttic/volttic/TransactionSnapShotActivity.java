/*
 * Shows a charging order passed in through the launching Intent and asks the server once, in
 * onCreate, to start that charge. A confirmed start sets startBackgroundAct, which opens the
 * Handler loop scheduled in onResume. Every three seconds that loop sends at most one POST,
 * switching between charging status and charging data, and fills in the battery, charged-kWh and
 * percentage views. A status of AVAILABLE after the first few polls sets processComplete, ends the
 * loop and opens a dialog that returns to DashboardActivity. Any failed start also leads back to
 * the dashboard; onPause cancels the loop and Back asks before leaving.
 */
package com.velmevex.volttic.volttic;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velmevex.volttic.volttic.pojo.Charger;
import com.velmevex.volttic.volttic.pojo.MachineConnector;
import com.velmevex.volttic.volttic.pojo.RemoteTransaction;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The identity fields (user type, PIN, names, email, language, mobile number, application id) are
 * only read from the launching Intent and copied into each Intent that goes back to
 * DashboardActivity, so new extras there must be added in every such Intent.
 */
public class TransactionSnapShotActivity extends AppCompatActivity {
    private String applicationId;
    private AppCompatButton stopCharging;
    private String userType;
    private String pin;
    private String firstName;
    private String lastName;
    private String emailId;
    private String language;
    /**
     * Comes from the "machineConnector" parcelable extra; its qrCode names the charger in the
     * start request and in every poll, and onCreate reads it directly, so the launching Intent has
     * to carry one.
     */
    private MachineConnector machineConnector;
    private TextView chargingStationType, connectorLabelTextView, orderedQuantityTextView, chargingStartTimeTextView, orderedAmountTextView;
    /**
     * kwhQuantity is the ordered energy and is the divisor for the charged percentage; both are
     * parsed from string extras in onCreate.
     */
    private BigDecimal kwhQuantity, amount;
    private String orderId;
    private String mobileNumber;
    private String transactionState;
    /**
     * Chooses which completion dialog is shown once the status poll reports AVAILABLE.
     */
    private Boolean isThisClientDriver;
    /**
     * When false, the completion Intents carry REQUEST_FOR_RATING set to true.
     */
    private boolean hasCustomerRated = false;
    private TextView kwhChargedTextView, kwhChargedPercentageTextView, batteyPercentageTextView, statusTextView;
    /**
     * Set only when the start reply has result true; until then each loop tick just reschedules
     * itself and sends nothing.
     */
    private boolean startBackgroundAct = false;
    /**
     * Holds the last kWh value parsed from a data reply and is used in the driver's completion
     * message; it stays null until a data reply containing "kWh" has been parsed.
     */
    private BigDecimal lastChargedQuantity;
    /**
     * Once true, the loop stops reposting its runnable.
     */
    private boolean processComplete = false;

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * the polling runnable and its view updates run on the main thread.
     */
    Handler h = new Handler();
    /**
     * Used both as the first wait after onResume and as the gap between ticks.
     */
    int delay = 3000; //milliseconds
    /**
     * Kept in a field so onPause can remove the exact instance that is pending.
     */
    Runnable runnable;
    /**
     * Poll counter, raised before each request is sent: even values pick the status endpoint and
     * odd values the data endpoint, so the first request (x = 2) asks for status.
     */
    private int x = 1;
    /**
     * Stops a new poll while one is still waiting for a reply, so at most one poll request is
     * outstanding at a time.
     */
    private boolean lastRequestCompleted = true;
    private String selectedCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_snap_shot);
        connectorLabelTextView = findViewById(R.id.paymentMode3);
        stopCharging = findViewById(R.id.appCompatButton4);
        // The stop button only shows a Snackbar message; it sends no request and does not change
        // the loop.
        stopCharging.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Snackbar.make(view, R.string.stop_charging_msg, Snackbar.LENGTH_LONG)
                                .show();
                    }
                });

        Intent intent = getIntent();
        userType = intent.getStringExtra("USER_TYPE");
        language = intent.getStringExtra("LANGUAGE");
        mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
        applicationId = intent.getStringExtra("applicationId");
        pin = intent.getStringExtra("PIN");
        firstName = intent.getStringExtra("FIRST_NAME");
        lastName = intent.getStringExtra("LAST_NAME");
        emailId = intent.getStringExtra("EMAIL");
        // Defaults to false when the extra is missing, which makes the completion flow ask for a
        // rating.
        hasCustomerRated = intent.getBooleanExtra("HAS_CUSTOMER_RATED", false);
        machineConnector = intent.getParcelableExtra("machineConnector");
        chargingStationType = findViewById(R.id.paymentMode2);
        // Only the type "A" relabels the station as private access with its icon; any other type,
        // or a missing connector or type, leaves the layout's default text.
        if (machineConnector != null && machineConnector.chargingStationType != null && machineConnector.chargingStationType.equals("A")) {
            chargingStationType.setText("Private-Access");
            chargingStationType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.private_access_charging_station, 0, 0, 0);
        }
        String amountReceived = intent.getStringExtra("amount");
        // new BigDecimal throws on a null or non-numeric string, so the "amount" and "kwhQuantity"
        // extras must be decimal strings such as "250.00" and "20".
        amount = new BigDecimal(amountReceived);
        String kwh = intent.getStringExtra("kwhQuantity");
        kwhQuantity = new BigDecimal(kwh);
        orderId = intent.getStringExtra("orderId");
        transactionState = intent.getStringExtra("transactionState");
        isThisClientDriver = intent.getBooleanExtra("isThisClientDriver", false);
        selectedCar = intent.getStringExtra("selectedCar");
        statusTextView = findViewById(R.id.tvHowMuch);
        kwhChargedTextView = findViewById(R.id.paymentMode8);
        kwhChargedPercentageTextView = findViewById(R.id.charginPercentage);
        batteyPercentageTextView = findViewById(R.id.batteyPercentage);

        connectorLabelTextView.setText(machineConnector.qrCode);
        orderedQuantityTextView = findViewById(R.id.paymentMode4);
        // The raw extra strings are shown, not the parsed BigDecimals, so the text matches the
        // caller's formatting.
        orderedQuantityTextView.setText(kwh);
        chargingStartTimeTextView = findViewById(R.id.paymentMode9);
        // Uses a 12-hour clock with an AM/PM marker in the device locale, so 14:05 shows as "02:05
        // PM"; the start time is the moment this screen opened, not a time from the server.
        SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
        String formattedDate = df.format(new Date());
        chargingStartTimeTextView.setText(formattedDate);
        orderedAmountTextView = findViewById(R.id.paymentMode7);
        orderedAmountTextView.setText(amountReceived);

        // Ask the server to start the remote charging transaction
        RequestQueue queue = ApplicationSettings.requestQueue(this);
        // The start request carries the connector, ordered kWh, amount, selected car, mobile
        // number and order id, with the name fixed to "REGISTERED".
        RemoteTransaction transaction = new RemoteTransaction();
        transaction.qrCode = machineConnector.qrCode;
        transaction.kwhQuantity = kwhQuantity;
        transaction.applicationId = applicationId;
        transaction.selectedCar = selectedCar;
        transaction.name = "REGISTERED";
        transaction.mobileNumber = mobileNumber;
        transaction.amountReceived = amount;
        // Integer.parseInt throws NumberFormatException unless the "orderId" extra is a whole
        // number that fits in an int.
        transaction.orderId = Integer.parseInt(orderId);

        // Gson writes the object to a string, and JSONObject reads it back so it can be nested in
        // the request body; if that read fails the value stays null and putOpt leaves the key out.
        String json = new Gson().toJson(transaction);
        JSONObject remoteTransactionJSONObject = null;
        try {
            remoteTransactionJSONObject = new JSONObject(json);
        } catch (Exception e) {

        }

        JSONObject jsonBody = new JSONObject();
        try {
            // The body wraps the payload under "argument-1", the same envelope the polling
            // requests use.
            jsonBody.putOpt("argument-1", remoteTransactionJSONObject);
        } catch (Exception e) {

        }

        String URL = ApplicationSettings.httpServer + "remoteStartTransaction";
        // The reply is read as booleans "success", "isResultNull" and "result"; a missing or
        // non-boolean key makes getBoolean throw JSONException, which lands in the catch below and
        // shows the same failure dialog.
        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean status = response.getBoolean("success");
                    if (status) {
                        boolean isResultNull = response.getBoolean("isResultNull");
                        // When success is true but isResultNull is also true, the failure dialog
                        // below is shown, as for a missing key.
                        if (!isResultNull) {
                            // A true result only sets the flag; the first poll goes out on the
                            // loop's next tick, so there is no other visible change at this point.
                            boolean startTransactionSuccess = response.getBoolean("result");
                            if (startTransactionSuccess) {
                                startBackgroundAct = true;
                            } else {
                                // The user returns to DashboardActivity only by pressing OK, which
                                // passes the identity extras back and finishes this screen.
                                AlertDialog.Builder builder = new AlertDialog.Builder(TransactionSnapShotActivity.this);
                                builder.setTitle("Notification");
                                builder.setMessage("Unable to start charging, try after some time");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent(TransactionSnapShotActivity.this, DashboardActivity.class);
                                        intent.putExtra("LANGUAGE", language);
                                        intent.putExtra("applicationId", applicationId);
                                        intent.putExtra("USER_TYPE", userType);
                                        intent.putExtra("PIN", pin);
                                        intent.putExtra("FIRST_NAME", firstName);
                                        intent.putExtra("LAST_NAME", lastName);
                                        intent.putExtra("EMAIL", emailId);
                                        intent.putExtra("MOBILE_NUMBER", mobileNumber);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                builder.create().show();
                            }
                        } else {
                            // Thrown on purpose so this case reuses the catch block's dialog.
                            throw new JSONException("No result");
                        }
                    } else {
                        // Both values of isException lead to the same dialog and the same return
                        // to the dashboard.
                        boolean isException = response.getBoolean("isException");
                        if (isException) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(TransactionSnapShotActivity.this);
                            builder.setTitle("Notification");
                            builder.setMessage("Unable to start charging, try after some time");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(TransactionSnapShotActivity.this, DashboardActivity.class);
                                    intent.putExtra("LANGUAGE", language);
                                    intent.putExtra("applicationId", applicationId);
                                    intent.putExtra("USER_TYPE", userType);
                                    intent.putExtra("PIN", pin);
                                    intent.putExtra("FIRST_NAME", firstName);
                                    intent.putExtra("LAST_NAME", lastName);
                                    intent.putExtra("EMAIL", emailId);
                                    intent.putExtra("MOBILE_NUMBER", mobileNumber);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            builder.create().show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(TransactionSnapShotActivity.this);
                            builder.setTitle("Notification");
                            builder.setMessage("Unable to start charging, try after some time");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(TransactionSnapShotActivity.this, DashboardActivity.class);
                                    intent.putExtra("LANGUAGE", language);
                                    intent.putExtra("applicationId", applicationId);
                                    intent.putExtra("USER_TYPE", userType);
                                    intent.putExtra("PIN", pin);
                                    intent.putExtra("FIRST_NAME", firstName);
                                    intent.putExtra("LAST_NAME", lastName);
                                    intent.putExtra("EMAIL", emailId);
                                    intent.putExtra("MOBILE_NUMBER", mobileNumber);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            builder.create().show();
                        }
                    }
                } catch (JSONException jsonException) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TransactionSnapShotActivity.this);
                    builder.setTitle("Notification");
                    builder.setMessage("Unable to start charging, try after some time");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(TransactionSnapShotActivity.this, DashboardActivity.class);
                            intent.putExtra("LANGUAGE", language);
                            intent.putExtra("applicationId", applicationId);
                            intent.putExtra("USER_TYPE", userType);
                            intent.putExtra("PIN", pin);
                            intent.putExtra("FIRST_NAME", firstName);
                            intent.putExtra("LAST_NAME", lastName);
                            intent.putExtra("EMAIL", emailId);
                            intent.putExtra("MOBILE_NUMBER", mobileNumber);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.create().show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TransactionSnapShotActivity.this);
                builder.setTitle("Notification");
                builder.setMessage("Unable to start charging, try after some time");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(TransactionSnapShotActivity.this, DashboardActivity.class);
                        intent.putExtra("LANGUAGE", language);
                        intent.putExtra("applicationId", applicationId);
                        intent.putExtra("USER_TYPE", userType);
                        intent.putExtra("PIN", pin);
                        intent.putExtra("FIRST_NAME", firstName);
                        intent.putExtra("LAST_NAME", lastName);
                        intent.putExtra("EMAIL", emailId);
                        intent.putExtra("MOBILE_NUMBER", mobileNumber);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.create().show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each request sends an explicit JSON Content-Type header.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                return params;
            }
        };

        // The start request and the polls use the same retry policy from ApplicationSettings.
        jsonRequest.setRetryPolicy(ApplicationSettings.requestPolicy);
        queue.add(jsonRequest);


    }

    @Override
    protected void onResume() {

        h.postDelayed(runnable = new Runnable() {
            public void run() {
                // Both conditions must hold: the start was confirmed, and the previous poll has
                // had its reply or error.
                if (startBackgroundAct && lastRequestCompleted) {
                    // The reply handler reads x again to decide how to parse the result; because
                    // no new request is sent before the reply resets lastRequestCompleted, x still
                    // matches the request being answered.
                    x++;
                    RequestQueue q = ApplicationSettings.requestQueue(TransactionSnapShotActivity.this);
                    JSONObject jsonBody = new JSONObject();
                    // The poll body names only the charger's qrCode and the applicationId.
                    Charger charger = new Charger();
                    charger.qrCode = machineConnector.qrCode;
                    charger.applicationId = applicationId;
                    String json = new Gson().toJson(charger);
                    JSONObject chargerJSONObject = null;
                    try {
                        chargerJSONObject = new JSONObject(json);
                    } catch (Exception e) {

                    }
                    try {
                        jsonBody.putOpt("argument-1", chargerJSONObject);
                    } catch (Exception e) {

                    }

                    // Alternate between polling the charging status and the charging data
                    String URL = "";
                    // For example, x = 2 and x = 4 ask for status, while x = 3 and x = 5 ask for
                    // data.
                    if (x % 2 == 0) {
                        URL = ApplicationSettings.httpServer + "getChargingStatus";
                    } else {
                        URL = ApplicationSettings.httpServer + "getChargingData";
                    }

                    final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonBody, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                boolean status = response.getBoolean("success");
                                if (status) {
                                    boolean isResultNull = response.getBoolean("isResultNull");
                                    if (!isResultNull) {
                                        // For a status poll, result is the connector status
                                        // string.
                                        String chargingStatus = response.getString("result");
                                        if (x % 2 == 0) {
                                            // An AVAILABLE reply to the first two status polls (x
                                            // = 2 and x = 4) is only shown as text; the earliest
                                            // accepted one is at x = 6, the fifth poll, at least
                                            // fifteen seconds after the start was confirmed.
                                            if (x > 4 && chargingStatus.equalsIgnoreCase("AVAILABLE")) {
                                                // Set before any dialog is built; the tick already
                                                // posted still runs once, but after that the loop no
                                                // longer reposts itself.
                                                processComplete = true;
                                                if (isThisClientDriver) {
                                                    // This dialog cannot be cancelled, so leaving it
                                                    // takes the OK button and its return to the
                                                    // dashboard.
                                                    new AlertDialog.Builder(TransactionSnapShotActivity.this)
                                                            .setMessage("Charging has been completed. \nCharged Quantity is " + lastChargedQuantity + " kWh")
                                                            .setCancelable(false)
                                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                                public void onClick(final DialogInterface dialog, int id) {
                                                                    Intent intent = new Intent(TransactionSnapShotActivity.this, DashboardActivity.class);
                                                                    intent.putExtra("LANGUAGE", language);
                                                                    intent.putExtra("applicationId", applicationId);
                                                                    intent.putExtra("USER_TYPE", userType);
                                                                    intent.putExtra("PIN", pin);
                                                                    intent.putExtra("FIRST_NAME", firstName);
                                                                    intent.putExtra("LAST_NAME", lastName);
                                                                    intent.putExtra("EMAIL", emailId);
                                                                    intent.putExtra("MOBILE_NUMBER", mobileNumber);
                                                                    // The connector goes back with the Intent, and
                                                                    // REQUEST_FOR_RATING is added only when the customer
                                                                    // has not yet rated.
                                                                    intent.putExtra("machineConnector", machineConnector);
                                                                    if (!hasCustomerRated) {
                                                                        intent.putExtra("REQUEST_FOR_RATING", true);
                                                                    }
                                                                    // If DashboardActivity is already in the task, the
                                                                    // activities above it are removed and it is brought
                                                                    // to the front.
                                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(intent);
                                                                    finish();
                                                                }
                                                            })
                                                            .show();
                                                } else {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(TransactionSnapShotActivity.this);
                                                    builder.setTitle("Notification");
                                                    builder.setMessage("Charging Stopped\nBill will be generated");
                                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            Intent intent = new Intent(TransactionSnapShotActivity.this, DashboardActivity.class);
                                                            intent.putExtra("LANGUAGE", language);
                                                            intent.putExtra("applicationId", applicationId);
                                                            intent.putExtra("USER_TYPE", userType);
                                                            intent.putExtra("PIN", pin);
                                                            intent.putExtra("FIRST_NAME", firstName);
                                                            intent.putExtra("LAST_NAME", lastName);
                                                            intent.putExtra("EMAIL", emailId);
                                                            intent.putExtra("MOBILE_NUMBER", mobileNumber);
                                                            // The second put below writes the same value again,
                                                            // so in this path the extra is always present: true
                                                            // when the customer has not rated, false when they
                                                            // have.
                                                            intent.putExtra("REQUEST_FOR_RATING", !hasCustomerRated);
                                                            intent.putExtra("machineConnector", machineConnector);
                                                            if (!hasCustomerRated) {
                                                                intent.putExtra("REQUEST_FOR_RATING", true);
                                                            }
                                                            startActivity(intent);
                                                            finish();
                                                        }
                                                    });
                                                    builder.create().show();
                                                }
                                            } else {
                                                // Any other status, including AVAILABLE before x
                                                // exceeds 4, is shown as-is in the status view.
                                                statusTextView.setText(chargingStatus);
                                            }
                                        } else {
                                            // For a data poll, result is an object whose
                                            // "kwhQuantity" and "soc" values are read as strings;
                                            // soc gets a percent sign and kwhQuantity is shown
                                            // unchanged.
                                            JSONObject chargingData = response.getJSONObject("result");
                                            String kwhQuantity = chargingData.getString("kwhQuantity");
                                            String soc = chargingData.getString("soc");
                                            batteyPercentageTextView.setText(soc + "%");
                                            kwhChargedTextView.setText(kwhQuantity);
                                            // The value must hold "kWh" after at least one
                                            // character; the substring drops "kWh" and the one
                                            // character before it. For example, "12.5 kWh" gives
                                            // "12.5"; with 20 kWh ordered, 12.5 × 100.00 / 20 =
                                            // 62.5, rounded half-up to 63, shown as "63%".
                                            if (kwhQuantity.indexOf("kWh") > 0) {
                                                try {
                                                    BigDecimal actualQuantity = new BigDecimal(kwhQuantity.substring(0, kwhQuantity.indexOf("kWh") - 1));
                                                    // Saved before the division, so a failed division
                                                    // (for example an ordered quantity of zero) still
                                                    // updates the completion quantity; the catch only
                                                    // leaves the percentage view unchanged.
                                                    lastChargedQuantity = new BigDecimal(actualQuantity.toString());
                                                    BigDecimal percentage = actualQuantity.multiply(new BigDecimal("100.00")).divide(TransactionSnapShotActivity.this.kwhQuantity, 0, RoundingMode.HALF_UP);
                                                    kwhChargedPercentageTextView.setText(percentage.toString() + "%");
                                                } catch (Throwable t) {

                                                }
                                            }
                                        }
                                    }
                                }
                                // Reset after every parsed reply, including success false and
                                // isResultNull true, so the next tick can send again.
                                lastRequestCompleted = true;
                            } catch (JSONException jsonException) {
                                lastRequestCompleted = true;
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed poll also frees the loop; it is retried on the next tick
                            // with the next value of x, which is the other endpoint.
                            lastRequestCompleted = true;
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("Content-Type", "application/json");
                            return params;
                        }
                    };

                    jsonRequest.setRetryPolicy(ApplicationSettings.requestPolicy);
                    q.add(jsonRequest);
                    // This is cleared after enqueueing and set back to true by every reply, a
                    // refusal included. Volley delivers replies on the main thread, the same thread this
                    // runnable runs on, so the two never interleave.
                    lastRequestCompleted = false;
                }
                // The runnable reposts itself until completion; onPause breaks the chain in the
                // meantime.
                if (!processComplete) {
                    h.postDelayed(runnable, delay);
                }
            }
        }, delay);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Removes the pending tick so no new poll starts while paused; a request already sent
        // still delivers its reply, which updates the views and flags.
        h.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage("Do you want to abort session ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        Intent intent = new Intent(TransactionSnapShotActivity.this, DashboardActivity.class);
                        intent.putExtra("LANGUAGE", language);
                        intent.putExtra("applicationId", applicationId);
                        intent.putExtra("USER_TYPE", userType);
                        intent.putExtra("PIN", pin);
                        intent.putExtra("FIRST_NAME", firstName);
                        intent.putExtra("LAST_NAME", lastName);
                        intent.putExtra("EMAIL", emailId);
                        intent.putExtra("MOBILE_NUMBER", mobileNumber);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                    }
                })
                .show();
    }
}
