/*
 * Lets a user replace a four-digit PIN. Eight single-digit fields collect the new PIN and its
 * confirmation, and a counter shared by their watchers decides when the submit button appears. A
 * tap on the button checks the entries on the device before posting them to the server. Profile
 * data arrives as intent extras in onCreate and goes back to ProfileActivity on leaving, with the
 * PIN extra taken from currentPin, which is replaced after a confirmed change. Each server reply
 * leads to one of three dialogs, and two of them leave the screen.
 */
package com.velmevex.volttic.volttic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.velmevex.volttic.volttic.pojo.PINChange;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePinActivity extends AppCompatActivity {
    private Button nextButton;
    private EditText pin1;
    private EditText pin2;
    private EditText pin3;
    private EditText pin4;

    private EditText  rPin1;
    private EditText  rPin2;
    private EditText  rPin3;
    private EditText  rPin4;

    private TextView error;
    private EditText currentPinEditText;
    private ImageView backArrow;
    private TextView activityName;


    /**
     * Number of characters currently held across all eight digit fields, shared by every
     * PinValidator; the submit button is shown only while it equals 8.
     */
    int pinCount = 0;
    /**
     * Mirrors whether nextButton is visible, so setVisibility is called only when the state
     * actually flips.
     */
    boolean buttonVisibility = false;
    /**
     * New PIN assembled by the button handler; changePin validates and sends it, and the response
     * listener copies it into currentPin.
     */
    String pin;
    ProgressBar progressBar;
    private TextView changePinTextView;

    /**
     * currentPin starts as the PIN passed in by the caller; the typed current PIN is compared
     * against it and it is sent as oldPIN.
     */
    String firstName,lastName,emailId,userType,mobileNumber,language,applicationId,currentPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);

        Intent intent = getIntent();
        language= intent.getStringExtra("LANGUAGE");
        applicationId=intent.getStringExtra("applicationId");
        mobileNumber= intent.getStringExtra("MOBILE_NUMBER");
        firstName = intent.getStringExtra("FIRST_NAME");
        lastName = intent.getStringExtra("LAST_NAME");
        emailId = intent.getStringExtra("EMAIL");
        userType = intent.getStringExtra("USER_TYPE");
        currentPin = intent.getStringExtra("PIN");

        error = findViewById(R.id.pin_error);
        pin1 = findViewById(R.id.otp1);
        pin2 = findViewById(R.id.otp2);
        pin3 = findViewById(R.id.otp3);
        pin4 = findViewById(R.id.otp4);

        rPin1 = findViewById(R.id.pin1);
        rPin2 = findViewById(R.id.pin2);
        rPin3 = findViewById(R.id.pin3);
        rPin4 = findViewById(R.id.pin4);

        nextButton = findViewById(R.id.appCompatButtonForPin);
        // The button starts hidden and only PinValidator reveals it, once eight digits are
        // counted.
        nextButton.setVisibility(View.INVISIBLE);
        currentPinEditText= findViewById(R.id.textView3);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        backArrow = findViewById(R.id.ivToolbarBack);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        activityName = findViewById(R.id.activityName);
        activityName.setText(R.string.change_pin);

        // Listeners attach to the views bound above, so this call has to come after all
        // findViewById lookups.
        setListener();


    }

    public void setListener(){
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Each field is read and trimmed separately, and the concatenation order sets the
                // digit order: fields holding "1","2","3","4" give "1234".
                String pin1 = ChangePinActivity.this.pin1.getText().toString().trim();
                String pin2 = ChangePinActivity.this.pin2.getText().toString().trim();
                String pin3 = ChangePinActivity.this.pin3.getText().toString().trim();
                String pin4 = ChangePinActivity.this.pin4.getText().toString().trim();

                String confirmPin1 = ChangePinActivity.this.rPin1.getText().toString().trim();
                String confirmPin2 = ChangePinActivity.this.rPin2.getText().toString().trim();
                String confirmPin3 = ChangePinActivity.this.rPin3.getText().toString().trim();
                String confirmPin4 = ChangePinActivity.this.rPin4.getText().toString().trim();

                pin = pin1+pin2+pin3+pin4;
                String confirmPin = confirmPin1+confirmPin2+confirmPin3+confirmPin4;

                // A mismatch only shows the error and stops, for example "1234" against "1243"; on
                // a match the error is hidden and changePin runs its own further checks.
                if(!pin.equals(confirmPin)){
                    error.setText(R.string.pin_dosnt_match);
                    error.setVisibility(View.VISIBLE);
                }else{
                    error.setText(R.string.pin_dosnt_match);
                    error.setVisibility(View.INVISIBLE);
                    changePin();
                }
            }
        });

        // Each watcher gets its field, the field to focus after typing, and the field to focus
        // after deleting. pin4 hands forward to rPin1 and rPin1 back to pin4, so the eight fields
        // behave as one row, and the two ends pass null.
        pin1.addTextChangedListener(new PinValidator(pin1,pin2,null));
        pin2.addTextChangedListener(new PinValidator(pin2,pin3,pin1));
        pin3.addTextChangedListener(new PinValidator(pin3,pin4,pin2));
        pin4.addTextChangedListener(new PinValidator(pin4,rPin1,pin3));

        rPin1.addTextChangedListener(new PinValidator(rPin1,rPin2,pin4));
        rPin2.addTextChangedListener(new PinValidator(rPin2,rPin3,rPin1));
        rPin3.addTextChangedListener(new PinValidator(rPin3,rPin4,rPin2));
        rPin4.addTextChangedListener(new PinValidator(rPin4,null,rPin3));
    }

    /**
     * Moves focus between the digit fields and keeps pinCount and the button's visibility in step
     * with every edit.
     */
    public class PinValidator implements TextWatcher{
        EditText editText;
        EditText next;
        EditText prev;

        public PinValidator(EditText editText,EditText next,EditText prev){
            this.editText = editText;
            this.next = next;
            this.prev = prev;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // count of 1 means one character was inserted; count minus before adds 1 for a digit
            // typed into an empty field but 0 when it replaces an existing digit (before is 1).
            if(count==1){

                pinCount += count - before;
                if(next!=null) {
                    next.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(next, InputMethodManager.SHOW_IMPLICIT);
                }
            }
            // count of 0 is a deletion, so before characters are removed from the tally; clearing
            // one digit has before 1 and lowers pinCount by one.
            if(count == 0) {

                pinCount -= before;
                if(prev!=null) {
                    prev.requestFocus();
                   InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(prev, InputMethodManager.SHOW_IMPLICIT);

                }
            }

            // All eight digits (new PIN and its confirmation) entered
            if(pinCount==8){
                // Reaching eight hides any earlier error and the keyboard; any other total hides
                // the button again, so deleting a digit after it appears makes it vanish.
                error.setVisibility(View.INVISIBLE);
                closeKeyboard();
                if(!buttonVisibility) {
                    nextButton.setVisibility(View.VISIBLE);
                    buttonVisibility=true;
                }
            }else{
                if(buttonVisibility){
                    buttonVisibility=false;
                    nextButton.setVisibility(View.INVISIBLE);
                }
            }
        }
        public void afterTextChanged(Editable s) {
        }
        /**
         * Hides the input method using the window token of whichever view currently has focus.
         */
        private void closeKeyboard(){
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

        }

        /**
         * toggleSoftInput flips the keyboard state, so calling this while the keyboard is open
         * hides it rather than showing it.
         */
        private  void openKeyboard() {


            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {

                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }

        }
    }

    public void changePin() {
        error.setText(R.string.pin_dosnt_match);
        error.setVisibility(View.INVISIBLE);
        // An empty new PIN is reported with a centred toast instead of the inline error text.
        if (pin.length() == 0) {
            final Toast toast = Toast.makeText(getApplicationContext(), R.string.pin_required, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        // The checks run in order: a current PIN was typed, it matches the PIN from the intent,
        // and the new PIN differs from it. The first that fails shows its message and returns
        // before any network work.
        String enteredCurrentPin = currentPinEditText.getText().toString().trim();

        if(enteredCurrentPin == null || enteredCurrentPin.length() <= 0 || enteredCurrentPin.isEmpty()){
            error.setText(R.string.please_enter_current_pin);
            error.setVisibility(View.VISIBLE);
            return;
        }

        // Compared with the value handed in by the caller, so typing "1111" when currentPin is
        // "1234" stops here without contacting the server.
        if(!enteredCurrentPin.equals(currentPin) ){
            error.setText(R.string.current_pin_is_invalid);
            error.setVisibility(View.VISIBLE);
            return;
        }

        if(currentPin.equals(pin) ){
            error.setText(R.string.old_and_new_pin_are_same);
            error.setVisibility(View.VISIBLE);
            return;
        }



        // The request body is PINChange serialized by Gson, parsed back into a JSONObject, and
        // nested under the key "argument-1" of an outer object.
        PINChange pc = new PINChange();
        pc.applicationId = applicationId;
        pc.mobileNumber = mobileNumber;
        pc.newPIN = pin;
        pc.oldPIN = currentPin;

        Gson gson = new Gson();
        String json = gson.toJson(pc);

        JSONObject jsonObject =  null;
        try  {
            jsonObject = new JSONObject(json);
        } catch (Exception e) {

        }

        JSONObject userDetails = new JSONObject();
        try {
            userDetails.putOpt("argument-1",jsonObject);
        } catch (Exception e) {}

        RequestQueue requestQueue = ApplicationSettings.requestQueue(this);


        // The spinner is shown before the request is queued; each reply path hides it, either
        // directly or inside the dialog methods.
        progressBar.setVisibility(View.VISIBLE);


        // The endpoint is the configured server base with "pinChange" appended.
        String url = ApplicationSettings.httpServer+"pinChange";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,  userDetails, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressBar.setVisibility(View.INVISIBLE);
                try{
                    // If success is false, the server error dialog appears. If it is true and
                    // result equals PIN_CHANGED, the PIN is updated and a confirmation is shown.
                    // Any other result shows the invalid credentials dialog. A missing key ends in
                    // the catch with no dialog.
                    boolean successFlag = response.getBoolean("success");
                    if(successFlag) {
                        int resultCode = response.getInt("result");
                        if(resultCode == ApplicationSettings.PIN_CHANGED){
                            // Set before the dialog so that onBackPressed, reached from its OK
                            // button, hands the new PIN to ProfileActivity.
                            currentPin = pin;
                            generatePINChangedNotification();
                        }
                        else{
                            generateInvalidCredentialsError();
                        }
                    }
                    else
                    {
                        generateServerError();
                    }
                }catch (Exception e){}

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Reached on Volley failures such as no connection, a timeout once the retry
                // policy is used up, or an error status, and all of them get the same dialog.
                progressBar.setVisibility(View.INVISIBLE);
                generateServerError();
            }
        }){
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<String,String>();
                headers.put("Content-Type","application/json");
                return headers;
            }
        };
        // Timeout and retry count come from the shared policy in ApplicationSettings.
        jsonObjectRequest.setRetryPolicy(ApplicationSettings.requestPolicy);

        requestQueue.add(jsonObjectRequest);






    }


    /**
     * Pressing OK leaves through onBackPressed, so a failed request returns the user to the
     * profile with the PIN unchanged.
     */
    private void generateServerError() {
        progressBar.setVisibility(View.INVISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notification);
        builder.setMessage(R.string.unable_to_connect_volttic);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }



    /**
     * Unlike the other dialogs, OK keeps the user on this screen and puts focus back on the
     * current PIN field for another try.
     */
    private void generateInvalidCredentialsError() {
        progressBar.setVisibility(View.INVISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notification);
        builder.setMessage(R.string.old_pin_is_incorrect);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                currentPinEditText.requestFocus();

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Pressing OK leaves through onBackPressed, which by then carries the new PIN.
     */
    private void generatePINChangedNotification() {
        progressBar.setVisibility(View.INVISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notification);
        builder.setMessage(R.string.pin_changed_successfully);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                onBackPressed();

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Instead of popping the back stack, starts ProfileActivity with the same extras read in
     * onCreate, taking PIN from currentPin, then finishes this screen so it is not kept behind the
     * profile.
     */
    public void onBackPressed(){
        Intent go_to_profile = new Intent(ChangePinActivity.this, ProfileActivity.class);
        go_to_profile.putExtra("USER_TYPE", userType);
        go_to_profile.putExtra("LANGUAGE", language);
        go_to_profile.putExtra("applicationId", applicationId);
        go_to_profile.putExtra("MOBILE_NUMBER", mobileNumber);
        go_to_profile.putExtra("PIN", currentPin);
        go_to_profile.putExtra("FIRST_NAME", firstName);
        go_to_profile.putExtra("LAST_NAME", lastName);
        go_to_profile.putExtra("EMAIL", emailId);


        startActivity(go_to_profile);
        finish();
    }

}
