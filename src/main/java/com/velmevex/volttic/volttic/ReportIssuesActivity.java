/*
 * Runs the issue-reporting screen. Four radio buttons pick a category, and each one shows or hides
 * the pin code field, the station picker, the issue-type picker, the comment box and the submit
 * button. The category list reaches populateReportIssuesList and the station list reaches
 * setChargingStations. Those stations are handed to a MapQueryProcessor that watches the pin code
 * field, and its matches come back through updateData to fill the station picker. The fields
 * issue, issueType, issueTypeCode and chargingStationIdText carry the user's choices between the
 * listeners and the submit handler, which POSTs them as JSON and closes the screen on success.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velmevex.volttic.volttic.pojo.Issue;
import com.velmevex.volttic.volttic.pojo.IssueCategory;
import com.velmevex.volttic.volttic.pojo.IssueSubCategory;
import com.velmevex.volttic.volttic.pojo.MapChargingStationListItem;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides being the screen, the activity acts as the OtherActivityClass target that the map query
 * processor reports matching stations to through updateData.
 */
public class ReportIssuesActivity extends AppCompatActivity implements OtherActivityClass {

    RadioButton issueChargerRelated;
    RadioButton issueOther;
    RadioButton issueAppRelated;
    RadioButton issuePaymentRelated;

    TextView pinCodeTextView;
    TextView selectChargingStationTextView;
    TextView issueTypeText;
    AppCompatSpinner selectChargingStationSpinner;
    AppCompatSpinner issueTypeSpinner;
    TextView commentTextView;
    AppCompatButton submitButton;

    /**
     * Created in initComponents, and immediately asked to load the issue categories and the
     * charging stations for this activity.
     */
    ReportIssueService reportIssueService;
    String language;
    String userType;
    String applicationId;
    String mobileNumber;

    AlertDialog alertDialog;

    EditText commentEditText;
    EditText etPincodeCounry;

    /**
     * Raw category objects as received, each expected to hold category, code and a subCategories
     * array.
     */
    List<JSONObject> reportIssueList;
    /**
     * Parsed form of reportIssueList; both the subcategory picker and the code lookup read from
     * this list.
     */
    List<IssueCategory> issueCategories;

    /**
     * Rebuilt on each populateSubCategories call that has categories, and used as the backing list
     * of the issue-type spinner.
     */
    List<String> issueSubCategoryNames;
    /**
     * Category name set by the radio buttons, such as "Charger Related"; it is matched
     * case-insensitively against the category field from the server.
     */
    String  issue = null;
    /**
     * Holds the station label shown in the station spinner, which is the machineLabel of a listed
     * place, and is sent as chargingStationId.
     */
    String chargingStationIdText;
    /**
     * issueType and issueTypeCode must both be set, with a non-zero code, before submit sends
     * anything; populateSubCategories resets them to null and 0.
     */
    String issueType = null;
    int    issueTypeCode = 0;

    List<JSONObject> chargingStations;
    /**
     * These sorted sets use case-insensitive order, so names that differ only in letter case
     * collapse into one entry.
     */
    TreeSet<String> countryList;
    TreeSet<String> stateList;
    TreeSet<String> cityList;
    TreeSet<String> chargingStationLabels;
    List<MapChargingStationListItem> allPlaces;
    MapQueryProcessor mapQueryProcessor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_issues);
        // getStringExtra yields null for any extra the caller did not put, and such nulls are
        // passed on unchanged, for example as the submitted applicationId.
        Intent intent=getIntent();
        this.language = intent.getStringExtra("LANGUAGE");
        this.userType = intent.getStringExtra("USER_TYPE");
        this.applicationId= intent.getStringExtra("applicationId");
        this.mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
        // initComponents has to run first, because setListeners attaches to the views it looks up.
        initComponents();
        setListeners();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * Builds the lookup sets and the place list from the station objects, then connects the pin
     * code field to a MapQueryProcessor that searches them.
     */
    public void setChargingStations(List<JSONObject> chargingStationList) {

        this.chargingStations = chargingStationList;

        // Fresh sets on every call, so a second call replaces rather than merges the earlier
        // dataset.
        countryList         = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        this.stateList      = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        this.cityList       = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        chargingStationLabels = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        allPlaces = new LinkedList<>();

        // The work is posted to the main thread because it touches etPincodeCounry, so this method
        // may be called from any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                // let us now prepare the dataset
                try {
                    for (JSONObject place : chargingStations) {
                        // A missing key or a non-string value throws here. The catch below then
                        // ends the whole loop and skips the processor setup, which leaves the pin
                        // code field without a listener.
                        String country = (String) place.get("country");
                        String state = (String) place.get("state");
                        String city = (String) place.get("city");
                        String locality = (String) place.get("locality");
                        String name     = place.getString("name");
                        // A station is entered into all four sets and also into allPlaces as a
                        // MapChargingStationListItem, with its locality used as the address.
                        countryList.add(country);
                        stateList.add(state);
                        cityList.add(city);
                        chargingStationLabels.add(name);

                        MapChargingStationListItem mapChargingStationListItem = new MapChargingStationListItem();
                        mapChargingStationListItem.chargingStationAddress = locality;
                        mapChargingStationListItem.city = city;
                        mapChargingStationListItem.country = country;
                        mapChargingStationListItem.state = state;
                        mapChargingStationListItem.machineLabel = name;
                        allPlaces.add(mapChargingStationListItem);
                    }
                    mapQueryProcessor = new MapQueryProcessor(ReportIssuesActivity.this, etPincodeCounry, null);
                    mapQueryProcessor.setIsMapBottomSheet(false);
                    mapQueryProcessor.setOtherActivityClass(ReportIssuesActivity.this);
                    // The final argument is always an empty list here.
                    mapQueryProcessor.setDataset(cityList, stateList, countryList, chargingStationLabels, allPlaces, new LinkedList<>());
                    // From here on, each edit of the pin code field is passed to the processor,
                    // which answers through updateData.
                    etPincodeCounry.addTextChangedListener(mapQueryProcessor);
                } catch(Exception exception) {

                }
            }
        });
    }

    /**
     * Turns the raw category objects into IssueCategory objects with their subcategories. A null
     * list leaves issueCategories empty, which makes later category clicks do nothing.
     */
    public void populateReportIssuesList(List<JSONObject> jsonObjectList) {

        this.reportIssueList = jsonObjectList;

        // Replaced on each call, so categories from an earlier call are dropped.
        this.issueCategories = new LinkedList<>();
        if(reportIssueList!=null) {
            Iterator<JSONObject> jsonObjectIterator = jsonObjectList.iterator();
            while (jsonObjectIterator.hasNext()) {
                JSONObject jsonObject = jsonObjectIterator.next();
                IssueCategory issueCategory = new IssueCategory();
                try {
                    issueCategory.setCategory(jsonObject.getString("category"));
                    issueCategory.setCode(jsonObject.getInt("code"));

                    // A category without a subCategories array throws here and is skipped
                    // entirely.
                    JSONArray jArray = jsonObject.getJSONArray("subCategories");

                    List<IssueSubCategory> issueSubCategories = new LinkedList<>();
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject innerJsonObject = (JSONObject) jArray.get(i);
                        IssueSubCategory issueSubCategory = new IssueSubCategory();
                        // categoryTypeCode is the value later submitted as issueTypeCode, while
                        // the subcategory's own code is only stored.
                        issueSubCategory.setCategoryTypeCode(innerJsonObject.getInt("categoryTypeCode"));
                        issueSubCategory.setSubCategory(innerJsonObject.getString("subCategory"));
                        issueSubCategory.setCode(innerJsonObject.getInt("code"));
                        issueSubCategories.add(issueSubCategory);
                    }
                    issueCategory.setSubCategories(issueSubCategories);
                } catch(Exception exception) {
                    // skip categories that cannot be parsed
                    continue;
                }
                issueCategories.add(issueCategory);
            }
        }
    }

    /**
     * Fills the issue-type spinner with the subcategory names of the category whose name equals
     * issueName, ignoring case. If no category has loaded yet, the spinner is left as it was.
     */
    public void populateSubCategories(String issueName) {
        // The previous category's subcategory is forgotten until one of the new list is selected.
        issueType = null;
        issueTypeCode = 0;
        if(issueCategories!=null && issueCategories.size()>0) {
            this.issueSubCategoryNames = new LinkedList<>();
            Iterator<IssueCategory> issueCategoryIterator = issueCategories.iterator();
            while(issueCategoryIterator.hasNext()) {
                IssueCategory issueCategory = issueCategoryIterator.next();
                String category = issueCategory.getCategory();
                // Only the first matching category is used. If none matches, the spinner gets an
                // empty list, nothing can be selected, issueTypeCode stays 0 and submit does
                // nothing.
                if(issueName.equalsIgnoreCase(category)) {
                    List<IssueSubCategory> issueSubCategoryList = issueCategory.getSubCategories();
                    if(issueSubCategoryList!=null && issueSubCategoryList.size()>0) {
                        Iterator<IssueSubCategory> issueSubCategoryIterator = issueSubCategoryList.iterator();
                        while(issueSubCategoryIterator.hasNext()) {
                            issueSubCategoryNames.add(issueSubCategoryIterator.next().getSubCategory());
                        }
                    }
                    break;
                }
            }

            ArrayAdapter<String> issueTypeArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, issueSubCategoryNames);
            issueTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            issueTypeSpinner.setAdapter(issueTypeArrayAdapter);
            // A spinner also reports its initial selection after a new adapter is set, so the
            // first subcategory becomes issueType without the user tapping it.
            issueTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // The code is found by name rather than position. The category named by issue
                    // is looked up again, then the subcategory whose name equals the selected
                    // text, ignoring case. Example: selecting the second name of "App Related"
                    // copies that subcategory's categoryTypeCode into issueTypeCode.
                    issueType = issueTypeSpinner.getSelectedItem().toString();
                    if(issue!=null) {
                        Iterator<IssueCategory> issueCategoryIterator = issueCategories.iterator();
                        while(issueCategoryIterator.hasNext()) {
                            IssueCategory issueCategory = issueCategoryIterator.next();
                            if(issue.equalsIgnoreCase(issueCategory.getCategory())) {
                                List<IssueSubCategory> issueSubCategoryList = issueCategory.getSubCategories();
                                if (issueSubCategoryList != null && issueSubCategoryList.size() > 0) {
                                    Iterator<IssueSubCategory> issueSubCategoryIterator = issueSubCategoryList.iterator();
                                    while (issueSubCategoryIterator.hasNext()) {
                                        IssueSubCategory issueSubCategory = issueSubCategoryIterator.next();
                                        // When two subcategories share a name, the first one's
                                        // code wins.
                                        if(issueType.equalsIgnoreCase(issueSubCategory.getSubCategory())) {
                                            issueTypeCode = issueSubCategory.getCategoryTypeCode();
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parentView) {

                }
            });
        }
    }

    /**
     * Wires the four category buttons and the submit button. The category buttons set issue, clear
     * the comment, set the radio states by hand so exactly one is checked, adjust which fields are
     * visible and then reload the issue types.
     */
    public void setListeners() {
        this.issueChargerRelated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching category clears the comment, so values from a previous category are
                // never submitted. The station is the one that the picker shows.
                chargingStationIdText = selectChargingStationSpinner.getSelectedItem() == null ? null : selectChargingStationSpinner.getSelectedItem().toString();
                // Clearing the comment here is done for every category button, so text typed under
                // one category is not sent under another.
                commentEditText.getText().clear();

                issueChargerRelated.setChecked(true);
                issueOther.setChecked(false);
                issueAppRelated.setChecked(false);
                issuePaymentRelated.setChecked(false);

                commentTextView.setVisibility(View.VISIBLE);
                commentEditText.setVisibility(View.VISIBLE);

                issueTypeText.setVisibility(View.VISIBLE);
                issueTypeSpinner.setVisibility(View.VISIBLE);

                pinCodeTextView.setVisibility(View.VISIBLE);
                etPincodeCounry.setVisibility(View.VISIBLE);

                selectChargingStationTextView.setVisibility(View.VISIBLE);
                selectChargingStationSpinner.setVisibility(View.VISIBLE);

                submitButton.setVisibility(View.VISIBLE);

                // This literal must match a server category name, ignoring case, or the issue-type
                // spinner comes up empty.
                issue = "Charger Related";
                populateSubCategories(issue);
            }
        });
        // Unlike Charger Related, this button and the next two hide the pin code field and station
        // picker and null the station, so their reports go out with no chargingStationId.
        this.issueOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chargingStationIdText = null;
                issue = "Others";
                commentEditText.getText().clear();

                issueChargerRelated.setChecked(false);
                issueOther.setChecked(true);
                issueAppRelated.setChecked(false);
                issuePaymentRelated.setChecked(false);

                commentTextView.setVisibility(View.VISIBLE);
                commentEditText.setVisibility(View.VISIBLE);

                issueTypeText.setVisibility(View.VISIBLE);
                issueTypeSpinner.setVisibility(View.VISIBLE);

                pinCodeTextView.setVisibility(View.GONE);
                etPincodeCounry.setVisibility(View.GONE);

                selectChargingStationTextView.setVisibility(View.GONE);
                selectChargingStationSpinner.setVisibility(View.GONE);

                submitButton.setVisibility(View.VISIBLE);
                populateSubCategories(issue);
            }
        });
        this.issueAppRelated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chargingStationIdText = null;
                issue = "App Related";
                commentEditText.getText().clear();

                issueChargerRelated.setChecked(false);
                issueOther.setChecked(false);
                issueAppRelated.setChecked(true);
                issuePaymentRelated.setChecked(false);

                commentTextView.setVisibility(View.VISIBLE);
                commentEditText.setVisibility(View.VISIBLE);

                issueTypeText.setVisibility(View.VISIBLE);
                issueTypeSpinner.setVisibility(View.VISIBLE);

                pinCodeTextView.setVisibility(View.GONE);
                etPincodeCounry.setVisibility(View.GONE);

                selectChargingStationTextView.setVisibility(View.GONE);
                selectChargingStationSpinner.setVisibility(View.GONE);

                submitButton.setVisibility(View.VISIBLE);
                populateSubCategories(issue);
            }
        });
        this.issuePaymentRelated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chargingStationIdText = null;
                commentEditText.getText().clear();

                issue = "Payment Related";

                issueChargerRelated.setChecked(false);
                issueOther.setChecked(false);
                issueAppRelated.setChecked(false);
                issuePaymentRelated.setChecked(true);

                commentTextView.setVisibility(View.VISIBLE);
                commentEditText.setVisibility(View.VISIBLE);

                issueTypeText.setVisibility(View.VISIBLE);
                issueTypeSpinner.setVisibility(View.VISIBLE);

                submitButton.setVisibility(View.VISIBLE);

                pinCodeTextView.setVisibility(View.GONE);
                etPincodeCounry.setVisibility(View.GONE);

                selectChargingStationTextView.setVisibility(View.GONE);
                selectChargingStationSpinner.setVisibility(View.GONE);
                populateSubCategories(issue);
            }
        });

        // Builds an Issue from the current selections, serialises it with Gson, wraps it under the
        // key "argument-1" and POSTs it to the reportIssue endpoint.
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a category, a subcategory name and a non-zero code, the tap is ignored
                // and no message is shown.
                if(issueType!=null && issue!=null && issueTypeCode!=0) {
                    Issue issueInstance = new Issue();
                    issueInstance.issueText = commentEditText.getText().toString();
                    issueInstance.chargingStationId = chargingStationIdText;
                    issueInstance.issueTypeText = issueType;
                    issueInstance.applicationId = applicationId;
                    issueInstance.deviceName = ApplicationSettings.DEVICE_NAME;
                    issueInstance.mobileNumber = mobileNumber;
                    issueInstance.issueTypeCode = issueTypeCode;
                    String jsonStringObject = new Gson().toJson(issueInstance);

                    JSONObject mainJsonObject = null;
                    try {
                        // The Gson string is parsed back into a JSONObject so that it nests as an
                        // object inside jsonParams rather than as an escaped string.
                        mainJsonObject = new JSONObject(jsonStringObject);
                    } catch (Exception e) {

                    }

                    JSONObject jsonParams = new JSONObject();
                    try {
                        // putOpt adds nothing when the value is null, so a failed parse above
                        // sends an empty body.
                        jsonParams.putOpt("argument-1", mainJsonObject);
                    } catch (Exception exName) {
                    }

                    // Each submission goes through the app's one request queue.
                    RequestQueue requestQueue = ApplicationSettings.requestQueue(ReportIssuesActivity.this);
                    // The endpoint path is appended directly to ApplicationSettings.httpServer.
                    String issueReportUrl = ApplicationSettings.httpServer + "reportIssue";
                    JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, issueReportUrl, jsonParams,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // The screen closes with a toast only when success is true
                                        // and result equals ApplicationSettings.ISSUE_REPORTED.
                                        // Any other answer shows the server error dialog, and a
                                        // reply missing those keys is caught below with no
                                        // feedback.
                                        if(response.getBoolean("success")) {
                                            int result = response.getInt("result");
                                            if(result==ApplicationSettings.ISSUE_REPORTED) {
                                                Toast.makeText(ReportIssuesActivity.this, "Issue reported", Toast.LENGTH_LONG).show();
                                                ReportIssuesActivity.this.finish();
                                            } else {
                                                generateServerError();
                                            }
                                        } else {
                                            generateServerError();
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Volley routes network failures, timeouts and error status codes
                            // here, so each of them also ends in the dialog that closes the
                            // screen.
                            generateServerError();
                        }
                    }) {
                        /**
                         * Passing some request headers
                         * */
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> headers = new HashMap<String, String>();
                            headers.put("Content-Type", "application/json");
                            return headers;
                        }
                    };
                    // Timeouts and retries come from the shared ApplicationSettings policy rather
                    // than from Volley's defaults.
                    stringRequest.setRetryPolicy(ApplicationSettings.requestPolicy);
                    requestQueue.add(stringRequest);
                }
            }
        });
    }



    /**
     * Shows a notification whose OK button finishes the activity, so every failed submission ends
     * the screen and the form is not kept for a retry.
     */
    private void generateServerError() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Notification");
        dialogBuilder.setMessage("Unable to connect to VOLTTIC Server, try after some time");
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ReportIssuesActivity.this.finish();
            }
        });

        android.app.AlertDialog serverErrorDialog = dialogBuilder.create();
        serverErrorDialog.show();
    }

    /**
     * Looks up every view and hides all the inputs until a category button is tapped. It then asks
     * the service for the category and station data that populate the pickers.
     */
    public void initComponents() {
        this.issueChargerRelated = findViewById(R.id.radioButton);
        this.issueOther = findViewById(R.id.radioButton4);
        this.issueAppRelated = findViewById(R.id.radioButton2);
        this.issuePaymentRelated = findViewById(R.id.radioButton3);

        this.pinCodeTextView = findViewById(R.id.pincode);
        this.etPincodeCounry = findViewById(R.id.etPincodeCounry);

        this.selectChargingStationTextView = findViewById(R.id.textView2);
        this.selectChargingStationSpinner = findViewById(R.id.spinnerSelectCharginStn);

        this.issueTypeText = findViewById(R.id.textView3);
        this.issueTypeSpinner = findViewById(R.id.spinnerSelectIssue);

        this.commentTextView = findViewById(R.id.textView4);
        this.commentEditText = findViewById(R.id.editText3);

        this.submitButton = findViewById(R.id.submitButton);
        // Hidden at start so a report cannot be sent before a category has been chosen.
        this.submitButton.setVisibility(View.GONE);

        pinCodeTextView.setVisibility(View.GONE);
        etPincodeCounry.setVisibility(View.GONE);

        selectChargingStationTextView.setVisibility(View.GONE);
        selectChargingStationSpinner.setVisibility(View.GONE);

        issueTypeText.setVisibility(View.GONE);
        issueTypeSpinner.setVisibility(View.GONE);

        commentTextView.setVisibility(View.GONE);
        commentEditText.setVisibility(View.GONE);

        this.reportIssueService = new ReportIssueService(this);
        reportIssueService.getAllReportIssues(this);
        reportIssueService.populatePlaces(this);
    }

    /**
     * Posts to the main looper, so it can be called from a background callback. Dismissing with Ok
     * finishes the activity.
     */
    public void showUnableToConnectDialog() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ReportIssuesActivity.this);
                TextView textTitle = new TextView(ReportIssuesActivity.this);
                textTitle.setText("Notification");
                textTitle.setPadding(10, 10, 10, 10);
                textTitle.setGravity(Gravity.CENTER);
                textTitle.setTextColor(Color.BLACK);
                textTitle.setTextSize(25);
                builder.setCustomTitle(textTitle);

                TextView textMessage = new TextView(ReportIssuesActivity.this);
                textMessage.setText("Unable to connect to Volttic server,try after some time");
                textMessage.setGravity(Gravity.CENTER_HORIZONTAL);
                textMessage.setTextColor(Color.BLACK);
                textMessage.setTextSize(22);
                builder.setView(textMessage);

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReportIssuesActivity.this.finish();
                    }
                });
                Dialog densityDialog = new Dialog(ReportIssuesActivity.this.getApplicationContext());
                alertDialog = builder.create();
                // The dialog must be shown before its window background and its positive button
                // exist, so the styling below comes after show.
                alertDialog.show();
                alertDialog.getWindow().getDecorView().getBackground().setColorFilter(new LightingColorFilter(Color.WHITE, Color.WHITE));

                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                positiveButtonLL.gravity = Gravity.CENTER;
                positiveButton.setPadding(50, 10, 10, 10);
                positiveButton.setTextColor(Color.BLUE);
                positiveButton.setLayoutParams(positiveButtonLL);
                // Tapping outside is disabled so that the Ok button, which closes the screen, is
                // the way out.
                alertDialog.setCanceledOnTouchOutside(false);
            }
        });
    }


    /**
     * Receives the station matches from the map query processor. A null or empty result keeps the
     * spinner's previous stations, while any other result replaces them with the machine labels in
     * the order received.
     */
    @Override
    public void updateData(List<MapChargingStationListItem> chargingStationListItemList) {

        if(chargingStationListItemList==null) return;
        if(chargingStationListItemList.size()<=0) return;

        List<String>         selectChargingStationList;
        selectChargingStationList = new LinkedList<>();

        for(MapChargingStationListItem mapChargingStationListItem : chargingStationListItemList) {
            selectChargingStationList.add(mapChargingStationListItem.machineLabel);
        }
        ArrayAdapter<String> chargingStationArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, selectChargingStationList);
        chargingStationArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectChargingStationSpinner.setAdapter(chargingStationArrayAdapter);
        selectChargingStationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Keeps chargingStationIdText in step with the picker, so submit sends the label
                // currently shown, even if the category button was tapped earlier.
                chargingStationIdText = selectChargingStationSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }
}
