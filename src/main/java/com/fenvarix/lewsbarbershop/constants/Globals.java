/*
 * Holds the backend endpoints, the salon id and two helpers shared by activities. Each endpoint
 * string is fixed from BASE_URL when the class first loads, so the lews.server property takes
 * effect only if it is set before then.
 */
package com.fenvarix.lewsbarbershop.constants;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.fenvarix.utilslib.interfaces.CustomDialogButtonClicksListener;

public class Globals {

    /** The backend's base URL; the system property lews.server points it elsewhere. */
    public static final String BASE_URL = System.getProperty("lews.server", "http://localhost:8080/");
    public static final String APP_CONFIG = BASE_URL + "app-config";
    public static final String GET_MY_PROFILE = BASE_URL + "get-profile";
    public static final String PUT_MY_PROFILE = BASE_URL + "put-profile";
    public static final int SALON_ID = 1;

    public static String loadPreferences(Context context, String key) {
        // Reads the private lewsbarbershop preference file, the one MyProfileTest fills with
        // slc_id and client_id; an absent key gives an empty string.
        return context.getSharedPreferences("lewsbarbershop", Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Returns the dialog unshown; the caller must call show().
     */
    public static AlertDialog showAlertAndGoBack(Activity activity, String title, String message, String positiveText, String negativeText, CustomDialogButtonClicksListener listener) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, (dialog, which) -> listener.positiveButtonClick())
                .setNegativeButton(negativeText, (dialog, which) -> listener.negativeButtonClick())
                .create();
    }
}
