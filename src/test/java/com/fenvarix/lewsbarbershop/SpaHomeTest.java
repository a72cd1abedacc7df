/*
 * Checks that each home button starts the expected screen and that the manifest declares an
 * activity for the started intent. getNextStartedActivity removes the intent from Robolectric's
 * queue, so the second check does not see the first click's intent.
 */
package com.fenvarix.lewsbarbershop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvarix.lewsbarbershop.integration.MyProfile;
import com.fenvarix.lewsbarbershop.integration.MyStylists;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpaHomeTest {

    @Test
    public void homeOpensMyProfileAndMyStylists() {
        SpaHome home = Robolectric.buildActivity(SpaHome.class).setup().get();
        assertOpens(home, R.id.my_profile, MyProfile.class);
        assertOpens(home, R.id.my_stylists, MyStylists.class);
    }

    private static void assertOpens(SpaHome home, int button, Class<?> screen) {
        home.findViewById(button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // resolveActivity gives null when no declared activity matches, which fails the test.
        assertNotNull(home.getPackageManager().resolveActivity(intent, 0));
    }
}
