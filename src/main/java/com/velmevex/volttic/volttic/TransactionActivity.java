/*
 * Shows the user's past transactions in a RecyclerView. onCreate builds a MobileApplication from
 * the mobile number and application id. initComponent, and then every onResume (including the
 * first one right after onCreate), ask TransactionService for the history when the network is up,
 * or show the connectivity dialog when it is not. The callbacks transactionsPopulated,
 * showUnableToConnectDialog and billGenerated each post their work to the main looper, so they can
 * be called from any thread.
 */
package com.velmevex.volttic.volttic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmevex.volttic.volttic.pojo.MobileApplication;
import com.velmevex.volttic.volttic.pojo.Transaction;

import java.util.LinkedList;

import org.json.JSONObject;

public class TransactionActivity extends AppCompatActivity implements TransactionHistoryListAdapter.ItemClickListener {
    private String mobileNumber;
    RecyclerView recyclerView;
    /**
     * Request payload naming whose history to load; it is exposed through getMobileApplication.
     */
    MobileApplication mobileApplication;
    TransactionHistoryListAdapter transactionHistoryListAdapter;
    ProgressBar progressBar;
    NetworkConnectivityManager networkConnectivityManager;
    private String applicationId;
    private String userType;
    private String language;
    private ImageView backArrow;
    private TextView activityName;
    /**
     * Holds the most recently shown unable-to-connect dialog.
     */
    private AlertDialog alertDialog;

    public MobileApplication getMobileApplication() {
        return mobileApplication;
    }

    /**
     * Fetches again each time the screen returns to the foreground, so coming back to it reloads
     * the list.
     */
    @Override
    public void onResume(){
        super.onResume();
        checkNetworkConnectivity();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);
        Intent intent = getIntent();
        applicationId = intent.getStringExtra("applicationId");
        language = intent.getStringExtra("LANGUAGE");
        mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
        userType = intent.getStringExtra("USER_TYPE");
        mobileApplication = new MobileApplication();
        mobileApplication.mobileNumber = mobileNumber;
        mobileApplication.applicationId = applicationId;

        backArrow = findViewById(R.id.ivToolbarBack);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        activityName = findViewById(R.id.activityName);
        activityName.setText(R.string.charging_history); // for Charging History
        initComponent();
    }




    public void initComponent(){
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        networkConnectivityManager =  new NetworkConnectivityManager(this, this);
        checkNetworkConnectivity();
    }

    public void checkNetworkConnectivity(){
        // The progress bar stays visible until transactionsPopulated hides it.
        if(networkConnectivityManager.isConnected()){
            progressBar.setVisibility(View.VISIBLE);
            new TransactionService(getBaseContext()).getAllTransactionsHistory(this, mobileApplication);
        }else {
            networkConnectivityManager.showNetworkConnectivityDialog();
        }
    }

    public void showUnableToConnectDialog(){
        // Posting to the main looper lets a background callback build and show the dialog.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(TransactionActivity.this);
                TextView title = new TextView(TransactionActivity.this);
                title.setText(R.string.notification);
                title.setPadding(10, 10, 10, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(Color.BLACK);
                title.setTextSize(25);
                builder.setCustomTitle(title);
                TextView msg = new TextView(TransactionActivity.this);
                msg.setText(R.string.unable_to_connect_volttic);
                msg.setGravity(Gravity.CENTER_HORIZONTAL);
                msg.setTextColor(Color.BLACK);
                msg.setTextSize(22);
                builder.setView(msg);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish(); // for current activity
                    }
                });
                Dialog dialog = new Dialog(getApplicationContext());
                alertDialog = builder.create();

                alertDialog.show();
                // Tints the dialog's background white.
                alertDialog.getWindow().getDecorView().getBackground().setColorFilter(new LightingColorFilter(Color.WHITE, Color.WHITE));
                // AlertDialog buttons exist only after show(), so the button styling comes after
                // it.
                Button btnPositive = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
                LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
                positiveButtonLL.gravity = Gravity.CENTER;
                btnPositive.setPadding(50, 10, 10, 10);
                btnPositive.setTextColor(Color.BLUE);
                btnPositive.setLayoutParams(positiveButtonLL);
                alertDialog.setCanceledOnTouchOutside(false);
            }
        });
    }

    /**
     * Converts the raw JSON records into Transaction objects on the main thread, then attaches a
     * new adapter. A null list yields no transactions, and the recycler is left as it was.
     */
    public void transactionsPopulated(final LinkedList<JSONObject> allTransactions){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
                LinkedList<Transaction> transactions = new LinkedList<Transaction>();
                try {
                    if (allTransactions != null) {
                        for (JSONObject jsonObject : allTransactions) {
                            Transaction transaction = new Transaction();
                            // The casts demand exact JSON types. A transactionId that arrives as a
                            // string, for instance, throws ClassCastException and goes to the
                            // catch below.
                            transaction.transactionId = (Integer) jsonObject.get("transactionId");
                            transaction.transactionDate = (String) jsonObject.get("transactionDate");
                            transaction.transactionTime = (String) jsonObject.get("transactionTime");
                            // getDouble converts any JSON number, so an integer 12 becomes the
                            // text "12.0".
                            transaction.kwhChargedQuantity = String.valueOf(jsonObject.getDouble("kwhChargedQuantity"));
                            transaction.netAmount = String.valueOf(jsonObject.getDouble("netAmount"));
                            transaction.chargingConnectorName = (String) jsonObject.get("chargingConnectorName");
                            // The optional fields are copied only when present and not JSON null;
                            // otherwise the Transaction keeps its default.
                            if(jsonObject.isNull("transactionStopTime") == false)
                                transaction.stopTransactionTime = (String) jsonObject.get("transactionStopTime");
                            if (!jsonObject.isNull("address"))
                                transaction.address = (String) jsonObject.get("address");
                            transactions.add(transaction);
                        }
                    }
                } catch(Exception e){
                    showUnableToConnectDialog();
                }
                // With no records, no adapter is set, so the list shows nothing.
                if (transactions.size() != 0 ){
                    recyclerView = findViewById(R.id.recyclerView2);
                    recyclerView.setLayoutManager(new LinearLayoutManager(TransactionActivity.this));
                    transactionHistoryListAdapter = new TransactionHistoryListAdapter(TransactionActivity.this, transactions, TransactionActivity.this);
                    transactionHistoryListAdapter.setClickListener(TransactionActivity.this);
                    recyclerView.setAdapter(transactionHistoryListAdapter);
                }
            }
        });
    }

    /**
     * Taps on history items do nothing.
     */
    @Override
    public void onItemClick(View view, int position) {
    }

    /**
     * Asks the system to open the invoice URL with ACTION_VIEW. The fileName is appended as
     * "argument-1" without URL encoding, e.g. "a.pdf" gives httpServer +
     * "TransactionInvoice?argument-1=a.pdf".
     */
    public void billGenerated(final String fileName){

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent1 = new Intent();
                intent1.setAction(Intent.ACTION_VIEW);
                intent1.addCategory(Intent.CATEGORY_DEFAULT);
                intent1.setData(Uri.parse(ApplicationSettings.httpServer +
                        "TransactionInvoice?argument-1="+fileName));
                startActivity(intent1);
            }
        });
    }

    /**
     * Back closes the screen directly, the same as the toolbar arrow.
     */
    @Override
    public void onBackPressed(){
        finish();
    }
}
