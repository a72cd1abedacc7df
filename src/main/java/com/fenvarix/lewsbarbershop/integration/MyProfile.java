/*
 * Shows and edits the signed-in client's profile. On creation it shows a policy dialog, loads the
 * stored ids, fetches the profile in the background and fills four read-only fields. Tapping edit
 * unlocks the fields and shows the save and photo buttons; save validates the text and sends it,
 * with the current bitmap field, through a background update task, which relocks the form on
 * success. The photo button asks for camera and storage permissions, then launches the crop
 * library; its result arrives in onActivityResult, which decodes the cropped image into the shared
 * bitmap field, shows it and uploads it as a multipart POST. The ids loaded in onCreate and the
 * bitmap field are read by all three background tasks.
 */
package com.fenvarix.lewsbarbershop.integration;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.fenvarix.lewsbarbershop.R;
import com.fenvarix.lewsbarbershop.ServerMethod;
import com.fenvarix.lewsbarbershop.SpaHome;
import com.fenvarix.lewsbarbershop.constants.Globals;
import com.fenvarix.lewsbarbershop.header.Header;
import com.fenvarix.utilslib.interfaces.CustomDialogButtonClicksListener;
import com.fenvarix.wacclientlib.helpers.DynamicPermissionsActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfile extends DynamicPermissionsActivity {

    Context ctx;

    EditText Ephone, Eemail, Elname, Efname;
    /**
     * The four text values are copied from the fields at save time and read by PutClientProfile on
     * its worker thread; slcid and clientId are filled from preferences in onCreate.
     */
    String fname, lname, email, phone, slcid, clientId;
    Button edit_profile, edit_data, save_data;
    ImageView profile;
    int REQUEST_CAMERA = 1, SELECT_FILE = 2;

    public static final int MY_PERMISSIONS_REQUEST = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        // Agree does nothing, so the screen stays; Deny starts SpaHome with NEW_TASK and
        // CLEAR_TOP, which clears the activities above an existing SpaHome instance.
        Globals.showAlertAndGoBack(MyProfile.this, "Primary Account Info", Globals.loadPreferences(MyProfile.this, "policy_alert_message"), "Agree", "Deny", new CustomDialogButtonClicksListener() {
            @Override
            public void positiveButtonClick() {
            }

            @Override
            public void negativeButtonClick() {
                startActivity(new Intent(MyProfile.this, SpaHome.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }).show();


        ctx = this;
        Header header = findViewById(R.id.header);
        header.setActivityAndTitle(MyProfile.this, "My Profile");

        // These ids must be loaded before any background task starts, since every task reads them
        // from these fields.
        slcid = Globals.loadPreferences(ctx, "slc_id");
        clientId = Globals.loadPreferences(ctx, "client_id");


        Efname = findViewById(R.id.entry0);
        Elname = findViewById(R.id.entry01);
        Eemail = findViewById(R.id.entry1);
        Ephone = findViewById(R.id.entry2);
        edit_profile = findViewById(R.id.edit_photo);
        edit_data = findViewById(R.id.edit_data);
        save_data = findViewById(R.id.save_data);

        profile = findViewById(R.id.profile_image);

        // The fields start read-only; the edit button unlocks them and a successful save locks
        // them again.
        Efname.setEnabled(false);
        Elname.setEnabled(false);
        Eemail.setEnabled(false);
        Ephone.setEnabled(false);

        edit_data.setOnClickListener(v -> {
            edit_data.setVisibility(View.GONE);
            save_data.setVisibility(View.VISIBLE);
            edit_profile.setVisibility(View.VISIBLE);
            Efname.setEnabled(true);
            Elname.setEnabled(true);
            Eemail.setEnabled(true);
            Ephone.setEnabled(true);
        });

        // Checks run in order and stop at the first failure, all showing the same toast. First
        // name, email and phone need at least three characters, while last name needs only one.
        // For example, a first name of "Al" is rejected even when the rest is valid.
        save_data.setOnClickListener(v -> {

            fname = Efname.getText().toString();
            lname = Elname.getText().toString();
            email = Eemail.getText().toString();
            phone = Ephone.getText().toString();

            if (fname.length() < 3) {
                Toast.makeText(this, "Please enter valid data", Toast.LENGTH_LONG).show();
            } else if (lname.isEmpty()) {
                Toast.makeText(this, "Please enter valid data", Toast.LENGTH_LONG).show();
            } else if (email.length() < 3) {
                Toast.makeText(this, "Please enter valid data", Toast.LENGTH_LONG).show();
            } else if (phone.length() < 3) {
                Toast.makeText(this, "Please enter valid data", Toast.LENGTH_LONG).show();
            } else {
                // bm is sent as well, so a photo cropped earlier in this session goes with the
                // text; if none was cropped it is still null.
                new PutClientProfile().execute();
            }
        });

        edit_profile.setOnClickListener(v -> {
            // Camera and storage access are needed by the crop library
            requestDynamicPermissions(new DynamicPermissionsListener() {
                @Override
                public void addRequiredPermissions(LinkedHashSet<String> permissions) {
                    permissions.add(Manifest.permission.CAMERA);
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                @Override
                public void onRequestedPermissionsGranted() {
                    // With no URI the crop library chooses the image itself, and the cropped
                    // result comes back to onActivityResult under
                    // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    CropImage.activity().start(MyProfile.this);
                }
            });
        });
        // The profile loads at once, while the policy dialog is still showing.
        new GetClientProfile().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results and crop errors are handled; anything else is ignored.
        if (resultCode == RESULT_OK || resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            // For an image picked through the library's chooser, storage permission is requested
            // if reading it needs one; otherwise the cropper opens on it. Once the permission is
            // requested, no crop starts from this branch.
            if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
                Uri imageUri = CropImage.getPickImageResultUri(this, data);
                if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    }
                } else {
                    startCropImageActivity(imageUri);
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    try {
                        // The cropped image is decoded into the shared bm field, which both this
                        // upload and any later text save read.
                        bm = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                        profile.setImageBitmap(bm);
                        // The upload starts only after the bitmap is shown; a failed decode goes
                        // to the catch and skips both steps.
                        new ExecuteMultipartPost().execute();
                    } catch (IOException e) {
                        System.out.println(e);
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Resolves a content URI to a file path by querying one DATA column and reading it from the
     * first row.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = activity
                .managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }


    Bitmap bm = null, resultBitmap = null;

    /**
     * Fetches the profile for slcid and the salon id off the UI thread, then fills the fields and
     * the photo in onPostExecute.
     */
    class GetClientProfile extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MyProfile.this);
            pd.setMessage("Loading..");
            pd.setCancelable(false);
            Log.d("res", Globals.GET_MY_PROFILE);
            if (pd != null && !pd.isShowing()) {
                pd.show();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            return ServerMethod.getMyProfile(Globals.GET_MY_PROFILE, slcid, Globals.SALON_ID + "");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.cancel();
            Log.d("MyPoints", result);

            try {
                JSONObject obj = new JSONObject(result);
                String firstname = null, lastname = null,
                        emailid = null, phoneno = null,
                        imageurl = null;

                // A missing last name is only logged, so the other keys are still read; firstname
                // uses optString, which falls back to null instead of throwing.
                try {
                    firstname = obj.optString("firstname", null);
                    lastname = obj.getString("lastname");
                } catch (JSONException E) {
                    Log.e("Error", E.toString());
                }

                // A missing phone, email or image key throws to the outer catch before any setText
                // runs, so no field is filled, not even the names already read.
                phoneno = obj.getString("phone");
                emailid = obj.getString("email");
                imageurl = obj.getString("image");

                Efname.setText(firstname);
                Elname.setText(lastname);
                Eemail.setText(emailid);
                Ephone.setText(phoneno);

                // Picasso loads only a non-empty URL, scaled to 200 by 200, with the bundled
                // profile picture as placeholder.
                if (!TextUtils.isEmpty(imageurl)) {
                    try {
                        Picasso.get().load(imageurl)
                                .placeholder(R.drawable.profile_picture)
                                .resize(200, 200)
                                .into(profile);
                    } catch (Exception E) {
                        Log.e("Error", E.toString());
                    }
                }
            } catch (JSONException e) {
                Log.e("Error", e.toString());
            }
        }
    }

    /**
     * Sends the edited text and bm. On a true status it hides the save and photo buttons, shows
     * edit and relocks the fields.
     */
    class PutClientProfile extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MyProfile.this);
            pd.setMessage("Updating..");
            pd.setCancelable(false);
            Log.d("res", Globals.PUT_MY_PROFILE);

            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {
            String json_response = ServerMethod.putMyProfile(Globals.PUT_MY_PROFILE, clientId, slcid, Globals.SALON_ID + "", fname, lname, email, phone, bm);
            Log.d("PNR", "profile" + Globals.PUT_MY_PROFILE);
            return json_response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before parsing, so it closes whether or not the reply
            // parses.
            pd.dismiss();
            try {
                JSONObject obj = new JSONObject(result);
                boolean status = obj.getBoolean("status");
                if (status) {
                    Toast.makeText(MyProfile.this, "Updated profile successfully", Toast.LENGTH_LONG).show();

                    edit_data.setVisibility(View.VISIBLE);
                    save_data.setVisibility(View.GONE);
                    edit_profile.setVisibility(View.GONE);
                    Efname.setEnabled(false);
                    Elname.setEnabled(false);
                    Eemail.setEnabled(false);
                    Ephone.setEnabled(false);
                } else {
                    Toast.makeText(MyProfile.this, "Something went wrong/ Please try again ", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Log.e("Error", e.toString());
                Toast.makeText(MyProfile.this, "Something went wrong/ Please try again ", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens the cropper on the chosen image with guidelines shown and multi-touch enabled.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).setMultiTouchEnabled(true).start(this);
    }


    /**
     * Uploads bm as a JPEG in a multipart form, with the client id and a fixed file name, and
     * returns the reply body.
     */
    class ExecuteMultipartPost extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 0, bos);
                // The whole JPEG is held in memory and sent as one byte-array part named image.
                byte[] data = bos.toByteArray();
                String reqURL = Globals.BASE_URL + "wsimagesharing/imageInsert";
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost postRequest = new HttpPost(reqURL);
                ByteArrayBody bab = new ByteArrayBody(data, "temp.jpg");
                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                reqEntity.addPart("image", bab);
                reqEntity.addPart("client_id", new StringBody(clientId));
                reqEntity.addPart("filename", new StringBody("profile_image.jpg"));
                postRequest.setEntity(reqEntity);
                HttpResponse response = httpClient.execute(postRequest);
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                String sResponse;
                StringBuilder s = new StringBuilder();
                // Lines are joined without separators, which keeps a JSON body intact.
                while ((sResponse = reader.readLine()) != null) {
                    s = s.append(sResponse);
                }
                System.out.println("Response: " + s);
                return s.toString();
            } catch (Exception e) {
                Log.e(e.getClass().getName(), e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("TAG", "onPostExecute: " + s);
            try {
                // A false status shows the retry toast; parse errors are only logged and show no
                // toast.
                JSONObject obj = new JSONObject(s);
                boolean status = obj.getBoolean("status");
                if (status) {
                    Toast.makeText(MyProfile.this, "Updated profile image successfully", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MyProfile.this, "Something went wrong/ Please try again ", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Log.e("Error", e.toString());
            }
        }
    }
}
