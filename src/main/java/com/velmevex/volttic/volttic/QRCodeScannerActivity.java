/*
 * Runs a one-shot QR scan and sends the scanned text, with the user's number and application id,
 * to getMachineConnector. A found result is turned into a MachineConnector for
 * MachineConnectorActivity. The user's identity extras are read once in onCreate and copied onto
 * each outgoing intent by userIntent, so the next screen gets them back. Every outcome of the
 * scan, whether a cancel, a found code or an unknown one, starts a new screen and finishes this
 * one.
 */
package com.velmevex.volttic.volttic;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.velmevex.volttic.volttic.pojo.MachineConnector;
import com.velmevex.volttic.volttic.pojo.MobileApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans the charger's QR code, asks the server for the connector behind it and opens the
 * connector screen. A cancelled scan or an unknown code goes back to the dashboard.
 */
public class QRCodeScannerActivity extends AppCompatActivity {
    /**
     * These identity extras are kept only to be handed on by userIntent.
     */
    private String userType;
    private String language;
    private String applicationId;
    private String mobileNumber;
    private String pin;
    private String firstName;
    private String lastName;
    private String emailId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scanner);
        Intent intent = getIntent();
        userType = intent.getStringExtra("USER_TYPE");
        language = intent.getStringExtra("LANGUAGE");
        applicationId = intent.getStringExtra("applicationId");
        mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
        pin = intent.getStringExtra("PIN");
        firstName = intent.getStringExtra("FIRST_NAME");
        lastName = intent.getStringExtra("LAST_NAME");
        emailId = intent.getStringExtra("EMAIL");
        // The scanner is launched only on first creation. Launching it again after the activity is
        // recreated would open a second scanner.
        if (savedInstanceState == null) {
            new IntentIntegrator(this)
                    .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                    .setPrompt(getString(R.string.scan_charger_qr_code))
                    .setBeepEnabled(false)
                    .initiateScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that do not come from the scanner, and
        // those go to the default handling.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (result.getContents() == null) {
            onBackPressed();
        } else {
            getMachineConnector(result.getContents());
        }
    }

    private void getMachineConnector(final String qrCode) {
        MobileApplication mobileApplication = new MobileApplication();
        mobileApplication.mobileNumber = mobileNumber;
        mobileApplication.applicationId = applicationId;
        JSONObject jsonObject = new JSONObject();
        try {
            // argument-1 carries the user as nested JSON, and argument-2 carries the raw scanned
            // text.
            jsonObject.put("argument-1", new JSONObject(new Gson().toJson(mobileApplication)));
            jsonObject.put("argument-2", qrCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                ApplicationSettings.httpServer + "getMachineConnector", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only a successful reply with a non-null result opens the connector.
                            // A false flag, a missing key or a bad field in the result all end in
                            // unknownCode.
                            if (response.getBoolean("success") && !response.getBoolean("isResultNull")) {
                                openMachineConnector(response.getJSONObject("result"));
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        unknownCode();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                unknownCode();
            }
        });
        request.setRetryPolicy(ApplicationSettings.requestPolicy);
        ApplicationSettings.requestQueue(this).add(request);
    }

    /**
     * Every listed key must be present, because getString and getDouble throw on a missing one,
     * which sends the caller to unknownCode. The rating arrives as a double and is narrowed to
     * float.
     */
    private void openMachineConnector(JSONObject result) throws JSONException {
        MachineConnector machineConnector = new MachineConnector();
        machineConnector.qrCode = result.getString("qrCode");
        machineConnector.walletBalance = result.getString("walletBalance");
        machineConnector.chargingStationTotalRating = (float) result.getDouble("chargingStationTotalRating");
        machineConnector.chargingStationType = result.getString("chargingStationType");
        machineConnector.currentType = result.getString("currentType");
        machineConnector.rate = result.getString("rate");
        machineConnector.connectorCode = result.getString("connectorCode");
        machineConnector.rating = result.getString("rating");
        machineConnector.connectorType = result.getString("connectorType");
        Intent intent = userIntent(MachineConnectorActivity.class);
        intent.putExtra("machineConnector", machineConnector);
        startActivity(intent);
        // Finishing here keeps the scanner off the back stack.
        finish();
    }

    private void unknownCode() {
        Toast.makeText(this, R.string.unknown_qr_code, Toast.LENGTH_LONG).show();
        // Goes back through onBackPressed so that the dashboard receives the user's extras.
        onBackPressed();
    }

    /**
     * Back does not simply close this screen: it starts a fresh dashboard carrying the user's
     * extras and then finishes.
     */
    @Override
    public void onBackPressed() {
        startActivity(userIntent(DashboardActivity.class));
        finish();
    }

    /**
     * Copies the eight identity extras under the same keys they were read with, so the target
     * screen can read them the same way this one did.
     */
    private Intent userIntent(Class<?> target) {
        Intent intent = new Intent(this, target);
        intent.putExtra("USER_TYPE", userType);
        intent.putExtra("LANGUAGE", language);
        intent.putExtra("applicationId", applicationId);
        intent.putExtra("MOBILE_NUMBER", mobileNumber);
        intent.putExtra("PIN", pin);
        intent.putExtra("FIRST_NAME", firstName);
        intent.putExtra("LAST_NAME", lastName);
        intent.putExtra("EMAIL", emailId);
        return intent;
    }
}
