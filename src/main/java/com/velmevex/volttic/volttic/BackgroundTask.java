/*
 * Each execute call starts a fresh thread, so calling it twice runs both steps twice.
 * onPostExecute is posted only after doInBackground returns normally, so an exception thrown there
 * skips it.
 */
package com.velmevex.volttic.volttic;

import android.app.Activity;

/** Runs doInBackground on its own thread, then onPostExecute on the activity's main thread. */
public abstract class BackgroundTask {
    /**
     * Used only to post onPostExecute back to the main thread.
     */
    private final Activity activity;

    public BackgroundTask(Activity activity) {
        this.activity = activity;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doInBackground();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute();
                    }
                });
            }
        }).start();
    }

    public abstract void doInBackground();

    public abstract void onPostExecute();
}
