/*
 * Shows a contact screen whose toolbar back arrow closes it and whose six entries each open one
 * configured link in PrivacyPolicyActivity, passed through the intent as a custom link.
 */
package com.velmevex.volttic.volttic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** The ways to reach the company: each entry opens its page in PrivacyPolicyActivity. */
public class ContactUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        findViewById(R.id.ivToolbarBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.activityName)).setText(R.string.contact_us);
        // Each URL is read from ApplicationSettings when the screen is created and handed to that
        // entry's listener, so all six entries are wired the same way.
        openOnClick(R.id.contactPage, ApplicationSettings.contactUS);
        openOnClick(R.id.websiteContactPage, ApplicationSettings.voltticWebsiteContactUs);
        openOnClick(R.id.website, ApplicationSettings.voltticWebsite);
        openOnClick(R.id.facebook, ApplicationSettings.voltticFacebook);
        openOnClick(R.id.twitter, ApplicationSettings.voltticTwitter);
        openOnClick(R.id.linkedIn, ApplicationSettings.voltticLinkedIn);
    }

    /**
     * Sets a click listener that starts PrivacyPolicyActivity with DISPLAY_CONTENT set to
     * customLink and URL set to the given address. The url is captured per view, so each entry
     * keeps its own link.
     */
    private void openOnClick(int viewId, final String url) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactUsActivity.this, PrivacyPolicyActivity.class);
                intent.putExtra("DISPLAY_CONTENT", "customLink");
                intent.putExtra("URL", url);
                startActivity(intent);
            }
        });
    }
}
