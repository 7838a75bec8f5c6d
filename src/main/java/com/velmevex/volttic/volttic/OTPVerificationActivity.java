/*
 * Drives a four-box one-time-code entry screen. onCreate reads the caller's intent extras and
 * wires up the boxes, the resend label and the next button. Each box's MyTextWatcher moves focus
 * and updates a shared count of filled boxes, and the next button shows only when that count is
 * four. Pressing next calls verifyOTP, which posts the joined digits, the application id, the
 * mobile number and an optional charger QR code to the verifyOTP endpoint through Volley. The
 * reply either shows an invalid-code dialog, forwards the carried extras to the next screen
 * through openActivity, or ends in generateServerError's dialog, with fromForgotPassword (set once
 * in onCreate) deciding which extras are read and passed on and which screen comes next.
 */
package com.velmevex.volttic.volttic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velmevex.volttic.volttic.pojo.MachineConnector;
import com.velmevex.volttic.volttic.pojo.OTP;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPVerificationActivity extends AppCompatActivity {

    /**
     * The four single-character boxes, chained in order otp1 to otp4 by the text watchers.
     */
    private EditText otp1,
            otp2,
            otp3,
            otp4;
    /**
     * Number of filled boxes, shared by all four watchers. Typing into an empty box adds one,
     * deleting subtracts the removed length, and replacing a character leaves it unchanged.
     */
    private int otpCount = 0;
    private Button nextButton;
    /**
     * Registration and login details carried in from the previous screen and passed on by
     * openActivity and generateServerError; firstName, lastName, emailId and pin stay null on the
     * forgot-password path.
     */
    private String language,
            mobileNumber,
            otp, otp1Str, otp2Str, otp3Str, otp4Str,
            userType,
            firstName,
            lastName,
            emailId,
            pin,
            applicationId;

    /**
     * buttonVisibility mirrors whether nextButton is shown, so the watcher only calls
     * setVisibility when the state actually changes; fromForgotPassword selects the reset-PIN
     * flow.
     */
    private boolean buttonVisibility = false, fromForgotPassword = false;
    private TextView resendOTP;
    private OTPSender otpSender;
    /**
     * Charger chosen earlier, read only outside the forgot-password flow; its qrCode goes into the
     * verification request when present.
     */
    private MachineConnector machineConnector;
    /**
     * Charging order values that are forwarded untouched to the next screen.
     */
    String qrCode, amountToPay, amount, kwhQuantity, perUnitPrice;
    /**
     * True while the 30-second resend cooldown runs, which blocks further resend taps until
     * onFinish clears it.
     */
    private boolean timerIsOn = false;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otpverification);

        Intent intent = getIntent();
        language = intent.getStringExtra("LANGUAGE");
        applicationId = intent.getStringExtra("applicationId");
        mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
        userType = intent.getStringExtra("USER_TYPE");
        // Defaults to false, so an intent without this extra is handled as the registration or
        // charging flow.
        fromForgotPassword = intent.getBooleanExtra("FROM_FORGOT_PASSWORD", false);

        // Only the normal flow carries profile and charging details; in forgot-password mode these
        // fields remain null.
        if (!fromForgotPassword) {
            firstName = intent.getStringExtra("FIRST_NAME");
            lastName = intent.getStringExtra("LAST_NAME");
            emailId = intent.getStringExtra("EMAIL");
            pin = intent.getStringExtra("PIN");
            machineConnector = intent.getParcelableExtra("machineConnector");
            amount = intent.getStringExtra("amount");
            amountToPay = intent.getStringExtra("amountToPay");
            kwhQuantity = intent.getStringExtra("kwhQuantity");
            qrCode = intent.getStringExtra("qrCode");
            perUnitPrice = intent.getStringExtra("perUnitPrice");
        }

        ((TextView) findViewById(R.id.textView4)).setText(mobileNumber);
        otp1 = findViewById(R.id.otp1);
        otp2 = findViewById(R.id.otp2);
        otp3 = findViewById(R.id.otp3);
        otp4 = findViewById(R.id.otp4);
        nextButton = findViewById(R.id.next_button_to_varify_otp);
        // Hidden until the watchers count four filled boxes.
        nextButton.setVisibility(View.INVISIBLE);
        resendOTP = findViewById(R.id.tvResend);
        otpSender = new OTPSender(getApplicationContext());
        // Runs after all views are looked up, because setListener dereferences resendOTP, the four
        // boxes and nextButton.
        setListener();
    }

    public void startCountDownTimer() {
        // Counts down 30 seconds in one-second ticks, and each tick shows the whole seconds left;
        // for example, 15500 ms remaining displays 15 after integer division.
        countDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String secondsLeft = getResources().getString(R.string.seconds_left);
                resendOTP.setText(secondsLeft + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // Restoring the resend text and clearing timerIsOn re-enables the resend tap.
                resendOTP.setText(R.string.resend_otp);
                timerIsOn = false;
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from writing to resendOTP after the activity is
        // destroyed.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    public void setListener() {
        resendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps during the cooldown, so at most one resend request goes out per
                // 30-second window.
                if (!timerIsOn) {
                    otpSender.sendOTP(applicationId, mobileNumber);
                    timerIsOn = true;
                    startCountDownTimer();
                }
            }
        });

        // Each watcher gets its own box plus its next and previous neighbours; null at the ends
        // keeps focus from moving past the first or last box.
        otp1.addTextChangedListener(new MyTextWatcher(otp1, otp2, null));
        otp2.addTextChangedListener(new MyTextWatcher(otp2, otp3, otp1));
        otp3.addTextChangedListener(new MyTextWatcher(otp3, otp4, otp2));
        otp4.addTextChangedListener(new MyTextWatcher(otp4, null, otp3));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyOTP();
            }
        });
    }

    public void verifyOTP() {

        // Joining the four trimmed boxes in order yields the code, so boxes holding 1, 2, 3 and 4
        // give "1234".
        otp1Str = otp1.getText().toString().trim();
        otp2Str = otp2.getText().toString().trim();
        otp3Str = otp3.getText().toString().trim();
        otp4Str = otp4.getText().toString().trim();
        otp = otp1Str + otp2Str + otp3Str + otp4Str;

        OTP otpVerifyObject = new OTP();
        otpVerifyObject.applicationId = applicationId;
        otpVerifyObject.mobileNumber = mobileNumber;
        otpVerifyObject.otp = otp;
        // qrCode comes from the chosen charger and is null when no charger was passed in.
        if (machineConnector != null)
            otpVerifyObject.qrCode = machineConnector.qrCode;
        else
            otpVerifyObject.qrCode = null;

        // Gson renders the OTP object as JSON text, which is reparsed into a JSONObject so it can
        // be nested in the request body.
        Gson gsonObj = new Gson();
        String otpJsonString = gsonObj.toJson(otpVerifyObject);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(otpJsonString);
        } catch (Exception e) {
        }
        // The payload is nested under the key argument-1, so the posted body has the shape
        // {"argument-1": {...}}.
        JSONObject jsonObjectArgument = new JSONObject();
        try {
            jsonObjectArgument.putOpt("argument-1", jsonObject);
        } catch (Exception e) {
        }

        // Instantiate the RequestQueue.
        RequestQueue queue = ApplicationSettings.requestQueue(this);
        // The endpoint is the configured server base URL with verifyOTP appended.
        String requestURL = ApplicationSettings.httpServer + "verifyOTP";

        // Request a JSON response from the provided URL.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, requestURL, jsonObjectArgument,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // A missing key throws JSONException, and the catch below
                                    // turns that into the generic error dialog.
                                    boolean success = response.getBoolean("success");
                                    if (success) {
                                        boolean isResultNull = response.getBoolean("isResultNull");
                                        if (!isResultNull) {
                                            // 0 shows the invalid-code dialog; non-zero values
                                            // lead to the navigation branches below.
                                            int otpStatus = response.getInt("result");
                                            if (otpStatus == 0) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(OTPVerificationActivity.this);
                                                builder.setTitle(R.string.notification);
                                                // The message is the invalid_otp text followed by
                                                // the code that was sent.
                                                builder.setMessage(getResources().getString(R.string.invalid_otp) + otp);
                                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Clears only the stored code; the boxes keep their
                                                        // contents, so the user can edit and resubmit.
                                                        otp = "";
                                                    }
                                                });
                                                AlertDialog helpDialog = builder.create();
                                                helpDialog.show();
                                            } else {
                                                // In the forgot-password flow, every non-zero status
                                                // goes to PinActivity.
                                                if (fromForgotPassword) {
                                                    openActivity(OTPVerificationActivity.this, PinActivity.class, false);
                                                } else {
                                                    // NEW users go to registration for status 1 or 2.
                                                    // Other users open ChargerSelectedActivity as a
                                                    // non-driver for 1 and as a driver for 2, and any
                                                    // other status opens nothing.
                                                    if (otpStatus == 1) {
                                                        if (userType.equals("NEW"))
                                                            openActivity(OTPVerificationActivity.this, RegistrationActivity.class, false);
                                                        else
                                                            openActivity(OTPVerificationActivity.this, ChargerSelectedActivity.class, false);
                                                    } else if (otpStatus == 2) {
                                                        if (userType.equals("NEW"))
                                                            openActivity(OTPVerificationActivity.this, RegistrationActivity.class, false);
                                                        else
                                                            openActivity(OTPVerificationActivity.this, ChargerSelectedActivity.class, true);
                                                    }
                                                }
                                            }
                                        } else {
                                            // A successful reply without a result is handled like
                                            // any other failure.
                                            generateApplicationError();
                                        }
                                    } else {
                                        // On failure the exception text is read, but the same
                                        // connection dialog is shown either way.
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
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors, timeouts and error replies all end in the connection
                        // dialog.
                        generateServerError();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Replaces Volley's default headers so the body is declared as application/json.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // Timeout and retry settings come from the app-wide policy.
        jsObjRequest.setRetryPolicy(ApplicationSettings.requestPolicy);

        // Add the request to the RequestQueue.
        queue.add(jsObjRequest);
    }

    /**
     * Shows the generic connection dialog; the exception text is not displayed.
     */
    private void generateActivityException(String exception) {
        generateServerError();
    }

    private void generateApplicationError() {
        generateServerError();
    }

    /**
     * Shared error dialog, whose OK button decides where the user goes next.
     */
    private void generateServerError() {
        // Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(OTPVerificationActivity.this);
        builder.setTitle(R.string.notification);
        builder.setMessage(R.string.unable_to_connect_volttic);

        // Add the buttons
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Forgot-password users return to the register/login screen, and the number is
                // passed under the key mobileNumber rather than MOBILE_NUMBER.
                if (fromForgotPassword) {
                    Intent i = new Intent(OTPVerificationActivity.this, RegisterLoginActivity.class);
                    i.putExtra("USER_TYPE", userType);
                    i.putExtra("LANGUAGE", language);
                    i.putExtra("mobileNumber", mobileNumber);
                    i.putExtra("applicationId", applicationId);
                    startActivity(i);
                    finish();
                } else {
                    // Only existing users leave this screen; for NEW users, OK just closes the
                    // dialog and they stay here to retry.
                    if (!userType.equals("NEW")) {
                        // Existing users are taken back to the dashboard on server error.

                        Intent i = new Intent(OTPVerificationActivity.this, DashboardActivity.class);
                        i.putExtra("USER_TYPE", userType);
                        i.putExtra("LANGUAGE", language);
                        i.putExtra("MOBILE_NUMBER", mobileNumber);
                        i.putExtra("applicationId", applicationId);
                        i.putExtra("PIN", pin);
                        i.putExtra("FIRST_NAME", firstName);
                        i.putExtra("LAST_NAME", lastName);
                        i.putExtra("EMAIL", emailId);
                        startActivity(i);
                        finish();
                    }
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Starts className with the extras the next screen needs and finishes this activity, so Back
     * does not return to code entry. isDriver becomes the isThisClientDriver extra and is ignored
     * in forgot-password mode.
     */
    void openActivity(Context context, Class className, boolean isDriver) {
        Intent i = new Intent(context, className);
        // The reset flow passes only identity, language and the FROM_FORGOT_PASSWORD flag.
        if (fromForgotPassword) {
            i.putExtra("USER_TYPE", userType);
            i.putExtra("LANGUAGE", language);
            i.putExtra("MOBILE_NUMBER", mobileNumber);
            i.putExtra("applicationId", applicationId);
            i.putExtra("FROM_FORGOT_PASSWORD", true);
            startActivity(i);
            finish();
        } else {
            if (isDriver) {
                i.putExtra("isThisClientDriver", true);
            } else {
                i.putExtra("isThisClientDriver", false);
            }

            // The charger and charging order values pass through unchanged from the intent that
            // opened this screen.
            i.putExtra("machineConnector", machineConnector);
            i.putExtra("qrCode", qrCode);
            i.putExtra("amountToPay", amountToPay);
            i.putExtra("amount", amount);
            i.putExtra("kwhQuantity", kwhQuantity);
            i.putExtra("perUnitPrice", perUnitPrice);
            i.putExtra("USER_TYPE", userType);
            i.putExtra("LANGUAGE", language);
            i.putExtra("MOBILE_NUMBER", mobileNumber);
            i.putExtra("applicationId", applicationId);
            i.putExtra("PIN", pin);
            i.putExtra("FIRST_NAME", firstName);
            i.putExtra("LAST_NAME", lastName);
            i.putExtra("EMAIL", emailId);
            startActivity(i);
            finish();
        }
    }

    /**
     * Moves focus between neighbouring boxes as characters are typed or deleted, and updates the
     * shared otpCount that controls the next button.
     */
    public class MyTextWatcher implements TextWatcher {

        EditText prev;
        EditText next;
        EditText editText;

        public MyTextWatcher(EditText editText, EditText next, EditText prev) {
            this.editText = editText;
            this.next = next;
            this.prev = prev;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count 1 means one character was inserted; before is 1 when it replaced an existing
            // character, which makes the net change zero.
            if (count == 1) {
                otpCount += count - before;
                if (this.next != null) {
                    next.requestFocus();

                    // Asks for the soft keyboard again so it stays up after the focus change.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(this.next, InputMethodManager.SHOW_IMPLICIT);
                }

            }

            // count 0 means text was only removed, so subtracting before lowers the filled total
            // and focus steps back to the previous box.
            if (count == 0) {
                otpCount -= before;
                if (this.prev != null) {
                    prev.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(this.prev, InputMethodManager.SHOW_IMPLICIT);
                }
            }

            // Four filled boxes hide the keyboard and reveal next; any other total hides next
            // again, for example deleting the last digit drops the count from 4 to 3.
            if (otpCount == 4) {
                closeKeyboard();
                if (!buttonVisibility) {
                    nextButton.setVisibility(View.VISIBLE);
                    buttonVisibility = true;
                }
            } else {
                if (buttonVisibility) {
                    buttonVisibility = false;
                    nextButton.setVisibility(View.INVISIBLE);
                }
            }

        }

        /**
         * Hides the keyboard using the window token of whichever view currently has focus.
         */
        private void closeKeyboard() {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(
                    OTPVerificationActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
