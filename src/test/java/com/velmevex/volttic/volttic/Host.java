package com.velmevex.volttic.volttic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The host's part: the stand-in server, the app's settings pointed at it, and screens run as Android would. */
final class Host {
    private Host() {
    }

    static StandInServer startServer() throws Exception {
        StandInServer server = new StandInServer();
        server.start(0);
        String base = server.baseUrl();
        ApplicationSettings.httpServer = base + "mservice/";
        ApplicationSettings.mapsServer = base;
        ApplicationSettings.pdfServer = base + "mservice/";
        ApplicationSettings.placesServer = base;
        ApplicationSettings.paymentServer = base + "merchant/";
        ApplicationSettings.paymentGatewayTransactionUrl = base + "gateway/initTrans";
        ApplicationSettings.privacyPolicy = base + "pages/PrivacyPolicy.jsp";
        ApplicationSettings.appPrivacyPolicy = base + "pages/app_privacy_policy.jsp";
        ApplicationSettings.appTransactionPolicy = base + "pages/app_privacy_policy.jsp";
        ApplicationSettings.appTermsConditions = base + "pages/app_terms_conditions.jsp";
        ApplicationSettings.aboutUs = base + "pages/app_about_us.jsp";
        ApplicationSettings.contactUS = base + "pages/ContactUS.jsp";
        ApplicationSettings.voltticWebsite = base + "pages/website";
        ApplicationSettings.voltticWebsiteContactUs = base + "pages/website-contact";
        ApplicationSettings.voltticFacebook = base + "pages/facebook";
        ApplicationSettings.voltticTwitter = base + "pages/twitter";
        ApplicationSettings.voltticLinkedIn = base + "pages/linkedin";
        return server;
    }

    /** Runs the main looper until the condition holds, letting Volley's answers arrive. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper's clock forward, a second a step, until the condition holds (timers, polls). */
    static void advanceUntil(BooleanSupplier condition) {
        for (int second = 0; second < 120; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            settle(30);
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("Timed out waiting");
    }

    /** Lets the app run for a while, answers included. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /**
     * Waits for the activity to start its next screen and starts that screen as Android would.
     * Robolectric keeps one queue of started screens for the whole app; the screens queued behind
     * this one (a screen that starts its next one in both onCreate and onResume) are dropped.
     */
    static Activity next(Activity from) {
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        while (shadowOf(from).getNextStartedActivity() != null) {
            // dropped
        }
        return follow(started[0]);
    }

    @SuppressWarnings("unchecked")
    static Activity follow(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a person sees on the screen. */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
