/*
 * Runs one Paytm payment for a charging session. On creation it fills a PaytmData with fixed
 * gateway fields and the amount from the intent, then posts it to the app server for a checksum.
 * It passes the returned order id, customer id and checksum to the Paytm SDK. The SDK reports back
 * through the callback methods: a success code goes straight to StatusActivity, and other outcomes
 * ask the server for the transaction status, polling once a minute up to five times while pending
 * codes come back. The paytmData, jObj and inReponse fields carry the order between these
 * asynchronous steps, and every failure path ends in setMessage, which reveals the close button.
 */
package com.velmevex.volttic.volttic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velmevex.volttic.volttic.pojo.MachineConnector;
import com.velmevex.volttic.volttic.pojo.PaytmData;
import com.google.gson.Gson;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to the SDK as the transaction callback in startPaytmActivity, so the payment
 * outcome arrives through the overridden callback methods below.
 */
public class PaytmActivity extends AppCompatActivity implements PaytmPaymentTransactionCallback {

    /**
     * Compared in onActivityResult; only a result with this code and non-null data triggers a
     * status check.
     */
    public static final int PAYTM_REQUEST_CODE = 897;
    private String userType;
    private String language;
    private String mobileNumber;
    private String applicationId;
    private String pin;
    private String firstName;
    private String lastName;
    private String emailId;
    private String amount;
    private String kwhQuantity;
    private String amountToPay;
    /**
     * Order description shared by every step: onCreate fills the fixed fields and amount,
     * startPaytmActivity adds the server's order id, customer id and callback URL, and both server
     * calls serialize the whole object with Gson.
     */
    private PaytmData paytmData = new PaytmData();
    /**
     * Last bundle from onTransactionResponse; verifyTransactionStatus reads CURRENCY from it, and
     * it stays null until that callback has run.
     */
    private Bundle inReponse;
    /**
     * Result object from the most recent successful reply of either server endpoint; each such
     * reply overwrites it.
     */
    private JSONObject jObj;
    private TextView progressMessage;
    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private MachineConnector machineConnector;
    private TextView paytmResponseText;
    /**
     * Counts delayed status polls; it starts at 1 and each delayed run increments it, so pending
     * replies are re-polled while it is at most 5.
     */
    private int counter = 1;
    /**
     * Set once a pending code is seen. After that, getTxnStatus keeps the pending text instead of
     * writing Please wait, and a later failure code shows the bank-acceptance message instead of
     * the gateway's own text.
     */
    private boolean isTransactionPanding = false;
    /**
     * When true, personal details are not forwarded to StatusActivity, and close or back only
     * finish without opening the dashboard.
     */
    private boolean isComingFromWallet = false;
    private boolean hasCustomerRated;
    private AppCompatButton closeButton;
    /**
     * Created with the looper of the thread running onCreate, so delayed polls run on that thread;
     * onDestroy clears it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm);
        // Every extra is read once here and later copied unchanged into the StatusActivity or
        // DashboardActivity intents; a missing string extra stays null.
        Intent intent = getIntent();
        userType = intent.getStringExtra("USER_TYPE");
        language = intent.getStringExtra("LANGUAGE");
        mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
        applicationId = intent.getStringExtra("applicationId");
        pin = intent.getStringExtra("PIN");
        firstName = intent.getStringExtra("FIRST_NAME");
        lastName = intent.getStringExtra("LAST_NAME");
        emailId = intent.getStringExtra("EMAIL");
        machineConnector = intent.getParcelableExtra("machineConnector");
        amount = intent.getStringExtra("amount");
        kwhQuantity = intent.getStringExtra("kwhQuantity");
        amountToPay = intent.getStringExtra("amountToPay");
        isComingFromWallet = intent.getBooleanExtra("COMING_FROM_WALLET", false);
        hasCustomerRated = intent.getBooleanExtra("HAS_CUSTOMER_RATED", false);
        // Fixed gateway fields only; ORDER_ID, CUST_ID and the checksum are unknown until the
        // server replies, and startPaytmActivity also replaces this callback URL.
        paytmData.setMID("YOUR_PAYTM_MERCHANT_ID");
        paytmData.setCALLBACK_URL("https://securegw-stage.paytm.in/theia/paytmCallback");
        paytmData.setCHANNEL_ID("WAP");
        // TXN_AMOUNT is the amountToPay extra as given; amount and kwhQuantity are only passed
        // through to later screens.
        paytmData.setTXN_AMOUNT(amountToPay);
        paytmData.setWEBSITE("DEFAULT");
        paytmData.setINDUSTRY_TYPE_ID("Retail");
        closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePaytmActivity();
            }
        });
        progressBar = findViewById(R.id.paytmActivityProgressBar);
        progressLayout = findViewById(R.id.paytmProgressLayout);
        progressMessage = findViewById(R.id.paytmProgressMessageTextView);
        // The progress layout stays visible while the checksum request is in flight;
        // getTransactionChecksum also hides the close button until a message is set.
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // Starts the flow. The return value is not used because the reply is handled later in the
        // request listener.
        String url = ApplicationSettings.httpServer + "getPaytmChecksum";
        getTransactionChecksum(paytmData, url);
    }

    /**
     * Reached only from the checksum reply listener. It copies ORDER_ID, CUST_ID and CALLBACK_URL
     * into paytmData so later status checks send the same order id. A missing key throws and ends
     * in the catch, but a missing CHECKSUMHASH is sent as an empty string.
     */
    void startPaytmActivity(JSONObject jObj) {
        try {
            paytmData.setORDER_ID(jObj.getString("ORDER_ID"));
            paytmData.setCUST_ID(jObj.getString("CUST_ID"));
            paytmData.setCALLBACK_URL(jObj.getString("CALLBACK_URL"));
            String CHECKSUM = "";
            if (jObj.has("CHECKSUMHASH")) {
                CHECKSUM = jObj.getString("CHECKSUMHASH");
            }
            // The map repeats paytmData's values under the key names the SDK order expects;
            // CHANNEL_ID is written literally instead of being read back.
            PaytmPGService paytmPGService = PaytmPGService.getProductionService();
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("CUST_ID", paytmData.getCUST_ID());
            paramMap.put("CHANNEL_ID", "WAP");
            paramMap.put("CALLBACK_URL", paytmData.getCALLBACK_URL());
            paramMap.put("MID", paytmData.getMID());
            paramMap.put("INDUSTRY_TYPE_ID", paytmData.getINDUSTRY_TYPE_ID());
            paramMap.put("ORDER_ID", paytmData.getORDER_ID());
            paramMap.put("TXN_AMOUNT", paytmData.getTXN_AMOUNT());
            paramMap.put("CHECKSUMHASH", CHECKSUM);
            paramMap.put("WEBSITE", paytmData.getWEBSITE());
            PaytmOrder paytmOrder = new PaytmOrder(paramMap);
            // initialize has to run before startPaymentTransaction, and passing this as the
            // callback routes the result to the overrides below.
            paytmPGService.initialize(paytmOrder, null);
            paytmPGService.startPaymentTransaction(this, true, true, this);
        } catch (Throwable e) {
            e.printStackTrace();
            setMessage("Error code 06: Unable to connect with Paytm");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with PAYTM_REQUEST_CODE and non-null data leads anywhere. It shows the
        // SDK's message and response extras, then asks the server for the status instead of acting
        // on the returned data.
        Toast.makeText(this, "On Activity Result", Toast.LENGTH_LONG).show();
        if (requestCode == PAYTM_REQUEST_CODE) {
            if (data != null) {
                Toast.makeText(this, data.getStringExtra("nativeSdkForMerchantMessage") + data.getStringExtra("response"), Toast.LENGTH_SHORT).show();
                getTxnStatus(paytmData);
            }
        }
    }

    /**
     * Posts paytmData, wrapped under the key argument-1, to the checksum endpoint. The reply is
     * tested in order: success with a non-null result starts the SDK, and success with a null
     * result, an isException flag, or neither each end in a message. Volley delivers the reply
     * later, so the returned value is whatever jObj held at call time, not this request's result.
     */
    public JSONObject getTransactionChecksum(PaytmData paytmData, String url) {
        progressBar.setVisibility(View.VISIBLE);
        progressMessage.setText("Please wait...");
        closeButton.setVisibility(View.INVISIBLE);
        Gson gson = new Gson();
        String paytmDataString = gson.toJson(paytmData);
        JSONObject jsonObject = new JSONObject();
        try {
            // If the Gson output cannot be parsed, the message is shown but the request is still
            // sent with the empty object.
            jsonObject.putOpt("argument-1", new JSONObject(paytmDataString));
        } catch (Exception e) {
            setMessage(getResources().getString(R.string.something_went_wrong_try_letter));
        }

        RequestQueue requestQueue = ApplicationSettings.requestQueue(this);
        JsonObjectRequest chargeServerRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                    // getBoolean throws when a flag is missing, which drops to the Error code 04
                    // branch.
                    if (response.getBoolean("success")) {
                        if (!response.getBoolean("isResultNull")) {
                            try {
                                jObj = new JSONObject(response.get("result").toString());
                                startPaytmActivity(jObj);
                            } catch (Exception e) {
                                e.printStackTrace();
                                String crashMessage = getResources().getString(R.string.something_went_wrong_try_letter_err_2);
                                setMessage(crashMessage);
                            }
                        } else {
                            setMessage(getResources().getString(R.string.something_went_wrong_try_letter));
                        }
                    } else if (response.getBoolean("isException")) {
                        setMessage("Error code 03: Something went wrong, Please try again later ");
                    } else {
                        setMessage("Order Id has been generated!!");
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    setMessage("Error code 04: Something went wrong, Please try again later ");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                setMessage("Error code 05: Something went wrong, Please try again later ");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                header.put("Content-Type", "application/json");
                return header;
            }
        };

        // Waits 20 s per attempt and retries with Volley's default retry count and backoff
        // multiplier, so a slow server can receive the same request again.
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        chargeServerRequest.setRetryPolicy(policy);
        requestQueue.add(chargeServerRequest);
        return jObj;
    }

    @Override
    public void onTransactionResponse(Bundle inResponse) {
        this.inReponse = inResponse;
        String RESPCODE = (String) inResponse.get("RESPCODE");
        String RESPMSG = (String) this.inReponse.get("RESPMSG");
        if (RESPCODE.equals("01")) {
            Intent intent = new Intent(this, StatusActivity.class);
            String STATUS = (String) this.inReponse.get("STATUS");
            String TXNID = (String) this.inReponse.get("TXNID");
            String BANKTXNID = (String) this.inReponse.get("BANKTXNID");
            // ORDERID uses toString instead of a cast, so a non-String value is still accepted.
            String ORDERID = this.inReponse.get("ORDERID").toString();
            String TXNAMOUNT = (String) this.inReponse.get("TXNAMOUNT");
            String MID = (String) this.inReponse.get("MID");
            String TXNDATE = (String) this.inReponse.get("TXNDATE");
            String PAYMENTMODE = (String) this.inReponse.get("PAYMENTMODE");
            String GATEWAYNAME = (String) this.inReponse.get("GATEWAYNAME");
            intent.putExtra("STATUS", STATUS.trim());
            String BANKNAME = "";
            String CURRENCY = "";
            // BANKNAME and CURRENCY are optional: any exception keeps the empty default, and a
            // null CURRENCY is skipped below.
            try {
                BANKNAME = this.inReponse.get("BANKNAME").toString();
            } catch (Exception e) {
            }
            try {
                CURRENCY = (String) inResponse.get("CURRENCY");
            } catch (Exception e) {
            }
            intent.putExtra("BANKNAME", BANKNAME.trim());
            intent.putExtra("ORDERID", ORDERID.trim());
            intent.putExtra("TXNAMOUNT", TXNAMOUNT.trim());
            intent.putExtra("TXNDATE", TXNDATE.trim());
            intent.putExtra("MID", MID.trim());
            intent.putExtra("TXNID", TXNID.trim());
            intent.putExtra("RESPCODE", RESPCODE.trim());
            intent.putExtra("PAYMENTMODE", PAYMENTMODE.trim());
            // BANKTXNID, CURRENCY and GATEWAYNAME are added only when non-null, while the other
            // fields are trimmed directly.
            if (BANKTXNID != null) {
                intent.putExtra("BANKTXNID", BANKTXNID.trim());
            }
            if (CURRENCY != null) {
                intent.putExtra("CURRENCY", CURRENCY.trim());
            }
            if (GATEWAYNAME != null) {
                intent.putExtra("GATEWAYNAME", GATEWAYNAME.trim());
            }
            intent.putExtra("RESPMSG", RESPMSG.trim());
            intent.putExtra("isPaytmTransaction", true);
            confirmTransaction(intent);
        } else {
            getTxnStatus(paytmData);
        }
    }

    /**
     * Each SDK failure callback from here to onTransactionCancel ends the flow with a message and
     * the close button; none of them retries or checks the status.
     */
    @Override
    public void networkNotAvailable() {
        setMessage(getResources().getString(R.string.network_not_available));
    }

    @Override
    public void clientAuthenticationFailed(String inErrorMessage) {
        Toast.makeText(getApplicationContext(), "client Authentication Failed ", Toast.LENGTH_LONG).show();
        setMessage(getResources().getString(R.string.client_Authentication_Failed));
    }

    @Override
    public void someUIErrorOccurred(String inErrorMessage) {
        Toast.makeText(getApplicationContext(), "Some UI Error Occurred ", Toast.LENGTH_LONG).show();
        setMessage("Some UI Error Occurred ");
    }

    @Override
    public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
        Toast.makeText(getApplicationContext(), "Unable to Load the Paytm Web Page. ", Toast.LENGTH_LONG).show();
        setMessage("An error occurred during web page loading.");
    }

    @Override
    public void onBackPressedCancelTransaction() {
        Toast.makeText(getApplicationContext(), "Redirecting to home. ", Toast.LENGTH_LONG).show();
        setMessage(getResources().getString(R.string.you_came_back_before_transaction));
    }

    @Override
    public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
        Toast.makeText(getApplicationContext(), "Transaction has been canceled. ", Toast.LENGTH_LONG).show();
        setMessage(getResources().getString(R.string.transaction_has_been_cancled));
    }

    /**
     * Has no body, so this callback leaves the screen in whatever state it was in.
     */
    @Override
    public void onErrorProceed(String errorMessage) {
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Adds the session context to a StatusActivity intent already filled with the gateway fields,
     * then starts it and finishes this activity so back does not return here. On this path
     * transactionState is always 1 and isThisClientDriver always false; a null machineConnector
     * sends an empty qrCode.
     */
    public void confirmTransaction(Intent intent) {
        intent.putExtra("COMING_FROM_WALLET", isComingFromWallet);
        if (!isComingFromWallet) {
            intent.putExtra("PIN", pin);
            intent.putExtra("FIRST_NAME", firstName);
            intent.putExtra("LAST_NAME", lastName);
            intent.putExtra("EMAIL", emailId);
        }
        intent.putExtra("HAS_CUSTOMER_RATED", hasCustomerRated);
        intent.putExtra("USER_TYPE", userType);
        intent.putExtra("LANGUAGE", language);
        intent.putExtra("MOBILE_NUMBER", mobileNumber);
        intent.putExtra("applicationId", applicationId);
        intent.putExtra("machineConnector", machineConnector);
        intent.putExtra("amount", amount);
        intent.putExtra("amountToPay", amountToPay);
        intent.putExtra("kwhQuantity", kwhQuantity);
        intent.putExtra("orderId", paytmData.getORDER_ID());
        intent.putExtra("transactionState", "1");
        if (this.machineConnector != null)
            intent.putExtra("qrCode", machineConnector.qrCode);
        else
            intent.putExtra("qrCode", "");
        intent.putExtra("isThisClientDriver", false);
        startActivity(intent);
        finish();
    }

    /**
     * Posts the current paytmData, including the ORDER_ID set in startPaytmActivity, to the status
     * endpoint, so it relies on the checksum reply having been handled first. It is reached from
     * onActivityResult, from a non-01 SDK response and from each delayed poll; a non-null result
     * goes to verifyTransactionStatus.
     */
    public void getTxnStatus(PaytmData paytmData) {
        progressBar.setVisibility(View.VISIBLE);
        // While polling, the pending text written by verifyTransactionStatus stays on screen.
        if (!isTransactionPanding) {
            progressMessage.setText("Please wait...");
        }
        closeButton.setVisibility(View.INVISIBLE);
        String url = ApplicationSettings.httpServer + "getPaytmTxnStatus";
        Gson gson = new Gson();
        String paytmDataString = gson.toJson(paytmData);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("argument-1", new JSONObject(paytmDataString));
        } catch (Exception e) {
            setMessage("Error code 07:Unable to confirm your transaction status with Volttic server. ");
        }

        RequestQueue requestQueue = ApplicationSettings.requestQueue(this);
        JsonObjectRequest chargeServerRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                    if (response.getBoolean("success")) {
                        if (!response.getBoolean("isResultNull")) {
                            jObj = new JSONObject(response.get("result").toString());
                            verifyTransactionStatus(jObj);
                        } else {
                            setMessage(getResources().getString(R.string.something_went_wrong_try_letter));
                        }
                    } else if (response.getBoolean("isException")) {
                        setMessage("Error code 08:Unable to confirm your transaction status with Volttic server. ");
                    } else {
                        setMessage("Transaction Status has been confirmed with Volttic Server.");
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    setMessage("Error code 09:Unable to confirm your transaction status with Volttic server. ");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                setMessage("Error code 10:Unable to confirm your transaction status with Volttic server. ");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                header.put("Content-Type", "application/json");
                return header;
            }
        };

        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        chargeServerRequest.setRetryPolicy(policy);
        requestQueue.add(chargeServerRequest);
    }

    /**
     * Runs three checks in order. Example: RESPCODE 402 with counter 1 schedules a poll and
     * returns. A pending reply at counter 6 shows an error and falls through, matching neither
     * later check. Codes in the failure list show a message, and only STATUS TXN_SUCCESS with
     * RESPCODE 01 forwards to StatusActivity. Any other combination shows no message.
     */
    public void verifyTransactionStatus(JSONObject paytmRespo) {
        try {
            String RESPMSG = (String) paytmRespo.get("RESPMSG");
            String RESPCODE = (String) paytmRespo.get("RESPCODE");
            String STATUS = (String) paytmRespo.get("STATUS");
            if (RESPCODE.equals("402") || RESPCODE.equals("400")) {
                isTransactionPanding = true;
                // With counter starting at 1 and rising once per run, at most five delayed polls
                // are scheduled, about five minutes in all, matching the text shown.
                if (counter <= 5) {
                    try {
                        progressMessage.setText(RESPMSG + "\nIt will take upto 5 minutes. Kindly don't press any button");
                        closeButton.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        // poll the status again after one minute without blocking the UI thread
                        handler.postDelayed(new Runnable() {
                                               @Override
                                               public void run() {
                                                   try {
                                                       getTxnStatus(paytmData);
                                                       // getTxnStatus only queues the request, so counter
                                                       // has already risen by the time that reply is
                                                       // checked here.
                                                       counter++;
                                                   } catch (Exception e) {
                                                       setMessage(getResources().getString(R.string.something_went_wrong_try_letter));
                                                   }
                                               }
                                           }, 1 * 60000
                        );
                    } catch (Throwable e) {
                        setMessage(getResources().getString(R.string.something_went_wrong_try_letter));
                    }
                    // Returning keeps a pending reply out of the failure and success checks below.
                    return;
                } else {
                    // Once five polls are used up, the error is shown and control falls through;
                    // since 402 and 400 match neither later check, nothing else happens.
                    setMessage(getResources().getString(R.string.something_went_wrong_try_letter));
                }
            }

            if (RESPCODE.equals("810") || RESPCODE.equals("401") ||
                    RESPCODE.equals("334") || RESPCODE.equals("295") ||
                    RESPCODE.equals("235") || RESPCODE.equals("227")) {
                if (isTransactionPanding) {
                    setMessage("Your transaction was not yet accepted by the bank.\nIf it is confirmed within 3 days, it will be refunded to your account soon.");
                } else {
                    setMessage(RESPMSG);
                }
                return;
            }

            if (STATUS.equalsIgnoreCase("TXN_SUCCESS") && RESPCODE.equals("01")) {
                Intent intent = new Intent(this, StatusActivity.class);
                String TXNID = (String) paytmRespo.get("TXNID");
                // opt returns null for a missing key, unlike get, so BANKTXNID and GATEWAYNAME may
                // be absent while every other field must exist.
                String BANKTXNID = (String) paytmRespo.opt("BANKTXNID");
                String ORDERID = paytmRespo.get("ORDERID").toString();
                String TXNAMOUNT = (String) paytmRespo.get("TXNAMOUNT");
                String MID = (String) paytmRespo.get("MID");
                String TXNDATE = (String) paytmRespo.get("TXNDATE");
                String PAYMENTMODE = (String) paytmRespo.get("PAYMENTMODE");
                String GATEWAYNAME = (String) paytmRespo.opt("GATEWAYNAME");
                intent.putExtra("STATUS", STATUS.trim());
                String BANKNAME = "";
                String CURRENCY = "";
                try {
                    BANKNAME = paytmRespo.get("BANKNAME").toString();
                } catch (Exception e) {
                }
                try {
                    // CURRENCY comes from the SDK bundle, not paytmRespo; when inReponse is null
                    // the exception is swallowed and CURRENCY stays empty.
                    CURRENCY = (String) inReponse.get("CURRENCY");
                } catch (Exception e) {
                }
                intent.putExtra("BANKNAME", BANKNAME.trim());
                intent.putExtra("ORDERID", ORDERID.trim());
                intent.putExtra("TXNAMOUNT", TXNAMOUNT.trim());
                intent.putExtra("TXNDATE", TXNDATE.trim());
                intent.putExtra("MID", MID.trim());
                intent.putExtra("TXNID", TXNID.trim());
                intent.putExtra("RESPCODE", RESPCODE.trim());
                intent.putExtra("PAYMENTMODE", PAYMENTMODE.trim());
                if (BANKTXNID != null) {
                    intent.putExtra("BANKTXNID", BANKTXNID.trim());
                }
                if (CURRENCY != null) {
                    intent.putExtra("CURRENCY", CURRENCY.trim());
                }
                if (GATEWAYNAME != null) {
                    intent.putExtra("GATEWAYNAME", GATEWAYNAME.trim());
                }
                intent.putExtra("RESPMSG", RESPMSG.trim());
                intent.putExtra("isPaytmTransaction", true);
                confirmTransaction(intent);
            }
        } catch (Exception e) {
            // A missing required key or failed cast anywhere above ends here with Error code 11.
            e.printStackTrace();
            setMessage("Error code 11:Unable to confirm your transaction status with Volttic server. ");
        }
    }

    @Override
    public void onBackPressed() {
        // Same navigation as closePaytmActivity: unless the flow came from the wallet, open a new
        // DashboardActivity with the user details, then finish in either case.
        if (!isComingFromWallet) {
            Intent intent = new Intent(this, DashboardActivity.class);
            intent.putExtra("USER_TYPE", userType);
            intent.putExtra("LANGUAGE", language);
            intent.putExtra("MOBILE_NUMBER", mobileNumber);
            intent.putExtra("applicationId", applicationId);
            intent.putExtra("PIN", pin);
            intent.putExtra("FIRST_NAME", firstName);
            intent.putExtra("LAST_NAME", lastName);
            intent.putExtra("EMAIL", emailId);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Shared end point for every error and informational path. It replaces the progress text and
     * makes the close button visible again, but it does not hide the progress bar.
     */
    public void setMessage(String message) {
        progressMessage.setText(message);
        closeButton.setVisibility(View.VISIBLE);
    }

    public void closePaytmActivity() {
        // Called by the close button; in the wallet case it only finishes, returning to whatever
        // activity lies below in the back stack.
        if (!isComingFromWallet) {
            Intent intent = new Intent(this, DashboardActivity.class);
            intent.putExtra("USER_TYPE", userType);
            intent.putExtra("LANGUAGE", language);
            intent.putExtra("MOBILE_NUMBER", mobileNumber);
            intent.putExtra("applicationId", applicationId);
            intent.putExtra("PIN", pin);
            intent.putExtra("FIRST_NAME", firstName);
            intent.putExtra("LAST_NAME", lastName);
            intent.putExtra("EMAIL", emailId);
            startActivity(intent);
        }
        finish();
    }
}
