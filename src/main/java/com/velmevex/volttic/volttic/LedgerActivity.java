/*
 * Shows a user's ledger of transactions for one application. onCreate reads the caller's extras,
 * wires the back arrow and asks LedgerService for all transactions of the mobile number and
 * application id. The service then calls either ledgerPopulated with a stack of JSON entries or
 * ledgerNotPopulated. Both callbacks hide the progress bar and post their UI work to the main
 * looper. The first turns the entries into Ledger rows for a RecyclerView through LedgerAdapter,
 * and the second shows a dialog whose OK button closes the screen.
 */
package com.velmevex.volttic.volttic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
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

import com.velmevex.volttic.volttic.pojo.Ledger;
import com.velmevex.volttic.volttic.pojo.MobileApplication;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

public class LedgerActivity extends AppCompatActivity implements LedgerAdapter.ItemClickListener {

    private String applicationId;
    private String language;
    private String mobileNumber;
    private String userType;
    private TextView activityName;
    private ImageView backArrow;
    private RecyclerView recyclerView;
    private LedgerAdapter ledgerAdapter;
    private ProgressBar progressBar;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger);

        Intent intent = getIntent();
        applicationId = intent.getStringExtra("applicationId");
        language = intent.getStringExtra("LANGUAGE");
        mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
        userType = intent.getStringExtra("USER_TYPE");

        backArrow = findViewById(R.id.ivToolbarBack);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        activityName = findViewById(R.id.activityName);
        activityName.setText(R.string.ledger);

        // Only the mobile number and application id go into the request; language and user type
        // are read from the intent but not sent.
        MobileApplication mobileApplication = new MobileApplication();
        mobileApplication.mobileNumber = mobileNumber;
        mobileApplication.applicationId = applicationId;

        // The service keeps this context and uses it to reach the shared request queue.
        LedgerService ledgerService = new LedgerService(getBaseContext());
        ledgerService.getAllTransactions(this, mobileApplication);

        progressBar = findViewById(R.id.progressBar);
    }

    public void ledgerPopulated(Stack<JSONObject> ledgers) {
        progressBar.setVisibility(View.INVISIBLE);
        class DisplayLedger implements Runnable {
            Stack<JSONObject> ledgers;

            public DisplayLedger(Stack<JSONObject> ledgers) {
                this.ledgers = ledgers;
            }

            public void run() {
                List<Ledger> ledgerList = new LinkedList<>();
                try {
                    if (ledgers != null) {
                        // Popping drains the stack. LedgerService pushes entries in server order,
                        // so rows come out last first: an array [A, B, C] becomes the list [C, B,
                        // A]. The caller's stack is empty afterwards.
                        while (!ledgers.isEmpty()) {
                            JSONObject jsonObject = ledgers.pop();
                            Ledger ledger = new Ledger();
                            // Every field is cast to String, so a missing key, a number or a JSON
                            // null throws. The catch keeps the rows built so far and drops both
                            // the failing entry and any still left on the stack.
                            ledger.date = (String) jsonObject.get("date");
                            ledger.time = (String) jsonObject.get("time");
                            ledger.narration = (String) jsonObject.get("narration");
                            ledger.debitAmount = (String) jsonObject.get("debitAmount");
                            ledger.creditAmount = (String) jsonObject.get("creditAmount");
                            ledger.balance = (String) jsonObject.get("balance");
                            ledgerList.add(ledger);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                // With no rows, no adapter is set and no message appears, so the screen stays
                // blank once the progress bar is hidden.
                if(ledgerList.size() > 0) {
                    recyclerView = findViewById(R.id.recyclerView);
                    recyclerView.setLayoutManager(new LinearLayoutManager(LedgerActivity.this));
                    ledgerAdapter = new LedgerAdapter(LedgerActivity.this, ledgerList);
                    // Row taps reach onItemClick, which takes no action.
                    ledgerAdapter.setClickListener(LedgerActivity.this);
                    recyclerView.setAdapter(ledgerAdapter);
                }
            }
        }
        DisplayLedger task = new DisplayLedger(ledgers);
        // Posting to the main looper keeps the view work on the UI thread, whichever thread calls
        // ledgerPopulated.
        new Handler(Looper.getMainLooper()).post(task);
    }


    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void ledgerNotPopulated() {
        // The spinner is hidden at once on the calling thread; only the dialog is posted.
        progressBar.setVisibility(View.INVISIBLE);
        class DisplayService implements Runnable {
            @Override
            public void run() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LedgerActivity.this);
                TextView titleView = new TextView(LedgerActivity.this);
                titleView.setText(R.string.notification);
                titleView.setPadding(10, 10, 10, 10);
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextColor(Color.BLACK);
                titleView.setTextSize(25);
                alertDialogBuilder.setCustomTitle(titleView);
                TextView textView = new TextView(LedgerActivity.this);
                textView.setText(R.string.unable_to_connect_volttic);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(22);
                alertDialogBuilder.setView(textView);
                alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Confirming the dialog closes the ledger screen.
                        finish();
                    }
                });
                Dialog dialog = new Dialog(getApplicationContext());
                alertDialog = alertDialogBuilder.create();
                // The dialog's window and buttons exist only after show(), so the styling below
                // must follow it.
                alertDialog.show();
                // A LightingColorFilter that adds white to every channel turns the whole dialog
                // background solid white, whatever the theme.
                alertDialog.getWindow().getDecorView().getBackground().setColorFilter(new LightingColorFilter(Color.WHITE, Color.WHITE));
                Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER;
                btnPositive.setPadding(50, 10, 10, 10);   // Set Position
                btnPositive.setTextColor(Color.BLUE);
                btnPositive.setLayoutParams(layoutParams);
                // Only outside taps are blocked. setCancelable is left unchanged, so the back key
                // can still dismiss the dialog without finishing the activity.
                alertDialog.setCanceledOnTouchOutside(false);
            }
        }
        DisplayService task = new DisplayService();
        new Handler(Looper.getMainLooper()).post(task);
    }
}
