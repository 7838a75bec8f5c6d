package com.velmevex.volttic.volttic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks the platform whether a network is connected, and tells the user when none is. Screens
 * check in onCreate and again in onResume, so at most one dialog is shown at a time.
 */
public class NetworkConnectivityManager {
    private final Context context;
    private final Activity activity;
    private AlertDialog dialog;

    public NetworkConnectivityManager(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public boolean isConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void showNetworkConnectivityDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.notification)
                .setMessage(R.string.network_not_available)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
