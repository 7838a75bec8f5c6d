/*
 * Stand-in for the Paytm payment SDK, a billing service that no registry serves. It takes no money:
 * every order is reported back as not paid, so the app goes on to ask its server for the status.
 */
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {
    void onTransactionResponse(Bundle inResponse);

    void networkNotAvailable();

    void clientAuthenticationFailed(String inErrorMessage);

    void someUIErrorOccurred(String inErrorMessage);

    void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl);

    void onBackPressedCancelTransaction();

    void onTransactionCancel(String inErrorMessage, Bundle inResponse);

    void onErrorProceed(String errorMessage);
}
