/*
 * Base class for the app's Robolectric screen tests: a fresh test server starts before each test
 * and stops after it. Static helpers type, click, read views and wait for dialogs, waiting through
 * Host. Instance helpers call server endpoints directly to create the state a test needs before
 * its screen opens. Those calls and userIntent carry the applicationId field, which registered
 * sets, so they use the id it last stored.
 */
package com.velmevex.volttic.volttic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.server.StandInServer;

/** Each test runs the app's screens against a fresh stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * DRIVER is the number the charging tests use for a fleet driver. PIN is the PIN registered
     * gives every user it creates.
     */
    static final String MOBILE = "9876543210";
    static final String DRIVER = "9000000001";
    static final String PIN = "1234";

    StandInServer server;
    /**
     * Null until registered or a test sets it. who and userIntent copy it into requests and
     * extras.
     */
    String applicationId;

    @Before
    public void startServer() throws Exception {
        // A new server for each test keeps users, codes and sessions from carrying over between
        // tests.
        server = Host.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void type(Activity activity, int id, String text) {
        TextView field = activity.findViewById(id);
        field.requestFocus();
        // Robolectric reports the focused view only as a test sets it.
        shadowOf(activity).setCurrentFocus(field);
        // Focus is set before the text so any focus-dependent listener sees this field as the one
        // being edited.
        field.setText(text);
    }

    /** Types one key at a time, as the PIN fields count keys. */
    static void keys(Activity activity, int id, String text) {
        TextView field = activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        // Appending one character at a time fires one text change per key, so typing 1234 gives a
        // watcher four changes instead of one.
        for (char key : text.toCharArray()) {
            field.append(String.valueOf(key));
        }
    }

    static void typeDigits(Activity activity, String digits, int... ids) {
        // Digit i goes to box ids[i]. The digits must be at least as many as the ids, or substring
        // throws.
        for (int i = 0; i < ids.length; i++) {
            type(activity, ids[i], digits.substring(i, i + 1));
        }
    }

    static void click(Activity activity, int id) {
        // performClick runs the listener synchronously on the test thread.
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The dialog that the screen shows, once it shows one. */
    static Dialog awaitDialog() {
        // Checks both conditions, so a dialog that has been created but is not yet showing is not
        // returned.
        Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the item with this title in the popup menu that the screen shows. */
    static void choose(Activity activity, String title) {
        // A popup menu lives in its own window, so the search walks every window root the shadow
        // window manager holds, not just the activity's content.
        org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager());
        for (android.view.View root : windows.getViews()) {
            android.widget.ListView list = find(root, android.widget.ListView.class);
            // The list != null test skips roots that have no ListView, ending the loop for them at
            // once.
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i).toString().equals(title)) {
                    // Builds the row's view, so the click carries a real view, position and id, as
                    // a tap would.
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                    Host.settle(100);
                    return;
                }
            }
        }
        // Reached only when no window held an item whose text equals the title exactly.
        throw new AssertionError("No menu item " + title);
    }

    /**
     * Depth-first search that checks the given view before its children and returns the first
     * match, or null when none exists.
     */
    static <T extends android.view.View> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The message of the dialog shown last. */
    static String dialogMessage() {
        Dialog dialog = awaitDialog();
        // android.R.id.message is where the platform's AlertDialog layouts put the message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses the dialog's positive button. */
    static void pressOk(Dialog dialog) {
        // Dialogs may come from either the AndroidX or the platform AlertDialog class, and the
        // cast has to match the actual class.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Lets the work the button started run before the test goes on.
        Host.settle(100);
    }

    /** Calls the server as the app does, for what a test needs to exist before its screen opens. */
    JsonElement call(String endpoint, JsonObject body) throws IOException {
        // Uses the same base address the app reads, so a test that swaps
        // ApplicationSettings.httpServer also redirects these calls.
        HttpURLConnection connection = (HttpURLConnection) new URL(ApplicationSettings.httpServer + endpoint).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The request body is the JSON in UTF-8. Only the reply's result member is returned to
            // the caller.
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return JsonParser.parseString(answer).getAsJsonObject().get("result");
    }

    JsonObject who(String mobile) {
        JsonObject who = new JsonObject();
        who.addProperty("mobileNumber", mobile);
        who.addProperty("applicationId", applicationId);
        return who;
    }

    /**
     * Wraps one value under argument-1, the request shape every call in this class sends.
     */
    JsonObject argument(JsonElement first) {
        JsonObject body = new JsonObject();
        body.add("argument-1", first);
        return body;
    }

    /** A device with an applicationId and a registered user with this number and PIN 1234. */
    void registered(String mobile) throws IOException {
        // initialize hands back a new application id. It is stored in the field before who reads
        // it on the next line.
        applicationId = call("initialize", new JsonObject()).getAsString();
        call("verifyMobileNumber", argument(who(mobile)));
        JsonObject user = who(mobile);
        // The OTP is taken from the server's own record, so no message needs to be received.
        user.addProperty("otp", server.lastOtp(mobile));
        call("verifyOTP", argument(user));
        // The same verified object gains the profile fields and the PIN for register.
        user.addProperty("firstName", "Asha");
        user.addProperty("lastName", "Rao");
        user.addProperty("emailId", "asha@example.com");
        user.addProperty("pin", PIN);
        call("register", argument(user));
    }

    /** Credits the wallet as a paid top-up does. */
    void toppedUp(String mobile, int amount, int orderId) throws IOException {
        // Sends the same amount as both amount and amountToPay under the given order id.
        JsonObject receipt = who(mobile);
        receipt.addProperty("orderId", orderId);
        receipt.addProperty("narration", "Received through Paytm");
        receipt.addProperty("amount", amount);
        receipt.addProperty("amountToPay", amount);
        call("addAmountToLedger", argument(receipt));
    }

    /** A charging session started on the charger, as remoteStartTransaction opens it. */
    void charging(String mobile, String qrCode, String kwh, int orderId) throws IOException {
        JsonObject start = who(mobile);
        start.addProperty("qrCode", qrCode);
        // A BigDecimal built from the text keeps the kWh exact, so 5.00 is written as 5.00.
        start.addProperty("kwhQuantity", new java.math.BigDecimal(kwh));
        start.addProperty("orderId", orderId);
        call("remoteStartTransaction", argument(start));
    }

    /** A charging session that ran to its end, as the charger and the polls make it. */
    void charged(String mobile, String qrCode, String kwh, int orderId) throws IOException {
        charging(mobile, qrCode, kwh, orderId);
        JsonObject charger = new JsonObject();
        charger.addProperty("qrCode", qrCode);
        charger.addProperty("applicationId", applicationId);
        // Three getChargingData polls, then one getChargingStatus poll, made the way the app's
        // client makes them.
        for (int i = 0; i < 3; i++) {
            call("getChargingData", argument(charger));
        }
        call("getChargingStatus", argument(charger));
    }

    static android.view.View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        // A RecyclerView creates row holders only during layout, so the list is measured and laid
        // out at 1000 by 2000 first. Without that, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The files a registered install keeps. */
    void savedOnDevice(String mobile) throws IOException {
        // These two files are what lets the splash open the PIN login directly, as
        // aSavedInstallOpensThePinLogin checks.
        save("application_id_new.aid", applicationId);
        save("mobile_user_new.aid", mobile);
    }

    static void save(String file, String text) throws IOException {
        // Mode 0 is MODE_PRIVATE, which replaces any earlier content of the file.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(file, 0)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The connector KOR-M1-C1 as the scanner screen hands it on. */
    static com.velmevex.volttic.volttic.pojo.MachineConnector connector(String walletBalance) {
        // With a rate of 18.00, the amount 90 the tests pass matches the kwhQuantity 5.00 passed
        // beside it, since 90 / 18 = 5.
        com.velmevex.volttic.volttic.pojo.MachineConnector connector = new com.velmevex.volttic.volttic.pojo.MachineConnector();
        connector.qrCode = "KOR-M1-C1";
        connector.walletBalance = walletBalance;
        connector.rate = "18.00";
        connector.connectorType = "CCS2";
        connector.chargingStationType = "B";
        return connector;
    }

    /** The extras every screen after the login hands on. */
    Intent userIntent(Class<? extends Activity> screen, String mobile) {
        // Carries every extra the later screens read, so a test can open one of them directly.
        // applicationId comes from the field, so registered should run first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("USER_TYPE", "REGISTERED");
        intent.putExtra("LANGUAGE", "en");
        intent.putExtra("applicationId", applicationId);
        intent.putExtra("MOBILE_NUMBER", mobile);
        intent.putExtra("PIN", PIN);
        intent.putExtra("FIRST_NAME", "Asha");
        intent.putExtra("LAST_NAME", "Rao");
        intent.putExtra("EMAIL", "asha@example.com");
        return intent;
    }

    static Intent nextStarted(Activity activity) {
        // A one-element array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes the intent from the queue, so a second call would miss it.
        final Intent[] started = new Intent[1];
        Host.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
