/*
 * Launches the app as the launcher would and prints what each screen shows instead of asserting.
 * It starts SplashActivity with the package's launch intent and polls until the splash either
 * starts another screen or shows a dialog; a started screen is built from its intent and its texts
 * printed, otherwise the latest dialog's texts are printed.
 */
package com.fenvarix.lewsbarbershop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The README's start: Robolectric as the host launches the app and prints each screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.fenvarix.lewsbarbershop");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        System.out.println("SplashActivity shows: " + Host.texts(splash.getWindow().getDecorView()));
        // peek leaves the intent queued for getNextStartedActivity below.
        Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("Dialog shows: " + Host.texts(dialog.getWindow().getDecorView()));
        } else {
            // Loading the class by name shows whatever screen the splash started, not only
            // SpaHome.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity home = Robolectric.buildActivity(screen, next).setup().get();
            System.out.println(screen.getSimpleName() + " shows: " + Host.texts(home.getWindow().getDecorView()));
        }
    }
}
