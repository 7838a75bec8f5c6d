package com.velmevex.volttic.volttic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import standin.server.StandInServer;

/**
 * Starts the app on its host here, Robolectric, against the stand-in server, as Android would:
 * the launcher activity that the manifest names, then each screen the app starts, printing each
 * screen's class and its visible texts. Run on demand: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInServer server = Host.startServer();
        try {
            android.content.Context context = RuntimeEnvironment.getApplication();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
            launcher.setClassName(context, info.activityInfo.name);
            Activity screen = Host.follow(launcher);
            for (int i = 0; i < 5 && screen != null; i++) {
                Host.settle(1500);
                System.out.println("Screen: " + screen.getClass().getName() + " " + Host.texts(screen));
                Intent next = shadowOf(screen).getNextStartedActivity();
                while (next != null && shadowOf(screen).getNextStartedActivity() != null) {
                    System.out.println("  (the same screen was started once more)");
                }
                screen = next == null ? null : Host.follow(next);
            }
        } finally {
            server.stop();
        }
    }
}
