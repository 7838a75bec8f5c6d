/*
 * Checks the wallet screens against the server: the balance and a top-up through a payment
 * gateway, the ledger rows, and the charging history with its bill. Before each screen is
 * launched, the server is seeded through registered, toppedUp and charged. Results are read back
 * both from the rows on screen and from the server through call.
 */
package com.velmevex.volttic.volttic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

public class WalletTest extends AppTest {

    @Test
    public void theBalanceShowsAndAPaytmTopUpIsLeftUnpaid() throws Exception {
        registered(MOBILE);
        toppedUp(MOBILE, 250, 11);
        Activity wallet = Host.launch(WalletActivity.class, userIntent(WalletActivity.class, MOBILE));
        // The balance arrives from the server after launch, so the test waits until it shows the
        // 250 topped up, formatted to two places.
        Host.await(() -> text(wallet, R.id.textView1).equals("250.00"));
        click(wallet, R.id.appCompatButton5);
        // The preset button fills the amount to add with 500.
        assertEquals("500", text(wallet, R.id.walletMoneyTobeAdded));
        // Selects the first gateway in the list before asking to pay.
        row(wallet.findViewById(R.id.recyclerViewGateway), 0).findViewById(R.id.cb_task_completed).performClick();
        click(wallet, R.id.appCompatButton4);
        Activity paytm = Host.next(wallet);
        // The gateway screen ends unpaid here: its message must say no money was taken and offer a
        // close button.
        Host.await(() -> text(paytm, R.id.paytmProgressMessageTextView).contains("no money was taken"));
        assertEquals(View.VISIBLE, paytm.findViewById(R.id.closeButton).getVisibility());
        // The server balance stays at 250.00, so an unfinished payment must credit nothing.
        assertEquals("250.00", call("getWalletBalanceByCustomer", argument(who(MOBILE))).getAsJsonObject().get("walletBalance").getAsString());
    }

    @Test
    public void theLedgerListsEachRowWithItsBalanceNewestFirst() throws Exception {
        registered(MOBILE);
        toppedUp(MOBILE, 300, 11);
        charged(MOBILE, "KOR-M1-C1", "5", 12);
        Activity ledger = Host.launch(LedgerActivity.class, userIntent(LedgerActivity.class, MOBILE));
        RecyclerView list = ledger.findViewById(R.id.recyclerView);
        // One top-up and one charge give two rows.
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        View newest = row(list, 0);
        assertEquals("Debited Amount", ((android.widget.TextView) newest.findViewById(R.id.textView20)).getText().toString());
        // The charge shows as a debit of 90.00 and leaves 210.00, the 300.00 top-up less 90.00,
        // and it comes first as the newer row.
        assertEquals("\u20B9 90.00", ((android.widget.TextView) newest.findViewById(R.id.textView25)).getText().toString());
        assertEquals("210.00", ((android.widget.TextView) newest.findViewById(R.id.textView26)).getText().toString());
        View oldest = row(list, 1);
        assertEquals("Credited Amount", ((android.widget.TextView) oldest.findViewById(R.id.textView20)).getText().toString());
        // The older top-up row shows the balance right after it, 300.00.
        assertEquals("300.00", ((android.widget.TextView) oldest.findViewById(R.id.textView26)).getText().toString());
    }

    @Test
    public void aSessionWithoutAnAddressIsListedWithItsAfternoonTime() throws Exception {
        TransactionActivity history = Host.launch(TransactionActivity.class, userIntent(TransactionActivity.class, MOBILE));
        // address is a JSON null, a case the row must still show without failing.
        org.json.JSONObject session = new org.json.JSONObject().put("transactionId", 7).put("transactionDate", "2026-12-17")
                .put("transactionTime", "12:30:00").put("kwhChargedQuantity", 4.0).put("netAmount", 72.0)
                .put("chargingConnectorName", "CCS2").put("address", org.json.JSONObject.NULL);
        // Hands the row straight to the screen, so the server is not asked, which is why no user
        // is registered first.
        history.transactionsPopulated(new java.util.LinkedList<>(java.util.Collections.singletonList(session)));
        RecyclerView list = history.findViewById(R.id.recyclerView2);
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // 12:30:00 must be shown as 12:30 PM.
        assertEquals("Thu, 17.12.2026, 12:30 PM", ((android.widget.TextView) row(list, 0).findViewById(R.id.textView7)).getText().toString());
    }

    @Test
    public void theChargingHistoryListsASessionAndMakesItsBill() throws Exception {
        registered(MOBILE);
        charged(MOBILE, "KOT-M1-C1", "4", 21);
        Activity history = Host.launch(TransactionActivity.class, userIntent(TransactionActivity.class, MOBILE));
        RecyclerView list = history.findViewById(R.id.recyclerView2);
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        // The charged quantity 4 is shown with one decimal and its unit.
        assertEquals("4.0 kWh", ((android.widget.TextView) row.findViewById(R.id.textView6)).getText().toString());
        assertTrue(((android.widget.TextView) row.findViewById(R.id.textView2)).getText().toString().startsWith("Kothrud EV Point"));
        // Tapping the bill icon opens the bill URL in a viewer, and the test fetches that URL
        // itself.
        row.findViewById(R.id.imageView1).performClick();
        Intent bill = nextStarted(history);
        assertEquals(Intent.ACTION_VIEW, bill.getAction());
        HttpURLConnection connection = (HttpURLConnection) new URL(bill.getData().toString()).openConnection();
        assertEquals("application/pdf", connection.getContentType());
        // Decoding as ISO-8859-1 keeps one character per byte, so the body must start with the
        // %PDF header.
        assertTrue(new String(connection.getInputStream().readAllBytes(), "ISO-8859-1").startsWith("%PDF"));
    }
}
