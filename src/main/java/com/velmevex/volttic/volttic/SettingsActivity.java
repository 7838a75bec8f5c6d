/*
 * Offers a choice of four app languages and applies the chosen one. Each option sets the app
 * locale, saves the language code to a private file, and restarts this screen so its text reloads
 * in the new language. The session values that arrive as intent extras are carried unchanged into
 * the restarted screen, or into the dashboard on back navigation. The current language is shown in
 * the primary color.
 */
package com.velmevex.volttic.volttic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.util.Locale;

public class SettingsActivity extends AppCompatActivity {

    private TextView activityName;
    private ImageView backArrow;
    private TextView hindiLanguageTextView;
    private TextView marathiLanguageTextView;
    private TextView kannadaLanguageTextView;
    private TextView englishLanguageTextView;

    /**
     * Filled from the launching intent in onCreate and only forwarded, never changed here except
     * language, which setLocale replaces.
     */
    String applicationId;
    String userType;
    String language;
    String mobileNumber;
    String pin;
    String emailId;
    String firstName;
    String lastName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        activityName = findViewById(R.id.activityName);
        activityName.setText(R.string.settings);

        backArrow = findViewById(R.id.ivToolbarBack);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // These keys must match the ones setLocale and onBackPressed put, or values are lost when
        // the screen restarts; "applicationId" is the only one not in upper case.
        Intent intent=this.getIntent();
        language=intent.getStringExtra("LANGUAGE");
        applicationId=intent.getStringExtra("applicationId");
        mobileNumber=intent.getStringExtra("MOBILE_NUMBER");
        firstName=intent.getStringExtra("FIRST_NAME");
        lastName=intent.getStringExtra("LAST_NAME");
        emailId=intent.getStringExtra("EMAIL");
        userType=intent.getStringExtra("USER_TYPE");
        pin=intent.getStringExtra("PIN");


        // Runs after the extras are read because setTextColor, at its end, compares against
        // language.
        initComponents();
    }

    public void initComponents() {
        // The ids are not in option order: textView8 sets "en", textView9 "hi", textView10 "kn"
        // and textView11 "mr".
        hindiLanguageTextView = findViewById(R.id.textView9);
        hindiLanguageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocale("hi");
            }
        });

        marathiLanguageTextView = findViewById(R.id.textView11);
        marathiLanguageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocale("mr");
            }
        });

        kannadaLanguageTextView = findViewById(R.id.textView10);
        kannadaLanguageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocale("kn");
            }
        });

        englishLanguageTextView = findViewById(R.id.textView8);
        englishLanguageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocale("en");
            }
        });

        setTextColor();
    }

    /**
     * Colors one view only and leaves the rest at their layout colors; any code other than "en",
     * "hi" or "kn" falls to the last branch, so "fr" would highlight the Marathi view.
     */
    private void setTextColor() {
        if (language.equals("en")) {
            englishLanguageTextView.setTextColor(getResources().getColor(R.color.primary));
        }
        else if (language.equals("hi")) {
            hindiLanguageTextView.setTextColor(getResources().getColor(R.color.primary));
        }
        else if (language.equals("kn")) {
            kannadaLanguageTextView.setTextColor(getResources().getColor(R.color.primary));
        }
        else {
            marathiLanguageTextView.setTextColor(getResources().getColor(R.color.primary));
        }
    }

    /**
     * MODE_PRIVATE replaces any earlier content, so the file holds just the latest code, which
     * SplashActivity reads back as its first line at the next launch. A write failure is
     * swallowed, so the locale can change for this run while the saved choice stays the same.
     */
    private void createLanguageFile(String languageCode) {
        try {
            FileOutputStream fos = openFileOutput("language_new.aid", Context.MODE_PRIVATE);
            fos.write(languageCode.getBytes());
            fos.close();
        } catch (Exception e) {
        }
    }

    /**
     * Changes the shared Resources configuration in place, so later resource lookups and newly
     * inflated layouts use the new locale.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

        createLanguageFile(lang);
        language = lang;
        setTextColor();

        Toast.makeText(getApplicationContext(), "Language Changed", Toast.LENGTH_SHORT).show();

        // Starting a fresh copy with the new LANGUAGE extra and finishing this one makes the
        // layout inflate again under the new locale without leaving the old screen on the back
        // stack.
        Intent intent=new Intent(SettingsActivity.this,SettingsActivity.class);
        intent.putExtra("USER_TYPE",userType);
        intent.putExtra("LANGUAGE",language);
        intent.putExtra("applicationId",applicationId);
        intent.putExtra("MOBILE_NUMBER",mobileNumber);
        intent.putExtra("PIN",pin);
        intent.putExtra("FIRST_NAME",firstName);
        intent.putExtra("LAST_NAME",lastName);
        intent.putExtra("EMAIL",emailId);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always opens DashboardActivity rather than returning to whatever screen was below,
        // passing the possibly updated language along.
        Intent intent=new Intent(this,DashboardActivity.class);
        intent.putExtra("USER_TYPE",userType);
        intent.putExtra("LANGUAGE",language);
        intent.putExtra("applicationId",applicationId);
        intent.putExtra("MOBILE_NUMBER",mobileNumber);
        intent.putExtra("PIN",pin);
        intent.putExtra("FIRST_NAME",firstName);
        intent.putExtra("LAST_NAME",lastName);
        intent.putExtra("EMAIL",emailId);
        startActivity(intent);
        finish();
    }
}
