package com.velmevex.volttic.volttic;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * These URLs are plain static fields, so any code can reassign them at runtime.
 */
public class ApplicationSettings {
    public static String voltticWebsite = "https://website.example/";
    public static String voltticWebsiteContactUs = "https://website.example/contact/";
    public static String voltticFacebook = "https://m.facebook.com/examplecharging/";
    public static String voltticTwitter = "https://twitter.com/examplecharging";
    public static String voltticLinkedIn = "https://www.linkedin.com/company/examplecharging";
    public static String contactUS = "https://portal.example/cms/ContactUS.jsp";
    public static String privacyPolicy = "https://portal.example/cms/PrivacyPolicy.jsp";
    /**
     * Ends with '/', so appended endpoint names need no leading slash.
     */
    public static String httpServer = "https://portal.example/cms/webservice/mservice/";
    public static String pdfServer = "https://portal.example/cms/transaction/";
    public static String mapsServer = "https://portal.example/cms/webservice/";
    public static String appTermsConditions = "https://portal.example/cms/app_terms_conditions.jsp";
    public static String aboutUs = "https://portal.example/cms/app_about_us.jsp";
    public static String appPrivacyPolicy = "https://portal.example/cms/app_privacy_policy.jsp";
    public static String appTransactionPolicy = "https://portal.example/cms/app_privacy_policy.jsp";
    /** The card gateway's merchant server: its RSA key page and the page the gateway returns to. */
    public static String paymentServer = "http://203.0.113.10:8080/";
    /** The card gateway's transaction page, which WebviewActivity posts the order to. */
    public static String paymentGatewayTransactionUrl = "https://secure.ccavenue.com/transaction/initTrans";
    /** The nearby-places search that the station screen asks for amenities. */
    public static String placesServer = "https://maps.googleapis.com/";
    /**
     * Starts with a 20 s timeout and allows 1 retry. With Volley's backoff of timeout × (1 + 1.0),
     * the retry waits 40 s, about 60 s worst case in total.
     */
    public static DefaultRetryPolicy requestPolicy = new DefaultRetryPolicy(20000, 1, 1.0f);
    private static RequestQueue requestQueue;
    private static Context requestQueueContext;

    /**
     * The app's one request queue, on the application context, so that no screen or service starts
     * dispatcher threads of its own for each request. Another application context gets a new queue.
     */
    public static synchronized RequestQueue requestQueue(Context context) {
        Context application = context.getApplicationContext();
        if (requestQueue == null || requestQueueContext != application) {
            requestQueue = Volley.newRequestQueue(application);
            requestQueueContext = application;
        }
        return requestQueue;
    }

    public static String DEVICE_NAME = "ANDROID";
    public static final int ANDROID_DEVICE_CODE = 1;
    public static final String ANDROID = "ANDROID";
    /**
     * Numeric codes 1000 to 1010 must stay unique, because each name stands for exactly one value.
     */
    public static final int UNABLE_TO_PERFORM_OPERATION = 1000;
    public static final int INVALID_APPLICATION_ID = 1001;
    public static final int INVALID_DEVICE = 1002;
    public static final int REGISTERED = 1003;
    public static final int AUTHENTIC = 1004;
    public static final int NOT_AUTHENTIC = 1005;
    public static final int PIN_CHANGED = 1006;
    public static final int RECEIPT_ADDED = 1007;
    public static final int RECEIPT_NOT_ADDED = 1008;
    public static final int PROFILE_UPDATED = 1009;
    public static final int ISSUE_REPORTED = 1010;
}
