/*
 * Runs the mobile-number login step and keeps the app up to date. Each time the screen is created
 * or resumed, it checks connectivity and, when online, asks the Play in-app update API for an
 * immediate update; the outcome comes back through onActivityResult. Tapping Next with a
 * 10-character number posts it with the application id to verifyMobileNumber. A true result opens
 * OTPVerificationActivity, a false one shows a dialog leading back to SplashActivity, and any
 * error shows a connection dialog. The progress bar shows while a request is pending, and its
 * visibility stops a second tap from sending another.
 */
package com.velmevex.volttic.volttic;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velmevex.volttic.volttic.pojo.MobileApplication;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    String language;
    String mobileNumber;
    ProgressBar progressBar;
    String applicationId;
    String userType;
    /**
     * Set to true when a request is sent and again when the server confirms the number, and to
     * false as soon as a non-null result arrives.
     */
    boolean otpSent;
    /**
     * Ties startUpdateFlowForResult to the matching branch in onActivityResult, so both must use
     * the same value.
     */
    int IMMEDIATE_APP_UPDATE_REQ_CODE = 7777;

    AppUpdateManager appUpdateManager;
    NetworkConnectivityManager networkConnectivityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Intent intent = getIntent();
        language = intent.getStringExtra("LANGUAGE");
        applicationId = intent.getStringExtra("applicationId");
        userType = intent.getStringExtra("USER_TYPE");

        progressBar = findViewById(R.id.progressBar);
        // Hidden at start so the first tap on Next can send; the Next handler treats a visible bar
        // as a request in flight.
        progressBar.setVisibility(View.INVISIBLE);

        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());

        EditText editText = findViewById(R.id.editText);

        TextView next = findViewById(R.id.mobile_next_button);
        TextView errorInMobileText = findViewById(R.id.error_mobile);

        // Tapping the field clears the error left by a rejected number.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorInMobileText.setVisibility(View.INVISIBLE);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobileNumber = editText.getText().toString();
                int length = mobileNumber.length();
                errorInMobileText.setVisibility(View.INVISIBLE);
                // The two bounds accept exactly 10 characters: "12345" or an 11-character entry
                // shows the error. Only the length is checked.
                if (!(length >= 10 && length <= 10)) {
                    errorInMobileText.setVisibility(View.VISIBLE);
                } else if (progressBar.getVisibility() != View.VISIBLE) {
                    LoginActivity.this.mobileNumber = mobileNumber;
                    // Each valid tap sends a new request, unless one is pending (its progress bar shows).
                    sendOTPToMobile(LoginActivity.this.mobileNumber);
                }
            }
        });

        networkConnectivityManager = new NetworkConnectivityManager(this, this);
        // Also runs from onResume, so on first start the check happens twice, once here and once
        // when the activity resumes.
        checkNetworkConnectivity();

    }

    public void checkNetworkConnectivity() {
        if (networkConnectivityManager.isConnected()) {
            checkUpdate();
        } else {
            // When offline, only the connectivity dialog is shown, and the update check waits for
            // a later call that finds a connection.
            networkConnectivityManager.showNetworkConnectivityDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkNetworkConnectivity();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == IMMEDIATE_APP_UPDATE_REQ_CODE) {
            if (resultCode == RESULT_CANCELED) {
                // A canceled update only shows a toast; the screen stays usable and the next
                // resume checks again.
                Toast.makeText(getApplicationContext(), "Update canceled by user! Result Code: " + resultCode, Toast.LENGTH_LONG).show();
            } else if (resultCode == RESULT_OK) {
                Toast.makeText(getApplicationContext(), "Update success! Result Code: " + resultCode, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Update Failed! Result Code: " + resultCode, Toast.LENGTH_LONG).show();
                // Any result other than OK or canceled shows a toast and runs the check again,
                // which can relaunch the update flow.
                checkUpdate();
            }
        }
    }

    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        try {
            // An immediate update takes over the screen, and its outcome returns to
            // onActivityResult under IMMEDIATE_APP_UPDATE_REQ_CODE.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, IMMEDIATE_APP_UPDATE_REQ_CODE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }


    private void checkUpdate() {

        // Checks that the platform will allow the specified type of update.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // The flow starts when an update is available and immediate updates are allowed, or
            // resumes when an immediate update is already in progress. Any other state, or a
            // failed lookup, does nothing, since only a success listener is attached.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                startUpdateFlow(appUpdateInfo);
            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                startUpdateFlow(appUpdateInfo);
            }
        });
    }

    public void sendOTPToMobile(String mobileNumber) {
        RequestQueue queue = ApplicationSettings.requestQueue(this);
        otpSent = true;
        MobileApplication mobileApplication = new MobileApplication();
        mobileApplication.mobileNumber = mobileNumber;
        mobileApplication.applicationId = applicationId;
        Gson gson = new Gson();
        // Gson turns the MobileApplication fields into JSON text, which is parsed into a
        // JSONObject for the request body.
        String mobileApplicationString = gson.toJson(mobileApplication);
        JSONObject mobileApplicationJsonObject = null;
        try {
            mobileApplicationJsonObject = new JSONObject(mobileApplicationString);
        } catch (Exception e) {
            // unable to process request
        }
        JSONObject configJsonObject = new JSONObject();
        try {
            // putOpt skips a null value, so if the parse above failed, the body is an empty object
            // {}.
            configJsonObject.putOpt("argument-1", mobileApplicationJsonObject);
        } catch (Exception e) {
            // unable to process request
        }
        // Shown here and hidden on any reply or error, which is what lets the Next guard allow
        // another tap.
        progressBar.setVisibility(View.VISIBLE);
        String url = ApplicationSettings.httpServer + "verifyMobileNumber";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, url, configJsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            progressBar.setVisibility(View.INVISIBLE);
                            // With success true but isResultNull also true, the spinner is hidden
                            // and nothing else happens, so the user can tap Next again.
                            if (response.getBoolean("success")) {
                                if (!response.getBoolean("isResultNull")) {
                                    otpSent = false;
                                    boolean result = response.getBoolean("result");
                                    if (!result) {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);
                                        alertDialog.setTitle(R.string.notification);
                                        alertDialog.setMessage(R.string.unable_to_process_request);
                                        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(LoginActivity.this, SplashActivity.class);
                                                intent.putExtra("LANGUAGE", language);
                                                intent.putExtra("applicationId", applicationId);
                                                intent.putExtra("USER_TYPE", userType);
                                                // CLEAR_TOP brings back an existing SplashActivity
                                                // and closes the activities above it, instead of
                                                // stacking a new one.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                        alertDialog.create().show();
                                    } else {
                                        otpSent = true;
                                        Intent i = new Intent(LoginActivity.this, OTPVerificationActivity.class);
                                        i.putExtra("LANGUAGE", language);
                                        // mobileNumber here is the method's parameter, the number
                                        // just verified.
                                        i.putExtra("MOBILE_NUMBER", mobileNumber);
                                        i.putExtra("applicationId", applicationId);
                                        i.putExtra("USER_TYPE", userType);
                                        startActivity(i);
                                        // finish removes the login screen, so going back from OTP
                                        // verification does not return here.
                                        finish();
                                    }
                                }
                            } else {
                                if (response.getBoolean("isException")) {
                                    String exception = response.getString("exception");
                                    generateActivityException(exception);
                                } else {
                                    generateApplicationError();
                                }
                            }
                        } catch (JSONException e) {
                            // Reached when a key the code reads, such as "success", "isResultNull"
                            // or "result", is missing or has the wrong type.
                            generateApplicationError();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeouts and HTTP errors end in the same dialog as a failed reply.
                        generateServerError();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // Retries and timeouts come from ApplicationSettings.requestPolicy.
        jsonObjectRequest.setRetryPolicy(ApplicationSettings.requestPolicy);
        queue.add(jsonObjectRequest);
    }

    /**
     * The exception text is not displayed; this method and generateApplicationError both show the
     * same connection dialog.
     */
    private void generateActivityException(String exception) {
        generateServerError();
    }

    private void generateApplicationError() {
        generateServerError();
    }

    /**
     * Hiding the spinner lets the Next button send again; the dialog's OK button only dismisses
     * it.
     */
    private void generateServerError() {
        progressBar.setVisibility(View.INVISIBLE);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);
        alertDialog.setTitle(R.string.notification);
        alertDialog.setMessage(R.string.unable_to_connect_volttic);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.create().show();
    }

}
