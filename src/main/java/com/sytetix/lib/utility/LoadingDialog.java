/*
 * Keeps one modal progress dialog in a static field, so showLoadingDialog and cancelLoading called
 * from any screen act on the same dialog.
 */
package com.sytetix.lib.utility;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {
    static ProgressDialog progressDialog;

    public static void showLoadingDialog(Context context, String loadingMsg) {
        ProgressDialog currentDialog = progressDialog;
        // While a dialog is still showing, a second call does nothing and keeps the first message
        // instead of stacking another dialog.
        if (currentDialog == null || !currentDialog.isShowing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(loadingMsg);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    public static void cancelLoading() {
        ProgressDialog currentDialog = progressDialog;
        if (currentDialog != null && currentDialog.isShowing()) {
            progressDialog.cancel();
        }
    }
}
