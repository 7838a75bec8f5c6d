/*
 * Robolectric tests of screens reached from the app's menus: language choice, FAQ calling and
 * answers, the information web pages, bookings and sign-out, and reporting a charger issue. Each
 * test launches a screen with Host.launch, acts on its views through AppTest helpers, and follows
 * each screen started with Host.next. It then checks the visible texts, the URL a WebView loaded,
 * the language file saved on the device, or what the server received.
 */
package com.velmevex.volttic.volttic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class MenuTest extends AppTest {

    private DashboardActivity dashboard() throws Exception {
        // Registers the number first so that the dashboard opens for an existing user.
        registered(MOBILE);
        return Host.launch(DashboardActivity.class, userIntent(DashboardActivity.class, MOBILE));
    }

    private static String loadedUrl(Activity page) {
        // The shadow records the last URL passed to loadUrl; no page is actually rendered.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void eachLanguageShowsItsStringsAndIsKeptForTheNextStart() throws Exception {
        Activity settings = Host.launch(SettingsActivity.class, userIntent(SettingsActivity.class, MOBILE));
        String[][] languages = {{"hi", "सेटिंग्स"}, {"mr", "सेटिंग्ज"}, {"kn", "ಸೆಟ್ಟಿಂಗ್‌ಗಳು"}, {"en", "Settings"}};
        // Each view is paired by index with a language code and its expected heading.
        int[] views = {R.id.textView9, R.id.textView11, R.id.textView10, R.id.textView8};
        for (int i = 0; i < languages.length; i++) {
            click(settings, views[i]);
            // Choosing a language restarts settings, so the loop carries on with the new screen.
            settings = Host.next(settings);
            assertEquals(languages[i][0], settings.getIntent().getStringExtra("LANGUAGE"));
            assertEquals(languages[i][1], text(settings, R.id.activityName));
        }
        // Chooses the first language again without following the restart, then checks that its
        // code is the first line of the saved file.
        click(settings, R.id.textView9);
        try (BufferedReader saved = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().openFileInput("language_new.aid")))) {
            assertEquals("hi", saved.readLine());
        }
        registered(MOBILE);
        savedOnDevice(MOBILE);
        // A fresh start from splash reaches login with the saved language in its intent and its
        // strings shown.
        Activity login = Host.next(Host.launch(SplashActivity.class, new Intent()));
        assertEquals("hi", login.getIntent().getStringExtra("LANGUAGE"));
        assertEquals("पिन भूल गए?", text(login, R.id.forgotPassword));
    }

    @Test
    public void callingWithoutAPhoneAppSaysSo() {
        // When checkActivities is true, starting an activity that nothing resolves throws, so the
        // dial action finds no phone app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity faq = Host.launch(FAQActivity.class, new Intent());
        click(faq, R.id.imageView5);
        assertEquals(faq.getString(R.string.no_dialer_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFaqListShowsEachQuestionWithItsAnswer() throws Exception {
        Activity faq = Host.launch(FAQActivity.class, new Intent());
        ExpandableListView list = faq.findViewById(R.id.recyclerViewFaqExpanded);
        // The adapter is set only after the FAQ answer arrives; three groups are expected.
        Host.await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 3);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // A parent is needed to inflate group and child views without a recycled view.
        FrameLayout parent = new FrameLayout(faq);
        TextView question = (TextView) adapter.getGroupView(0, false, null, parent);
        TextView answer = (TextView) adapter.getChildView(0, 0, true, null, parent);
        assertEquals("How do I start charging?", question.getText().toString());
        assertEquals("Tap Start Charging and scan the QR code on the charger.", answer.getText().toString());
        assertEquals(1, adapter.getChildrenCount(2));
        // An answer tapped when the map has not been opened in this run.
        java.lang.reflect.Field map = MapsActivity.class.getDeclaredField("mapsActivity");
        map.setAccessible(true);
        map.set(null, null);
        list.expandGroup(0);
        // With group 0 expanded, flat position 1 is its first answer, since position 0 is the
        // group header.
        assertTrue(list.performItemClick(null, 1, 0));
    }

    @Test
    public void eachInformationPageOpensItsAddress() throws Exception {
        DashboardActivity dashboard = dashboard();
        // Drawer position 3 opens the about page; positions 6, 4 and 9 open privacy, contact and
        // sign-out below.
        dashboard.drawer.setSelection(3, true);
        Activity about = Host.next(dashboard);
        assertEquals(ApplicationSettings.aboutUs, loadedUrl(about));
        assertEquals(about.getString(R.string.about_us), text(about, R.id.activityName));
        dashboard.drawer.setSelection(6, true);
        assertEquals(ApplicationSettings.appPrivacyPolicy, loadedUrl(Host.next(dashboard)));
        Activity registration = Host.launch(RegistrationActivity.class, new Intent());
        click(registration, R.id.termsAndCondition);
        assertEquals(ApplicationSettings.appTermsConditions, loadedUrl(Host.next(registration)));
        dashboard.drawer.setSelection(4, true);
        Activity contact = Host.next(dashboard);
        click(contact, R.id.facebook);
        Activity facebook = Host.next(contact);
        assertEquals(ApplicationSettings.voltticFacebook, loadedUrl(facebook));
        // A real HTTP request to the local server shows that the social-page address is served
        // with status 200.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(loadedUrl(facebook)).openConnection()).getResponseCode());
    }

    @Test
    public void bookingsOpenAndSignOutReturnsToThePinLogin() throws Exception {
        DashboardActivity dashboard = dashboard();
        click(dashboard, R.id.imageView161);
        Activity bookings = Host.next(dashboard);
        assertEquals(bookings.getString(R.string.my_bookings), text(bookings, R.id.activityName));
        dashboard.drawer.setSelection(9, true);
        Activity login = Host.next(dashboard);
        assertTrue(login instanceof RegisterLoginActivity);
        assertEquals(MOBILE, login.getIntent().getStringExtra("mobileNumber"));
        // Signing out also finishes the dashboard.
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void aChargerIssueIsReportedWithItsStationAndType() throws Exception {
        registered(MOBILE);
        Activity report = Host.launch(ReportIssuesActivity.class, userIntent(ReportIssuesActivity.class, MOBILE));
        // Lets the screen's first requests finish before it is used.
        Host.settle(1000);
        click(report, R.id.radioButton);
        type(report, R.id.etPincodeCounry, "Koramangala Charging Hub");
        Spinner stations = report.findViewById(R.id.spinnerSelectCharginStn);
        // Typing a station name fills the station spinner, here with exactly one match.
        Host.await(() -> stations.getAdapter() != null && stations.getAdapter().getCount() == 1);
        Spinner types = report.findViewById(R.id.spinnerSelectIssue);
        // Index 1 is expected to be the type with code 102, "Connector damaged".
        types.setSelection(1);
        Host.settle(200);
        type(report, R.id.editText3, "Cable is cut");
        click(report, R.id.submitButton);
        Host.await(() -> server.issues().size() == 1);
        JsonObject issue = server.issues().get(0);
        assertEquals("Koramangala Charging Hub", issue.get("chargingStationId").getAsString());
        assertEquals(102, issue.get("issueTypeCode").getAsInt());
        assertEquals("Connector damaged", issue.get("issueTypeText").getAsString());
        assertEquals("Cable is cut", issue.get("issueText").getAsString());
        // The screen closes itself once the report is accepted.
        Host.await(report::isFinishing);
    }
}
