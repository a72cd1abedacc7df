package com.fenvarix.lewsbarbershop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvarix.lewsbarbershop.customviews.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void currentBuildOpensHome() throws Exception {
        // 15 is not below 15, so no update is forced.
        Host.server().minBuild = 15;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("version15(1.14)", splash.tvVersion.getText().toString());
        Host.waitFor(splash::isFinishing);
        assertEquals(SpaHome.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oldBuildIsForcedToUpdate() throws Exception {
        // 15 < 16, so the server forces the update and its message names both builds.
        Host.server().minBuild = 16;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals("Lew's Barbershop|Build 15 is no longer supported. Please update to build 16 or later.|Update|",
                Host.texts(dialog.getWindow().getDecorView()));
        Host.find(dialog.getWindow().getDecorView(), "Update").performClick();
        Intent update = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("market://details?id=com.fenvarix.lewsbarbershop", update.getDataString());
        assertTrue(dialog.isShowing());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void failedRequestOpensHome() throws Exception {
        // offline stops the server so the request fails, then restarts it on the same port even if
        // these steps throw.
        Host.offline(() -> {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Host.waitFor(splash::isFinishing);
            assertEquals(SpaHome.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        });
    }

    @Test
    public void answerThatIsNotJsonOpensHome() {
        // Built without setup, so onCreate never runs and no request is sent; the reply goes
        // straight to handleResponse.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        splash.handleResponse("<html>Bad gateway</html>");
        assertEquals(SpaHome.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void updateOpensTheStoreUrlThatTheServerGives() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        splash.handleResponse("{\"status\":true,\"data\":{\"is_force_update_required\":true,\"store_url\":\"https://store.test/lews\"}}");
        Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Update").performClick();
        assertEquals("https://store.test/lews", shadowOf(splash).getNextStartedActivity().getDataString());
    }
}
