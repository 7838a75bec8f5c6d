/*
 * Checks app rules that reach across screens: what happens with no network or an unreachable
 * server, the top-up amount limits on the connector screen, where a failed QR scan leads, and how
 * a ledger time is shown. Tests read the server's state through server and call, and read dialogs
 * through ShadowDialog. ShadowDialog is reset between screens so each check sees only the dialog
 * of the latest screen.
 */
package com.velmevex.volttic.volttic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velmevex.volttic.volttic.pojo.Ledger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

public class RulesTest extends AppTest {

    @Test
    public void offlineTheSplashShowsOneConnectionDialogAndSendsNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the splash must stop at its own check, so no screen follows.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity splash = Host.launch(SplashActivity.class, new Intent());
        Host.settle(500);
        // Exactly one dialog is allowed: the warning must not be shown twice while the splash
        // settles.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(splash.getString(R.string.network_not_available), dialogMessage());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The file's absence shows the splash stored no application id while offline.
        assertFalse(new File(splash.getFilesDir(), "application_id_new.aid").exists());
    }

    @Test
    public void theUpdateCheckAtTheLoginLetsTheScreenGoOn() {
        Activity login = Host.launch(LoginActivity.class, new Intent().putExtra("applicationId", "device-1").putExtra("USER_TYPE", "NEW"));
        // Gives the update check time to finish; it must not start another screen on its own.
        Host.settle(1000);
        assertNull(shadowOf(login).getNextStartedActivity());
        type(login, R.id.editText, MOBILE);
        click(login, R.id.mobile_next_button);
        assertTrue(Host.next(login) instanceof OTPVerificationActivity);
    }

    @Test
    public void anUnreachableServerIsReportedOnEachScreen() throws Exception {
        server.stop();
        Activity splash = Host.launch(SplashActivity.class, new Intent());
        // Only the end is compared, since the splash may put other text before the shared
        // unreachable message.
        assertTrue(dialogMessage().endsWith(splash.getString(R.string.unable_to_connect_volttic)));
        // Resetting here makes dialogMessage read the dialog of the screen just launched, not one
        // left from before.
        ShadowDialog.reset();
        Activity wallet = Host.launch(WalletActivity.class, userIntent(WalletActivity.class, MOBILE));
        assertEquals(wallet.getString(R.string.could_fetch_your_wallet_info), dialogMessage());
        ShadowDialog.reset();
        Activity login = Host.launch(RegisterLoginActivity.class, new Intent().putExtra("mobileNumber", MOBILE));
        keys(login, R.id.otp1, PIN);
        click(login, R.id.btnGuest);
        assertEquals(login.getString(R.string.unable_to_connect_volttic), dialogMessage());
        ShadowDialog.reset();
        Activity report = Host.launch(ReportIssuesActivity.class, userIntent(ReportIssuesActivity.class, MOBILE));
        android.app.Dialog unreachable = awaitDialog();
        // The report screen's dialog must have a blue OK button, and pressing it must close the
        // screen.
        assertEquals(android.graphics.Color.BLUE, ((android.app.AlertDialog) unreachable)
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        pressOk(unreachable);
        assertTrue(report.isFinishing());
    }

    /**
     * Opens the connector screen with a connector built from the value 100.00, the figure the
     * balance line below is taken from.
     */
    private Activity connectorScreen() throws Exception {
        return Host.launch(MachineConnectorActivity.class,
                userIntent(MachineConnectorActivity.class, MOBILE).putExtra("machineConnector", connector("100.00")));
    }

    @Test
    public void anAmountIsCappedAt5000AndMustExceed5() throws Exception {
        Activity connector = connectorScreen();
        type(connector, R.id.editTextNumber, "6000");
        assertEquals("5000", text(connector, R.id.editTextNumber));
        assertEquals("277.78", text(connector, R.id.editTextNumber2));
        assertEquals(": ₹ 4900.00", text(connector, R.id.textView14));
        // Typing more energy than the cap allows leaves it at 277.78. The amount recomputed from
        // that rounded figure comes out at 5000.04, a little over the cap.
        type(connector, R.id.editTextNumber2, "300");
        assertEquals("277.78", text(connector, R.id.editTextNumber2));
        assertEquals("5000.04", text(connector, R.id.editTextNumber));
        // 5 is not more than 5, so the check before sending shows its dialog and no OTP is
        // requested for the user.
        type(connector, R.id.editTextNumber, "5");
        click(connector, R.id.appCompatButton);
        assertEquals(connector.getString(R.string.atleast_amount_select), dialogMessage());
        Host.settle(300);
        assertNull(server.lastOtp(MOBILE));
    }

    @Test
    public void anUnknownOrCancelledScanGoesBackToTheDashboard() throws Exception {
        Activity scanner = Host.launch(QRCodeScannerActivity.class, userIntent(QRCodeScannerActivity.class, MOBILE));
        // The scanner starts its scan at once, and the result is fed back to that intent as a scan
        // would return it.
        Intent scan = nextStarted(scanner);
        shadowOf(scanner).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "NO-SUCH-CODE"));
        Activity back = Host.next(scanner);
        assertTrue(back instanceof DashboardActivity);
        assertEquals(scanner.getString(R.string.unknown_qr_code), ShadowToast.getTextOfLatestToast());
        Activity again = Host.launch(QRCodeScannerActivity.class, userIntent(QRCodeScannerActivity.class, MOBILE));
        // A cancelled scan with no data must also end on the dashboard, still carrying the user's
        // first name.
        shadowOf(again).receiveResult(nextStarted(again), Activity.RESULT_CANCELED, null);
        Activity dashboard = Host.next(again);
        assertEquals("Asha", dashboard.getIntent().getStringExtra("FIRST_NAME"));
    }

    @Test
    public void aServerTimeAfterNoonIsShownAsPm() {
        // The debit is empty, as in a credit-only row, and hour 12 is the edge case: 12:30 must
        // read PM, not AM.
        Ledger ledger = new Ledger();
        ledger.date = "2026-12-17";
        ledger.time = "12:30:00";
        ledger.narration = "Top-up";
        ledger.creditAmount = "100.00";
        ledger.debitAmount = "";
        ledger.balance = "100.00";
        // The reservation screen serves only as a context for the adapter; no server data is
        // involved.
        Activity screen = Host.launch(ReservationActivity.class, new Intent());
        LedgerAdapter adapter = new LedgerAdapter(screen, Collections.singletonList(ledger));
        // Creates and binds the single row by hand, as the RecyclerView would, so the text can be
        // read without a layout pass.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        adapter.onBindViewHolder((LedgerAdapter.ViewHolder) holder, 0);
        assertEquals("Thu, 17.12.2026, 12:30 PM", ((TextView) holder.itemView.findViewById(R.id.textView22)).getText().toString());
    }
}
