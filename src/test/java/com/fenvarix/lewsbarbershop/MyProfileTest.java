package com.fenvarix.lewsbarbershop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenvarix.lewsbarbershop.constants.Globals;
import com.fenvarix.lewsbarbershop.integration.MyProfile;
import com.squareup.picasso.PicassoProvider;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {
    private String slcId;

    /** Signs in as a new client, as the app's sign-in would. */
    @Before
    public void signIn() throws Exception {
        Host.server();
        slcId = "slc" + System.nanoTime();
        RuntimeEnvironment.getApplication().getSharedPreferences("lewsbarbershop", Context.MODE_PRIVATE).edit()
                .putString("slc_id", slcId).putString("client_id", "client-" + slcId).commit();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void showsTheStoredProfile() throws Exception {
        // Stores the profile on the server before the screen opens, with a 300 by 300 bitmap as
        // its photo, so the screen has a full profile and image to load.
        ServerMethod.putMyProfile(Globals.PUT_MY_PROFILE, "client-" + slcId, slcId, "1", "Lewis", "Barber", "lew@shop.test", "5550100",
                Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
        AlertDialog policy = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Primary Account Info", shadowOf(policy).getTitle().toString());
        assertTrue(Host.texts(profile.findViewById(R.id.header)).contains("My Profile"));
        // The phone field filling marks the loaded profile; waitFor gives the request up to 500
        // rounds of 20 ms, about 10 s.
        Host.waitFor(() -> text(profile, R.id.entry2).equals("5550100"));
        assertEquals("Lewis|Barber|lew@shop.test", text(profile, R.id.entry0) + "|" + text(profile, R.id.entry01) + "|" + text(profile, R.id.entry1));
        ImageView photo = profile.findViewById(R.id.profile_image);
        Host.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 200);

        // Pressing the dialog's negative button must close it and start SpaHome with CLEAR_TOP,
        // which drops the activities above an existing home.
        policy.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> !policy.isShowing());
        Intent home = shadowOf(profile).getNextStartedActivity();
        assertEquals(SpaHome.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void editRejectsInvalidDataAndSavesValidData() throws Exception {
        MyProfile profile = editing();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.edit_photo).getVisibility());
        // Each row breaks one field: a two-letter first name, an empty last name, an email with no
        // domain, and a two-digit phone.
        String[][] invalid = {{"Al", "Barber", "lew@shop.test", "5550100"}, {"Lewis", "", "lew@shop.test", "5550100"},
                {"Lewis", "Barber", "l@", "5550100"}, {"Lewis", "Barber", "lew@shop.test", "55"}};
        for (String[] fields : invalid) {
            ShadowToast.reset();
            save(profile, fields);
            assertEquals("Please enter valid data", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        save(profile, "Lewis", "Barber", "lew@shop.test", "5550100");
        // The valid save completes in the background; once its toast appears, the fields must be
        // locked again and Save hidden.
        Host.waitFor(() -> "Updated profile successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(profile.findViewById(R.id.entry0).isEnabled());
        assertEquals(View.GONE, profile.findViewById(R.id.save_data).getVisibility());
        assertEquals("Lewis", new JSONObject(ServerMethod.getMyProfile(Globals.GET_MY_PROFILE, slcId, "1")).getString("firstname"));
    }

    @Test
    public void changedPhotoIsCroppedShownAndUploaded() throws Exception {
        MyProfile profile = editing();
        ShadowActivity shadow = shadowOf(profile);
        profile.findViewById(R.id.edit_photo).performClick();
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // Tapping the photo asks for two permissions; the test grants them and delivers the result
        // by hand, where the zero-filled array reads as PERMISSION_GRANTED, which is 0, for both.
        assertEquals(2, asked.requestedPermissions.length);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[2]);

        // With the permissions held, the cropper stub starts a chooser whose EXTRA_INTENT holds
        // the actual image pick request.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
        File picked = new File(profile.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 300 by 200 image, so the stub's centred square crop is 200 by 200.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // Runs the crop activity from the intent MyProfile started, then hands its result code and
        // intent back to MyProfile.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        ImageView photo = profile.findViewById(R.id.profile_image);
        Drawable placeholder = photo.getDrawable();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertNotSame(placeholder, photo.getDrawable());
        Host.waitFor(() -> "Updated profile image successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens the screen and waits, pressing nothing, until the latest dialog has closed, then taps
     * Edit.
     */
    private static MyProfile editing() throws Exception {
        MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        profile.findViewById(R.id.edit_data).performClick();
        return profile;
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fills first name, last name, email and phone in that order, matching ids, then taps Save;
     * fewer than four values throws.
     */
    private static void save(Activity activity, String... values) {
        int[] ids = {R.id.entry0, R.id.entry01, R.id.entry1, R.id.entry2};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        }
        activity.findViewById(R.id.save_data).performClick();
    }
}
