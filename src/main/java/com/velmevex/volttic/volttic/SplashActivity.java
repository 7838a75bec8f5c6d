/*
 * Decides at launch which screen to open. After a connectivity check it loads the saved language
 * from a private file, writing "en" if none exists, and applies it. When both a saved application
 * id and a saved mobile number are present it opens RegisterLoginActivity as a registered user.
 * Otherwise it sends a device description to the server's initialize endpoint, saves the returned
 * id and opens LoginActivity as a new user. Any server or parsing failure shows a dialog whose OK
 * closes the screen.
 */
package com.velmevex.volttic.volttic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velmevex.volttic.volttic.pojo.Device;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    String applicationId;
    String mobileNumber;
    /**
     * Default kept when no saved language exists or reading it throws.
     */
    String language = "en";

    ProgressBar progressBar;

    /**
     * Created in initComponent, so it must exist before checkNetworkConnectivity, which calls it,
     * runs.
     */
    NetworkConnectivityManager networkConnectivityManager;

    // Set by onCreate, which has just run the check, so that the first onResume does not run it again.
    boolean justCreated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initComponent();
        justCreated = true;
    }

    public void initComponent()
    {
        progressBar=findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        networkConnectivityManager=new NetworkConnectivityManager(this,this);
        // With no connection only the dialog is shown; initializeApplication then waits for a
        // later onResume that finds a connection.
        if(!checkNetworkConnectivity())
            networkConnectivityManager.showNetworkConnectivityDialog();
        else
            initializeApplication();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns the first line of the file, or null when the file is missing, empty or unreadable,
     * since every exception is swallowed.
     */
    private String getApplicationId()
    {
        String applicationId = null;
        try {
            FileInputStream fis = openFileInput("application_id_new.aid");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
            applicationId = bufferedReader.readLine();
            fis.close();
        } catch (Exception e) {
        }
        return applicationId;
    }


    /**
     * The file is written here by createLanguageFile and by SettingsActivity when the user picks a
     * language.
     */
    private String getLanguage()
    {
        String language = null;
        try {
            FileInputStream fis = openFileInput("language_new.aid");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
            language = bufferedReader.readLine();
            fis.close();
        } catch (Exception e) {
        }
        return language;
    }


    /**
     * True only when isConnected reports a connection.
     */
    public boolean checkNetworkConnectivity() {
        Boolean flag=false;

        if( networkConnectivityManager.isConnected() )
            flag=true;
        return flag;
    }

    /**
     * Same locale change as SettingsActivity's, without saving or restarting; screens started
     * afterward inflate with this locale.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }


    private void initializeApplication(){
        try {
            // A missing or empty saved code writes "en" and keeps the device locale without
            // calling setLocale; any throwable also falls back to "en".
            String languageCode = getLanguage();
            if (languageCode == null || languageCode.length() == 0) {
                createLanguageFile();
                language = "en";
            } else {
                language = languageCode;
                setLocale(language);
            }
        } catch (Throwable t) {
            language = "en";
        }
        String applicationId = getApplicationId();
        String mobileNumber = getMobileNumber();
        // Both values must be non-empty to skip the server; a saved id without a mobile number
        // file still sends a new initialize request, whose id then overwrites the saved one.
        if (applicationId == null || applicationId.length() <= 0 || mobileNumber == null || mobileNumber.length() <= 0) {

            progressBar.setVisibility(View.VISIBLE);
            RequestQueue requestQueue = ApplicationSettings.requestQueue(this);

            // The Gson output is parsed back into a JSONObject so it can be nested under
            // "argument-1"; if parsing fails jDevice stays null and putOpt adds nothing, leaving
            // an empty body.
            Device device = new Device();
            device.name = "ANDROID";

            Gson gson = new Gson();
            String json = gson.toJson(device);

            JSONObject jDevice = null;
            try {
                jDevice = new JSONObject(json);
            } catch (Exception e) {
            }

            JSONObject jRequestParameters = new JSONObject();
            try {
                jRequestParameters.putOpt("argument-1", jDevice);
            } catch (Exception e) {
            }

            String url = ApplicationSettings.httpServer + "initialize";
            JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, jRequestParameters,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressBar.setVisibility(View.INVISIBLE);
                            try {
                                // Expected reply: when success is true, isResultNull and a result
                                // string; otherwise isException and an exception message. A
                                // missing key throws JSONException and shows the generic
                                // application error.
                                if (response.getBoolean("success")) {
                                    boolean isResultNull = response.getBoolean("isResultNull");
                                    // When isResultNull is true the progress bar is hidden and no
                                    // screen is opened, so the splash stays up.
                                    if (!isResultNull) {
                                        SplashActivity.this.applicationId = response.getString("result");

                                        // Must follow the field assignment above, because
                                        // createApplicationIdFile writes this.applicationId.
                                        createApplicationIdFile();

                                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                                        // New users are sent on with "en" whatever language was
                                        // loaded earlier.
                                        intent.putExtra("LANGUAGE", "en");
                                        intent.putExtra("applicationId", SplashActivity.this.applicationId);
                                        intent.putExtra("USER_TYPE", "NEW");
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    boolean isException = response.getBoolean("isException");
                                    if (isException) {
                                        String exception = response.getString("exception");
                                        generateActivityException(exception);
                                    } else {
                                        generateApplicationError();
                                    }
                                }
                            } catch (JSONException e) {
                                generateApplicationError();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Volley calls this for failed requests such as timeouts, no response
                            // or error status codes; retries and timeouts follow
                            // ApplicationSettings.requestPolicy.
                            generateServerError(error);
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };

            request.setRetryPolicy(ApplicationSettings.requestPolicy);
            requestQueue.add(request);
        } else {
            // Copies the locals into the fields they shadow.
            this.applicationId = applicationId;
            this.mobileNumber = mobileNumber;

            Intent intent = new Intent(SplashActivity.this, RegisterLoginActivity.class);
            intent.putExtra("LANGUAGE", language);
            intent.putExtra("applicationId", applicationId);
            intent.putExtra("USER_TYPE",  "REGISTERED");
            // This screen passes the number under "mobileNumber", not the "MOBILE_NUMBER" key used
            // by SettingsActivity and its dashboard path.
            intent.putExtra("mobileNumber", mobileNumber);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Server-reported exceptions and bad replies are wrapped as VolleyError so all failures share
     * the single dialog in generateServerError.
     */
    private void generateActivityException(String exception) {
        generateServerError(new VolleyError(exception));
    }

    private void generateApplicationError() {
        generateServerError(new VolleyError("Application Error"));
    }

    private void generateServerError(VolleyError error) {
        progressBar.setVisibility(View.INVISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notification);
        String unableToConnectMessage = this.getResources().getString(R.string.unable_to_connect_volttic);
        // The message joins the error's string form, its message text and the localized
        // unable-to-connect text, in that order.
        builder.setMessage(error + "   " + error.getMessage() + unableToConnectMessage);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Closing the splash ends startup; the user must relaunch to try again.
                finish();
            }
        });
        builder.create().show();
    }


    /**
     * Writes the default "en" so later launches find a saved language; failures are ignored.
     */
    private void createLanguageFile() {
        try {
            FileOutputStream fos = openFileOutput("language_new.aid", Context.MODE_PRIVATE);
            fos.write("en".getBytes());
            fos.close();
        } catch (Exception e) {
        }
    }


    private void createApplicationIdFile() {
        try {
            FileOutputStream fos = openFileOutput("application_id_new.aid", Context.MODE_PRIVATE);
            fos.write(this.applicationId.getBytes());
            fos.close();
        } catch (Exception e) {
        }
    }

    /**
     * Only read here, never written, so the registered-user path depends on another screen having
     * saved this file.
     */
    private String getMobileNumber()
    {
        String mobileNumber = null;
        try {
            FileInputStream fis = openFileInput("mobile_user_new.aid");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
            mobileNumber = bufferedReader.readLine();
            fis.close();
        } catch (Exception e) {
        }
        return mobileNumber;
    }

    @Override
    public void onBackPressed() {
        // Ends the splash directly instead of returning to any earlier screen.
        finish();
    }

    /**
     * Android calls onResume after onCreate, which has already run this check and
     * initializeApplication, so the first onResume skips them. They run again each time the screen
     * returns to the foreground.
     */
    public void onResume(){
        super.onResume();

        // Clearing the flag means only the first resume after each create is skipped.
        if(justCreated)
            justCreated = false;
        else if(!checkNetworkConnectivity())
            networkConnectivityManager.showNetworkConnectivityDialog();
        else
            initializeApplication();
    }
}
