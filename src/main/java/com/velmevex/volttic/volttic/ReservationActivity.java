/*
 * Shows the bookings screen: the layout's toolbar title is set to the my_bookings string, and both
 * the toolbar back arrow and the system back press just finish the activity.
 */
package com.velmevex.volttic.volttic;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ReservationActivity extends AppCompatActivity {

    private TextView activityName;
    private ImageView backArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reservation);

        backArrow = findViewById(R.id.ivToolbarBack);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        activityName = findViewById(R.id.activityName);
        // The title is set in code, so the layout can share its toolbar with other screens.
        activityName.setText(R.string.my_bookings);
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }
}
