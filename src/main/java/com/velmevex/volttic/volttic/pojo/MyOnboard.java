/*
 * Greets the user by the FIRST_NAME extra it was started with. On the button it opens the
 * dashboard with every extra it received plus USER_TYPE set to REGISTERED, then closes itself.
 */
package com.velmevex.volttic.volttic.pojo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velmevex.volttic.volttic.DashboardActivity;
import com.velmevex.volttic.volttic.R;

/** Welcomes a newly registered user, then goes on to the dashboard as a registered user. */
public class MyOnboard extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_onboard);
        // Final so the click listener can pass the same extras on. A missing FIRST_NAME returns
        // null, which string concatenation shows as the word null in the greeting.
        final Intent received = getIntent();
        ((TextView) findViewById(R.id.textView1)).setText(
                getString(R.string.hey) + " " + received.getStringExtra("FIRST_NAME") + "!");
        findViewById(R.id.appCompatButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyOnboard.this, DashboardActivity.class);
                // putExtras copies every extra the previous screen passed, such as FIRST_NAME.
                // USER_TYPE is written after it, so it replaces any USER_TYPE the received extras
                // held.
                intent.putExtras(received);
                intent.putExtra("USER_TYPE", "REGISTERED");
                startActivity(intent);
                // Removes this screen from the back stack, so back from the dashboard does not
                // show the welcome again.
                finish();
            }
        });
    }
}
