/*
 * Collects first name, last name and email for a new user and passes them to PinActivity, together
 * with the language, mobile number, application id and user type received from the caller. One
 * RegistrationFieldsValidator per field records in a shared flag whether that field is empty, and
 * shows the next button only when all three fields are non-empty. The privacy-policy and terms
 * links open PrivacyPolicyActivity with a DISPLAY_CONTENT key naming the page. Only emptiness is
 * tested; the email format is not checked.
 */
package com.velmevex.volttic.volttic;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class RegistrationActivity extends AppCompatActivity {

    EditText editTextEmail, editTextFirstName, editTextLastName;
    Button nextButton;
    TextView privacyPolicy, termsAndCondition;
    String language, mobileNumber, applicationId, userType;

    /**
     * Per-field empty flags; all start true to match the blank fields and the hidden button, and
     * each watcher updates only its own flag.
     */
    boolean isFirstNameEmpty = true;
    boolean isLastNameEmpty = true;
    boolean isEmailEmpty = true;
    /**
     * Distinct ids passed to each RegistrationFieldsValidator so that one watcher class can tell
     * which flag to update; the values only need to differ from each other.
     */
    int firstName = 1;
    int lastName = 2;
    int email = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        language = intent.getStringExtra("LANGUAGE");
        mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
        applicationId = intent.getStringExtra("applicationId");
        userType = intent.getStringExtra("USER_TYPE");
        setContentView(R.layout.activity_registration);
        editTextEmail = findViewById(R.id.email_registration);
        editTextFirstName = findViewById(R.id.first_name_registration);
        editTextLastName = findViewById(R.id.last_name_registration);
        nextButton = findViewById(R.id.appCompatButtonForRegistration);
        // Starts hidden because all three empty flags start true.
        nextButton.setVisibility(View.INVISIBLE);
        privacyPolicy = findViewById(R.id.privacyPolicy);
        termsAndCondition = findViewById(R.id.termsAndCondition);
        setListener();
    }

    public void setListener()
    {
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegistrationActivity.this, PrivacyPolicyActivity.class);
                intent.putExtra("DISPLAY_CONTENT", "privacyPolicy");
                startActivity(intent);
            }
        });
        termsAndCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegistrationActivity.this, PrivacyPolicyActivity.class);
                intent.putExtra("DISPLAY_CONTENT", "termsConditions");
                startActivity(intent);
            }
        });
        editTextEmail.addTextChangedListener(new RegistrationFieldsValidator(email));
        editTextFirstName.addTextChangedListener(new RegistrationFieldsValidator(firstName));
        editTextLastName.addTextChangedListener(new RegistrationFieldsValidator(lastName));

        // Trims all three fields before forwarding them. Emptiness was judged on untrimmed text,
        // so a field holding only spaces shows the button yet sends an empty string. This screen
        // is not finished here, so pressing back in PinActivity returns to it.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String first_name = editTextFirstName.getText().toString().trim();
                String last_name = editTextLastName.getText().toString().trim();
                String email = editTextEmail.getText().toString().trim();
                Intent intent = new Intent(RegistrationActivity.this, PinActivity.class);
                intent.putExtra("LANGUAGE", language);
                intent.putExtra("MOBILE_NUMBER", mobileNumber);
                intent.putExtra("applicationId", applicationId);
                intent.putExtra("FIRST_NAME", first_name);
                intent.putExtra("LAST_NAME", last_name);
                intent.putExtra("EMAIL", email);
                intent.putExtra("USER_TYPE", userType);
                startActivity(intent);
            }
        });
    }
    /**
     * On each change, records emptiness for the field named by listId, then recomputes the
     * button's visibility from all three flags.
     */
    public class RegistrationFieldsValidator implements TextWatcher
    {
        int listId;
        public RegistrationFieldsValidator(int i)
        {
            listId = i;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An id that matches none of the three still reaches the visibility check below
            // without changing any flag.
            if(listId == firstName)
            {
                if(s.length() == 0)
                {
                    isFirstNameEmpty = true;
                }
                else
                {
                    isFirstNameEmpty = false;
                }
            }
            else if(listId == lastName)
            {
                if(s.length() == 0)
                {
                    isLastNameEmpty = true;
                }
                else
                {
                    isLastNameEmpty = false;
                }
            }
            else if(listId == email)
            {
                if(s.length() == 0)
                {
                    isEmailEmpty = true;
                }
                else
                {
                    isEmailEmpty = false;
                }
            }
            // Example: first and last name are filled and email is empty, so isEmailEmpty is true
            // and the button stays hidden; typing one email character sets it to false and shows
            // the button.
            if(isLastNameEmpty || isFirstNameEmpty || isEmailEmpty)
            {
                nextButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                nextButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
