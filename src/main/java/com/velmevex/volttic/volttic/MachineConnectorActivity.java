/*
 * Lets a user choose how much charging to buy at one connector, either in rupees or in kWh, and
 * then posts the application id and mobile number to the server's verifyMobileNumber endpoint.
 * onCreate reads the user's details and a MachineConnector from the launching Intent. initUI then
 * fills the connector labels, applies the connector's rate and kWh cap, and attaches one
 * AmountValidator to each of the two input fields. The two watchers share selectedAmount,
 * kwhQuantity, amountToPay and the IS_TEXTFIELD_UPDATE_GOING_ON flag, so typing in either field
 * recomputes the other field and the totals. The next button calls verifyMobileNumber only for
 * amounts above 5. A successful reply passes the shared values on to OTPVerificationActivity.
 */
package com.velmevex.volttic.volttic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velmevex.volttic.volttic.pojo.MachineConnector;
import com.velmevex.volttic.volttic.pojo.MobileApplication;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MachineConnectorActivity extends AppCompatActivity {

    private ImageView backArrow;

    RatingBar ratingBar;
    TextView gstTexAmountText;
    TextView chargingAmountText;
    TextView totalAmountText;

    TextView machineConnectorRatingsTextView;
    TextView machineConnectorIdTextView;
    TextView machineConnectorPriceTextView;
    TextView machineConnectorPlugTypeTextView;
    TextView machineConnectorChargerTypeTextView;

    AppCompatEditText amountEditText;
    AppCompatEditText kwhEditText;

    /**
     * Divisor used by calculatePercentage to turn a percentage into an amount.
     */
    public static final BigDecimal ONE_HUNDRED = new BigDecimal(100);


    private TextView activityName;

    MachineConnector machineConnector;

    TextView walletBalanceTextView;
    TextView connectorLabel;


    ImageView connectorImage;
    AppCompatButton nextButton;
    AppCompatSpinner evListSpinner;

    private int customerRating;

    boolean autoUpdate = true;

    /**
     * Passed to each AmountValidator so that onTextChanged knows whether it serves the amount
     * field (1) or the kWh field (2).
     */
    int AMOUNT_TEXT_FIELD_IDENTIFIER = 1;
    int KWH_TEXT_FIELD_IDENTIFIER = 2;

    /**
     * Shared guard across both watchers. It is true only while updateKWH or updateAmount is
     * running.
     */
    boolean IS_TEXTFIELD_UPDATE_GOING_ON = false;

    /**
     * Rupee cap on the amount field. It is kept as text and parsed at each comparison, and initUI
     * also derives the kWh cap from it.
     */
    String maximumAmountUserCanFeed = "5000";
    /**
     * At the default rate of 14.16, this matches the amount cap: 5000 / 14.16 = 353.107…, which
     * rounds to 353.11. A connector's own rate replaces it with 5000 / rate, rounded the same way.
     */
    String maximumKWHUserCanFeed = "353.11";

    BigDecimal totalAmount = new BigDecimal("0.00");
    /**
     * Price per kWh used by both conversions. initUI replaces this default with the connector's
     * rate unless that rate is null or the exact text "0.00".
     */
    BigDecimal perUnitPrice = new BigDecimal("14.16");

    /**
     * Amount still owed after the wallet balance is used, never below 0.00. It goes to
     * OTPVerificationActivity as the amountToPay extra.
     */
    BigDecimal amountToPay = new BigDecimal("0.00");
    /**
     * Rupee amount chosen by the user, written by either watcher. The next button checks it, and
     * it is sent on as the amount extra.
     */
    BigDecimal selectedAmount = new BigDecimal("0.00");
    /**
     * kWh that matches selectedAmount at perUnitPrice. It is rounded to two places when it is
     * derived from an amount.
     */
    BigDecimal kwhQuantity = new BigDecimal("0.00");

    String language;
    String mobileNumber;
    String applicationId;
    String pin;
    /**
     * Parsed once in onCreate from the connector and never updated here. It is subtracted from
     * selectedAmount to get amountToPay.
     */
    BigDecimal walletBalance;
    String firstName;
    String lastName;
    String emailId;
    String userType;
    String qrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine_connector);
        Intent i = getIntent();

        // These extras come from the launching activity and are passed on unchanged when leaving
        // for the dashboard or the OTP screen.
        this.language = i.getStringExtra("LANGUAGE");
        this.applicationId = i.getStringExtra("applicationId");
        this.mobileNumber = i.getStringExtra("MOBILE_NUMBER");
        this.firstName = i.getStringExtra("FIRST_NAME");
        this.lastName = i.getStringExtra("LAST_NAME");
        this.emailId = i.getStringExtra("EMAIL");
        this.userType = i.getStringExtra("USER_TYPE");
        this.pin = i.getStringExtra("PIN");
        this.machineConnector = i.getParcelableExtra("machineConnector");

        walletBalance = new BigDecimal(this.machineConnector.walletBalance);
        this.qrCode = this.machineConnector.qrCode;

        backArrow = findViewById(R.id.ivToolbarBack);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        activityName = findViewById(R.id.activityName);
        activityName.setText(R.string.select_quantity);

        // initUI runs last because it reads machineConnector and walletBalance, which are set just
        // above.
        initUI();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(MachineConnectorActivity.this, DashboardActivity.class);
        intent.putExtra("USER_TYPE", this.userType);
        intent.putExtra("LANGUAGE", this.language);
        intent.putExtra("MOBILE_NUMBER", this.mobileNumber);
        intent.putExtra("applicationId", this.applicationId);
        intent.putExtra("PIN", this.pin);
        intent.putExtra("FIRST_NAME", this.firstName);
        intent.putExtra("LAST_NAME", this.lastName);
        intent.putExtra("EMAIL", this.emailId);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the same dialog as generateServerError. It is used for replies that fail or cannot be
     * read, while generateServerError handles Volley network errors.
     */
    private void generateApplicationError() {
        generateServerError();
    }

    private void generateServerError() {
        // The dialog's OK button finishes this activity, which returns to whatever is below it on
        // the back stack.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.notification);
        alertBuilder.setMessage(R.string.unable_to_connect_volttic);
        alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Wraps the application id and mobile number as the value of "argument-1" and posts them. It
     * then routes on the reply: a true result opens OTPVerificationActivity with the chosen
     * quantities, a false result shows a dialog that leads back to the dashboard, and failures
     * show the error dialog. It is called from the next button once the amount passes its check.
     */
    public void verifyMobileNumber() {
        MobileApplication mobileApplication = new MobileApplication();
        mobileApplication.applicationId = this.applicationId;
        mobileApplication.mobileNumber = this.mobileNumber;
        Gson gson = new Gson();
        // Gson serialises the MobileApplication fields to text. That text is reparsed so it can be
        // nested as a JSONObject.
        String jsonAppData = gson.toJson(mobileApplication);
        JSONObject objAppData = null;
        try {
            objAppData = new JSONObject(jsonAppData);
        } catch (Exception e) {
        }
        // If the reparse failed, objAppData is still null. putOpt then adds nothing, so the
        // request body is an empty object.
        JSONObject objRequest = new JSONObject();
        try {
            objRequest.putOpt("argument-1", objAppData);
        } catch (Exception e) {
        }

        // The request goes through the shared queue and retry policy from ApplicationSettings.
        RequestQueue queue = ApplicationSettings.requestQueue(this);
        String httpServer = ApplicationSettings.httpServer + "verifyMobileNumber";
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, httpServer, objRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Reply fields are read with getBoolean, so a missing or non-boolean field
                    // throws JSONException and reaches the catch below.
                    boolean isSuccess = response.getBoolean("success");
                    if (isSuccess) {
                        // When isResultNull is true, nothing happens: no dialog, no navigation,
                        // and the user stays on this screen.
                        boolean isNull = response.getBoolean("isResultNull");
                        if (!isNull) {
                            boolean result = response.getBoolean("result");
                            if (!result) {
                                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MachineConnectorActivity.this);
                                alertBuilder.setTitle(R.string.notification);
                                alertBuilder.setMessage(R.string.unable_to_process_request);
                                alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        Intent intent = new Intent(MachineConnectorActivity.this, DashboardActivity.class);
                                        intent.putExtra("USER_TYPE", userType);
                                        intent.putExtra("LANGUAGE", language);
                                        intent.putExtra("applicationId", applicationId);
                                        intent.putExtra("MOBILE_NUMBER", mobileNumber);
                                        intent.putExtra("PIN", pin);
                                        intent.putExtra("FIRST_NAME", firstName);
                                        intent.putExtra("LAST_NAME", lastName);
                                        intent.putExtra("EMAIL", emailId);
                                        // Unlike onBackPressed, this route also passes the
                                        // connector and its QR code to the dashboard.
                                        intent.putExtra("machineConnector", machineConnector);
                                        intent.putExtra("qrCode", qrCode);
                                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing
                                        // DashboardActivity in the task forward and clears the
                                        // screens above it.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();

                                    }
                                });
                                AlertDialog alert = alertBuilder.create();
                                alert.show();
                            } else {
                                // Quantities travel as BigDecimal strings. For example, typing 100
                                // sends amount "100", kwhQuantity "7.06" and perUnitPrice "14.16".
                                Intent intent = new Intent(MachineConnectorActivity.this, OTPVerificationActivity.class);
                                intent.putExtra("machineConnector", machineConnector);
                                intent.putExtra("qrCode", qrCode);
                                intent.putExtra("amountToPay", amountToPay.toString());
                                intent.putExtra("amount", selectedAmount.toString());
                                intent.putExtra("kwhQuantity", kwhQuantity.toString());
                                intent.putExtra("perUnitPrice", perUnitPrice.toString());
                                intent.putExtra("USER_TYPE", userType);
                                intent.putExtra("LANGUAGE", language);
                                intent.putExtra("MOBILE_NUMBER", mobileNumber);
                                intent.putExtra("applicationId", applicationId);
                                intent.putExtra("PIN", pin);
                                intent.putExtra("FIRST_NAME", firstName);
                                intent.putExtra("LAST_NAME", lastName);
                                intent.putExtra("EMAIL", emailId);
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else {
                        // When isException is true, the reply is ignored and no dialog appears.
                        boolean isException = response.getBoolean("isException");
                        if (!isException) {
                            generateApplicationError();
                        }

                    }
                } catch (JSONException jsone) {
                    generateApplicationError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs for Volley failures such as timeouts or error status codes, after the retry
                // policy has given up.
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
        stringRequest.setRetryPolicy(ApplicationSettings.requestPolicy);
        queue.add(stringRequest);
    }

    /**
     * Binds the views after setContentView, fills them from machineConnector, and wires the two
     * quantity watchers.
     */
    public void initUI() {
        ratingBar = findViewById(R.id.ratingBar);
        walletBalanceTextView = findViewById(R.id.walletBalVal);


        nextButton = findViewById(R.id.appCompatButton);

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // compareTo with <= 0 rejects 5 and below. So 5.00 shows the minimum amount
                // dialog, while 5.01 goes on to verifyMobileNumber.
                if (selectedAmount.compareTo(new BigDecimal("5")) <= 0) {

                    android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(MachineConnectorActivity.this);
                    alertBuilder.setTitle(R.string.notification);
                    alertBuilder.setMessage(R.string.atleast_amount_select);
                    alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    });
                    android.app.AlertDialog alert = alertBuilder.create();
                    alert.show();
                } else {
                    verifyMobileNumber();
                }



            }
        });

        // The button stays hidden until a watcher computes a non-zero selectedAmount.
        nextButton.setVisibility(View.INVISIBLE);

        gstTexAmountText = findViewById(R.id.textView12);

        chargingAmountText = findViewById(R.id.textView11);
        totalAmountText = findViewById(R.id.textView14);

        machineConnectorRatingsTextView = findViewById(R.id.textView27);
        machineConnectorRatingsTextView.setText(this.machineConnector.rating);

        machineConnectorChargerTypeTextView = findViewById(R.id.textView21);
        machineConnectorChargerTypeTextView.setText(this.machineConnector.currentType);

        machineConnectorPriceTextView = findViewById(R.id.textView25);
        machineConnectorPriceTextView.setText("\u20B9 " + this.machineConnector.rate);
        // Only a non-null rate other than the exact text "0.00" replaces the default price. For
        // example, a rate of 18 gives a kWh cap of 5000 / 18 = 277.777…, which rounds to 277.78.
        if (this.machineConnector.rate != null && !this.machineConnector.rate.equalsIgnoreCase("0.00")) {
            this.perUnitPrice = new BigDecimal(this.machineConnector.rate);
            this.maximumKWHUserCanFeed = new BigDecimal(maximumAmountUserCanFeed).divide(perUnitPrice, 2, RoundingMode.HALF_UP).toPlainString();
        }

        machineConnectorIdTextView = findViewById(R.id.textView23);
        String connectorCode = String.valueOf(this.machineConnector.connectorCode);
        machineConnectorIdTextView.setText(connectorCode);

        // The plug label and icon are set only when connectorType is present. Otherwise both keep
        // their layout defaults.
        if (this.machineConnector != null && this.machineConnector.connectorType != null) {
            connectorImage = findViewById(R.id.imageView11);

            String connectorType = this.machineConnector.connectorType;

            machineConnectorPlugTypeTextView = findViewById(R.id.textView29);
            machineConnectorPlugTypeTextView.setText("Plug: "+this.machineConnector.connectorType);

            // Matching ignores case and accepts the spelling variants listed here. IEC 62196
            // shares the Type 2 image, and a type that matches none leaves the image unchanged.
            if (connectorType.equalsIgnoreCase("Type-2") || connectorType.equalsIgnoreCase("Type2") || (connectorType.equalsIgnoreCase("Type 2"))) {
                connectorImage.setImageResource(R.drawable.connector_type_2);
            } else if (connectorType.equalsIgnoreCase("IEC 62196") || (connectorType.equalsIgnoreCase("IEC62196") || (connectorType.equalsIgnoreCase("IEC-62196")) )) {
                connectorImage.setImageResource(R.drawable.connector_type_2);
            } else if (connectorType.equalsIgnoreCase("Type-1") || connectorType.equalsIgnoreCase("Type1") || (connectorType.equalsIgnoreCase("Type 1"))) {
                connectorImage.setImageResource(R.drawable.type1);
            } else if (connectorType.equalsIgnoreCase("IEC 60309") || (connectorType.equalsIgnoreCase("Bharat AC-001"))|| (connectorType.equalsIgnoreCase("Industrial socket"))) {
                connectorImage.setImageResource(R.drawable.iec_industrial_socket);
            } else if (connectorType.equalsIgnoreCase("CHAdeMO")) {
                connectorImage.setImageResource(R.drawable.chademo);
            } else if (connectorType.equalsIgnoreCase("GB/T") || (connectorType.equalsIgnoreCase("Bharat DC-001"))) {
                connectorImage.setImageResource(R.drawable.connector_gbt);
            } else if (connectorType.equalsIgnoreCase("tesla")) {
                connectorImage.setImageResource(R.drawable.connector_tesla);
            } else if (connectorType.equalsIgnoreCase("ccs2") || (connectorType.equalsIgnoreCase("ccs 2")) || (connectorType.equalsIgnoreCase("ccs-2")) || connectorType.equalsIgnoreCase("ccs")) {
                connectorImage.setImageResource(R.drawable.connector_ccs2);
            }
        }

        amountEditText = findViewById(R.id.editTextNumber);
        kwhEditText = findViewById(R.id.editTextNumber2);

        // Each field gets its own watcher, but both watchers hold both fields, so either one can
        // rewrite the other.
        amountEditText.addTextChangedListener(new AmountValidator(amountEditText, kwhEditText, AMOUNT_TEXT_FIELD_IDENTIFIER));
        kwhEditText.addTextChangedListener(new AmountValidator(amountEditText, kwhEditText, KWH_TEXT_FIELD_IDENTIFIER));

        connectorLabel = findViewById(R.id.textView18);
        connectorLabel.setText(this.machineConnector.qrCode);

        // Only the exact, case-sensitive value "A" relabels the station as Private-Access with its
        // icon. Any other value keeps the layout's text.
        if (this.machineConnector.chargingStationType != null && this.machineConnector.chargingStationType.equals("A")) {
            TextView chargingStationTypeLabelView = findViewById(R.id.textView19);
            chargingStationTypeLabelView.setText("Private-Access");
            chargingStationTypeLabelView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.private_access_charging_station, 0, 0, 0);
        }

        // Shows the balance as parsed in onCreate. It is not refreshed while this screen is open.
        walletBalanceTextView.setText(":   ₹ " + walletBalance.toString());


        // The stars show the station's total rating, which is separate from the connector rating
        // text set earlier.
        ratingBar.setRating(this.machineConnector.chargingStationTotalRating);


    }

    /**
     * Text watcher for one of the two quantity fields. Its identifier sets the direction: amount
     * to kWh, or kWh to amount. Both instances read and write the activity's shared fields and
     * flag.
     */
    public class AmountValidator implements TextWatcher {

        int digitsBeforeDecimal = 4;
        int digitsAfterDecimal = 3;

        EditText amountText;
        EditText kwhText;
        int identifier;
        /**
         * Matches up to four integer digits with no leading zero, or a single 0, or nothing, then
         * an optional dot with up to three decimals. The empty string and a lone dot also match.
         * For example, "12.345" and "0.5" match, while "12.3456", "12345" and "05" do not.
         */
        Pattern pattern = Pattern.compile("(([1-9]{1}[0-9]{0," + (digitsBeforeDecimal - 1) + "})?||[0]{1})((\\.[0-9]{0," + (digitsAfterDecimal) + "})?)||(\\.)?");

        public AmountValidator(EditText amountText, EditText kwhText, int id) {
            this.amountText = amountText;
            this.kwhText = kwhText;
            this.identifier = id;
        }

        /**
         * Returns true when the text fails the pattern, so it also fires for five or more integer
         * digits or a leading zero, not only for extra decimals. Callers then round to two places
         * and rewrite the field; for example, "05" becomes "5.00".
         */
        public boolean checkMoreThanThreeDecimalPlaces(String str) {
            boolean match = true;
            Matcher matcher = pattern.matcher(str);
            if (matcher.matches()) {
                match = false;
            }
            return match;
        }

        public void afterTextChanged(Editable editable) {

        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        /**
         * Runs on every edit but returns at once while the shared flag is set. This is how the
         * setText rewrites done by updateKWH and updateAmount avoid starting the reverse
         * conversion in the other watcher. Empty text is skipped, so clearing a field leaves the
         * other field, the labels and the shared values as they were.
         */
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (!IS_TEXTFIELD_UPDATE_GOING_ON) {

                if (this.identifier == AMOUNT_TEXT_FIELD_IDENTIFIER) {
                    if (charSequence != null) {
                        String amount = charSequence.toString();
                        if (amount.length() > 0) {
                            updateKWH(amount.trim(), count);
                        }
                    }
                } else if (this.identifier == KWH_TEXT_FIELD_IDENTIFIER) {
                    if (charSequence != null) {
                        String units = charSequence.toString();
                        if (units.length() > 0) {
                            updateAmount(units.trim(), count);
                        }
                    }
                }

            }
        }

        /**
         * Converts an amount to kWh. It parses the amount, clamps or rounds it, derives kWh and
         * what is left to pay after the wallet, then updates the labels and the next button. The
         * flag is cleared after the try and catch, so a parse error does not leave both fields
         * ignoring input.
         */
        private void updateKWH(String txt, int count) {
            IS_TEXTFIELD_UPDATE_GOING_ON = true;
            try {

                // Labels are zeroed first so they show 0.00 if parsing fails below. A lone "."
                // throws in the BigDecimal constructor. The catch then leaves these labels at zero
                // and hides the next button, so the previous selectedAmount is not sent.
                totalAmountText.setText(": ₹ 0.00");
                chargingAmountText.setText(": ₹ 0.00");

                // Reached only for text that is all whitespace, because onTextChanged skips empty
                // text and trims before calling.
                if (txt.length() == 0) {
                    selectedAmount = new BigDecimal("0.00");

                } else {
                    selectedAmount = new BigDecimal(txt);
                }

                // compareTo equal to 1 means strictly above the cap, so exactly 5000 is kept as
                // typed. For example, 6000 becomes 5000 and the field is rewritten.
                if (selectedAmount.compareTo(new BigDecimal(maximumAmountUserCanFeed)) == 1) {
                    // clamp to the maximum amount
                    selectedAmount = new BigDecimal(maximumAmountUserCanFeed);
                    amountText.setText(maximumAmountUserCanFeed);
                } else {
                    // For example, "12.3456" becomes 12.35 in the field, while "12.345" stays as
                    // typed with three decimals.
                    if (checkMoreThanThreeDecimalPlaces(txt)) {
                        selectedAmount = selectedAmount.setScale(2, RoundingMode.HALF_UP);
                        amountText.setText(selectedAmount.toString());
                    }
                }

                chargingAmountText.setText(": ₹" + selectedAmount.toString());

                // intValue drops the fraction, so any amount below 1 gives 0.00 kWh. For example,
                // 0.50 shows 0.00 kWh while selectedAmount stays 0.50.
                if (selectedAmount.intValue() == 0) {
                    kwhQuantity = new BigDecimal("0.00");
                } else {
                    // For example, 100 / 14.16 = 7.0621…, which rounds half up to 7.06.
                    kwhQuantity = selectedAmount.divide(perUnitPrice, 2, RoundingMode.HALF_UP);
                }

                kwhText.setText(kwhQuantity.toPlainString());

                // For example, 500 with a balance of 120.50 leaves 379.50. With a balance of 600
                // the result is -100, which the next check lifts to 0.00.
                amountToPay = selectedAmount.subtract(walletBalance);

                // Negative and zero results both become 0.00, so a zero of any scale still prints
                // as 0.00.
                if ((amountToPay.toPlainString().startsWith("-")) || (amountToPay.compareTo(BigDecimal.ZERO) == 0)) {
                    amountToPay = new BigDecimal("0.00");
                }

                totalAmountText.setText(": ₹ " + amountToPay.toString());

                // compareTo ignores scale, so 0, 0.0 and 0.00 all hide the button. Amounts from
                // 0.01 to 5 show it, but the click handler rejects them.
                if (selectedAmount.compareTo(BigDecimal.ZERO) == 0) {
                    nextButton.setVisibility(View.INVISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                System.out.println(e);
                e.printStackTrace();
                nextButton.setVisibility(View.INVISIBLE);
            }
            IS_TEXTFIELD_UPDATE_GOING_ON = false;
        }

        /**
         * Converts kWh to an amount, mirroring updateKWH. It parses the kWh, clamps it to
         * maximumKWHUserCanFeed or rounds it, multiplies by perUnitPrice, and always rewrites the
         * amount field with the result.
         */
        public void updateAmount(String unitString, int count) {
            IS_TEXTFIELD_UPDATE_GOING_ON = true;
            try {

                // Zeroed first, as in updateKWH, so a parse failure such as a lone "." leaves
                // these labels at 0.00.
                totalAmountText.setText(": ₹ 0.00");
                chargingAmountText.setText(": ₹ 0.00");

                // Only whitespace-only text reaches this branch, because onTextChanged never
                // passes null or empty text.
                if (unitString != null && unitString.length() == 0) {
                    kwhQuantity = new BigDecimal("0.00");

                } else {
                    kwhQuantity = new BigDecimal(unitString);
                }

                // Anything strictly above the cap is clamped; with the default cap, 400 becomes
                // 353.11. kwhEditText is the same view this watcher holds as kwhText, so the
                // rewrite lands in the field being edited.
                if (kwhQuantity.compareTo(new BigDecimal(maximumKWHUserCanFeed)) == 1) {
                    // clamp to the maximum kWh
                    kwhQuantity = new BigDecimal(maximumKWHUserCanFeed);
                    kwhEditText.setText(maximumKWHUserCanFeed);
                } else {
                    // For example, "7.1234" becomes 7.12 and the field is rewritten.
                    if (checkMoreThanThreeDecimalPlaces(unitString)) {
                        kwhQuantity = kwhQuantity.setScale(2, RoundingMode.HALF_UP);
                        kwhEditText.setText(kwhQuantity.toString());
                    }
                }

                // DECIMAL32 keeps seven significant digits before the two-place rounding. For
                // example, 7.06 × 14.16 = 99.9696 shows as 99.97, and at the default cap 353.11 ×
                // 14.16 = 5000.0376 becomes 5000.038 and then 5000.04.
                selectedAmount = kwhQuantity.multiply(perUnitPrice, MathContext.DECIMAL32);
                selectedAmount = selectedAmount.setScale(2, RoundingMode.HALF_UP);

                // An amount below 1 resets kwhQuantity to 0.00 but leaves the kWh field's text.
                // For example, 0.05 kWh gives an amount of 0.71 with kwhQuantity at 0.00.
                if (selectedAmount.intValue() == 0) {
                    kwhQuantity = new BigDecimal("0.00");
                }

                amountToPay = selectedAmount.subtract(walletBalance);
                // The amount field is rewritten on every kWh edit. The shared flag stops this from
                // calling updateKWH back.
                amountText.setText(selectedAmount.toString());

                chargingAmountText.setText(": ₹" + selectedAmount.toString());

                if ((amountToPay.toPlainString().startsWith("-")) || (amountToPay.compareTo(BigDecimal.ZERO) == 0)) {
                    amountToPay = new BigDecimal("0.00");
                }

                totalAmountText.setText(": ₹ " + amountToPay.toPlainString());

                if (selectedAmount.compareTo(BigDecimal.ZERO) == 0) {
                    nextButton.setVisibility(View.INVISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                System.out.println(e);
                // As in updateKWH, a parse failure only hides the next button and shows no dialog.
                nextButton.setVisibility(View.INVISIBLE);
            }
            IS_TEXTFIELD_UPDATE_GOING_ON = false;
        }

        /**
         * Returns the given percentage of total, rounded half up to two places.
         */
        public BigDecimal calculatePercentage(BigDecimal obtained, BigDecimal total) {

            if (total.compareTo(BigDecimal.ZERO) != 0) {
                // For example, total 200 and obtained 18 give 200 × 18 / 100 = 36.00. A zero total
                // returns 0.00 without doing the arithmetic.
                return total.multiply(obtained).divide(ONE_HUNDRED, 2, RoundingMode.HALF_UP);
            } else {
                return new BigDecimal("0.00");
            }
        }

        /**
         * Hides the soft keyboard from the window of whichever view currently has focus.
         */
        private void closeKeyboard() {

            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        /**
         * toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown. The null
         * check skips the call when no input method service is returned.
         */
        private void openKeyboard() {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != imm) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }
    }
}
