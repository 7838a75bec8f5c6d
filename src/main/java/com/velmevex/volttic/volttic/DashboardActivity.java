/*
 * Home screen shown after sign-in. It reads the user's session values from the launching intent,
 * greets the user, builds a side drawer with a profile header, and wires tile buttons that open
 * the other screens. Every tile handler first calls checkNetworkConnectivity and opens nothing
 * when that reports no connection, while drawer items open their screens without that check. Each
 * target screen receives some of the session values as extras, and the profile, settings, charging
 * and sign-out routes also finish this activity. When launched with a rating request, it then
 * shows a dialog that posts a star rating for the given charger connector.
 */
package com.velmevex.volttic.volttic;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.core.content.ContextCompat;

import com.velmevex.volttic.volttic.pojo.MachineConnector;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

public class DashboardActivity extends AppCompatActivity{

    TextView userTextView;

    /**
     * Built in createSideNavigationView and passed to the drawer builder; it holds a single
     * profile item made from the name and email extras.
     */
    AccountHeader headerResult;

    /**
     * Assigned in createSideNavigationView during onCreate; the burger button's listener
     * dereferences it at click time.
     */
    Drawer drawer;

    /**
     * Session values copied from the launching intent's extras in onCreate. Each is null when its
     * extra is absent, and they are forwarded as extras to the screens opened from here.
     */
    String language;
    String emailId;
    String mobileNumber;
    String applicationId;
    String firstName;
    String lastName;
    String userType;
    String pin;
    /**
     * Tile views looked up by id in initComponents; setListener dereferences them, so it must run
     * after that lookup.
     */
    ImageView locateCharge;
    ImageView walletButton;
    AppCompatButton startChargingButton;
    ImageView burgerMenuButton;
    ImageView historyButton;
    ImageView myVehicles;
    ImageView ledgerButton;
    ImageView reservation;
    /**
     * The drawer items' identifiers, which the drawer click switch uses as its case labels.
     */
    final int home_identifier = 1;
    final int profile_identifier = 2;
    final int aboutUs_identifier = 3;
    final int contactUs_identifier = 4;
    final int reportIssue_identifier = 5;
    final int policy_identifier = 6;
    final int settings_identifier = 7;
    final int faq_identifier = 8;
    final int signOut_identifier = 9;

    /**
     * True only when the launching intent carries REQUEST_FOR_RATING as true; onCreate then reads
     * the machineConnector parcelable and shows the rating dialog once.
     */
    boolean requestForRating = false;

    NetworkConnectivityManager networkConnectivityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Intent intent = getIntent();
        // All extras are read before any view setup: initComponents builds the greeting from
        // firstName, and createSideNavigationView builds the header from the names and email.
        language = intent.getStringExtra("LANGUAGE");
        applicationId = intent.getStringExtra("applicationId");
        mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
        firstName = intent.getStringExtra("FIRST_NAME");
        lastName = intent.getStringExtra("LAST_NAME");
        emailId = intent.getStringExtra("EMAIL");
        userType = intent.getStringExtra("USER_TYPE");
        pin = intent.getStringExtra("PIN");
        requestForRating = intent.getBooleanExtra("REQUEST_FOR_RATING", false);

        networkConnectivityManager = new NetworkConnectivityManager(this, this);

        // initComponents must precede setListener, which attaches listeners to the views found
        // there; in the other order the first setOnClickListener throws a NullPointerException.
        initComponents();
        createSideNavigationView();
        setListener();

        if(requestForRating){
            // Read only when a rating is requested; if the extra is absent this is null and
            // getCustomerRating shows nothing.
            MachineConnector machineConnector = intent.getParcelableExtra("machineConnector");
            getCustomerRating(machineConnector);
        }
    }

    /**
     * Shows a dialog with a rating bar for the given connector and does nothing when it is null.
     * Submit sends the bar's rating with the connector's QR code, the application id and the
     * mobile number, then dismisses; the close button only dismisses.
     */
    public void getCustomerRating(MachineConnector machineConnector){
        if(machineConnector != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            ViewGroup viewGroup = findViewById(android.R.id.content);
            // The content view is passed as parent only so the layout's root parameters resolve;
            // attachToRoot is false, so setView attaches the view to the dialog instead.
            View dialogView = LayoutInflater.from(this).inflate(R.layout.charging_review_dialog, viewGroup, false);
            builder.setView(dialogView);

            // The dialog is created before the listeners are set because both click handlers
            // dismiss this instance.
            final  AlertDialog alertDialog = builder.create();

            AppCompatButton appCompatButton = dialogView.findViewById(R.id.appCompatButton);
            FloatingActionButton closeButton = dialogView.findViewById(R.id.floatingActionButton);
            AppCompatRatingBar ratingBar = dialogView.findViewById(R.id.ratingView);

            // Created once per dialog so the submit handler can call it; it is given this activity
            // both here and in the call.
            final CustomerChargingStationRatingService customerChargingStationRatingService = new CustomerChargingStationRatingService(this);

            appCompatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    float rating = ratingBar.getRating();
                    // The int cast drops the fraction, so 4.5 stars is sent as 4; an untouched bar
                    // sends whatever rating the layout starts it at.
                    customerChargingStationRatingService.addCustomerRating(DashboardActivity.this, machineConnector.qrCode, applicationId, mobileNumber, (int)rating);
                    alertDialog.dismiss();
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        checkNetworkConnectivity();
    }

    /**
     * Returns true when connected; otherwise it shows the manager's connectivity dialog and
     * returns false. The switchTo methods use the result to decide whether to start their screen.
     */
    public boolean checkNetworkConnectivity(){
        if(!networkConnectivityManager.isConnected()){
            networkConnectivityManager.showNetworkConnectivityDialog();
            return false;
        }
        return true;
    }

    /**
     * Looks up the tiles and the greeting view by id, then sets the greeting to the localized hey
     * text, a space, the first name and an exclamation mark.
     */
    public void initComponents(){
        burgerMenuButton = findViewById(R.id.imageView9);
        historyButton = findViewById(R.id.imageView16);
        startChargingButton = findViewById(R.id.appCompatButton2);
        locateCharge = findViewById(R.id.imageView17);
        walletButton = findViewById(R.id.imageView171);
        ledgerButton = findViewById(R.id.imageView101);
        myVehicles = findViewById(R.id.imageView10);
        reservation = findViewById(R.id.imageView161);
        userTextView = findViewById(R.id.textView1);
        String subUserTextView = getResources().getString(R.string.hey);
        // If the FIRST_NAME extra was missing, string concatenation prints the literal word null
        // here.
        userTextView.setText(subUserTextView + " " + firstName + "!");
    }


    /**
     * Each tile forwards to its switchTo method. The burger button instead opens the drawer from
     * the left edge, which relies on drawer having been built in createSideNavigationView.
     */
    public void setListener(){
        reservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToReservation();
            }
        });

        myVehicles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToMyVehiclesActivity();
            }
        });

        ledgerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToLedgerActivity();
            }
        });

        locateCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToLocateChargerActivity();
            }
        });

        walletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToWalletActivity();
            }
        });

        burgerMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.getDrawerLayout().openDrawer(Gravity.LEFT);
            }
        });

        startChargingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToQRCodeScannerActivity();
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToHistoryActivity();
            }
        });
    }


    /**
     * Builds the account header and a drawer of nine items plus a divider. Clicks are handled by
     * the item's identifier, not its position, so the list order (FAQs placed before the divider
     * and sign-out) can change without touching the switch.
     */
    public void  createSideNavigationView(){
        headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.angryimg )
                .addProfiles(
                        new ProfileDrawerItem().withName(firstName + " "+lastName).withEmail(emailId).withIcon(getMyDrawable(R.drawable.ic_user))
                )
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean current) {
                        // Returning false means nothing here intercepts a profile tap, leaving the
                        // library's own handling to apply.
                        return false;
                    }
                })
                .build();


        // Each item's identifier is one of the constants above; names come from string resources
        // and icons are loaded through getMyDrawable.
        PrimaryDrawerItem homeItem = new PrimaryDrawerItem().withIdentifier(home_identifier).withName(R.string.home).withIcon(getMyDrawable(R.drawable.ic_icon_feather_home));
        PrimaryDrawerItem profile = new PrimaryDrawerItem().withIdentifier(profile_identifier).withName(R.string.profile).withIcon(getMyDrawable(R.drawable.ic_icon_awesome_user_circle));
        PrimaryDrawerItem aboutUs = new PrimaryDrawerItem().withIdentifier(aboutUs_identifier).withName(R.string.about_us).withIcon(getMyDrawable(R.drawable.ic_icon_feather_info));
        PrimaryDrawerItem contactUs = new PrimaryDrawerItem().withIdentifier(contactUs_identifier).withName(R.string.contact_us).withIcon(getMyDrawable(R.drawable.ic_contact2));
        PrimaryDrawerItem reportIssue = new PrimaryDrawerItem().withIdentifier(reportIssue_identifier).withName(R.string.report_issue).withIcon(getMyDrawable(R.drawable.ic_icon_material_report));
        PrimaryDrawerItem policy = new PrimaryDrawerItem().withIdentifier(policy_identifier).withName(R.string.policy).withIcon(getMyDrawable(R.drawable.ic_policy));
        PrimaryDrawerItem settings = new PrimaryDrawerItem().withIdentifier(settings_identifier).withName(R.string.settings).withIcon(getMyDrawable(R.drawable.ic_icon_feather_settings));
        PrimaryDrawerItem signOut = new PrimaryDrawerItem().withIdentifier(signOut_identifier).withName(R.string.sign_out).withIcon(getMyDrawable(R.drawable.ic_icon_ionic_ios_log_out));
        PrimaryDrawerItem FAQs = new PrimaryDrawerItem().withIdentifier(faq_identifier).withName(R.string.faqs).withIcon(getMyDrawable(R.drawable.faq));

        // create the drawer and remember the `Drawer` result object
        drawer = new DrawerBuilder()
                .withActivity(this)
                .addDrawerItems(
                        homeItem,
                        profile,
                        aboutUs,
                        contactUs,
                        reportIssue,
                        policy,
                        settings,
                        FAQs,
                        new DividerDrawerItem(),
                        signOut

                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

                        // flag becomes true only for Home. The returned !flag therefore reports
                        // every non-Home click as consumed, and only for Home lets the library
                        // apply its default handling, such as closing the drawer.
                        boolean flag = false;
                        // The library stores identifiers as long, and they are narrowed to int
                        // here.
                        switch((int) drawerItem.getIdentifier()){
                            case home_identifier:
                                flag = true;
                                break;

                            case profile_identifier:
                                // Profile receives the full set of session values, and this
                                // activity is then finished, removing it from the back stack.
                                Intent intent = new Intent(DashboardActivity.this, ProfileActivity.class);
                                intent.putExtra("USER_TYPE", userType);
                                intent.putExtra("LANGUAGE", language);
                                intent.putExtra("applicationId", applicationId);
                                intent.putExtra("MOBILE_NUMBER", mobileNumber);
                                intent.putExtra("PIN", pin);
                                intent.putExtra("FIRST_NAME", firstName);
                                intent.putExtra("LAST_NAME", lastName);
                                intent.putExtra("EMAIL", emailId);
                                startActivity(intent);
                                finish();
                                break;

                            case aboutUs_identifier:
                                // About us and policy open the same screen and differ only in the
                                // DISPLAY_CONTENT extra, aboutUs versus privacyPolicy.
                                Intent aboutUsIntent = new Intent(DashboardActivity.this, PrivacyPolicyActivity.class);
                                aboutUsIntent.putExtra("DISPLAY_CONTENT", "aboutUs");
                                startActivity(aboutUsIntent);
                                break;

                            case contactUs_identifier:
                                //contact us
                                Intent contactUsIntent = new Intent(DashboardActivity.this, ContactUsActivity.class);
                                startActivity(contactUsIntent);
                                break;
                            case reportIssue_identifier:
                                //report an issue
                                Intent reportIssueIntent = new Intent(DashboardActivity.this, ReportIssuesActivity.class);
                                reportIssueIntent.putExtra("LANGUAGE", language);
                                reportIssueIntent.putExtra("applicationId", applicationId);
                                reportIssueIntent.putExtra("MOBILE_NUMBER", mobileNumber);
                                reportIssueIntent.putExtra("USER_TYPE", userType);
                                startActivity(reportIssueIntent);
                                break;

                            case policy_identifier:
                                //policy
                                Intent policyIntent = new Intent(DashboardActivity.this, PrivacyPolicyActivity.class);
                                policyIntent.putExtra("DISPLAY_CONTENT", "privacyPolicy");
                                startActivity(policyIntent);
                                break;

                            case settings_identifier:
                                // This reuses the intent variable declared under the profile
                                // case. Java gives all cases one shared scope, so removing that
                                // declaration breaks this line.
                                intent = new Intent(DashboardActivity.this, SettingsActivity.class);
                                intent.putExtra("USER_TYPE", userType);
                                intent.putExtra("LANGUAGE", language);
                                intent.putExtra("applicationId", applicationId);
                                intent.putExtra("MOBILE_NUMBER", mobileNumber);
                                intent.putExtra("PIN", pin);
                                intent.putExtra("FIRST_NAME", firstName);
                                intent.putExtra("LAST_NAME", lastName);
                                intent.putExtra("EMAIL", emailId);
                                startActivity(intent);
                                finish();
                                break;

                            case faq_identifier:
                                // FAQs and contact us are started without any extras.
                                Intent faqIntent = new Intent(DashboardActivity.this, FAQActivity.class);
                                startActivity(faqIntent);
                                break;
                            case signOut_identifier:
                                // Sign-out sends the fixed user type REGISTERED, the language, the
                                // application id and the mobile number under the key mobileNumber,
                                // then finishes this activity; the names, email and PIN are not
                                // passed on.
                                Intent loginActivity = new Intent(DashboardActivity.this, RegisterLoginActivity.class);
                                loginActivity.putExtra("USER_TYPE", "REGISTERED");
                                loginActivity.putExtra("LANGUAGE", language);
                                loginActivity.putExtra("mobileNumber", mobileNumber);
                                loginActivity.putExtra("applicationId", applicationId);
                                startActivity(loginActivity);
                                finish();
                                break;
                        }

                        return !flag;
                    }
                })
                .withAccountHeader(headerResult) //set the AccountHeader we created earlier for the header
                .build();

        // Marks Home as the selected item.
        drawer.setSelection(home_identifier);
    }

    /**
     * Loads a drawable resource by id. From API 23 (M) it uses ContextCompat, and below that the
     * older Resources.getDrawable(int) call; both branches return the drawable for the same id.
     */
    public Drawable getMyDrawable(int drawable){
        Drawable myDrawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
             myDrawable = ContextCompat.getDrawable(this, drawable);
        } else {
             myDrawable = getResources().getDrawable(drawable);
        }
        return myDrawable;
    }

    /**
     * Reservation and ledger pass the fixed user type REGISTERED rather than the received
     * USER_TYPE, plus the language and the ids, and they leave the dashboard on the back stack.
     */
    public void switchToReservation(){
        if(checkNetworkConnectivity()) {
            Intent intent = new Intent(this, ReservationActivity.class);
            intent.putExtra("USER_TYPE", "REGISTERED");
            intent.putExtra("LANGUAGE", language);
            intent.putExtra("MOBILE_NUMBER", mobileNumber);
            intent.putExtra("applicationId", applicationId);
            startActivity(intent);
        }
    }

    public void switchToLedgerActivity(){
        if(checkNetworkConnectivity()) {
            Intent intent = new Intent(this, LedgerActivity.class);
            intent.putExtra("USER_TYPE", "REGISTERED");
            intent.putExtra("LANGUAGE", language);
            intent.putExtra("MOBILE_NUMBER", mobileNumber);
            intent.putExtra("applicationId", applicationId);
            startActivity(intent);
        }
    }

    /**
     * Opens the QR scanner with the full session set and finishes this activity, so backing out of
     * the scanner does not return to this instance.
     */
    private void switchToQRCodeScannerActivity() {
        if(checkNetworkConnectivity()) {
            Intent intent = new Intent(this, QRCodeScannerActivity.class);
            intent.putExtra("USER_TYPE", userType);
            intent.putExtra("LANGUAGE", language);
            intent.putExtra("applicationId", applicationId);
            intent.putExtra("MOBILE_NUMBER", mobileNumber);
            intent.putExtra("PIN", this.pin);
            intent.putExtra("FIRST_NAME", this.firstName);
            intent.putExtra("LAST_NAME", this.lastName);
            intent.putExtra("EMAIL", this.emailId);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Opens the map with only the fixed user type REGISTERED; no language or ids are passed.
     */
    private void switchToLocateChargerActivity() {
        if(checkNetworkConnectivity()) {
            Intent intent = new Intent(this, MapsActivity.class);
            intent.putExtra("USER_TYPE", "REGISTERED");
            startActivity(intent);
        }
    }

    /**
     * Wallet receives the full session set but, unlike the scanner, leaves the dashboard open.
     */
    public void switchToWalletActivity(){
        if(checkNetworkConnectivity()) {
            Intent intent = new Intent(this, WalletActivity.class);
            intent.putExtra("USER_TYPE", userType);
            intent.putExtra("LANGUAGE", language);
            intent.putExtra("applicationId", applicationId);
            intent.putExtra("MOBILE_NUMBER", mobileNumber);
            intent.putExtra("PIN", this.pin);
            intent.putExtra("FIRST_NAME", this.firstName);
            intent.putExtra("LAST_NAME", this.lastName);
            intent.putExtra("EMAIL", this.emailId);
            startActivity(intent);
        }
    }

    /**
     * History and my vehicles pass the received user type together with the mobile number,
     * language and application id.
     */
    private void switchToHistoryActivity() {
        if(checkNetworkConnectivity()) {
            Intent intent = new Intent(this, TransactionActivity.class);
            intent.putExtra("MOBILE_NUMBER", mobileNumber);
            intent.putExtra("USER_TYPE", userType);
            intent.putExtra("LANGUAGE", language);
            intent.putExtra("applicationId", applicationId);
            startActivity(intent);
        }
    }

    public void switchToMyVehiclesActivity(){
        if(checkNetworkConnectivity()) {
            Intent intent = new Intent(this, MyVehiclesActivity.class);
            intent.putExtra("MOBILE_NUMBER", mobileNumber);
            intent.putExtra("USER_TYPE", userType);
            intent.putExtra("LANGUAGE", language);
            intent.putExtra("applicationId", applicationId);
            startActivity(intent);
        }
    }


}
