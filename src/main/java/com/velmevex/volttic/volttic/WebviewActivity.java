/*
 * Chains three steps, each started from the previous step's callback: the key request, the form
 * post into the WebView, and reading the status when a return page loads. The loading dialog shown
 * in onCreate is closed by the first page that finishes or by showStatus. The return URLs are kept
 * in fields because both the post and the page listener need them. statusRead lets StatusActivity
 * open at most once.
 */
package com.velmevex.volttic.volttic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytetix.lib.utility.LoadingDialog;
import com.sytetix.lib.utility.RSAUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * Card payment through the gateway's web page: fetches the gateway's RSA key, encrypts the amount
 * with it, posts the order to the gateway's transaction page, and when the page comes back to
 * redirect_url or cancel_url reads the order status it shows and opens StatusActivity.
 */
public class WebviewActivity extends AppCompatActivity {
    private WebView webView;
    private String redirectUrl;
    private String cancelUrl;
    private boolean statusRead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        redirectUrl = getIntent().getStringExtra("redirect_url");
        cancelUrl = getIntent().getStringExtra("cancel_url");
        LoadingDialog.showLoadingDialog(this, getString(R.string.loading));
        fetchPublicKey();
    }

    private void fetchPublicKey() {
        final Intent intent = getIntent();
        // The key URL is posted with access_code and order_id as form fields, supplied by
        // getParams.
        StringRequest request = new StringRequest(Request.Method.POST, intent.getStringExtra("rsa_key_url"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String publicKey) {
                        // Before encryption the plain text looks like, for example,
                        // amount=100.00&currency=INR. If encryption returns null, the result is
                        // treated as state -2.
                        String encRequest = RSAUtility.encrypt("amount=" + intent.getStringExtra("amount")
                                + "&currency=" + intent.getStringExtra("currency"), publicKey.trim());
                        if (encRequest == null) {
                            showStatus("-2");
                        } else {
                            postToGateway(encRequest);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showStatus("-2");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("access_code", intent.getStringExtra("access_code"));
                params.put("order_id", intent.getStringExtra("order_id"));
                return params;
            }
        };
        ApplicationSettings.requestQueue(this).add(request);
    }

    private void postToGateway(String encRequest) {
        Intent intent = getIntent();
        String[][] fields = {
                {"access_code", intent.getStringExtra("access_code")},
                {"merchant_id", intent.getStringExtra("merchant_id")},
                {"order_id", intent.getStringExtra("order_id")},
                {"redirect_url", redirectUrl},
                {"cancel_url", cancelUrl},
                {"enc_val", encRequest}};
        StringBuilder postData = new StringBuilder();
        for (String[] field : fields) {
            // Fields are joined with & and each value is URI-encoded, giving for example
            // access_code=AB&merchant_id=12&..., with the redirect and cancel URLs escaped.
            postData.append(postData.length() == 0 ? "" : "&").append(field[0]).append('=').append(Uri.encode(field[1]));
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LoadingDialog.cancelLoading();
                // Only the two return pages are read. Gateway pages in between just close the
                // loading dialog.
                if (url.startsWith(redirectUrl) || url.startsWith(cancelUrl)) {
                    // The callback receives the markup as a JSON string literal, which still
                    // contains the status words.
                    view.evaluateJavascript("document.documentElement.outerHTML", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String html) {
                            showStatus(transactionState(html));
                        }
                    });
                }
            }
        });
        webView.postUrl(ApplicationSettings.paymentGatewayTransactionUrl, postData.toString().getBytes());
    }

    /** The state StatusActivity expects for the order status word that the page shows. */
    static String transactionState(String html) {
        if (html.contains("Success")) {
            return "1";
        } else if (html.contains("Failure")) {
            return "0";
        } else if (html.contains("Aborted")) {
            return "-1";
        }
        return "-2";
    }

    private void showStatus(String transactionState) {
        // A second call, whether from another finished return page or a late callback, does
        // nothing, so StatusActivity opens only once.
        if (statusRead) {
            return;
        }
        statusRead = true;
        LoadingDialog.cancelLoading();
        Intent received = getIntent();
        Intent intent = new Intent(this, StatusActivity.class);
        // All the extras this screen received are passed on, with transactionState added.
        intent.putExtras(received);
        intent.putExtra("transactionState", transactionState);
        startActivity(intent);
        finish();
    }
}
