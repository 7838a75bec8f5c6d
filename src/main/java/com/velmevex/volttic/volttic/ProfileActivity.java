/*
 * Shows a customer's profile, passed in through Intent extras, as read-only fields that one button
 * toggles into an editable state and back. On the toggle back, updateProfile sends the changed
 * first name, last name and email as a JSON POST through Volley. On a PROFILE_UPDATED result it
 * copies them into the activity's fields and text boxes. Text watchers on the three editable boxes
 * keep a shared isValid flag, which gates whether any request is sent. Leaving by the back arrow,
 * system back, the error dialog or the change-PIN link starts another activity with the same set
 * of extras and finishes this one.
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velmevex.volttic.volttic.pojo.CustomerProfile;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private EditText mobileNumberEditText;
    private String applicationId;
    ProgressBar progressBar;
    private String emailId;
    private String userType;
    private String pin;
    private String mobileNumber;
    private String firstName;
    private String lastName;
    private TextView activityName;
    private ImageView backArrow;
    private TextView editProfileTextView;
    private TextView changePinTextView;
    private String language;

    /**
     * Set only by ProfileFieldsValidator; updateProfile sends nothing while it is false.
     */
    private boolean isValid = false;
    /**
     * Each flag starts true, so isValid stays false until every watched box has held non-blank
     * text at least once; the setText calls in initComponent do this for prefilled values.
     */
    boolean isFirstNameEmpty = true;
    boolean isLastNameEmpty = true;
    boolean isEmailEmpty = true;
    boolean mobileEmpty = true;
    /**
     * Tags passed to each ProfileFieldsValidator to pick which empty flag it updates.
     */
    int firstName_Id = 1;
    int lastName_Id = 2;
    int email_Id = 3;
    int mobile_Id = 3;
    boolean isEditMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Intent intent = getIntent();
        // getStringExtra yields null for any absent extra; these values are forwarded unchanged
        // when the screen is left.
        language=intent.getStringExtra("LANGUAGE");
        applicationId=intent.getStringExtra("applicationId");
        mobileNumber= intent.getStringExtra("MOBILE_NUMBER");
        firstName= intent.getStringExtra("FIRST_NAME");
        lastName= intent.getStringExtra("LAST_NAME");
        emailId= intent.getStringExtra("EMAIL");
        userType= intent.getStringExtra("USER_TYPE");
        pin= intent.getStringExtra("PIN");
        backArrow = findViewById(R.id.ivToolbarBack);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        activityName = findViewById(R.id.activityName);
        activityName.setText(R.string.profile);
        progressBar=findViewById(R.id.progressBar);
        // initComponent needs progressBar already looked up, because it hides it first.
        initComponent();
    }

    public void initComponent(){
        progressBar.setVisibility(View.INVISIBLE);
        firstNameEditText = findViewById(R.id.editText2);
        lastNameEditText = findViewById(R.id.lastNameEditText);
        emailEditText = findViewById(R.id.editTextNumber2);
        mobileNumberEditText = findViewById(R.id.editText3);
        firstNameEditText.addTextChangedListener(new ProfileFieldsValidator(firstName_Id));
        lastNameEditText.addTextChangedListener(new ProfileFieldsValidator(lastName_Id));
        emailEditText.addTextChangedListener(new ProfileFieldsValidator(email_Id));

        firstNameEditText.setText(firstName);
        lastNameEditText.setText(lastName);
        emailEditText.setText(emailId);
        mobileNumberEditText.setText(mobileNumber);
        // All boxes start non-focusable so they read as plain text until edit mode; the mobile
        // number box is never made editable and has no watcher.
        firstNameEditText.setFocusable(false);
        lastNameEditText.setFocusable(false);
        emailEditText.setFocusable(false);
        mobileNumberEditText.setFocusable(false);
        changePinTextView = findViewById(R.id.textView4);
        changePinTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, ChangePinActivity.class);
                intent.putExtra("USER_TYPE",userType);
                intent.putExtra("LANGUAGE",language);
                intent.putExtra("applicationId",applicationId);
                intent.putExtra("MOBILE_NUMBER",mobileNumber);
                intent.putExtra("PIN",pin);
                intent.putExtra("FIRST_NAME",firstName);
                intent.putExtra("LAST_NAME",lastName);
                intent.putExtra("EMAIL",emailId);
                startActivity(intent);
                // finish closes this screen instead of leaving it on the back stack.
                finish();
            }
        });

        editProfileTextView = findViewById(R.id.textViewEdit);
        editProfileTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same view toggles: the first tap unlocks the fields and relabels it as save;
                // the second tap locks them, relabels it back and then tries to send, and the
                // relabel and lock happen even when updateProfile sends nothing.
                if(!isEditMode){
                    editProfileTextView.setText(getResources().getString(R.string.save));
                    isEditMode = true;
                    updateUI(isEditMode);
                }else{
                    editProfileTextView.setText(getResources().getString(R.string.edit_profile));
                    isEditMode = false;
                    updateUI(isEditMode);
                    updateProfile();
                }
            }
        });

    }

    public void updateProfile(){
        // With a blank name or email, isValid is false and the method returns without any message.
        if(isValid){
            CustomerProfile customerProfile = new CustomerProfile();
            customerProfile.applicationId = applicationId;
            customerProfile.deviceName = ApplicationSettings.DEVICE_NAME;
            String firstNameNew = firstNameEditText.getText().toString().trim();
            String lastNameNew = lastNameEditText.getText().toString().trim();
            String emailNew = emailEditText.getText().toString().trim();
            // Compares trimmed input with the last confirmed values, so nothing is sent when
            // nothing changed; for example, "Ann " against "Ann" counts as unchanged.
            if(firstNameNew.equals(firstName) && lastNameNew.equals(lastName) && emailNew.equals(emailId)){
                return;
            }
            customerProfile.firstName = firstNameNew;
            customerProfile.lastName = lastNameNew;
            customerProfile.emailId = emailNew;
            customerProfile.ev="";
            // The mobile number is sent as it came in, since it cannot be edited here.
            customerProfile.mobileNumber = mobileNumber;

            // Gson serializes the profile, and the result is parsed again into a JSONObject so it
            // can be nested under the "argument-1" key of the request body.
            final String jsonValue =new Gson().toJson(customerProfile);
            JSONObject customerProfileJson = null;
            try {
                customerProfileJson = new JSONObject(jsonValue);
            }catch(Exception e){}
            JSONObject postParam= new JSONObject();
            try {
                postParam.putOpt("argument-1", customerProfileJson);
            }catch(Exception e){}
            // Every save goes through the app's one request queue.
            final RequestQueue queue = ApplicationSettings.requestQueue(ProfileActivity.this);
            progressBar.setVisibility(View.VISIBLE);
            String url = ApplicationSettings.httpServer + "updateProfile";
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,url,postParam, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The spinner is hidden first so it clears on every response, including ones
                    // that end in the catch below.
                    progressBar.setVisibility(View.INVISIBLE);
                    try {
                        boolean success = response.getBoolean("success");
                        if (success == true) {
                            int result = response.getInt("result");
                            if(result==ApplicationSettings.PROFILE_UPDATED){
                                // Confirmed values become the new baseline for the unchanged check
                                // and are what onBackPressed and the change-PIN link forward.
                                firstName = firstNameNew;
                                lastName =lastNameNew;
                                emailId = emailNew;
                                // Rewriting the boxes runs the watchers again, which keeps isValid
                                // true for non-blank values.
                                firstNameEditText.setText(firstName);
                                lastNameEditText.setText(lastName);
                                emailEditText.setText(emailId);

                                Toast.makeText(getApplicationContext(),"Info updated!", Toast.LENGTH_LONG).show();
                            }else{
                               // A success of true with any other result code is handled like a
                               // failed call.
                               generateServerError();
                            }
                        }else{
                            generateServerError();
                        }
                    }catch(Exception ee){
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley delivers request failures here; generateServerError also hides the
                    // spinner.
                    generateServerError();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
            request.setRetryPolicy(ApplicationSettings.requestPolicy);
            queue.add(request);
        }
    }

    private void generateServerError(){
        progressBar.setVisibility(View.INVISIBLE);
        // No dialog is built for an activity that is already finishing, such as after the user has
        // left; only the spinner is reset.
        if(isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notification);
        builder.setMessage(R.string.unable_to_connect_volttic);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Pressing OK leaves the profile screen for the dashboard, and any unsaved edits
                // are dropped.
                onBackPressed();
            }
        });
        builder.create().show();
    }

    public void updateUI(boolean editMode){
        if(editMode){
            // setFocusableInTouchMode(true) also makes the view focusable, which reverses the
            // setFocusable(false) calls.
            firstNameEditText.setFocusableInTouchMode(true);
            lastNameEditText.setFocusableInTouchMode(true);
            emailEditText.setFocusableInTouchMode(true);

        }else{
            firstNameEditText.setFocusable(false);
            lastNameEditText.setFocusable(false);
            emailEditText.setFocusable(false);
        }
    }

    /**
     * There is one instance per watched box. Each one updates the shared empty flag chosen by
     * listId, then recomputes isValid from all three flags, so a change in one box can make the
     * whole form valid or invalid.
     */
    public class ProfileFieldsValidator implements TextWatcher {
        int listId;
        public  ProfileFieldsValidator (int listId){
            this.listId = listId;
        }

        @Override
        public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence cs, int i, int i1, int i2) {
            boolean isFieldEmpty = false;
            String tmp = cs.toString();
            if (tmp != null)
                tmp = tmp.trim();
            // Whitespace-only input counts as empty: "   " trims to length 0.
            if (tmp.length() == 0) {
                isFieldEmpty = true;
            }
            if (listId == firstName_Id) {
                if (isFieldEmpty) {
                    isFirstNameEmpty = true;
                } else
                    isFirstNameEmpty = false;
            } else if (listId == lastName_Id) {
                if (isFieldEmpty) {
                    isLastNameEmpty = true;
                }
                else {
                    isLastNameEmpty = false;
                }
            } else if (listId == email_Id) {
                if (isFieldEmpty) {
                    isEmailEmpty = true;
                }
                else {
                    isEmailEmpty = false;
                }
            }
            // Example: with first and last name filled but email cleared, isEmailEmpty is true, so
            // isValid becomes false until the email box has text again.
            if (isLastNameEmpty || isFirstNameEmpty || isEmailEmpty ) {
                isValid = false;
            } else {
                isValid = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public void onBackPressed() {
        // The dashboard gets the current names and email, including any update the server
        // confirmed during this visit.
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.putExtra("USER_TYPE",userType);
        intent.putExtra("LANGUAGE",language);
        intent.putExtra("MOBILE_NUMBER",mobileNumber);
        intent.putExtra("applicationId",applicationId);
        intent.putExtra("PIN",pin);
        intent.putExtra("FIRST_NAME",firstName);
        intent.putExtra("LAST_NAME",lastName);
        intent.putExtra("EMAIL",emailId);
        startActivity(intent);
        finish();
    }
}
