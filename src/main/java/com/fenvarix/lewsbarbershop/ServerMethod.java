/*
 * Sends blocking requests to the backend and returns each response body. getMyProfile puts both
 * ids in a GET's query, while putMyProfile posts them with the client's fields as a multipart
 * form, adding the bitmap as a JPEG when one is given. Both pass the built request to call, which
 * runs it on the calling thread with the client from HttpClientSingleton, so on Android they must
 * be called off the main thread.
 */
package com.fenvarix.lewsbarbershop;

import android.graphics.Bitmap;
import android.util.Log;

import com.fenvarix.lewsbarbershop.network.HttpClientSingleton;

import java.io.ByteArrayOutputStream;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Blocking calls to the backend; each returns the body, or "" when the call fails. */
public class ServerMethod {

    public static String getMyProfile(String url, String slcId, String salonId) {
        // A malformed URL makes HttpUrl.get throw before call's try is reached, so the caller gets
        // the exception rather than an empty string.
        HttpUrl httpUrl = HttpUrl.get(url).newBuilder()
                .addQueryParameter("slc_id", slcId)
                .addQueryParameter("salon_id", salonId)
                .build();
        return call(new Request.Builder().url(httpUrl).build());
    }

    public static String putMyProfile(String url, String clientId, String slcId, String salonId, String firstName, String lastName, String email, String phone, Bitmap bm) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("client_id", clientId)
                .addFormDataPart("slc_id", slcId)
                .addFormDataPart("salon_id", salonId)
                .addFormDataPart("firstname", firstName)
                .addFormDataPart("lastname", lastName)
                .addFormDataPart("email", email)
                .addFormDataPart("phone", phone);
        if (bm != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            body.addFormDataPart("image", "profile_image.jpg", RequestBody.create(bos.toByteArray(), MediaType.get("image/jpeg")));
        }
        return call(new Request.Builder().url(url).post(body.build()).build());
    }

    private static String call(Request request) {
        // An error status still returns its body; an exception, such as a refused connection,
        // gives the empty string instead.
        try (Response response = HttpClientSingleton.INSTANCE.getInstance().newCall(request).execute()) {
            return response.body().string();
        } catch (Exception e) {
            Log.e("ServerMethod", e.toString());
            return "";
        }
    }
}
