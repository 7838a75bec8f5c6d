/*
 * Shows the details of a chosen charging connector, loads the user's vehicles and whether they
 * have already rated the station, and lets them go on to charge. onCreate copies the session and
 * connector extras into fields, and initComponents finds the views, fills them and starts the
 * vehicle and rating lookups. setListener then wires the controls, so it must run after
 * initComponents has found them. validateValues is re-run whenever a checkbox or the payment
 * method changes. The Next handler forwards the same extras to StatusActivity, WebviewActivity or
 * PaytmActivity.
 */
package com.velmevex.volttic.volttic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytetix.lib.utility.ServiceUtility;
import com.velmevex.volttic.volttic.pojo.CustomerVehicle;
import com.velmevex.volttic.volttic.pojo.MachineConnector;
import com.velmevex.volttic.volttic.pojo.MobileApplication;
import com.velmevex.volttic.volttic.pojo.PaymentMethod;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class ChargerSelectedActivity extends AppCompatActivity implements PaymentMethodAdapter.ItemClickListener {

    private ImageView backArrow;
    private TextView activityName;
    AppCompatButton nextButton;
    TextView transactionPolicyTextView;
    /* ####################### TEXT VIEW ########################## */
    TextView machineConnectorRatingsTextView;
    TextView machineConnectorPriceTextView;
    TextView machineConnectorIdTextView;
    TextView machineConnectorChargerTypeTextView;
    TextView connectorTypeTextView;
    ImageView connectorImage;
    TextView amountToPayTextView;
    TextView connectorTextView;
    TextView chargingStationType;

    /**
     * This field and the string fields below it hold the session extras read in onCreate.
     * onBackPressed and every Next branch pass them on unchanged.
     */
    String language;
    /**
     * Both amounts arrive and leave as strings. amountToPay is also shown in tvHowMuch and parsed
     * into amountToPayBigDecimal for comparisons.
     */
    String amount, amountToPay;
    String mobileNumber;
    String firstName;
    String lastName;
    String emailId;
    String applicationId;
    String userType;
    String pin;
    /**
     * Defaults to false when the extra is absent. It picks the vehicle lookup call, the first
     * branch of validateValues and the Next destination.
     */
    boolean isThisClientDriver;
    String perUnitPrice;
    String kwhQuantity;
    String qrCode;
    AppCompatSpinner evListSpinner;
    /**
     * Stays null until setSelectedPaymentMethod runs. For a customer, null hides Next unless the
     * wallet condition holds.
     */
    PaymentMethod selectedPaymentMethod = null;
    /**
     * This and walletBalance stay null when the machineConnector extra is missing, because they
     * are only parsed inside that null check.
     */
    BigDecimal amountToPayBigDecimal = null;
    /**
     * Stays false until setHasCustomerRated is called. It is read only when Next is clicked and
     * forwarded as HAS_CUSTOMER_RATED.
     */
    boolean hasCustomerRated = false;
    BigDecimal walletBalance = null;

    RecyclerView paymentMethodRecyclerView;
    /**
     * Built in initComponents. Positions passed to setSelectedPaymentMethod index into it, so
     * index 0 is the first method added and index 1 the second.
     */
    List<PaymentMethod> list;
    PaymentGatewayRecycler paymentGatewayRecycler;
    MachineConnector machineConnector;
    RatingBar ratingBar;
    /**
     * checkBox1 and checkBox2 must both be checked for any branch of validateValues to show Next.
     */
    CheckBox checkBox1;
    CheckBox checkBox2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charger_selected);
        Intent intent = getIntent();
        language = intent.getStringExtra("LANGUAGE");
        applicationId = intent.getStringExtra("applicationId");
        mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
        firstName = intent.getStringExtra("FIRST_NAME");
        lastName = intent.getStringExtra("LAST_NAME");
        emailId = intent.getStringExtra("EMAIL");
        userType = intent.getStringExtra("USER_TYPE");
        pin = intent.getStringExtra("PIN");
        isThisClientDriver = intent.getBooleanExtra("isThisClientDriver", false);
        // getParcelableExtra returns null when the extra is absent. The check below guards only
        // the parsing into BigDecimal.
        machineConnector = intent.getParcelableExtra("machineConnector");
        amount = intent.getStringExtra("amount");
        amountToPay = intent.getStringExtra("amountToPay");
        kwhQuantity = intent.getStringExtra("kwhQuantity");
        qrCode = intent.getStringExtra("qrCode");
        perUnitPrice = intent.getStringExtra("perUnitPrice");

        if (machineConnector != null) {
            // The balance and amount are parsed into BigDecimal so they can be compared exactly. A
            // string that is not a number makes the constructor throw NumberFormatException.
            walletBalance = new BigDecimal(machineConnector.walletBalance);
            amountToPayBigDecimal = new BigDecimal(amountToPay);
        }

        backArrow = findViewById(R.id.ivToolbarBack);
        // The toolbar arrow goes through onBackPressed, so it and the system back key lead to the
        // same place.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        activityName = findViewById(R.id.activityName);
        activityName.setText(R.string.proceed_to_charge);
        // The order matters: setListener uses transactionPolicyTextView, nextButton and both
        // checkboxes, which are assigned in initComponents.
        initComponents();
        setListener();
    }

    @Override
    public void onBackPressed() {
        // Instead of returning to a previous screen, this starts a new DashboardActivity with the
        // identity extras and finishes this activity.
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
        finish();
    }

    /**
     * Fills the vehicle spinner with one registration number per vehicle, in list order. The Next
     * handler later forwards the selected text as selectedCar. An empty list leaves the spinner
     * with no items, so getSelectedItem returns null.
     */
    public void populateCutomerVehicleList(List<CustomerVehicle> list) {
        List<String> CutomerVehicleList = new LinkedList<String>();
        for (CustomerVehicle customerVehicle : list) {
            CutomerVehicleList.add(customerVehicle.getRegistrationNumber());
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, CutomerVehicleList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        evListSpinner.setAdapter(spinnerArrayAdapter);
    }

    public void failedToFetchVehiclesInfo() {

    }

    /**
     * position must lie between 0 and list.size() - 1, or LinkedList.get throws
     * IndexOutOfBoundsException. The button state is re-evaluated straight after the choice is
     * stored.
     */
    void setSelectedPaymentMethod(int position) {
        selectedPaymentMethod = list.get(position);
        validateValues();
    }

    /**
     * Hides Next first so that no earlier state survives, then shows it only if one branch below
     * matches.
     */
    public void validateValues() {
        nextButton.setVisibility(View.INVISIBLE);
        // Every branch needs both boxes checked. With either box unchecked, only the final else
        // can run.
        boolean isChecked = checkBox1.isChecked() && checkBox2.isChecked();
        if (isThisClientDriver && isChecked) {
            nextButton.setVisibility(View.VISIBLE);
        } else if (!isThisClientDriver && isChecked && walletBalance.compareTo(amountToPayBigDecimal) == 1 && (amountToPayBigDecimal.compareTo(BigDecimal.ZERO) == 0)) {
            nextButton.setVisibility(View.VISIBLE);
        } else if (selectedPaymentMethod != null && isChecked) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    public void initComponents() {
        ratingBar = findViewById(R.id.appCompatImageView);
        checkBox1 = findViewById(R.id.checkBox);
        checkBox2 = findViewById(R.id.checkBox2);

        // The station's total rating fills the RatingBar. machineConnector.rating is shown
        // separately as text further down.
        ratingBar.setRating(machineConnector.chargingStationTotalRating);
        MyVehicleService myVehicleService = new MyVehicleService(ChargerSelectedActivity.this);
        evListSpinner = findViewById(R.id.editText3);
        MobileApplication mobileApplication = new MobileApplication();
        mobileApplication.applicationId = applicationId;
        mobileApplication.mobileNumber = mobileNumber;
        // Drivers and customers fetch vehicles through different calls. Both calls receive this
        // activity and a MobileApplication carrying only applicationId and mobileNumber.
        if (isThisClientDriver) {
            myVehicleService.getDriverVehicleData(ChargerSelectedActivity.this, mobileApplication);
        } else {
            myVehicleService.getVehicleData(ChargerSelectedActivity.this, mobileApplication);
        }

        /* Check if customer has provided rating for this point */
        if (machineConnector != null) {
            CustomerChargingStationRatingService customerChargingStationRatingService = new CustomerChargingStationRatingService(ChargerSelectedActivity.this);
            // The rating lookup is keyed by the connector's qrCode, applicationId and
            // mobileNumber. Its answer reaches this screen only through setHasCustomerRated.
            customerChargingStationRatingService.hasCustomerRated(ChargerSelectedActivity.this, machineConnector.qrCode, applicationId, mobileNumber);
        }

        transactionPolicyTextView = findViewById(R.id.transactionPolicy);

        paymentMethodRecyclerView = findViewById(R.id.recyclerView2);
        // The insertion order below fixes the indices used by setSelectedPaymentMethod.
        list = new LinkedList<>();
        PaymentMethod paymentMethod1 = new PaymentMethod("Paytm", R.drawable.paytm);
        list.add(paymentMethod1);

        PaymentMethod paymentMethod2 = new PaymentMethod("CCAvenue", R.drawable.ccavenue);
        list.add(paymentMethod2);

        paymentMethodRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter receives this activity twice, once as a context and once as its last
        // argument.
        paymentGatewayRecycler = new PaymentGatewayRecycler(this, list, paymentMethodRecyclerView, ChargerSelectedActivity.this);
        // nextButton is found only here, after the lookups above have been started. setListener
        // hides it before anything can show it.
        nextButton = findViewById(R.id.appCompatButton);

        connectorTextView = findViewById(R.id.textView18);
        connectorTextView.setText(machineConnector.qrCode);

        /*Charging Station Type*/
        chargingStationType = findViewById(R.id.textView19);

        // Only station type "A" relabels the view and adds a left drawable. Null or any other
        // value leaves the layout's text.
        if (machineConnector.chargingStationType != null) {
            if (machineConnector.chargingStationType.equals("A")) {
                chargingStationType.setText("Private-Access");
                chargingStationType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.private_access_charging_station, 0, 0, 0);
            }
        }

        machineConnectorChargerTypeTextView = findViewById(R.id.textView21);
        machineConnectorChargerTypeTextView.setText(machineConnector.currentType);

        machineConnectorPriceTextView = findViewById(R.id.textView25);
        machineConnectorPriceTextView.setText("\u20b9 " + machineConnector.rate);

        machineConnectorIdTextView = findViewById(R.id.textView23);
        // String.valueOf gives text whatever the field's type. An int passed straight to setText
        // would be read as a string resource id.
        String connectorCode = String.valueOf(machineConnector.connectorCode);
        machineConnectorIdTextView.setText(connectorCode);

        machineConnectorRatingsTextView = findViewById(R.id.textView27);
        machineConnectorRatingsTextView.setText(machineConnector.rating);

        connectorImage = findViewById(R.id.imageView11);

        // Several spellings of each connector are matched without regard to case, so "type 2" and
        // "TYPE2" both pick the Type 2 image. A type matching no branch keeps the layout's default
        // image, while the label still reads "Plug: " plus the type.
        if (machineConnector != null && machineConnector.connectorType != null) {
            connectorImage = findViewById(R.id.imageView11);
            String connectorType = machineConnector.connectorType;
            connectorTypeTextView = findViewById(R.id.textView29);
            connectorTypeTextView.setText("Plug: " + connectorType);
            if (connectorType.equalsIgnoreCase("Type-2") || connectorType.equalsIgnoreCase("Type2") ||
                    connectorType.equalsIgnoreCase("Type 2") || connectorType.equalsIgnoreCase("IEC 62196") ||
                    connectorType.equalsIgnoreCase("IEC62196") || connectorType.equalsIgnoreCase("IEC-62196")) {
                connectorImage.setImageResource(R.drawable.connector_type_2);
            } else if (connectorType.equalsIgnoreCase("Type-1") || connectorType.equalsIgnoreCase("Type1") || connectorType.equalsIgnoreCase("Type 1")) {
                connectorImage.setImageResource(R.drawable.type1);
            } else if (connectorType.equalsIgnoreCase("IEC 60309") || connectorType.equalsIgnoreCase("Bharat AC-001") || connectorType.equalsIgnoreCase("Industrial socket")) {
                connectorImage.setImageResource(R.drawable.iec_industrial_socket);
            } else if (connectorType.equalsIgnoreCase("CHAdeMO")) {
                connectorImage.setImageResource(R.drawable.chademo);
            } else if (connectorType.equalsIgnoreCase("GB/T") || connectorType.equalsIgnoreCase("Bharat DC-001")) {
                connectorImage.setImageResource(R.drawable.connector_gbt);
            } else if (connectorType.equalsIgnoreCase("tesla")) {
                connectorImage.setImageResource(R.drawable.connector_tesla);
            } else if (connectorType.equalsIgnoreCase("ccs2") || connectorType.equalsIgnoreCase("ccs 2") || connectorType.equalsIgnoreCase("ccs-2") || connectorType.equalsIgnoreCase("ccs")) {
                connectorImage.setImageResource(R.drawable.connector_ccs2);
            }
        }

        amountToPayTextView = findViewById(R.id.tvHowMuch);
        // The amount is shown exactly as it arrived, with no formatting.
        amountToPayTextView.setText(amountToPay);

    }

    public void setListener() {
        transactionPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChargerSelectedActivity.this, PrivacyPolicyActivity.class);
                // The DISPLAY_CONTENT value "transactionPolicy" tells PrivacyPolicyActivity which
                // text to show.
                intent.putExtra("DISPLAY_CONTENT", "transactionPolicy");
                startActivity(intent);
            }
        });

        // Next stays hidden until validateValues finds both checkboxes checked and one of its
        // conditions met.
        nextButton.setVisibility(View.INVISIBLE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A driver skips payment entirely. StatusActivity receives transactionState "1"
                // with a success message. This activity is not finished, so pressing back returns
                // here.
                if (isThisClientDriver) {//Driver is charging
                    Intent intent = new Intent(ChargerSelectedActivity.this, StatusActivity.class);
                    intent.putExtra("USER_TYPE", userType);
                    intent.putExtra("LANGUAGE", language);
                    intent.putExtra("MOBILE_NUMBER", mobileNumber);
                    intent.putExtra("applicationId", applicationId);
                    intent.putExtra("PIN", pin);
                    intent.putExtra("FIRST_NAME", firstName);
                    intent.putExtra("LAST_NAME", lastName);
                    intent.putExtra("EMAIL", emailId);
                    intent.putExtra("amount", String.valueOf(amount));
                    intent.putExtra("amountToPay", String.valueOf(amountToPay));
                    intent.putExtra("machineConnector", machineConnector);
                    intent.putExtra("kwhQuantity", kwhQuantity);
                    intent.putExtra("COMING_FROM_WALLET", false);
                    intent.putExtra("isThisClientDriver", true);

                    // The order id comes from ServiceUtility.randInt with bounds 0 and 9999999. It
                    // is generated locally and is not tied to any record.
                    Integer orderId = ServiceUtility.randInt(0, 9999999);
                    intent.putExtra("transStatus", "Transaction Successful!");
                    intent.putExtra("orderId", orderId.toString());
                    intent.putExtra("transactionState", String.valueOf(1));
                    // Forwards null when the spinner has no items, for example before vehicles
                    // load or when the user has none.
                    intent.putExtra("selectedCar", evListSpinner.getSelectedItem() == null ? null : evListSpinner.getSelectedItem().toString());
                    intent.putExtra("HAS_CUSTOMER_RATED", hasCustomerRated);
                    startActivity(intent);
                } else {//Customer is charging
                    // This repeats the wallet condition from validateValues, adding null checks
                    // because the fields stay null without a connector. The activity finishes, so
                    // back does not return here.
                    if (amountToPayBigDecimal != null && walletBalance != null && walletBalance.compareTo(amountToPayBigDecimal) == 1 && (amountToPayBigDecimal.compareTo(BigDecimal.ZERO) == 0)) {
                        String orderId = String.valueOf(ServiceUtility.randInt(0, 9999999)).toString();
                        Intent intent = new Intent(ChargerSelectedActivity.this, StatusActivity.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("COMING_FROM_WALLET", false);
                        intent.putExtra("PIN", pin);
                        intent.putExtra("FIRST_NAME", firstName);
                        intent.putExtra("LAST_NAME", lastName);
                        intent.putExtra("EMAIL", emailId);
                        intent.putExtra("HAS_CUSTOMER_RATED", hasCustomerRated);
                        intent.putExtra("USER_TYPE", userType);
                        intent.putExtra("LANGUAGE", language);
                        intent.putExtra("MOBILE_NUMBER", mobileNumber);
                        intent.putExtra("applicationId", applicationId);
                        intent.putExtra("machineConnector", machineConnector);
                        intent.putExtra("amount", amount);
                        intent.putExtra("amountToPay", amountToPay);
                        intent.putExtra("kwhQuantity", kwhQuantity);
                        intent.putExtra("transactionState", "1");
                        intent.putExtra("isThisClientDriver", false);
                        intent.putExtra("qrCode", machineConnector.qrCode);
                        intent.putExtra("transStatus", "Transaction Successful!");
                        startActivity(intent);
                        finish();
                    } else if (selectedPaymentMethod != null) {
                        // Method names are compared without regard to case against the names given
                        // in initComponents. A name matching neither does nothing.
                        if (selectedPaymentMethod.methodName.equalsIgnoreCase("CCAvenue")) {
                            String order_id = String.valueOf(ServiceUtility.randInt(0, 9999999)).toString();
                            Intent intent = new Intent(ChargerSelectedActivity.this, WebviewActivity.class);
                            intent.putExtra("USER_TYPE", userType);
                            intent.putExtra("LANGUAGE", language);
                            intent.putExtra("MOBILE_NUMBER", mobileNumber);
                            intent.putExtra("applicationId", applicationId);
                            intent.putExtra("PIN", pin);
                            intent.putExtra("FIRST_NAME", firstName);
                            intent.putExtra("LAST_NAME", lastName);
                            intent.putExtra("EMAIL", emailId);
                            intent.putExtra("COMING_FROM_WALLET", false);
                            intent.putExtra("isThisClientDriver", isThisClientDriver);
                            intent.putExtra("amount", String.valueOf(amount));
                            intent.putExtra("amountToPay", String.valueOf(amountToPay));
                            intent.putExtra("kwhQuantity", kwhQuantity);
                            intent.putExtra("machineConnector", machineConnector);
                            intent.putExtra("orderId", order_id);
                            intent.putExtra("access_code", "YOUR_ACCESS_CODE");
                            intent.putExtra("merchant_id", "YOUR_MERCHANT_ID");
                            intent.putExtra("order_id", order_id);
                            intent.putExtra("currency", "INR");
                            // Putting "amount" a second time replaces the earlier value, so
                            // WebviewActivity reads amountToPay under both "amount" and
                            // "amountToPay".
                            intent.putExtra("amount", String.valueOf(amountToPay));
                            // The redirect and cancel URLs are the same handler on
                            // ApplicationSettings.paymentServer. The RSA key URL is a separate
                            // page on that server.
                            intent.putExtra("redirect_url", ApplicationSettings.paymentServer + "ccavResponseHandler.jsp");
                            intent.putExtra("cancel_url", ApplicationSettings.paymentServer + "ccavResponseHandler.jsp");
                            intent.putExtra("rsa_key_url", ApplicationSettings.paymentServer + "GetRSA.jsp");
                            intent.putExtra("HAS_CUSTOMER_RATED", hasCustomerRated);
                            startActivity(intent);
                            finish();
                        } else if (selectedPaymentMethod.methodName.equalsIgnoreCase("Paytm")) {
                            // Unlike the other customer branches, this one does not call finish,
                            // so back returns to this screen.
                            Intent intent = new Intent(ChargerSelectedActivity.this, PaytmActivity.class);
                            intent.putExtra("USER_TYPE", userType);
                            intent.putExtra("LANGUAGE", language);
                            intent.putExtra("MOBILE_NUMBER", mobileNumber);
                            intent.putExtra("applicationId", applicationId);
                            intent.putExtra("PIN", pin);
                            intent.putExtra("FIRST_NAME", firstName);
                            intent.putExtra("LAST_NAME", lastName);
                            intent.putExtra("EMAIL", emailId);
                            intent.putExtra("amount", String.valueOf(amount));
                            intent.putExtra("amountToPay", String.valueOf(amountToPay));
                            intent.putExtra("machineConnector", machineConnector);
                            intent.putExtra("kwhQuantity", kwhQuantity);
                            intent.putExtra("COMING_FROM_WALLET", false);
                            intent.putExtra("isThisClientDriver", isThisClientDriver);
                            intent.putExtra("HAS_CUSTOMER_RATED", hasCustomerRated);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        // Toggling either box re-runs validateValues, so Next appears or disappears at once.
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                validateValues();
            }
        });

        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                validateValues();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * Only stores the flag and refreshes nothing on screen. The value is read when Next is
     * clicked.
     */
    public void setHasCustomerRated(boolean hasCustomerRated) {
        this.hasCustomerRated = hasCustomerRated;
    }
}
