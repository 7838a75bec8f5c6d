/*
 * Handles PIN sign-in for a known mobile number. The PIN field's watcher counts typed characters
 * and shows the next button once four are in, and that button calls verifyPin, which posts the
 * credential to the authenticate endpoint. On an authentic result getCustomerProfile posts to
 * getProfile and opens the dashboard with the returned names and email. sendOTPToMobile is a
 * separate path that posts to verifyMobileNumber and either opens OTP verification marked as
 * coming from forgot-password or, for an invalid number, sends the user back to the splash screen.
 * The isPinVerifying flag is shared by verifyPin and getCustomerProfile and blocks a second
 * authentication while one of their requests is in flight. Each request wraps a Gson-serialized
 * object under the key argument-1 and uses the shared queue and retry policy from
 * ApplicationSettings.
 */
package com.velmevex.volttic.volttic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velmevex.volttic.volttic.pojo.CustomerProfile;
import com.velmevex.volttic.volttic.pojo.MobileApplication;
import com.velmevex.volttic.volttic.pojo.UserCredential;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the launching intent to carry LANGUAGE, applicationId, USER_TYPE and mobileNumber; these
 * are read once in onCreate and reused in request bodies and forwarded intents.
 */
public class RegisterLoginActivity extends AppCompatActivity {

    private EditText pinEditText;
    /**
     * Trimmed field text captured by verifyPin; pin only takes this value once the length check
     * passes.
     */
    private String enteredPin;
    private CheckBox showHidePassword;
    private AppCompatButton nextButton;
    private TextView forgotPasswordTextView;
    /**
     * Running count of characters in the PIN field, kept up to date by MyTextWatcher instead of
     * being read from the field; exactly four is the threshold that shows the next button.
     */
    private int pinCount = 0;
    /**
     * Mirrors whether nextButton is currently visible, so visibility is only set when it actually
     * changes.
     */
    private boolean buttonVisibility = false;
    String language, applicationId, userType, mobileNumber;
    ProgressBar progressBar;
    /**
     * Set true when sendOTPToMobile starts and again when the server confirms the number; cleared
     * when a non-null result arrives.
     */
    boolean otpSent;
    /**
     * PIN that passed the length check; it is sent to authenticate and later forwarded to the
     * dashboard as PIN.
     */
    private String pin;
    /**
     * True from the start of an authenticate or getProfile request until its response is handled;
     * the next button ignores clicks while it is set.
     */
    private boolean isPinVerifying = false;

    /**
     * Filled from the getProfile result just before they are forwarded to the dashboard.
     */
    String firstName;
    String lastName;
    String emailId;
    String ev;

    /**
     * Reads the launch extras, then hides both the next button and the progress bar until the PIN
     * length or a request makes them visible; setListener has to run after the findViewById calls
     * because it uses those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        final Intent intent = getIntent();
        language = intent.getStringExtra("LANGUAGE");
        applicationId = intent.getStringExtra("applicationId");
        userType = intent.getStringExtra("USER_TYPE");
        // Read as "mobileNumber" here but forwarded as "MOBILE_NUMBER".
        mobileNumber = intent.getStringExtra("mobileNumber");
        progressBar = findViewById(R.id.progressBar);
        pinEditText = findViewById(R.id.otp1);
        nextButton = findViewById(R.id.btnGuest);
        nextButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        showHidePassword = findViewById(R.id.showPassword);
        forgotPasswordTextView = findViewById(R.id.forgotPassword);
        setListener();
    }

    /**
     * verifyPin calls this once authenticate reports an authentic result. It sends the mobile
     * number with blank name, email and ev fields so the server returns the stored profile. On
     * success it starts DashboardActivity as a REGISTERED user and finishes this screen; otherwise
     * it shows the connection dialog.
     */
    public void getCustomerProfile()
    {
        CustomerProfile customerProfile = new CustomerProfile();
        customerProfile.applicationId = applicationId;
        customerProfile.deviceName = ApplicationSettings.DEVICE_NAME;
        customerProfile.firstName = "";
        customerProfile.lastName = "";
        customerProfile.mobileNumber = mobileNumber;
        customerProfile.emailId = "";
        customerProfile.ev = "";
        Gson gson = new Gson();
        String innerJsonString = gson.toJson(customerProfile);
        // If the Gson output fails to parse, innerJson stays null, and putOpt below skips a null
        // value, so the request body would be an empty object.
        JSONObject innerJson = null;
        try {
            innerJson = new JSONObject(innerJsonString);
        }
        catch(Exception e){}
        JSONObject json = new JSONObject();
        try
        {
            json.putOpt("argument-1",innerJson);
        }
        catch(Exception e){}
        RequestQueue requestQueue = ApplicationSettings.requestQueue(this);
        progressBar.setVisibility(View.VISIBLE);
        // Held true across the profile request so the next button stays inert between
        // authentication and navigation.
        isPinVerifying = true;
        String url = ApplicationSettings.httpServer + "getProfile";
        JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST,
                url,
                json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            // getBoolean throws if success is missing; the catch below then only
                            // clears the flag, without showing a dialog.
                            if(response.getBoolean("success"))
                            {
                                // getString throws JSONException when a key is absent, so a
                                // profile lacking any of these four keys takes the catch path
                                // instead of opening the dashboard.
                                JSONObject result = response.getJSONObject("result");
                                firstName = result.getString("firstName");
                                lastName = result.getString("lastName");
                                emailId = result.getString("emailId");
                                ev = result.getString("ev");

                                // The dashboard always receives USER_TYPE REGISTERED here,
                                // whatever userType this screen was launched with.
                                Intent intent = new Intent(RegisterLoginActivity.this, DashboardActivity.class);
                                intent.putExtra("USER_TYPE" ,"REGISTERED");
                                intent.putExtra("LANGUAGE", language);
                                intent.putExtra("MOBILE_NUMBER", mobileNumber);
                                intent.putExtra("applicationId", applicationId);
                                intent.putExtra("PIN", pin);
                                intent.putExtra("FIRST_NAME", firstName);
                                intent.putExtra("LAST_NAME",lastName);
                                intent.putExtra("EMAIL",emailId);
                                startActivity(intent);
                                // Finishing removes the login screen from the back stack, so
                                // pressing back in the dashboard does not return to PIN entry.
                                RegisterLoginActivity.this.finish();
                                isPinVerifying = false;
                            }
                            else
                            {
                                generateServerError();
                                isPinVerifying = false;
                            }
                        }
                        catch(Exception e)
                        {
                            isPinVerifying = false;
                            return;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        isPinVerifying = false;
                        generateServerError();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // Timeout and retry settings come from the shared ApplicationSettings policy, which is the
        // same policy used by each request in this class.
        myReq.setRetryPolicy(ApplicationSettings.requestPolicy);
        requestQueue.add(myReq);
        // Replaces any earlier click listener on the forgot-password text with one whose body is
        // empty.
        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Posts the mobile number and application id to verifyMobileNumber. A true result means a code
     * was sent and opens OTPVerificationActivity with FROM_FORGOT_PASSWORD set; a false result
     * shows a dialog whose OK button restarts SplashActivity. A network error or a JSON parse
     * failure leads to the connection dialog. The View parameter is not read.
     */
    public void sendOTPToMobile(View v) {
        RequestQueue queue = ApplicationSettings.requestQueue(this);
        otpSent = true;
        MobileApplication mobileApplication = new MobileApplication();
        mobileApplication.mobileNumber = mobileNumber;
        mobileApplication.applicationId = applicationId;
        Gson gson = new Gson();
        String jsonString = gson.toJson(mobileApplication);
        JSONObject innerJson = null;
        try {
            innerJson = new JSONObject(jsonString);
        } catch (Exception e) {
        }
        JSONObject myObj = new JSONObject();
        try {
            myObj.putOpt("argument-1", innerJson);
        } catch (Exception e) {
        }
        progressBar.setVisibility(View.VISIBLE);
        String url = ApplicationSettings.httpServer + "verifyMobileNumber";
        JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST,
                url,
                myObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            progressBar.setVisibility(View.INVISIBLE);
                            // The spinner is hidden before any parsing, so each branch below,
                            // including the JSONException catch, leaves it hidden.
                            if (response.getBoolean("success")) {
                                // When isResultNull is true no branch runs: the spinner is hidden
                                // and the screen stays as it is.
                                if (!response.getBoolean("isResultNull")) {
                                    otpSent = false;
                                    boolean valid = response.getBoolean("result");
                                    if (!valid) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(RegisterLoginActivity.this);
                                            builder.setTitle(R.string.notification);
                                            builder.setMessage(R.string.unable_to_process_request);
                                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    Intent intent = new Intent(RegisterLoginActivity.this, SplashActivity.class);
                                                    intent.putExtra("LANGUAGE", language);
                                                    intent.putExtra("applicationId", applicationId);
                                                    intent.putExtra("USER_TYPE", userType);
                                                    // CLEAR_TOP brings an existing SplashActivity in the
                                                    // task forward and closes the activities above it,
                                                    // if such an instance is still there.
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                    RegisterLoginActivity.this.finish();
                                                }
                                            });
                                            AlertDialog dialog = builder.create();
                                            dialog.show();
                                    } else {
                                            //OTP sent
                                            otpSent = true;
                                            Intent intent = new Intent(RegisterLoginActivity.this, OTPVerificationActivity.class);
                                            intent.putExtra("LANGUAGE", language);
                                            intent.putExtra("MOBILE_NUMBER", mobileNumber);
                                            intent.putExtra("applicationId", applicationId);
                                            intent.putExtra("FROM_FORGOT_PASSWORD", true);
                                            intent.putExtra("USER_TYPE", userType);
                                            startActivity(intent);
                                            RegisterLoginActivity.this.finish();
                                    }
                                }
                            } else {
                                // A failure with or without an exception ends in the same
                                // connection dialog; the exception text is passed on but not
                                // displayed.
                                if (response.getBoolean("isException")) {
                                    String exception = response.getString("exception");
                                    generateActivityException(exception);
                                } else
                                    generateApplicationError();
                            }
                        } catch (JSONException e) {
                            generateApplicationError();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        generateServerError();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        myReq.setRetryPolicy(ApplicationSettings.requestPolicy);
        queue.add(myReq);
    }

    /**
     * Wires three inputs: the text watcher that tracks pinCount, the show-PIN checkbox, and the
     * next button, which starts verifyPin only while no verification is pending.
     */
    public void setListener ()
    {
        pinEditText.addTextChangedListener(new MyTextWatcher(pinEditText));
        showHidePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //hide password
                if(!isChecked)
                {
                    pinEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                //show password
                else
                {
                    pinEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Keeps the caret after the last character once the display mode changes.
                pinEditText.setSelection(pinEditText.length());
                // Re-applies the same four-character visibility rule as MyTextWatcher, based on
                // pinCount rather than the field text.
                if(pinCount == 4) {

                    if(!buttonVisibility) {
                        nextButton.setVisibility(View.VISIBLE);
                        buttonVisibility = true;
                    }
                }
                else {
                    if(buttonVisibility) {
                        buttonVisibility = false;
                        nextButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while an authenticate or profile request is outstanding, so rapid
                // clicks do not queue duplicate requests.
                if(isPinVerifying == false)
                    verifyPin();
            }
        });
    }
    /**
     * Validates the trimmed field, then posts the mobile number, application id and PIN to
     * authenticate. An authentic result chains into getCustomerProfile with isPinVerifying still
     * true. Any other result shows the incorrect-PIN dialog, and a false success flag or a network
     * error shows the connection dialog.
     */
    public void verifyPin()
    {
        enteredPin = pinEditText.getText().toString().trim();

        // Empty input and anything over four characters are rejected with a toast and the field is
        // refocused; lengths one to four pass, so a shorter PIN is still sent. Example: "  12 "
        // trims to "12", length 2, and is accepted.
        if(enteredPin.length() == 0)
        {
                Toast toast = Toast.makeText(getApplicationContext(), "PIN required", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                pinEditText.requestFocus();
                return;
        }
        else if(enteredPin.length() > 4)
        {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.invalid_input, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                pinEditText.requestFocus();
                return;

        }
        else
        {
                pin = enteredPin;

        }
        UserCredential userCredential = new UserCredential();
        userCredential.mobileNumber = mobileNumber;
        userCredential.applicationId = applicationId;
        userCredential.pin = pin;

        Gson gson = new Gson();
        String innerJsonString = gson.toJson(userCredential);
        JSONObject innerJson = null;
        try {
            innerJson = new JSONObject(innerJsonString);
        }
        catch(Exception e){}
        JSONObject json = new JSONObject();
        try
        {
            json.putOpt("argument-1",innerJson);
        }
        catch(Exception e){}

        progressBar.setVisibility(View.VISIBLE);
        // Set before the request is queued, so a second tap during the round trip is ignored.
        isPinVerifying = true;
        String url = ApplicationSettings.httpServer + "authenticate";
        RequestQueue queue = ApplicationSettings.requestQueue(this);
        JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST,
                url,
                json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        try
                        {
                            if(response.getBoolean("success"))
                            {
                                // getInt throws if result is missing or not numeric; the catch
                                // below only clears the flag, and no dialog is shown.
                                int result = response.getInt("result");
                                if (result == ApplicationSettings.AUTHENTIC) {
                                        // isPinVerifying is not cleared here; getCustomerProfile
                                        // keeps it set until its own response arrives.
                                        getCustomerProfile();
                                }
                                else {
                                    isPinVerifying = false;
                                    generateInvalidCredentialsError();
                                }
                            }
                            else
                            {
                                isPinVerifying = false;
                                generateServerError();
                            }
                        }
                        catch(Exception e)
                        {
                            isPinVerifying = false;
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        isPinVerifying = false;
                        generateServerError();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        myReq.setRetryPolicy(ApplicationSettings.requestPolicy);
        queue.add(myReq);
        // Moves focus from the PIN field to the button once the request is queued.
        nextButton.requestFocus();
    }
    /**
     * Shows the same connection dialog as generateServerError; the exception text is not used.
     */
    private void generateActivityException(String exception)
    {
        generateServerError();
    }
    /**
     * Routes an application-level failure to the same connection dialog.
     */
    private void generateApplicationError()
    {
        generateServerError();
    }

    /**
     * Clears the verifying flag and hides the spinner itself before showing the dialog. Its OK
     * button finishes this activity, so a server or parse failure that reaches here ends the login
     * screen.
     */
    private void generateServerError()
    {
        isPinVerifying = false;
        progressBar.setVisibility(View.INVISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notification);
        builder.setMessage(R.string.unable_to_connect_volttic);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                RegisterLoginActivity.this.finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Unlike the server dialog, OK here only dismisses the dialog, which leaves the user on this
     * screen to re-enter the PIN; the field is not cleared.
     */
    private void generateInvalidCredentialsError()
    {
        isPinVerifying = false;
        progressBar.setVisibility(View.INVISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notification);
        builder.setMessage(R.string.entered_pin_incorrect);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Keeps pinCount and the next button's visibility in step with edits to the PIN field.
     */
    public class MyTextWatcher implements TextWatcher
    {
        EditText editText;
        public MyTextWatcher(EditText e)
        {
            editText = e;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count is the number of characters inserted and before the number replaced; 0 inserted
            // means a pure deletion. A paste of several characters changes nothing here.
            if(count == 1)
            {
                // Single-character insert: a plain keystroke (before 0) adds one, and replacing
                // one selected character (before 1) nets zero. Example: with pinCount 3, typing
                // '7' gives 3 + 1 - 0 = 4.
                pinCount += count - before;
            }
            if(count == 0)
            {
                // Deleting a selection of n characters lowers the count by n, clamped at zero.
                pinCount -= before;
                if(pinCount<0)
                     pinCount = 0;
            }

            // Reaching exactly four hides the keyboard and reveals the button; any other count,
            // including five or more, hides the button.
            if(pinCount == 4) {
                closeKeyboard();
                if(!buttonVisibility) {
                    nextButton.setVisibility(View.VISIBLE);
                    buttonVisibility = true;
                }
            }
            else {
                if(buttonVisibility) {
                    buttonVisibility = false;
                    nextButton.setVisibility(View.INVISIBLE);
                }
            }


        }

        @Override
        public void afterTextChanged(Editable s) {

        }
        /**
         * Hides the soft keyboard using the window token of whichever view currently has focus,
         * normally the PIN field that triggered the change.
         */
        private void closeKeyboard()
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * setText("") fires onTextChanged with count 0, which lowers pinCount by the cleared length.
     */
    public void clearPIN()
    {
        // Requests focus before clearing, so the emptied field is ready for re-entry.
        pinEditText.requestFocus();
        pinEditText.setText("");
    }
}
