/*
 * Shows the help questions as an expandable list fetched from the server, with buttons that open
 * the phone dialer or an email app. On create and on every resume it checks connectivity. When
 * connected, it shows the progress bar and calls initComponents, which asks FAQService to fetch
 * and sets the contact buttons; otherwise it shows the offline dialog. FAQService answers through
 * setFAQsData, which builds the list, or through failedToFetchFAQs, which only hides the progress
 * bar. The groupPosition field records the one group kept expanded.
 */
package com.velmevex.volttic.volttic;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velmevex.volttic.volttic.pojo.FAQ;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class FAQActivity extends AppCompatActivity {


    private TextView activityName;
    ExpandableListView expandableListView;
    private ImageView backArrow;
    private ImageView callToVolttic;
    private ImageView emailToVolttic;

    /**
     * -1 means no group has been expanded yet; after that it holds the last expanded or last
     * clicked group.
     */
    private int groupPosition = -1;

    NetworkConnectivityManager networkConnectivityManager;

    FAQExpandedItemAdapter faqExpandedItemAdapter;

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        backArrow = findViewById(R.id.ivToolbarBack);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        activityName = findViewById(R.id.activityName);
        activityName.setText(R.string.faqs);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(ProgressBar.INVISIBLE);
        this.callToVolttic = findViewById(R.id.imageView5);
        this.emailToVolttic = findViewById(R.id.imageView6);
        networkConnectivityManager = new NetworkConnectivityManager(this, this);

        checkNetworkConnectivity();
    }


    @Override
    public void onBackPressed(){
        // Finishes directly, the same as the toolbar back arrow.
        finish();
    }

    public void checkNetworkConnectivity(){
        if(networkConnectivityManager.isConnected()) {
            this.progressBar.setVisibility(ProgressBar.VISIBLE);
            initComponents();
        }else{
            networkConnectivityManager.showNetworkConnectivityDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        checkNetworkConnectivity();
    }


    /**
     * Headings keep the server's order while the map pairs each question with its answer. A
     * repeated question appears twice in the headings, but the map keeps only the later answer;
     * for example, questions A, B, A give headings [A, B, A] and a two-entry map.
     */
    public void setFAQsData(List<FAQ> faqList){
        this.progressBar.setVisibility(ProgressBar.INVISIBLE);
        final List<String> headings = new LinkedList<>();
        final HashMap<String, String> hashMap = new HashMap<>();
        for(FAQ faq:faqList){
            headings.add(faq.question);
            hashMap.put(faq.question, faq.answer);
        }

        // The list view is looked up here rather than in onCreate, so the field stays null until
        // the first successful fetch.
        this.expandableListView = findViewById(R.id.recyclerViewFaqExpanded);
         faqExpandedItemAdapter = new FAQExpandedItemAdapter(this, headings, hashMap,
                this);
        expandableListView.setAdapter(faqExpandedItemAdapter);



        // keep only one group expanded at a time
        this.expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int position) {
                // Example: with group 2 open, expanding group 5 collapses 2 and records 5;
                // re-expanding the recorded group collapses nothing.
                if (FAQActivity.this.groupPosition != -1 && FAQActivity.this.groupPosition != position) {
                    FAQActivity.this.expandableListView.collapseGroup(FAQActivity.this.groupPosition);
                }
                FAQActivity.this.groupPosition = position;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // Reads headings.get(groupPosition) from the recorded field before it is updated to
            // the clicked group, and returns true to mark the click handled.
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int position, int childPosition, long id) {

                // The map screen is there only once it has been opened.
                if (MapsActivity.getMapsActivity() != null)
                    MapsActivity.getMapsActivity().setMachineName(headings.get(groupPosition));

                FAQActivity.this.groupPosition = position;
                return true;
            }
        });


    }

    /**
     * Only hides the progress bar; any list already shown stays, and no message is displayed.
     */
    public void failedToFetchFAQs(){
        this.progressBar.setVisibility(ProgressBar.INVISIBLE);
    }

    public void initComponents(){


        // Any failure while creating or queuing the request is caught and printed. The progress
        // bar shown by checkNetworkConnectivity then stays visible, because neither callback runs.
        try {
            FAQService faqService = new FAQService(this);
            faqService.getFAQs(this);
        }catch(Throwable e){
            e.printStackTrace();
        }



        // Listeners are set again on each connected check, and each set replaces the one before.
        callToVolttic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // ACTION_DIAL only opens the dialer with the number filled in, and the user
                    // still places the call. A device with no dialer raises
                    // ActivityNotFoundException, which is shown as a toast.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel: +15550100000"));
                    startActivity(intent);
                }catch(ActivityNotFoundException e){
                    Toast.makeText(getApplicationContext(),R.string.no_dialer_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        emailToVolttic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // SENDTO with a bare mailto: URI limits the choice to email apps; the
                    // recipient and subject travel as extras.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"contact@evcharge.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "App feedback");
                    startActivity(intent);
                }catch(ActivityNotFoundException e){
                    Toast.makeText(getApplicationContext(),R.string.no_email_client_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
