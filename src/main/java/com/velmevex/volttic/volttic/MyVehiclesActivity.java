/*
 * Shows the customer's vehicles in a list and lets them add, edit or delete one through a single
 * bottom sheet form. onCreate reads the application id, language, mobile number and user type from
 * the launching Intent. It packs the number and id into a MobileApplication that every
 * MyVehicleService call carries, then requests the list and builds the views. The service answers
 * through populateVehicleList and failedToFetchVehiclesInfo. The one form serves both add and
 * edit: OPERATIONTYPE and selectedCustomerVehicle decide which service call the submit button
 * makes, and openEditVehicle, the floating button, the cross button and closeBottomSheet switch
 * between the modes.
 */
package com.velmevex.volttic.volttic;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmevex.volttic.volttic.pojo.CustomerVehicle;
import com.velmevex.volttic.volttic.pojo.MobileApplication;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.LinkedList;
import java.util.List;

public class MyVehiclesActivity extends AppCompatActivity
        implements MyVehicleAdapter.ItemClickListener {

    private NetworkConnectivityManager networkConnectivityManager;
    private ProgressBar progressBar;
    private MyVehicleAdapter myVehicleAdapter;
    private RecyclerView myVehiclesRecycler;
    private BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;
    private MobileApplication mobileApplication;
    private AppCompatButton addVehicleButton;
    private TextView addEditHeading;
    /**
     * Vehicle currently loaded into the form for editing; editVehicleData copies its customer code
     * and code onto the submitted data so the server updates that record.
     */
    private CustomerVehicle selectedCustomerVehicle;
    private ImageView backArrow;
    private TextView activityName;
    private ImageView crossButton;
    private String applicationId;
    private String language;
    private String mobileNumber;
    private String userType;
    private EditText manufacturerEditText;
    private EditText modelEditText;
    private AppCompatSpinner vehicleTypeSpinner;
    private AppCompatSpinner yearsSpinner;
    private EditText registrationNumberEditText;
    private EditText vinNumberEditText;

    /**
     * Mode codes compared by the submit handler; only the fact that they differ from each other
     * and from 0 matters.
     */
    private int OPERATION_TYPE_ADD = 101, OPERATION_TYPE_EDIT = 102;
    /**
     * Starts at 0, which matches neither mode, until initComponents sets add mode; while it is 0
     * the submit button builds a vehicle but sends nothing.
     */
    private int OPERATIONTYPE = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vehicles);

        progressBar = findViewById(R.id.progressBar);
        // Stays hidden until checkNetworkConnectivity or a submit starts a request.
        this.progressBar.setVisibility(View.INVISIBLE);
        Intent intent = getIntent();
        applicationId=intent.getStringExtra("applicationId");
        language=intent.getStringExtra("LANGUAGE");
        mobileNumber=intent.getStringExtra("MOBILE_NUMBER");
        userType=intent.getStringExtra("USER_TYPE");

        backArrow=findViewById(R.id.ivToolbarBack);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
        activityName=findViewById(R.id.activityName);
        activityName.setText(R.string.my_vehicles);
        mobileApplication=new MobileApplication();
        // Only the mobile number and application id go into the request object; language and user
        // type are read but not used in this class.
        mobileApplication.mobileNumber=mobileNumber;
        mobileApplication.applicationId=applicationId;

        networkConnectivityManager = new NetworkConnectivityManager(this,this);
        // This runs before initComponents, so the adapter does not exist yet when the request
        // starts. Android calls onResume right after onCreate, so a fresh launch reaches
        // checkNetworkConnectivity a second time.
        checkNetworkConnectivity();
        initComponents();


    }



    /**
     * Returns the form to add mode and hides the sheet: clears the selected vehicle, resets the
     * heading, button text and mode, and empties the four text fields. The spinners keep their
     * current selection.
     */
    public void closeBottomSheet(){
        this.selectedCustomerVehicle=null;
        this.addEditHeading.setText(R.string.add_new_vehicle);
        this.addVehicleButton.setText(R.string.add_vehicle);
        this.OPERATIONTYPE=this.OPERATION_TYPE_ADD;


        // The setState call is skipped when the sheet is already collapsed.
        if(this.bottomSheetBehavior.getState()!=BottomSheetBehavior.STATE_COLLAPSED){
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        if(this.manufacturerEditText!=null){

            this.manufacturerEditText.setText("");

        }
        if(this.modelEditText!=null){

            this.modelEditText.setText("");

        }
        if(this.registrationNumberEditText!=null){

            this.registrationNumberEditText.setText("");

        }
        if(this.vinNumberEditText!=null){

            this.vinNumberEditText.setText("");

        }

    }

    /**
     * Starts a list fetch when online, showing the progress bar until populateVehicleList or
     * failedToFetchVehiclesInfo hides it. When offline it only shows the connectivity dialog and
     * fetches nothing.
     */
    public void checkNetworkConnectivity() {
        if (networkConnectivityManager.isConnected()) {

            if(this.progressBar.getVisibility()!=View.VISIBLE ){
                this.progressBar.setVisibility(View.VISIBLE);
            }

            getVehicleData();
        } else {
            networkConnectivityManager.showNetworkConnectivityDialog();
        }

    }


    /**
     * Refetches on every return to the screen, so the list reflects changes made while it was
     * away.
     */
    @Override
    public void onResume(){
        super.onResume();
        checkNetworkConnectivity();
    }

    @Override
    public void onBackPressed() {

            finish();

    }

    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * The result is not returned here; MyVehicleService reports back through this activity's
     * callbacks. Anything thrown while starting the request is only printed.
     */
    void getVehicleData() {
        try {
            MyVehicleService myVehicleService = new MyVehicleService(this);
             myVehicleService.getVehicleData(this,mobileApplication);

        } catch (Throwable t) {
           t.printStackTrace();
        }
    }



    /**
     * Hides the progress bar and replaces the adapter's contents with the fetched vehicles.
     */
    public void populateVehicleList(List<CustomerVehicle> customerVehicles) {

        if(this.progressBar.getVisibility()==View.VISIBLE){
            this.progressBar.setVisibility(View.INVISIBLE);
        }

        this.myVehicleAdapter.updateList(customerVehicles);
    }

    public void failedToFetchVehiclesInfo() {
        this.progressBar.setVisibility(View.INVISIBLE);
        AlertDialog.Builder alertDailogBuilder = new AlertDialog.Builder(this);
        alertDailogBuilder.setTitle(R.string.notification);
        alertDailogBuilder.setMessage(R.string.could_not_fetch_vehicle);
        alertDailogBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onBackPressed finishes the activity, so dismissing this error leaves the
                        // screen.
                        onBackPressed();
                    }
                });
        alertDailogBuilder.create().show();
    }

    /**
     * Wires the list, the cross button and the submit button, then builds the bottom sheet and
     * spinners. The submit handler reads the spinners, so initializeBottomSheet must have run
     * before any click; calling it at the end here ensures that.
     */
    public void initComponents(){

       this.addEditHeading= findViewById(R.id.textView1);
       // Empty until populateVehicleList passes the fetched vehicles to updateList.
       LinkedList<CustomerVehicle> arrayList = new LinkedList<>();
        crossButton=findViewById(R.id.imageView13) ;
       myVehiclesRecycler=findViewById(R.id.myVehiclesRecycler);
       myVehicleAdapter = new MyVehicleAdapter(this, arrayList,this);
        myVehiclesRecycler.setLayoutManager(new LinearLayoutManager(this));
        myVehicleAdapter.setClickListener(this);
        myVehiclesRecycler.setAdapter(myVehicleAdapter);
        // Hides the sheet and returns to add mode, but unlike closeBottomSheet it leaves the field
        // contents in place.
        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                selectedCustomerVehicle=null;
                addEditHeading.setText("ADD NEW VEHICLE");
                addVehicleButton.setText("Add Vehicle");
            OPERATIONTYPE=OPERATION_TYPE_ADD;
            }
        });


        addVehicleButton=findViewById(R.id.appCompatButton4);
        manufacturerEditText=findViewById(R.id.editText1);
        modelEditText=findViewById(R.id.editText2);
        registrationNumberEditText=findViewById(R.id.editText5);
        vinNumberEditText=findViewById(R.id.editText6);
        // Sets add mode as the starting state, replacing the initial 0.
        OPERATIONTYPE=OPERATION_TYPE_ADD;
        // Builds a new CustomerVehicle from the current form values on every press and routes it
        // by mode. Validation and the network call happen in addVehicleData or editVehicleData.
        addVehicleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerVehicle customerVehicle=new CustomerVehicle();
                customerVehicle.setModel(modelEditText.getText().toString());
                customerVehicle.setManufacturer(manufacturerEditText.getText().toString());
                customerVehicle.setYear(yearsSpinner.getSelectedItem().toString());
                customerVehicle.setVehicleType(vehicleTypeSpinner.getSelectedItem().toString());
                customerVehicle.setRegistrationNumber(registrationNumberEditText.getText().toString());
                customerVehicle.setVinNumber(vinNumberEditText.getText().toString());


                if(OPERATIONTYPE==OPERATION_TYPE_ADD) {

                    MyVehiclesActivity.this.addVehicleData(
                            customerVehicle);

                }else if(OPERATIONTYPE==OPERATION_TYPE_EDIT){
                    MyVehiclesActivity.this.editVehicleData(
                            customerVehicle);

                }
            }
        });
       initializeBottomSheet();

    }

    /**
     * Validates the form, then sends an update for the vehicle picked in openEditVehicle. Its
     * precondition is that selectedCustomerVehicle is set, which holds whenever OPERATIONTYPE is
     * edit, because only openEditVehicle sets edit mode.
     */
    void editVehicleData(CustomerVehicle customerVehicle) {
        try {

            // Manufacturer is trimmed before the length test, so "  " is rejected. Model and
            // registration are only rejected when null or empty, and VIN is not checked at all.
            if(customerVehicle.getManufacturer()==null||customerVehicle.getManufacturer().trim().length()==0){
                Toast.makeText(getApplicationContext(), "Please enter vehicle manufacturer.", Toast.LENGTH_LONG).show();
                return;
            }
            if(customerVehicle.getModel()==null||customerVehicle.getModel().length()==0){
                Toast.makeText(getApplicationContext(), "Please enter vehicle model.", Toast.LENGTH_LONG).show();


                return;
            }
            if(customerVehicle.getRegistrationNumber()==null||customerVehicle.getRegistrationNumber().length()==0){
                Toast.makeText(getApplicationContext(), "Please enter registration number.", Toast.LENGTH_LONG).show();
                return;
            }


            if (networkConnectivityManager.isConnected()) {
                this.progressBar.setVisibility(View.VISIBLE);
                // The new object from the submit handler has no identity of its own, so both codes
                // are taken from the vehicle being edited.
                customerVehicle.setCustomerCode(selectedCustomerVehicle.getCustomerCode());
                customerVehicle.setCode(selectedCustomerVehicle.getCode());
                MyVehicleService myVehicleService = new MyVehicleService(this);
                myVehicleService.editCustomerVehicleData(this,customerVehicle,mobileApplication);

            } else {
                networkConnectivityManager.showNetworkConnectivityDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Same three checks as editVehicleData, then sends the vehicle as new, with no codes set.
     */
    void addVehicleData(CustomerVehicle customerVehicle) {
        try {

            if(customerVehicle.getManufacturer()==null||customerVehicle.getManufacturer().trim().length()==0){
                Toast.makeText(getApplicationContext(), "Please enter vehicle manufacturer.", Toast.LENGTH_LONG).show();
                return;
            }
            if(customerVehicle.getModel()==null||customerVehicle.getModel().length()==0){
                Toast.makeText(getApplicationContext(), "Please enter vehicle model.", Toast.LENGTH_LONG).show();


                return;
            }
            if(customerVehicle.getRegistrationNumber()==null||customerVehicle.getRegistrationNumber().length()==0){
                Toast.makeText(getApplicationContext(), "Please enter registration number.", Toast.LENGTH_LONG).show();
                return;
            }


            if (networkConnectivityManager.isConnected()) {
                this.progressBar.setVisibility(View.VISIBLE);
                MyVehicleService myVehicleService = new MyVehicleService(this);
                myVehicleService.addCustomerVehicleData(this,customerVehicle,mobileApplication);

            } else {
                networkConnectivityManager.showNetworkConnectivityDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    FloatingActionButton buttonBottomSheetPersistent;
    ConstraintLayout bottomSheet;
    /**
     * Hooks the sheet's behaviour, the floating button and both spinners. With peek height 0 the
     * collapsed sheet is fully hidden, and the callback keeps the floating button visible only
     * while the sheet is collapsed.
     */
    void initializeBottomSheet(){
        bottomSheetBehavior = BottomSheetBehavior.from(this.bottomSheet=findViewById(R.id.bottom_sheet_behavior_id));
        buttonBottomSheetPersistent=findViewById(R.id.fab);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.setPeekHeight(0);

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (BottomSheetBehavior.STATE_COLLAPSED == newState) {
                    // Peek height is set back to 0 on every collapse so the sheet stays fully
                    // hidden.
                    bottomSheetBehavior.setPeekHeight(0);
                    buttonBottomSheetPersistent.setVisibility(View.VISIBLE);

                }
                if (BottomSheetBehavior.STATE_EXPANDED == newState) {
                    buttonBottomSheetPersistent.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        // Always switches to add mode, even from an edit, then toggles the sheet open or closed.
        buttonBottomSheetPersistent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OPERATIONTYPE=OPERATION_TYPE_ADD;
                addEditHeading.setText("ADD NEW VEHICLE");
                addVehicleButton.setText("Add Vehicle");
                    if(bottomSheetBehavior.getState()==BottomSheetBehavior.STATE_EXPANDED){
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }else{
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }

            }
        });

        yearsSpinner = findViewById(R.id.editText4);

        List<String> categories = new LinkedList<String>();
        // Offers years 2000 through 2049, which is 50 entries, oldest first, so the default
        // selection is 2000.
        for(int i=2000;i<2050;i++){
            categories.add(String.valueOf(i));
        }


        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        yearsSpinner.setAdapter(dataAdapter);


        vehicleTypeSpinner = findViewById(R.id.editText3);

        List<String> types = new LinkedList<String>();
        // openEditVehicle selects the stored type by exact string match against these three
        // labels.
        types.add("Two wheeler");
        types.add("Three wheeler");
        types.add("Four wheeler");


        // Creating adapter for spinner
        ArrayAdapter<String> typespinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types);

        // Drop down layout style
        typespinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        vehicleTypeSpinner.setAdapter(typespinnerAdapter);

    }


    /**
     * Asks before deleting; the dialog's textViewEdit only dismisses it, while textViewMyvehicle
     * dismisses it and calls deleteVehicle.
     */
    public void deleteVehicleConfirmationDialog(final CustomerVehicle customerVehicle){

        AlertDialog.Builder builder  = new AlertDialog.Builder(this);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // Inflating against the content view gives the layout parent-based parameters;
        // attachToRoot false leaves the view for the dialog to attach.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.delete_vehicle_alert_dialog, viewGroup, false);
        builder.setView(dialogView);
        final  AlertDialog alertDialog=builder.create();

        TextView textViewEdit=dialogView.findViewById(R.id.textViewEdit);
        TextView textViewDelete=dialogView.findViewById(R.id.textViewMyvehicle);
        textViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        textViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                deleteVehicle(customerVehicle);
            }
        });

        alertDialog.show();


    }

    /**
     * Switches the form to edit mode for the given vehicle, opens the sheet if it is collapsed,
     * and fills the fields and spinners from the vehicle.
     */
    void openEditVehicle(CustomerVehicle customerVehicle){
        addEditHeading.setText("Edit VEHICLE");
        OPERATIONTYPE=OPERATION_TYPE_EDIT;
        addVehicleButton.setText("Edit Vehicle");
        selectedCustomerVehicle=customerVehicle;
        if(bottomSheetBehavior.getState()==BottomSheetBehavior.STATE_COLLAPSED){
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        modelEditText.setText(customerVehicle.getModel());
        manufacturerEditText.setText(customerVehicle.getManufacturer());
        registrationNumberEditText.setText(customerVehicle.getRegistrationNumber());
        vinNumberEditText.setText(customerVehicle.getVinNumber());
        try {

            // getPosition looks up the stored value by equality in the adapter. Any exception here
            // is swallowed so the form still opens with the previous selection.
            vehicleTypeSpinner.setSelection(((ArrayAdapter)vehicleTypeSpinner.getAdapter()).
                    getPosition(customerVehicle.getVehicleType()));
        }catch (Exception e ){

        }

        try {

            yearsSpinner.setSelection(((ArrayAdapter)yearsSpinner.getAdapter()).
                    getPosition(customerVehicle.getYear()));
        }catch (Exception e ){

        }
    }



    /**
     * Sends the delete request directly: unlike add and edit it checks no connectivity and shows
     * no progress bar, and exceptions are discarded.
     */
    void deleteVehicle(CustomerVehicle customerVehicle) {
        try {

            MyVehicleService myVehicleService = new MyVehicleService(this);
            myVehicleService.deleteCustomerVehicle(this,customerVehicle,mobileApplication);

        } catch (Exception e) {
        }

    }
}
