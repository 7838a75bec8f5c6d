/*
 * Drives the account screens end to end against the test server: first launch, registration by
 * OTP, PIN login, wrong PIN and wrong OTP, PIN reset and mobile-number validation. Each test
 * either launches a screen directly with the extras its predecessor would pass, or first seeds
 * state through AppTest's registered and savedOnDevice helpers. It then follows each started
 * screen with Host.next and checks intent extras, shown text, dialogs and what the server stored.
 */
package com.velmevex.volttic.volttic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.velmevex.volttic.volttic.pojo.MyOnboard;

public class AccountTest extends AppTest {

    @Test
    public void firstLaunchRegistersTheDeviceAndOpensTheLogin() throws Exception {
        // An empty intent stands for a cold start. The splash is expected to obtain an application
        // id and hand it to the login as an extra.
        Activity splash = Host.launch(SplashActivity.class, new Intent());
        Activity login = Host.next(splash);
        assertTrue(login instanceof LoginActivity);
        assertTrue(login.getIntent().getStringExtra("applicationId").length() > 0);
        assertEquals("NEW", login.getIntent().getStringExtra("USER_TYPE"));
        // Waits so any write still in progress can finish before the id file is read back and
        // compared with the extra.
        Host.settle(500);
        assertEquals(login.getIntent().getStringExtra("applicationId"), saved("application_id_new.aid"));
    }

    /**
     * Reads a file from the app's private storage, decoding it with the platform default charset.
     */
    private static String saved(String file) throws java.io.IOException {
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().openFileInput(file)) {
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void registeringANewNumberEndsOnTheDashboardWithTheName() {
        Activity login = Host.launch(LoginActivity.class, new Intent()
                .putExtra("LANGUAGE", "en").putExtra("applicationId", "device-1").putExtra("USER_TYPE", "NEW"));
        type(login, R.id.editText, MOBILE);
        click(login, R.id.mobile_next_button);
        Activity otp = Host.next(login);
        // Keeps the first code so the resend can be shown to produce a different one. The wait
        // that follows ends only once the server holds a new code.
        String first = server.lastOtp(MOBILE);
        click(otp, R.id.tvResend);
        Host.await(() -> !first.equals(server.lastOtp(MOBILE)));
        // Each digit of the newest code goes to its own box, in order.
        typeDigits(otp, server.lastOtp(MOBILE), R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4);
        click(otp, R.id.next_button_to_varify_otp);
        Activity registration = Host.next(otp);
        type(registration, R.id.first_name_registration, "Asha");
        type(registration, R.id.last_name_registration, "Rao");
        type(registration, R.id.email_registration, "asha@example.com");
        click(registration, R.id.appCompatButtonForRegistration);
        Activity pin = Host.next(registration);
        // Eight digits: the first four fill the PIN boxes and the next four fill the confirmation
        // boxes, so the same PIN is entered twice.
        typeDigits(pin, PIN + PIN, R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4);
        click(pin, R.id.appCompatButtonForPin);
        Activity onboard = Host.next(pin);
        assertTrue(onboard instanceof MyOnboard);
        click(onboard, R.id.appCompatButton);
        Activity dashboard = Host.next(onboard);
        assertEquals("REGISTERED", dashboard.getIntent().getStringExtra("USER_TYPE"));
        // The dashboard greeting uses the first name carried forward from the registration screen.
        assertEquals("Hey Asha!", text(dashboard, R.id.textView1));
        // The server's stored PIN equals the one typed, which shows registration sent it.
        assertEquals(PIN, server.user(MOBILE).get("pin").getAsString());
    }

    /**
     * Builds the extras a saved install hands the PIN login. It reads the applicationId field, so
     * registered must have run first.
     */
    private Intent pinLogin(String mobile) {
        return new Intent(RuntimeEnvironment.getApplication(), RegisterLoginActivity.class)
                .putExtra("LANGUAGE", "en").putExtra("applicationId", applicationId)
                .putExtra("USER_TYPE", "REGISTERED").putExtra("mobileNumber", mobile);
    }

    @Test
    public void aSavedInstallOpensThePinLogin() throws Exception {
        // Both the server-side account and the two device files are set up, so the splash can skip
        // number entry.
        registered(MOBILE);
        savedOnDevice(MOBILE);
        Activity next = Host.next(Host.launch(SplashActivity.class, new Intent()));
        assertTrue(next instanceof RegisterLoginActivity);
        assertEquals(MOBILE, next.getIntent().getStringExtra("mobileNumber"));
    }

    @Test
    public void thePinLogsInToTheDashboardWithTheProfile() throws Exception {
        registered(MOBILE);
        Activity login = Host.launch(RegisterLoginActivity.class, pinLogin(MOBILE));
        // Appends the PIN key by key rather than setting it at once, because the login counts key
        // presses.
        keys(login, R.id.otp1, PIN);
        // Submitting through btnGuest sends the typed PIN to the server.
        click(login, R.id.btnGuest);
        Activity dashboard = Host.next(login);
        assertTrue(dashboard instanceof DashboardActivity);
        // The profile fields returned by the server arrive at the dashboard as intent extras.
        assertEquals("Asha", dashboard.getIntent().getStringExtra("FIRST_NAME"));
        assertEquals("asha@example.com", dashboard.getIntent().getStringExtra("EMAIL"));
        assertEquals("Hey Asha!", text(dashboard, R.id.textView1));
    }

    @Test
    public void aWrongPinIsRefusedAndTheUserStays() throws Exception {
        registered(MOBILE);
        Activity login = Host.launch(RegisterLoginActivity.class, pinLogin(MOBILE));
        keys(login, R.id.otp1, "9999");
        click(login, R.id.btnGuest);
        // The refusal appears as a dialog, and no next screen is queued.
        assertEquals(login.getString(R.string.entered_pin_incorrect), dialogMessage());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        pressOk(awaitDialog());
        // Clears the field first, so the four new keys form a fresh PIN instead of adding to the
        // wrong one.
        type(login, R.id.otp1, "");
        keys(login, R.id.otp1, PIN);
        // The button is visible again after a full PIN, so one refused attempt does not lock the
        // screen.
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnGuest).getVisibility());
    }

    @Test
    public void aForgottenPinIsReplacedAfterAnOtpAndTheNewPinLogsIn() throws Exception {
        registered(MOBILE);
        savedOnDevice(MOBILE);
        Activity login = Host.launch(RegisterLoginActivity.class, pinLogin(MOBILE));
        click(login, R.id.forgotPassword);
        Activity otp = Host.next(login);
        typeDigits(otp, server.lastOtp(MOBILE), R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4);
        click(otp, R.id.next_button_to_varify_otp);
        Activity pin = Host.next(otp);
        // A new PIN of 5566 is entered and confirmed, in the same eight-box order as registration.
        typeDigits(pin, "55665566", R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4);
        click(pin, R.id.appCompatButtonForPin);
        // The confirmation dialog has to be dismissed before the reset moves on.
        pressOk(awaitDialog());
        // The reset returns through the splash, which the saved device files send on to the PIN
        // login.
        Activity splash = Host.next(pin);
        Activity again = Host.next(splash);
        keys(again, R.id.otp1, "5566");
        click(again, R.id.btnGuest);
        assertTrue(Host.next(again) instanceof DashboardActivity);
    }

    @Test
    public void aWrongOtpShowsTheInvalidOtpMessage() throws Exception {
        // Sets the id directly because this test skips registered and who reads the field. The
        // server is then asked for an OTP, so a real code exists to mismatch.
        applicationId = "device-1";
        call("verifyMobileNumber", argument(who(MOBILE)));
        Activity otp = Host.launch(OTPVerificationActivity.class, new Intent().putExtra("MOBILE_NUMBER", MOBILE)
                .putExtra("applicationId", applicationId).putExtra("USER_TYPE", "NEW").putExtra("LANGUAGE", "en"));
        // Picks a code certain to differ from the issued one: 1111 when the server's code is 0000,
        // otherwise 0000.
        String wrong = server.lastOtp(MOBILE).equals("0000") ? "1111" : "0000";
        typeDigits(otp, wrong, R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4);
        click(otp, R.id.next_button_to_varify_otp);
        awaitDialog();
        // The expected message is the invalid-code text followed by the digits typed; for 0000 it
        // ends in 0000.
        assertEquals(otp.getString(R.string.invalid_otp) + wrong, dialogMessage());
        assertEquals(null, shadowOf(otp).getNextStartedActivity());
    }

    @Test
    public void aDigitTypedOverAnotherKeepsTheVerifyButton() {
        Activity otp = Host.launch(OTPVerificationActivity.class, new Intent().putExtra("MOBILE_NUMBER", MOBILE)
                .putExtra("applicationId", "device-1").putExtra("USER_TYPE", "NEW").putExtra("LANGUAGE", "en"));
        typeDigits(otp, "1234", R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4);
        // Overwriting the second box with 7 still leaves all four boxes filled, so the verify
        // button must stay visible.
        type(otp, R.id.otp2, "7");
        assertEquals(View.VISIBLE, otp.findViewById(R.id.next_button_to_varify_otp).getVisibility());
    }

    @Test
    public void onlyATenDigitNumberAsksForAnOtp() {
        Activity login = Host.launch(LoginActivity.class, new Intent().putExtra("applicationId", "device-1").putExtra("USER_TYPE", "NEW"));
        // Nine digits and eleven digits are each one off from ten, and both must show the error.
        for (String number : new String[]{"987654321", "98765432100"}) {
            type(login, R.id.editText, number);
            click(login, R.id.mobile_next_button);
            assertEquals(View.VISIBLE, login.findViewById(R.id.error_mobile).getVisibility());
        }
        // Gives any stray request time to reach the server before checking that no code was issued
        // for the nine-digit number.
        Host.settle(300);
        assertEquals(null, server.lastOtp("987654321"));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void leavingTheForgotPinScreenKeepsTheNumberForThePinLogin() throws Exception {
        registered(MOBILE);
        // Opens the PIN screen the way the forgot-PIN path does, with the number passed in.
        Activity pin = Host.launch(PinActivity.class, new Intent().putExtra("FROM_FORGOT_PASSWORD", true)
                .putExtra("MOBILE_NUMBER", MOBILE).putExtra("applicationId", applicationId)
                .putExtra("USER_TYPE", "REGISTERED").putExtra("LANGUAGE", "en"));
        // Back should lead to the PIN login with the number still known. The successful login
        // afterwards proves the number was kept.
        pin.onBackPressed();
        Activity login = Host.next(pin);
        keys(login, R.id.otp1, PIN);
        click(login, R.id.btnGuest);
        assertTrue(Host.next(login) instanceof DashboardActivity);
    }
}
