/*
 * Shows the user's wallet balance and lets them pick a top-up amount and a payment gateway, then
 * starts the matching payment screen. onCreate reads the caller's Intent extras into fields. Each
 * network check that passes runs initComponents, which builds the views and asks WalletService for
 * the balance. That service calls back into setWalletInfo on success or failedToFetchWalletInfo on
 * error. The entered amount lives in walletMoneyTobeAdded, kept in step with the text field by
 * WalletMoneyVerifier. The Proceed button reads that amount and selectedPaymentMethod, and both
 * payment branches pass the same caller extras on.
 */
package com.velmevex.volttic.volttic;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmevex.volttic.volttic.pojo.MobileApplication;
import com.velmevex.volttic.volttic.pojo.PaymentMethod;
import com.sytetix.lib.utility.ServiceUtility;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class WalletActivity extends AppCompatActivity implements PaymentMethodAdapter.ItemClickListener{

    private String language;
    private ImageView backArrow;
    private MobileApplication mobileApplication;
    private String applicationId;
    private TextView activityName;
    private String mobileNumber;
    private String firstName;
    private String lastName;
    private String emailId;
    private String userType;
    /**
     * Holds the walletBalance string from the last successful response; only setWalletInfo assigns
     * it.
     */
    String balance;
    private String pin;

    //Relevant to the Layout of Wallet
    EditText walletMoneyTobeAddedEditText;
    TextView walletBalanceTextView;
    AppCompatButton hundredRupeeButton;
    AppCompatButton fiveHundredRupeeButton;
    AppCompatButton thousandRupeeButton;
    AppCompatButton proceedToAddMoney;

    NetworkConnectivityManager networkConnectivityManager;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    List<PaymentMethod> list;
    PaymentGatewayRecycler paymentGatewayRecycler;

    /**
     * Stays null until setSelectedPaymentMethod runs; while it is null, tapping Proceed does
     * nothing.
     */
    PaymentMethod selectedPaymentMethod = null;

    /**
     * Whole-rupee amount the user wants to add, mirrored from the text field by
     * WalletMoneyVerifier; preset buttons add to it and both payment branches send it as a string.
     */
    int walletMoneyTobeAdded = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        Intent starterIntent = getIntent();
        language = starterIntent.getStringExtra("LANGUAGE");

        applicationId = starterIntent.getStringExtra("applicationId");
        mobileNumber = starterIntent.getStringExtra("MOBILE_NUMBER");
        firstName = starterIntent.getStringExtra("FIRST_NAME");
        lastName = starterIntent.getStringExtra("LAST_NAME");
        emailId = starterIntent.getStringExtra("EMAIL");
        userType = starterIntent.getStringExtra("USER_TYPE");
        pin = starterIntent.getStringExtra("PIN");

        backArrow = findViewById(R.id.ivToolbarBack);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        activityName = findViewById(R.id.activityName);
        activityName.setText(R.string.wallet);

        // Only the mobile number and application id are copied here, because WalletService needs
        // just these two to build the balance request.
        mobileApplication = new MobileApplication();
        mobileApplication.mobileNumber = mobileNumber;
        mobileApplication.applicationId = applicationId;

        progressBar = findViewById(R.id.progressBar);
        // Kept hidden until a network check passes; it is then shown during the balance fetch and
        // hidden again in setWalletInfo.
        progressBar.setVisibility(View.INVISIBLE);
        networkConnectivityManager = new NetworkConnectivityManager(WalletActivity.this, this);
        // Android calls onResume right after onCreate, so on launch initComponents runs twice and
        // each run sends its own balance request.
        checkNetworkConnectivity();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * When offline, only the connectivity dialog appears and initComponents is skipped, so the
     * wallet views stay unset until a later check passes.
     */
    public void checkNetworkConnectivity() {
        boolean isNetAvailable = networkConnectivityManager.isConnected();
        if(isNetAvailable) {
            progressBar.setVisibility(View.VISIBLE);
            initComponents();
        } else {
            networkConnectivityManager.showNetworkConnectivityDialog();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        checkNetworkConnectivity();
    }

    /**
     * Resets the screen on every call: the balance shows "0.00", the entered amount goes to 0, the
     * gateway list is rebuilt and a new balance request is sent.
     */
    public void initComponents(){
        walletBalanceTextView = findViewById(R.id.textView1);
        // Placeholder until setWalletInfo writes the server's value.
        walletBalanceTextView.setText("0.00");

        // The request is asynchronous. Anything thrown while building it is only printed, so the
        // spinner stays and no dialog appears.
        try {
            WalletService walletService = new WalletService(this);
            walletService.getWalletData(this, mobileApplication);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The insertion order sets the positions setSelectedPaymentMethod indexes: 0 is Paytm and
        // 1 is CCAvenue.
        list = new LinkedList<>();
        list.add(new PaymentMethod("Paytm", R.drawable.paytm));
        list.add(new PaymentMethod("CCAvenue", R.drawable.ccavenue));

        recyclerView = findViewById(R.id.recyclerViewGateway);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false));
        paymentGatewayRecycler = new PaymentGatewayRecycler(this, list, recyclerView, this);

        walletMoneyTobeAddedEditText = findViewById(R.id.walletMoneyTobeAdded);
        // Cleared before this call adds the watcher, so on the first run the reset fires no
        // watcher and walletMoneyTobeAdded is zeroed by hand.
        walletMoneyTobeAddedEditText.setText("");
        walletMoneyTobeAdded = 0;
        walletMoneyTobeAddedEditText.addTextChangedListener(new WalletMoneyVerifier(walletMoneyTobeAddedEditText));

        hundredRupeeButton = findViewById(R.id.appCompatButton3);
        hundredRupeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Presets add to the current amount rather than replace it. With 250 entered, this
                // button writes "350". The watcher then parses that text back into
                // walletMoneyTobeAdded.
                int moneyToBeAdded = 100;
                moneyToBeAdded += walletMoneyTobeAdded;
                String money = String.valueOf(moneyToBeAdded);
                walletMoneyTobeAddedEditText.setText(money);
            }
        });

        fiveHundredRupeeButton = findViewById(R.id.appCompatButton5);
        fiveHundredRupeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int moneyToBeAdded = 500;
                moneyToBeAdded += walletMoneyTobeAdded;
                String money = String.valueOf(moneyToBeAdded);
                walletMoneyTobeAddedEditText.setText(money);
            }
        });

        thousandRupeeButton = findViewById(R.id.appCompatButton6);
        thousandRupeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int moneyToBeAdded = 1000;
                moneyToBeAdded += walletMoneyTobeAdded;
                String money = String.valueOf(moneyToBeAdded);
                walletMoneyTobeAddedEditText.setText(money);
            }
        });

        proceedToAddMoney = findViewById(R.id.appCompatButton4);
        proceedToAddMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gateway names are matched case-insensitively against the two names added to the
                // list in initComponents.
                if(selectedPaymentMethod != null) {
                    if(selectedPaymentMethod.methodName.equalsIgnoreCase("CCAvenue")) {
                        // The number returned by ServiceUtility.randInt over 0 to 9999999 is
                        // turned into text and sent as both orderId and order_id.
                        String orderId = Integer.valueOf(ServiceUtility.randInt(0,9999999)).toString();
                        Intent webviewIntent = new Intent(WalletActivity.this, WebviewActivity.class);
                        webviewIntent.putExtra("USER_TYPE", userType);
                        webviewIntent.putExtra("LANGUAGE", language);
                        webviewIntent.putExtra("applicationId", applicationId);
                        webviewIntent.putExtra("MOBILE_NUMBER", mobileNumber);
                        webviewIntent.putExtra("PIN", pin);
                        webviewIntent.putExtra("FIRST_NAME", firstName);
                        webviewIntent.putExtra("LAST_NAME", lastName);
                        webviewIntent.putExtra("EMAIL", emailId);
                        webviewIntent.putExtra("amount", String.valueOf(walletMoneyTobeAdded));
                        webviewIntent.putExtra("amountToPay", String.valueOf(walletMoneyTobeAdded));
                        webviewIntent.putExtra("kwhQuantity", "0.00");
                        webviewIntent.putExtra("orderId", orderId);
                        // Passed by both payment branches so the payment screen knows the amount
                        // is a wallet top-up.
                        webviewIntent.putExtra("COMING_FROM_WALLET", true);
                        webviewIntent.putExtra("access_code", "YOUR_ACCESS_CODE");
                        webviewIntent.putExtra("merchant_id", "YOUR_MERCHANT_ID");
                        webviewIntent.putExtra("order_id", orderId);
                        webviewIntent.putExtra("currency", "INR");
                        webviewIntent.putExtra("amount", String.valueOf(walletMoneyTobeAdded));

                        // The redirect and cancel URLs point at the same response handler on the
                        // payment server.
                        webviewIntent.putExtra("redirect_url", ApplicationSettings.paymentServer + "ccavResponseHandler.jsp");
                        webviewIntent.putExtra("cancel_url", ApplicationSettings.paymentServer + "ccavResponseHandler.jsp");
                        webviewIntent.putExtra("rsa_key_url", ApplicationSettings.paymentServer + "GetRSA.jsp");

                        startActivity(webviewIntent);
                        // The wallet closes after the web view starts. The Paytm branch below
                        // leaves it open, so Back returns here and onResume rebuilds the screen.
                        WalletActivity.this.finish();
                    }
                    else if(selectedPaymentMethod.methodName.equalsIgnoreCase("Paytm")) {
                        Intent paytmIntent = new Intent(WalletActivity.this, PaytmActivity.class);
                        paytmIntent.putExtra("USER_TYPE", userType);
                        paytmIntent.putExtra("LANGUAGE", language);
                        paytmIntent.putExtra("MOBILE_NUMBER", mobileNumber);
                        paytmIntent.putExtra("applicationId", applicationId);
                        paytmIntent.putExtra("amount", String.valueOf(walletMoneyTobeAdded));
                        paytmIntent.putExtra("amountToPay", String.valueOf(walletMoneyTobeAdded));
                        paytmIntent.putExtra("kwhQuantity", "0.00");
                        paytmIntent.putExtra("COMING_FROM_WALLET", true);
                        startActivity(paytmIntent);
                    }
                }
            }
        });
        // Stays hidden until WalletMoneyVerifier sees an amount above zero.
        proceedToAddMoney.setVisibility(View.INVISIBLE);
    }

    /**
     * Expects the response's result object. The balance string is shown exactly as received, and a
     * missing walletBalance key throws and opens the failure dialog instead.
     */
    public void setWalletInfo(JSONObject result){
        try{
            progressBar.setVisibility(View.INVISIBLE);
            balance = result.getString("walletBalance");
            walletBalanceTextView.setText(balance);
        }catch (Exception e) {
            e.printStackTrace();
            failedToFetchWalletInfo();
        }
    }

    /**
     * Reached from setWalletInfo and from every failure path in WalletService.getWalletData.
     */
    public void failedToFetchWalletInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notification);
        builder.setMessage(R.string.could_fetch_your_wallet_info);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // OK leaves the wallet screen, because onBackPressed here simply finishes the
                // activity.
                onBackPressed();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onItemClick(View view, int position) {
        return;
    }

    /**
     * Maps an adapter position to its entry in list; Proceed reads the stored choice later.
     */
    void setSelectedPaymentMethod(int position) {
        selectedPaymentMethod = list.get(position);
    }

    /**
     * Keeps walletMoneyTobeAdded equal to the field's integer value and shows Proceed only for a
     * positive amount.
     */
    public class WalletMoneyVerifier implements TextWatcher {

        EditText editText;

        public WalletMoneyVerifier(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Empty text counts as 0, so clearing the field hides Proceed.
            if(charSequence.toString().length() == 0) {
                walletMoneyTobeAdded = 0;
            }
            else
                walletMoneyTobeAdded = Integer.parseInt(charSequence.toString());
            // An entry of "0" parses to 0 and hides the button, as empty text does.
            if(walletMoneyTobeAdded > 0)
                proceedToAddMoney.setVisibility(View.VISIBLE);
            else
                proceedToAddMoney.setVisibility(View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

    }

}
