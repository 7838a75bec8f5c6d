package com.velmevex.volttic.volttic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The browser's part of a card payment, which Robolectric's WebView does not play: it sends the
 * form that the screen posts, follows the gateway back to the merchant page, and hands the page to
 * the screen as the WebView would.
 */
final class Browser {
    private Browser() {
    }

    /** A WebView that keeps what the page posts. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    @SuppressWarnings("unchecked")
    static Activity complete(WebviewActivity card) throws Exception {
        WebView webView = card.findViewById(R.id.webView);
        PostingWebView shadow = Shadow.extract(webView);
        Host.await(() -> shadow.postedUrl != null);
        HttpURLConnection post = (HttpURLConnection) new URL(shadow.postedUrl).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(shadow.postedData);
        }
        String returnUrl = post.getHeaderField("Location");
        String page = new String(new URL(returnUrl).openStream().readAllBytes(), StandardCharsets.UTF_8);
        shadow.getWebViewClient().onPageFinished(webView, returnUrl);
        ((ValueCallback<String>) shadow.getLastEvaluatedJavascriptCallback()).onReceiveValue(page);
        return Host.next(card);
    }
}
