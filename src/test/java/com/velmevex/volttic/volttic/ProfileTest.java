/*
 * Drives the profile screen and its change-PIN screen against the test server and checks both
 * sides: what the server's stored user holds and what the screens show or hand back. Each test
 * first calls registered(MOBILE) so the server knows the user, then launches the profile with
 * userIntent. The PIN tests reach the change-PIN screen through the changePin helper. One test
 * alters the server's PIN directly through call before the app acts.
 */
package com.velmevex.volttic.volttic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

public class ProfileTest extends AppTest {

    @Test
    public void anEditedProfileReachesTheServer() throws Exception {
        registered(MOBILE);
        Activity profile = Host.launch(ProfileActivity.class, userIntent(ProfileActivity.class, MOBILE));
        assertEquals(MOBILE, text(profile, R.id.editText3));
        // The same control is clicked twice: the first click opens the fields for editing and the
        // second saves them.
        click(profile, R.id.textViewEdit);
        type(profile, R.id.editText2, "Meera");
        type(profile, R.id.editTextNumber2, "meera@example.com");
        click(profile, R.id.textViewEdit);
        // Polls the server rather than reading it once, since the save may land after the click
        // returns.
        Host.await(() -> server.user(MOBILE).get("firstName").getAsString().equals("Meera"));
        assertEquals("meera@example.com", server.user(MOBILE).get("emailId").getAsString());
        // The last name was never typed, so it must reach the server with the value already
        // stored.
        assertEquals("Rao", server.user(MOBILE).get("lastName").getAsString());
    }

    @Test
    public void aSaveThatFailsAfterLeavingShowsNoDialog() throws Exception {
        registered(MOBILE);
        Activity profile = Host.launch(ProfileActivity.class, userIntent(ProfileActivity.class, MOBILE));
        click(profile, R.id.textViewEdit);
        type(profile, R.id.editText2, "Meera");
        // Stopping the server before the save makes the request fail, and pressing back right
        // after means the failure arrives once the screen has been left.
        server.stop();
        click(profile, R.id.textViewEdit);
        profile.onBackPressed();
        // A hidden progress bar marks the request as finished, so the check for a dialog below
        // runs only after the failure has been handled.
        Host.await(() -> profile.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    /**
     * Opens the change-PIN screen from the profile and submits it: current goes into the
     * current-PIN field, and next is doubled for the eight boxes passed, the four otp boxes and
     * the four pin boxes, so "4321" becomes "43214321".
     */
    private Activity changePin(String current, String next) throws Exception {
        Activity profile = Host.launch(ProfileActivity.class, userIntent(ProfileActivity.class, MOBILE));
        click(profile, R.id.textView4);
        Activity change = Host.next(profile);
        type(change, R.id.textView3, current);
        typeDigits(change, next + next, R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4);
        click(change, R.id.appCompatButtonForPin);
        return change;
    }

    @Test
    public void aChangedPinIsCheckedAgainstTheOldOneAndHandedBack() throws Exception {
        registered(MOBILE);
        Activity change = changePin(PIN, "4321");
        pressOk(awaitDialog());
        Activity profile = Host.next(change);
        assertEquals("4321", profile.getIntent().getStringExtra("PIN"));
        assertEquals("4321", server.user(MOBILE).get("pin").getAsString());
    }

    @Test
    public void aWrongCurrentPinIsRefusedOnTheScreen() throws Exception {
        registered(MOBILE);
        Activity change = changePin("0000", "4321");
        assertEquals(View.VISIBLE, change.findViewById(R.id.pin_error).getVisibility());
        assertEquals(change.getString(R.string.current_pin_is_invalid), text(change, R.id.pin_error));
        Host.settle(300);
        // After waiting, the server still holds the old PIN, so the wrong entry changed nothing
        // there.
        assertEquals(PIN, server.user(MOBILE).get("pin").getAsString());
    }

    @Test
    public void theServerRefusingTheOldPinKeepsThePinCurrent() throws Exception {
        registered(MOBILE);
        // Changes the server's PIN to 7777 behind the app, so the PIN the app holds no longer
        // matches what the server has as the old PIN.
        call("pinChange", argument(pinChange(PIN, "7777")));
        Activity change = changePin(PIN, "4321");
        awaitDialog();
        assertEquals(change.getString(R.string.old_pin_is_incorrect), dialogMessage());
        pressOk(awaitDialog());
        click(change, R.id.ivToolbarBack);
        Activity profile = Host.next(change);
        assertTrue(profile instanceof ProfileActivity);
        // Backing out after the refusal hands the profile the PIN it started with, not the one
        // that was asked for.
        assertEquals(PIN, profile.getIntent().getStringExtra("PIN"));
    }

    /**
     * Builds the request body from the user's identity object, with the old and new PIN added
     * under oldPIN and newPIN.
     */
    private com.google.gson.JsonObject pinChange(String oldPin, String newPin) {
        com.google.gson.JsonObject change = who(MOBILE);
        change.addProperty("oldPIN", oldPin);
        change.addProperty("newPIN", newPin);
        return change;
    }
}
