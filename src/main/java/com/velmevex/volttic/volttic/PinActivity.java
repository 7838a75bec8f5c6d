/*
 * Collects a four-digit PIN and its confirmation in eight single-character fields, then sends it
 * to the server either to register a new user or to reset a forgotten PIN, as chosen by the
 * FROM_FORGOT_PASSWORD extra. A PinValidator on each field moves focus along the chain of fields
 * and updates the shared pinCount tally, which decides whether the Next button shows. Pressing
 * Next compares the two rows. On a match it posts a JSON body through the shared Volley queue, and
 * the response decides whether to show a dialog or move to another screen. Identity values read in
 * onCreate go into the request and into the outgoing intents.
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
import com.velmevex.volttic.volttic.pojo.MobileAppUser;
import com.velmevex.volttic.volttic.pojo.MyOnboard;
import com.velmevex.volttic.volttic.pojo.PINChange;
import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PinActivity extends AppCompatActivity {
    /**
     * Running tally across all eight fields: +1 for each single-character insertion into an empty
     * field, -1 for each deletion. The Next button is shown only while it equals 8.
     */
    int pinCount=0;
    /**
     * Mirrors whether nextButton is currently shown, so its visibility is only changed when the
     * state flips rather than on every keystroke.
     */
    boolean buttonVisibility=false;
    /**
     * The first row (pin1 to pin4, bound to layout ids otp1 to otp4) holds the PIN. The second row
     * (rPin1 to rPin4, bound to ids pin1 to pin4) holds its confirmation.
     */
    private EditText pin1,pin2,pin3,pin4,rPin1,rPin2,rPin3,rPin4;
    private TextView error;
    private Button nextButton;
    /**
     * pin is only set when Next is pressed, and is then reused by forgotPIN, registerUser and the
     * intent to the next screen.
     */
    String pin,firstName,lastName,emailId,mobileNumber,language,userType,applicationId;
    private boolean fromForgotPassword=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        Intent i=getIntent();
        language=i.getStringExtra("LANGUAGE");
        applicationId=i.getStringExtra("applicationId");
        mobileNumber=i.getStringExtra("MOBILE_NUMBER");
        userType=i.getStringExtra("USER_TYPE");
        // Selects the flow: true sends a reset request and false a registration. It also changes
        // what Back and the server-error dialog do.
        fromForgotPassword=i.getBooleanExtra("FROM_FORGOT_PASSWORD", false);
        // Name and email are only needed for registration, so in the reset flow they stay null.
        if(!fromForgotPassword) {
            firstName = i.getStringExtra("FIRST_NAME");
            lastName = i.getStringExtra("LAST_NAME");
            emailId = i.getStringExtra("EMAIL");
        }
        error=findViewById(R.id.pin_error);

        pin1=findViewById(R.id.otp1);
        pin2=findViewById(R.id.otp2);
        pin3=findViewById(R.id.otp3);
        pin4=findViewById(R.id.otp4);

        rPin1=findViewById(R.id.pin1);
        rPin2=findViewById(R.id.pin2);
        rPin3=findViewById(R.id.pin3);
        rPin4=findViewById(R.id.pin4);

        nextButton=findViewById(R.id.appCompatButtonForPin);
        // Kept hidden until the tally in PinValidator reaches eight.
        nextButton.setVisibility(View.INVISIBLE);
        setListener();
    }
    public void setListener(){
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joining the trimmed texts row by row gives the PIN, e.g. fields holding 1, 2, 3,
                // 4 give 1234. The confirmation row is joined the same way.
                String pinDigit1=pin1.getText().toString().trim();
                String pinDigit2=pin2.getText().toString().trim();
                String pinDigit3=pin3.getText().toString().trim();
                String pinDigit4=pin4.getText().toString().trim();
                String confirm1=rPin1.getText().toString().trim();
                String confirm2=rPin2.getText().toString().trim();
                String confirm3=rPin3.getText().toString().trim();
                String confirm4=rPin4.getText().toString().trim();

                pin = pinDigit1+pinDigit2+pinDigit3+pinDigit4;
                String rPin = confirm1+confirm2+confirm3+confirm4;


                // A mismatch only reveals the error label and sends nothing. The fields keep their
                // contents so the user can correct them.
                if(!pin.equals(rPin)){
                    error.setVisibility(View.VISIBLE);
                }
                else{
                    error.setVisibility(View.INVISIBLE);
                    if(fromForgotPassword){
                        forgotPIN();
                    }
                    else
                        registerUser();
                }
            }
        });
        // Each field gets a watcher with its successor and predecessor. pin4 links forward to
        // rPin1 and rPin1 back to pin4, so focus flows across both rows as one chain of eight. The
        // chain starts at pin1, which has no previous field, and ends at rPin4, which has no next
        // one.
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
     * Per-field watcher that moves focus forward or back as characters are typed or deleted. It
     * updates the activity-wide pinCount and shows or hides nextButton from it.
     */
    public class PinValidator implements TextWatcher{

        EditText next,editText,prev;
        public PinValidator(EditText editText,EditText next,EditText prev){
            this.editText=editText;
            this.next=next;
            this.prev=prev;
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){
            // count==1 covers typing one character. Into an empty field before is 0, so the tally
            // rises by one. Replacing an existing character gives before=1 and a net change of 0.
            // Focus then moves to the next field, and the soft keyboard is asked to show for it.
            if(count==1){
                pinCount += count - before;
                if(next!=null){
                    next.requestFocus();
                    InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(next,InputMethodManager.SHOW_IMPLICIT);
                }
            }
            // count==0 is a deletion: removing one digit gives before=1, which lowers the tally by
            // one, and focus returns to the previous field. A change that inserts more than one
            // character matches neither branch and leaves both the tally and focus as they are.
            if(count==0){
                pinCount -= before;
                if(prev!=null){
                    prev.requestFocus();
                    InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(prev,InputMethodManager.SHOW_IMPLICIT);
                }
            }
            // All eight digits (PIN and confirmation) entered
            if(pinCount==8){
                error.setVisibility(View.INVISIBLE);
                closeKeyboard();
                if(!buttonVisibility){
                    nextButton.setVisibility(View.VISIBLE);
                    buttonVisibility=true;
                }
            }
            else {
                if(buttonVisibility) {
                    buttonVisibility=false;
                    nextButton.setVisibility(View.INVISIBLE);
                }
            }

        }
        /**
         * Hides the soft keyboard using the window token of whichever view currently holds focus.
         */
        private void closeKeyboard(){
            InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        private void openKeyboard(){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after){

        }
        public void afterTextChanged(Editable s){


        }
    }
    /**
     * Shown after a successful reset. OK starts SplashActivity as a registered user with the
     * language, number and application id, then finishes this screen.
     */
    private void generatePINChangedNotification(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(R.string.notification);
        builder.setMessage(R.string.pin_changed_successfully);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent myIntent = new Intent(PinActivity.this,SplashActivity.class);
                myIntent.putExtra("USER_TYPE", "REGISTERED");
                myIntent.putExtra("LANGUAGE", language);
                myIntent.putExtra("MOBILE_NUMBER",mobileNumber);
                myIntent.putExtra("applicationId", applicationId);
                PinActivity.this.startActivity(myIntent);
                PinActivity.this.finish();
            }
        });
        AlertDialog dialog=builder.create();
        dialog.show();
    }
    /**
     * Shown when the reset call returned success but a result code other than PIN_CHANGED. OK only
     * dismisses the dialog.
     */
    private void generateInvalidCredentialsError(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(R.string.notification);
        builder.setMessage(R.string.unable_to_process_request);
        builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog=builder.create();
        dialog.show();
    }
    /**
     * Reset flow: sends the new PIN for the given mobile number and application id, with oldPIN
     * null. The body is the Gson form of PINChange, re-parsed into a JSONObject and nested under
     * the key argument-1.
     */
    public void forgotPIN(){
        // Guards against every field being blank, a case that still passes the match check because
        // two empty strings are equal.
        if(pin.length()==0 ){
            Toast t=Toast.makeText(getApplicationContext(),R.string.enter_your_pin,Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
            return;
        }
        PINChange pinChange=new PINChange();
        pinChange.applicationId=applicationId;
        pinChange.mobileNumber=mobileNumber;
        pinChange.newPIN=pin;
        pinChange.oldPIN=null;
        Gson gson=new Gson();
        String jsonString=gson.toJson(pinChange);
        // If parsing fails, the exception is dropped and jsonObject stays null. putOpt skips null
        // values, so argument-1 would then be absent from the body.
        JSONObject jsonObject=null;
        try{
            jsonObject=new JSONObject(jsonString);
        }catch(Exception ex){

        }
        JSONObject argument=new JSONObject();
        try{
            argument.putOpt("argument-1",jsonObject);
        }catch(Exception ex){

        }
        RequestQueue requestQueue= ApplicationSettings.requestQueue(this);
        String url= ApplicationSettings.httpServer+"forgotPinChange";
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, url, argument, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // success false shows the server-error dialog. success true carries a result code:
                // PIN_CHANGED leads to the confirmation dialog and any other code to the
                // invalid-credentials dialog. A response missing either key throws and is caught
                // here, so no dialog appears.
                try{
                    boolean status=response.getBoolean("success");
                    if(status){
                        int result=response.getInt("result");
                        if(result==ApplicationSettings.PIN_CHANGED){
                            generatePINChangedNotification();
                        }
                        else{
                            generateInvalidCredentialsError();
                        }
                    }
                    else{
                        generateServerError();
                    }
                }catch(Exception ex){

                }
            }
        }, new Response.ErrorListener() {
            // Network or HTTP failures, reported once the retry policy is used up, show the
            // server-error dialog.
            @Override
            public void onErrorResponse(VolleyError error) {
                generateServerError();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params=new HashMap<String,String>();
                params.put("Content-Type", "application/json");
                return  params;
            }
        };
        request.setRetryPolicy(ApplicationSettings.requestPolicy);
        requestQueue.add(request);
    }
    /**
     * Registration flow: sends the names, email, mobile number, PIN and application id, plus the
     * device name from ApplicationSettings and ev set to an empty string. It uses the same
     * argument-1 envelope as forgotPIN.
     */
    public void registerUser(){
        if(pin.length()==0 ){
            Toast t=Toast.makeText(getApplicationContext(),"PIN required",Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
            return;
        }
        MobileAppUser mobileAppUser=new MobileAppUser();
        mobileAppUser.applicationId=applicationId;
        mobileAppUser.deviceName= ApplicationSettings.DEVICE_NAME;
        mobileAppUser.firstName=firstName;
        mobileAppUser.lastName=lastName;
        mobileAppUser.mobileNumber=mobileNumber;
        mobileAppUser.pin=pin;
        mobileAppUser.emailId=emailId;
        mobileAppUser.ev="";
        Gson gson=new Gson();
        String jsonString=gson.toJson(mobileAppUser);
        JSONObject jsonObject=null;
        try{
            jsonObject=new JSONObject(jsonString);
        }catch(Exception ex){

        }
        JSONObject argument=new JSONObject();
        try{
            argument.putOpt("argument-1",jsonObject);
        }catch(Exception ex){

        }
        RequestQueue requestQueue= ApplicationSettings.requestQueue(this);
        String url= ApplicationSettings.httpServer+"register";
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, url, argument, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    boolean status=response.getBoolean("success");
                    // Only result REGISTERED proceeds. The mobile number is saved to a private
                    // file, then userType NEW goes to MyOnboard and any other type to
                    // DashboardActivity, carrying every identity extra and the PIN. All other
                    // outcomes show the server-error dialog. Exceptions while handling the
                    // response are caught, and nothing is shown.
                    if(status){
                        int result=response.getInt("result");
                        if(result==ApplicationSettings.REGISTERED){
                            createMobileUserFile();
                            Intent myIntent;
                            if(userType.equals("NEW")){
                                myIntent=new Intent(PinActivity.this,MyOnboard.class);
                            }
                            else{
                                myIntent = new Intent(PinActivity.this, DashboardActivity.class);
                            }
                            myIntent.putExtra("USER_TYPE", userType);
                            myIntent.putExtra("LANGUAGE", language);
                            myIntent.putExtra("MOBILE_NUMBER",mobileNumber);
                            myIntent.putExtra("applicationId", applicationId);
                            myIntent.putExtra("FIRST_NAME",firstName);
                            myIntent.putExtra("LAST_NAME",lastName);
                            myIntent.putExtra("EMAIL",emailId);
                            myIntent.putExtra("PIN",pin);
                            PinActivity.this.startActivity(myIntent);
                            PinActivity.this.finish();
                        }
                        else{
                            generateServerError();
                        }
                    }
                    else{
                        generateServerError();
                    }
                }catch(Exception ex){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                generateServerError();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params=new HashMap<String,String>();
                params.put("Content-Type", "application/json");
                return  params;
            }
        };
        request.setRetryPolicy(ApplicationSettings.requestPolicy);
        requestQueue.add(request);
    }
    /**
     * Stores the mobile number, as bytes in the platform default charset, in the app-private file
     * mobile_user_new.aid. MODE_PRIVATE replaces any earlier contents. Write failures are caught
     * and ignored, and navigation continues regardless.
     */
    private void createMobileUserFile(){
        try{
            FileOutputStream fos = openFileOutput("mobile_user_new.aid", MODE_PRIVATE);
            fos.write(mobileNumber.getBytes());
            fos.close();
        }catch(Exception ex){
        }

    }
    @Override
    public void onBackPressed(){
        if(fromForgotPassword){
            Intent myIntent=new Intent(this,RegisterLoginActivity.class);
            myIntent.putExtra("USER_TYPE", userType);
            myIntent.putExtra("LANGUAGE", language);
            myIntent.putExtra("mobileNumber", mobileNumber);
            myIntent.putExtra("applicationId", applicationId);
            PinActivity.this.startActivity(myIntent);
            PinActivity.this.finish();
        }

    }
    /**
     * Shown for transport failures and unsuccessful responses in both flows. OK returns to
     * RegisterLoginActivity only in the reset flow; otherwise it just dismisses and leaves the
     * entered PIN in place.
     */
    private void generateServerError(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(R.string.notification);
        builder.setMessage(R.string.unable_to_connect_volttic);
        builder.setPositiveButton(R.string.ok,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(fromForgotPassword){
                    Intent myIntent=new Intent(PinActivity.this,RegisterLoginActivity.class);
                    myIntent.putExtra("USER_TYPE", userType);
                    myIntent.putExtra("LANGUAGE", language);
                    myIntent.putExtra("mobileNumber", mobileNumber);
                    myIntent.putExtra("applicationId", applicationId);
                    PinActivity.this.startActivity(myIntent);
                    PinActivity.this.finish();
                }
            }
        });
        AlertDialog dialog=builder.create();
        dialog.show();
    }



}
