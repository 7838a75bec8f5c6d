/*
 * Runs the charging flow against the test server: scanning a connector, entering an amount, paying
 * by wallet, Paytm or card, starting the charger, polling the live session to its end, and rating.
 * Tests either walk the full chain from the dashboard through chargerScreen, or launch a later
 * screen directly with userIntent and connector extras. Some stop the server or point
 * ApplicationSettings.httpServer elsewhere to reach the failure paths.
 */
package com.velmevex.volttic.volttic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.paytm.pgsdk.PaidGateway;
import com.velmevex.volttic.volttic.pojo.MachineConnector;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Installs Browser.PostingWebView for every test here; Browser.complete can read the card screen's
 * posted form only through that shadow.
 */
@Config(shadows = Browser.PostingWebView.class)
public class ChargingTest extends AppTest {

    /** Dashboard, Start charging, the scanned code, the amount, the charge OTP: the charger screen. */
    private Activity chargerScreen(String mobile, String qrCode, String amount) {
        // The dashboard opens with the user extras, so the number must already be registered on
        // the server.
        Activity dashboard = Host.launch(DashboardActivity.class, userIntent(DashboardActivity.class, mobile));
        click(dashboard, R.id.appCompatButton2);
        Activity scanner = Host.next(dashboard);
        // The scanner screen starts the barcode capture activity, and the test answers it as if
        // the code had been scanned.
        Intent scan = nextStarted(scanner);
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());
        shadowOf(scanner).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", qrCode).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        Activity connector = Host.next(scanner);
        assertTrue(connector instanceof MachineConnectorActivity);
        // The amount typed on the connector screen leads to a charge OTP, which the server issues.
        type(connector, R.id.editTextNumber, amount);
        click(connector, R.id.appCompatButton);
        Activity otp = Host.next(connector);
        // The charge OTP is read from the server, like the login codes.
        typeDigits(otp, server.lastOtp(mobile), R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4);
        click(otp, R.id.next_button_to_varify_otp);
        Activity charger = Host.next(otp);
        assertTrue(charger instanceof ChargerSelectedActivity);
        // Lets the charger screen's server calls finish; both boxes are then ticked before any pay
        // click in these tests.
        Host.settle(500);
        ((CheckBox) charger.findViewById(R.id.checkBox)).setChecked(true);
        ((CheckBox) charger.findViewById(R.id.checkBox2)).setChecked(true);
        return charger;
    }

    private void payWith(Activity charger, int method) {
        // Ticks the payment row at the given position (0 leads to the Paytm screen and 1 to the
        // card screen in these tests) and then presses pay. row lays the list out first.
        row(charger.findViewById(R.id.recyclerView2), method).findViewById(R.id.cb_task_completed).performClick();
        click(charger, R.id.appCompatButton);
    }

    /** The status screen's Proceed opens the live session, which asks the charger to start. */
    private Activity proceed(Activity status) {
        // Waits until the server holds exactly one session, so callers can safely read index 0.
        click(status, R.id.appCompatButton4);
        Activity live = Host.next(status);
        Host.await(() -> server.sessions().size() == 1);
        return live;
    }

    @Test
    public void aChargeThatTheWalletCoversStartsTheCharger() throws Exception {
        registered(MOBILE);
        // A 500 credit covers the 90 charge, so the pay button acts without a payment choice.
        toppedUp(MOBILE, 500, 11);
        Activity charger = chargerScreen(MOBILE, "KOR-M1-C1", "90");
        assertEquals(android.view.View.VISIBLE, charger.findViewById(R.id.appCompatButton).getVisibility());
        click(charger, R.id.appCompatButton);
        Activity status = Host.next(charger);
        // The status text names the deducted amount exactly as it was typed.
        assertEquals("90 was deducted from your wallet balance", text(status, R.id.textView3));
        proceed(status);
        JsonObject session = server.sessions().get(0);
        assertEquals("KOR-M1-C1", session.get("qrCode").getAsString());
        // 5 kWh for 90 fits a rate of 18.00, the rate connector() gives the same code.
        assertEquals(5.0, session.get("kwhQuantity").getAsDouble(), 0.001);
        assertEquals(90, session.get("amountReceived").getAsInt());
    }

    @Test
    public void anUnpaidPaytmOrderEndsWithoutCharging() throws Exception {
        registered(MOBILE);
        // No top-up is made, so the charge must go through a payment choice.
        Activity charger = chargerScreen(MOBILE, "KOR-M1-C1", "90");
        payWith(charger, 0);
        Activity paytm = Host.next(charger);
        // With the gateway left unpaid, the Paytm screen reports that no money was taken. The
        // settle gives any start request time to arrive before checking that none did.
        Host.await(() -> text(paytm, R.id.paytmProgressMessageTextView).contains("no money was taken"));
        Host.settle(300);
        assertTrue(server.sessions().isEmpty());
    }

    @Test
    public void aPaidPaytmOrderIsRecordedAndStartsTheCharger() throws Exception {
        registered(MOBILE);
        Activity charger = chargerScreen(MOBILE, "KOR-M1-C1", "90");
        // Switched on before paying and undone in finally, because the gateway field is static and
        // later tests share it.
        PaidGateway.pay();
        try {
            payWith(charger, 0);
            // Two hops: the charger opens the Paytm screen, and that screen opens the status
            // screen on success.
            Activity status = Host.next(Host.next(charger));
            assertEquals("TXN AMOUNT: 90.00", text(status, R.id.txnAmount));
            Activity live = proceed(status);
            // The order id the live screen carries matches the one the session was started with.
            assertEquals(live.getIntent().getStringExtra("orderId"), server.sessions().get(0).get("orderId").getAsString());
        } finally {
            PaidGateway.unpay();
        }
    }

    @Test
    public void aCardPaymentThatTheGatewayAbortsIsShownCancelled() throws Exception {
        registered(MOBILE);
        Activity charger = chargerScreen(MOBILE, "KOR-M1-C1", "90");
        payWith(charger, 1);
        WebviewActivity card = (WebviewActivity) Host.next(charger);
        // Browser.complete sends the posted form to the gateway, follows it back, and feeds the
        // returned page to the screen. Here the gateway's answer is an abort.
        Activity status = Browser.complete(card);
        assertEquals("Your transacton of amount 90.00 was cancelled.", text(status, R.id.textView3));
        // The connector, identified by its QR code, is handed on to the status screen.
        assertEquals("KOR-M1-C1", ((MachineConnector) status.getIntent().getParcelableExtra("machineConnector")).qrCode);
        assertTrue(server.sessions().isEmpty());
    }

    @Test
    public void aFleetDriverChargesOnTheClientsCarWithoutPaying() throws Exception {
        registered(DRIVER);
        // A different connector code and an amount of 62 are used for the driver.
        Activity charger = chargerScreen(DRIVER, "KOT-M1-C1", "62");
        android.widget.Spinner cars = charger.findViewById(R.id.editText3);
        // Waits until the driver's car list holds two entries, then chooses the one at index 1.
        Host.await(() -> cars.getAdapter() != null && cars.getAdapter().getCount() == 2);
        cars.setSelection(1);
        click(charger, R.id.appCompatButton);
        Activity status = Host.next(charger);
        proceed(status);
        // The car chosen at index 1 reaches the session as selectedCar.
        assertEquals("KA01AB5678", server.sessions().get(0).get("selectedCar").getAsString());
    }

    @Test
    public void aDriverWhoseCarsHaveNotLoadedGoesOnWithoutACar() throws Exception {
        registered(DRIVER);
        // The server is stopped first, so the car list can never load.
        server.stop();
        Activity charger = Host.launch(ChargerSelectedActivity.class, userIntent(ChargerSelectedActivity.class, DRIVER)
                .putExtra("isThisClientDriver", true).putExtra("machineConnector", connector("0.00"))
                .putExtra("amount", "62").putExtra("amountToPay", "62").putExtra("kwhQuantity", "3.44"));
        ((CheckBox) charger.findViewById(R.id.checkBox)).setChecked(true);
        ((CheckBox) charger.findViewById(R.id.checkBox2)).setChecked(true);
        click(charger, R.id.appCompatButton);
        Intent status = nextStarted(charger);
        assertEquals(StatusActivity.class.getName(), status.getComponent().getClassName());
        // Without a loaded car, the status screen still starts, with no selectedCar extra.
        assertEquals(null, status.getStringExtra("selectedCar"));
    }

    @Test
    public void aPaymentThatTheServerDoesNotRecordIsNotShownAsDone() throws Exception {
        registered(MOBILE);
        // With the server down, none of the three payments can be recorded: a charge, a wallet
        // top-up and a driver charge.
        server.stop();
        Activity status = Host.launch(StatusActivity.class, userIntent(StatusActivity.class, MOBILE)
                .putExtra("machineConnector", connector("0.00")).putExtra("amount", "90").putExtra("amountToPay", "90.00")
                .putExtra("kwhQuantity", "5.00").putExtra("orderId", "4242").putExtra("transactionState", "1")
                .putExtra("isPaytmTransaction", true));
        // The screen shows its not-known message instead of a success.
        Host.await(() -> text(status, R.id.textView3).contains("is not know"));
        // Proceed then only closes the screen and opens nothing.
        click(status, R.id.appCompatButton4);
        assertTrue(status.isFinishing());
        assertEquals(null, shadowOf(status).getNextStartedActivity());
        // The wallet top-up case has no connector and sets COMING_FROM_WALLET.
        Activity topUp = Host.launch(StatusActivity.class, userIntent(StatusActivity.class, MOBILE)
                .putExtra("amount", "500").putExtra("amountToPay", "500.00").putExtra("orderId", "4243")
                .putExtra("transactionState", "1").putExtra("isPaytmTransaction", true).putExtra("COMING_FROM_WALLET", true));
        Host.await(() -> text(topUp, R.id.textView3).contains("is not know"));
        // The driver case pays nothing through Paytm but must still be recorded before showing as
        // done.
        Activity driver = Host.launch(StatusActivity.class, userIntent(StatusActivity.class, DRIVER)
                .putExtra("machineConnector", connector("0.00")).putExtra("amount", "62").putExtra("amountToPay", "62")
                .putExtra("orderId", "4244").putExtra("transactionState", "1").putExtra("isThisClientDriver", true));
        Host.await(() -> text(driver, R.id.textView3).contains("is not know"));
    }

    @Test
    public void aPaytmSuccessWithoutBankFieldsStillOpensTheStatus() throws Exception {
        registered(MOBILE);
        PaytmActivity paytm = Host.launch(PaytmActivity.class, userIntent(PaytmActivity.class, MOBILE)
                .putExtra("machineConnector", connector("0.00")).putExtra("amount", "90").putExtra("amountToPay", "90")
                .putExtra("kwhQuantity", "5.00"));
        // A success bundle without BANKTXNID and GATEWAYNAME, two keys PaidGateway's answer
        // includes.
        android.os.Bundle paid = new android.os.Bundle();
        for (String[] field : new String[][]{{"RESPCODE", "01"}, {"RESPMSG", "Txn Success"}, {"STATUS", "TXN_SUCCESS"},
                {"TXNID", "T1"}, {"ORDERID", "4242"}, {"TXNAMOUNT", "90.00"}, {"MID", "M1"}, {"TXNDATE", "2026-12-18"},
                {"PAYMENTMODE", "PPI"}}) {
            paid.putString(field[0], field[1]);
        }
        // Calls the gateway callback directly, where the payment library would call it on success.
        paytm.onTransactionResponse(paid);
        assertEquals(StatusActivity.class.getName(), nextStarted(paytm).getComponent().getClassName());
    }

    @Test
    public void aRefusedPollDoesNotStopTheLiveSession() throws Exception {
        registered(MOBILE);
        toppedUp(MOBILE, 500, 11);
        // A second local server on a free port (port 0) answers every request with a failed reply
        // that carries an exception, and counts the requests.
        com.sun.net.httpserver.HttpServer refuser = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        java.util.concurrent.atomic.AtomicInteger refused = new java.util.concurrent.atomic.AtomicInteger();
        refuser.createContext("/", exchange -> {
            byte[] body = "{\"success\":false,\"isResultNull\":true,\"isException\":true,\"exception\":\"busy\",\"result\":null}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            refused.incrementAndGet();
        });
        refuser.start();
        String real = ApplicationSettings.httpServer;
        try {
            Activity live = Host.launch(TransactionSnapShotActivity.class, userIntent(TransactionSnapShotActivity.class, MOBILE)
                    .putExtra("machineConnector", connector("500.00")).putExtra("amount", "90").putExtra("amountToPay", "0.00")
                    .putExtra("kwhQuantity", "5.00").putExtra("orderId", "4243").putExtra("transactionState", "1"));
            // Switches servers only after the session has started on the real one, so only the
            // polls go to the refusing server.
            Host.await(() -> server.sessions().size() == 1);
            ApplicationSettings.httpServer = "http://127.0.0.1:" + refuser.getAddress().getPort() + "/mservice/";
            // Advances the clock until at least one poll has been refused.
            Host.advanceUntil(() -> refused.get() > 0);
            Host.settle(300);
            // Back to the real server; a percentage then appearing proves polling went on after
            // the refusal.
            ApplicationSettings.httpServer = real;
            Host.advanceUntil(() -> text(live, R.id.charginPercentage).contains("%"));
        } finally {
            // Restored again in finally, in case an assertion failed while the address still
            // pointed at the refusing server.
            ApplicationSettings.httpServer = real;
            refuser.stop(0);
        }
    }

    @Test
    public void theLiveSessionPollsToTheEndAndTheRatingReachesTheServer() throws Exception {
        registered(MOBILE);
        toppedUp(MOBILE, 500, 11);
        // amountToPay 0.00 with 500 in the wallet means the charge is already covered.
        Intent intent = userIntent(TransactionSnapShotActivity.class, MOBILE)
                .putExtra("machineConnector", connector("500.00")).putExtra("amount", "90").putExtra("amountToPay", "0.00")
                .putExtra("kwhQuantity", "5.00").putExtra("orderId", "4242").putExtra("transactionState", "1");
        Activity live = Host.launch(TransactionSnapShotActivity.class, intent);
        Host.await(() -> server.sessions().size() == 1);
        // Runs the scheduler until the percentage reads 67, then until the end-of-charge dialog
        // shows.
        Host.advanceUntil(() -> text(live, R.id.charginPercentage).contains("67"));
        Host.advanceUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        pressOk(awaitDialog());
        Activity dashboard = Host.next(live);
        // The dashboard is opened with a request to rate the session.
        assertTrue(dashboard.getIntent().getBooleanExtra("REQUEST_FOR_RATING", false));
        android.app.Dialog rating = awaitDialog();
        ((android.widget.RatingBar) rating.findViewById(R.id.ratingView)).setRating(4);
        // Submits a 4-star rating; the wait that follows ends once the server has stored it.
        rating.findViewById(R.id.appCompatButton).performClick();
        Host.await(() -> server.ratings().containsValue(4));
        // Afterwards no session remains open on the server, and the number has exactly one history
        // entry.
        assertTrue(server.sessions().isEmpty());
        assertEquals(1, call("getAllTransactionHistoryByMobileNumber", argument(new com.google.gson.JsonPrimitive(MOBILE))).getAsJsonArray().size());
    }
}
