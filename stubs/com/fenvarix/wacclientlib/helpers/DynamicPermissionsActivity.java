// Stand-in for the wacclientlib library's permission-asking activity, which no registry serves.
package com.fenvarix.wacclientlib.helpers;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class DynamicPermissionsActivity extends AppCompatActivity {
    private static final int REQUEST_CODE = 1001;
    private DynamicPermissionsListener listener;

    public interface DynamicPermissionsListener {
        void addRequiredPermissions(LinkedHashSet<String> permissions);

        void onRequestedPermissionsGranted();
    }

    /** Calls the listener at once when all its permissions are held, else after all are granted. */
    public void requestDynamicPermissions(DynamicPermissionsListener listener) {
        LinkedHashSet<String> permissions = new LinkedHashSet<>();
        listener.addRequiredPermissions(permissions);
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onRequestedPermissionsGranted();
        } else {
            this.listener = listener;
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE || listener == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        listener.onRequestedPermissionsGranted();
    }
}
