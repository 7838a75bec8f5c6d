/*
 * Shows how a payment handed over in the launching Intent ended and, for a successful payment,
 * records it on the server. onCreate reads the payment details and a transactionState code ("1",
 * "0", "-1" or "-2"). For state "1" it picks one of three POST endpoints: addPartnerDriverReceipt
 * for a driver client, addAmountToLedger when the screen is reached from the wallet, or addReceipt
 * otherwise. The notification text and button label are set at once, before any reply arrives. A
 * failed or unsuccessful reply calls showUnrecordedTransaction, which rewrites transactionState to
 * "-2" and so changes what Proceed does when tapped later.
 */
package com.velmevex.volttic.volttic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velmevex.volttic.volttic.pojo.DriverReceipt;
import com.velmevex.volttic.volttic.pojo.MachineConnector;
import com.velmevex.volttic.volttic.pojo.Receipt;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusActivity extends AppCompatActivity {

    /**
     * Supplies qrCode for both receipt kinds and is forwarded to the snapshot screen; it is read
     * only on the paths that are not from the wallet.
     */
    private MachineConnector machineConnector;
    /**
     * Decimal text parsed with BigDecimal; amountToPay is compared literally with "0.00", so "0"
     * or "0.0" does not count as a zero payment.
     */
    private String amount;
    private String amountToPay;
    private String kwhQuantity;
    private String qrCode;
    private String orderId;
    /**
     * Outcome code: "1" success, "0" declined, "-1" cancelled, "-2" unknown. It is read again when
     * Proceed is tapped, after any server reply may have changed it.
     */
    private String transactionState;
    private AppCompatButton proceedButton;
    private TextView notificationTextView;
    private String selectedCar = null;
    private boolean isComingFromWallet = false;
    private String mobileNumber;
    private String pin;
    private String firstName;
    private String lastName;
    private String userType;
    private String langauge;
    private String emailId;
    private boolean hasCustomerRated = false;
    private String applicationId;
    /**
     * Filled from getBooleanExtra with a false default, so auto-unboxing these never meets null.
     */
    private Boolean isThisClientDriver;
    private Boolean isPaytmTransaction;
    private TextView transactionIdTextView;
    private TextView transactionAmountTextView;
    private TextView transactionDateTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        Intent intent = getIntent();
        machineConnector = intent.getParcelableExtra("machineConnector");
        amount = intent.getStringExtra("amount");
        amountToPay = intent.getStringExtra("amountToPay");
        kwhQuantity = intent.getStringExtra("kwhQuantity");
        qrCode = intent.getStringExtra("qrCode");
        orderId = intent.getStringExtra("orderId");
        transactionState = intent.getStringExtra("transactionState");
        isThisClientDriver = intent.getBooleanExtra("isThisClientDriver",false);
        selectedCar = intent.getStringExtra("selectedCar");
        isPaytmTransaction = intent.getBooleanExtra("isPaytmTransaction",false);
        isComingFromWallet = intent.getBooleanExtra("COMING_FROM_WALLET", false);
        hasCustomerRated = intent.getBooleanExtra("HAS_CUSTOMER_RATED", false);
        userType = intent.getStringExtra("USER_TYPE");
        langauge = intent.getStringExtra("LANGUAGE");
        mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
        applicationId = intent.getStringExtra("applicationId");
        // On the wallet path these four stay null, and onBackPressed leaves them out of the
        // dashboard Intent to match.
        if(!isComingFromWallet){
            pin = intent.getStringExtra("PIN");
            firstName = intent.getStringExtra("FIRST_NAME");
            lastName = intent.getStringExtra("LAST_NAME");
            emailId = intent.getStringExtra("EMAIL");
        }
        proceedButton = findViewById(R.id.appCompatButton4);
        notificationTextView = findViewById(R.id.textView3);

        String TXNID = intent.getStringExtra("TXNID");
        transactionIdTextView = findViewById(R.id.textView6);
        // An absent extra gives an empty label rather than a prefix with "null" after it.
        transactionIdTextView.setText(TXNID != null ? "TXN ID: " + TXNID : "");
        String TXNAMOUNT = intent.getStringExtra("TXNAMOUNT");
        transactionAmountTextView = findViewById(R.id.txnAmount);
        transactionAmountTextView.setText(TXNAMOUNT != null ? "TXN AMOUNT: " + TXNAMOUNT : "");
        String TXNDATE = intent.getStringExtra("TXNDATE");
        transactionDateTextView = findViewById(R.id.textView46);
        transactionDateTextView.setText(TXNDATE != null ? "TXN TIME: " + TXNDATE : "");

        // Success with money actually paid. For example, state "1" with amountToPay "150.00"
        // enters here, while amountToPay "0.00" skips this block and is handled by the
        // wallet-deduction block below.
        if(transactionState.equals("1") && !amountToPay.equals("0.00")){
            if(isThisClientDriver){
                // Driver clients get a DriverReceipt, whose narration does not depend on the
                // payment gateway.
                addDriverReceipt();
            }else{
                Receipt receipt = new Receipt();
                receipt.applicationId = applicationId;
                receipt.mobileNumber = mobileNumber;
                // orderId must be a decimal integer string; a missing or non-numeric value throws
                // NumberFormatException here.
                receipt.orderId = Integer.parseInt(orderId);
                if(!isPaytmTransaction){
                    receipt.narration = "Received through CCAvenue";
                }else{
                    receipt.narration = "Received through Paytm";
                }
                // BigDecimal keeps the exact decimal text, e.g. "150.00", with no floating-point
                // rounding.
                receipt.amount = new BigDecimal(amount);
                receipt.amountToPay = new BigDecimal(amountToPay);
                // A wallet top-up goes to the ledger endpoint and returns at once.
                // machineConnector is not needed on this path, and the rest of onCreate, including
                // the Proceed listener, is skipped; addAmountToLedger installs its own listener.
                if(isComingFromWallet){
                    addAmountToLedger(receipt);
                    return;
                }
                receipt.qrCode = machineConnector.qrCode;
                // Gson turns the receipt into JSON text, which is re-parsed into org.json for
                // Volley. If parsing fails, arg stays null and putOpt skips the null value, so the
                // body goes out without "argument-1".
                String jsonString = new Gson().toJson(receipt);
                JSONObject arg = null;
                try{
                    arg = new JSONObject(jsonString);
                } catch (Exception e){
                }
                JSONObject myObject = new JSONObject();
                try {
                    myObject.putOpt("argument-1", arg);
                } catch (Exception e){
                }

                RequestQueue queue = ApplicationSettings.requestQueue(StatusActivity.this);
                String url = ApplicationSettings.httpServer + "addReceipt";
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, myObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optBoolean yields false when "success" is missing, so a reply without
                        // the flag is treated as unrecorded.
                        if (!response.optBoolean("success"))
                            showUnrecordedTransaction();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showUnrecordedTransaction();
                    }
                })
                {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String,String> headers = new HashMap<String, String>();
                        headers.put("Content-Type","application/json");
                        return headers;
                    }
                };
                request.setRetryPolicy(ApplicationSettings.requestPolicy);
                queue.add(request);
            }
            // Shown before the reply arrives; a later failure replaces it through
            // showUnrecordedTransaction.
            notificationTextView.setText("Your transacton of amount "+amount+" was processed succefully.");
            proceedButton.setText("Proceed");
        }

        // Success with nothing left to pay, meaning the wallet covered it. A non-driver needs no
        // server call here. A driver still gets a driver receipt and the general success text.
        if(amountToPay.equals("0.00") && transactionState.equals("1")) {
            notificationTextView.setText(amount+" was deducted from your wallet balance");
            if(isThisClientDriver){
                addDriverReceipt();
                notificationTextView.setText("Your transacton of amount "+amount+" was processed succefully.");
            }
            proceedButton.setText("Proceed");
        }

        // The remaining states only set text. With "Ok" on the button, the listener below just
        // closes the screen.
        if(transactionState.equals("0")) {
            notificationTextView.setText("Your transacton of amount "+amount+" was declined.");
            proceedButton.setText("Ok");
        }
        if(transactionState.equals("-1")) {
            notificationTextView.setText("Your transacton of amount "+amount+" was cancelled.");
            proceedButton.setText("Ok");
        }
        if(transactionState.equals("-2")) {
            notificationTextView.setText("The state of your transacton of amount "+amount+" is not know, please contact volttic for clearity");
            proceedButton.setText("Ok");
        }

        proceedButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v){
                // transactionState is checked at tap time. If a reply has already marked the
                // payment "-2", Proceed closes the screen instead of opening the snapshot.
                if(transactionState.equals("1") && !isComingFromWallet){
                    Intent intent = new Intent(getApplicationContext(), TransactionSnapShotActivity.class);
                    intent.putExtra("LANGUAGE", langauge);
                    intent.putExtra("applicationId", applicationId);
                    intent.putExtra("USER_TYPE", userType);
                    intent.putExtra("PIN", pin);
                    intent.putExtra("FIRST_NAME", firstName);
                    intent.putExtra("LAST_NAME", lastName);
                    intent.putExtra("EMAIL", emailId);
                    intent.putExtra("MOBILE_NUMBER", mobileNumber);
                    intent.putExtra("HAS_CUSTOMER_RATED", hasCustomerRated);
                    intent.putExtra("machineConnector", machineConnector);
                    intent.putExtra("amount", amount);
                    intent.putExtra("kwhQuantity", kwhQuantity);
                    intent.putExtra("orderId",orderId);
                    intent.putExtra("transactionState",String.valueOf(transactionState));
                    intent.putExtra("selectedCar", selectedCar);
                    intent.putExtra("isThisClientDriver", isThisClientDriver);
                    startActivity(intent);
                    // Finishing keeps Back on the snapshot screen from returning to this status.
                    finish();
                }
                else{
                    finish();
                }
            }
        });

    }
    /**
     * Shows success and sets the button to "Ok" at once, then posts the receipt to the ledger
     * endpoint with the same "argument-1" wrapping used in onCreate. An error reply, or "success"
     * false, switches the screen to the unknown state.
     */
    void addAmountToLedger(Receipt receipt) {
        notificationTextView.setText("Your transacton of amount "+amount+" was processed succefully.");
        proceedButton.setText("Ok");
        System.out.println("add Amount To ledger Function");
        String jsonInString = new Gson().toJson(receipt);
        JSONObject arg = null;
        try {
            arg = new JSONObject(jsonInString);
        } catch (Exception e){
        }
        JSONObject myObject = new JSONObject();
        try {
            myObject.putOpt("argument-1", arg);
        } catch (Exception e){
        }
        RequestQueue queue = ApplicationSettings.requestQueue(this);
        String url = ApplicationSettings.httpServer + "addAmountToLedger";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, myObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getBoolean throws when "success" or "isResultNull" is missing or not a
                    // boolean. The catch below only prints it, so the success text stays.
                    if (response.getBoolean("success")) {
                        if (!response.getBoolean("isResultNull")) {
                            try {
                                // A "result" that cannot be read as an int shows a retry toast;
                                // the success text is left as is.
                                int walletamount = response.getInt("result");
                            }
                           catch (Exception e){
                               e.printStackTrace();
                               Toast.makeText(getApplicationContext(),"Unable to process it, Please try agaim. ", Toast.LENGTH_LONG).show();
                           }
                        }
                    } else {
                        // If "isException" is absent, this throws before showUnrecordedTransaction
                        // runs, and the outer catch keeps the success text.
                        boolean isException = response.getBoolean("isException");
                        showUnrecordedTransaction();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showUnrecordedTransaction();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String> headers = new HashMap<String, String>();
                headers.put("Content-Type","application/json");
                return headers;
            }
        };
        request.setRetryPolicy(ApplicationSettings.requestPolicy);
        queue.add(request);
        // onCreate returned before setting its listener, so on the wallet path this is the only
        // Proceed handler, and it always just closes the screen.
        proceedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                    finish();
            }
        });
    }
    /** A payment that the server did not record: its state is unknown, and Proceed only closes the screen. */
    void showUnrecordedTransaction() {
        // Runs from Volley reply callbacks, so it can change the text and state after onCreate's
        // messages have been shown.
        transactionState = "-2";
        notificationTextView.setText("The state of your transacton of amount "+amount+" is not know, please contact volttic for clearity");
        proceedButton.setText("Ok");
    }

    public void showToast(String text) {
        Toast.makeText(StatusActivity.this, "Toast: " + text, Toast.LENGTH_LONG).show();
    }

    /**
     * Posts a DriverReceipt, which also carries the selected car's registration, to
     * addPartnerDriverReceipt. Failure handling matches addReceipt. It needs a numeric orderId and
     * a non-null machineConnector, and leaves the notification text to its callers.
     */
    public void addDriverReceipt(){
        DriverReceipt driverReceipt = new DriverReceipt();
        driverReceipt.applicationId = applicationId;
        driverReceipt.mobileNumber = mobileNumber;
        driverReceipt.orderId = Integer.parseInt(orderId);
        driverReceipt.narration = "Payment will receive by Client.";
        driverReceipt.amount = new BigDecimal(amount);
        driverReceipt.qrCode = machineConnector.qrCode;
        driverReceipt.carRegistrationNumber = selectedCar;

        String jsonString = new Gson().toJson(driverReceipt);
        JSONObject arg = null;
        try{
            arg = new JSONObject(jsonString);
        } catch (Exception e){
        }
        JSONObject myObject = new JSONObject();
        try {
            myObject.putOpt("argument-1", arg);
        } catch (Exception e){
        }

        RequestQueue queue = ApplicationSettings.requestQueue(StatusActivity.this);
        String url = ApplicationSettings.httpServer + "addPartnerDriverReceipt";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, myObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!response.optBoolean("success"))
                    showUnrecordedTransaction();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showUnrecordedTransaction();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String> headers = new HashMap<String, String>();
                headers.put("Content-Type","application/json");
                return headers;
            }
        };
        request.setRetryPolicy(ApplicationSettings.requestPolicy);
        queue.add(request);
    }
    /**
     * Back asks for confirmation instead of leaving directly. "Yes" returns to the dashboard, and
     * FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing dashboard in the task.
     */
    public void onBackPressed(){
        new AlertDialog.Builder(this)
                .setMessage("Do you want to abort session ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(StatusActivity.this, DashboardActivity.class);
                        i.putExtra("LANGUAGE", langauge);
                        i.putExtra("applicationId", applicationId);
                        // The wallet path sends only the language and application id.
                        if(!isComingFromWallet){
                            i.putExtra("USER_TYPE", userType);
                            i.putExtra("PIN", pin);
                            i.putExtra("FIRST_NAME", firstName);
                            i.putExtra("LAST_NAME", lastName);
                            i.putExtra("EMAIL", emailId);
                            i.putExtra("MOBILE_NUMBER", mobileNumber);
                        }
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    // "No" just dismisses the dialog and leaves the status screen in place.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
    }
}
