/*
 * Shows one of several web pages in a WebView, taking the URL and the toolbar title from the
 * DISPLAY_CONTENT extra, and hides the progress bar once a page finishes loading. Both the toolbar
 * back arrow and the Back key close the screen.
 */
package com.velmevex.volttic.volttic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyPolicyActivity extends AppCompatActivity {
    WebView web;
    ProgressBar progressBar;
    /**
     * Selects which page to load. It is read in onCreate before setListeners runs, which depends
     * on it.
     */
    String displayContent;
    Intent intent;
    private TextView activityName;
    private ImageView backArrow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        progressBar=findViewById(R.id.progressBar);
        intent=getIntent();
        displayContent=intent.getStringExtra("DISPLAY_CONTENT");
        activityName=findViewById(R.id.activityName);
        setListeners();
    }
    @Override
    public void onBackPressed(){
        finish();
    }
    public void setListeners(){
        backArrow=findViewById(R.id.ivToolbarBack);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // privacyPolicy is the fallback URL. A null DISPLAY_CONTENT sets the about-us title but
        // still loads this URL, and an unrecognised value keeps both this URL and the layout's
        // default title.
        String url= ApplicationSettings.privacyPolicy;
        if(displayContent!=null){
            if(displayContent.equals("privacyPolicy")){
                activityName.setText(R.string.privacy_policy);
                url=ApplicationSettings.appPrivacyPolicy;
            }
            else if(displayContent.equals("termsConditions")){
                activityName.setText(R.string.terms_and_conditions);
                url=ApplicationSettings.appTermsConditions;
            }
            else if(displayContent.equals("aboutUs")){
                activityName.setText(R.string.about_us);
                url=ApplicationSettings.aboutUs;
            }
            else if(displayContent.equals("customLink")){
                url = intent.getStringExtra("URL");
                if (url == null || !isWebUrl(url)){
                    url = ApplicationSettings.privacyPolicy;
                }
            }
            else if(displayContent.equals("transactionPolicy")){
                activityName.setText("Transaction Policy");
                url=ApplicationSettings.appTransactionPolicy;
            }
        }
        else{
            activityName.setText(R.string.about_us);
        }

        web=findViewById(R.id.webView);
        web.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
               progressBar.setVisibility(View.GONE);
            }
        });
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl(url);
    }
    /**
     * Accepts only http or https, compared case-insensitively, with a non-empty host. A string
     * without a scheme, such as a bare host name, parses with a null scheme and is rejected.
     */
    private boolean isWebUrl(String url){
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return scheme != null
                && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
                && uri.getHost() != null && !uri.getHost().isEmpty();
    }
}
