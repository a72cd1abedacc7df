/*
 * Shows the splash layout and then asks the app-config endpoint whether this build must be updated
 * before the app continues. The request goes out on the shared OkHttp client. A 200 reply is
 * handed to handleResponse, which parses it with Gson into ForceUpdateResponse. A forced update
 * shows a dialog whose button opens a store link. The other paths through handleResponse open
 * SpaHome and finish this activity.
 */
package com.fenvarix.lewsbarbershop

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.fenvarix.lewsbarbershop.constants.Globals
import com.fenvarix.lewsbarbershop.customviews.CustomDialog
import com.fenvarix.lewsbarbershop.network.HttpClientSingleton
import com.fenvarix.lewsbarbershop.pojos.ForceUpdateResponse
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class SplashActivity : AppCompatActivity() {

    lateinit var tvVersion: TextView
    /**
     * The version label is set first, and then the check starts; this screen stays up until the
     * network callback picks the next step.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main)
        tvVersion = findViewById(R.id.tvVersion)
        tvVersion.text = "version15(1.14)"
        getAPICall()
    }

    private fun getAPICall() {
        // The headers send the salon id, platform, build version, build number and package name,
        // and the update decision comes back in the response body.
        val builder = Request.Builder().url(Globals.APP_CONFIG)
        Log.d("", "AppConfigUrl" + Globals.APP_CONFIG)
        builder.addHeader("salon_id", "" + Globals.SALON_ID)
        builder.addHeader("api-key", "YOUR_API_KEY")
        builder.addHeader("brand-slug", "")
        builder.addHeader("device-type", "android")
        builder.addHeader("build-version", "1.14")
        builder.addHeader("build-number", "15")
        builder.addHeader("build-identifier", "com.fenvarix.lewsbarbershop")
        val request: Request = builder.build()
        val client = HttpClientSingleton.getInstance()
        // enqueue runs the call off the main thread, and both callbacks run on an OkHttp worker
        // thread, so UI work in them has to be posted to the main thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Log.d("error", Unit.toString())
                // Offline or timed out: as with a non-200 status, the update check is skipped.
                runOnUiThread { navigateNextScreen() }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response once the body has been read, and string() can consume
                // the body only once.
                response.use {
                    val responseStr = response.body!!.string()
                    Log.d("", "responseStr" + responseStr)
                    if (response.code == 200) {
                        handleResponse(responseStr)
                    } else {
                        navigateNextScreen()
                    }
                }
            }
        })
    }

    /**
     * The work is posted to the UI thread because every branch either shows a dialog or starts an
     * activity.
     */
    fun handleResponse(response: String) {
        runOnUiThread {
            try {
                val appUpdateVo =  getSpecificVoObject(response,ForceUpdateResponse::class.java)
                // A null result, as returned by getSpecificVoObject on malformed JSON, or a status
                // of false both fall through to the home screen.
                if (appUpdateVo != null && appUpdateVo.status) {
                    // No branch after the dialog calls navigateNextScreen, so a forced update
                    // keeps the user on this screen.
                    if (appUpdateVo.data.isForceUpdateRequired) {
                        CustomDialog(this)
                            .title(getString(R.string.app_name))
                            .message(appUpdateVo.data.alertMesssage)
                            .positiveButton("Update") { dialog ->
                                try {
                                    // The default market URI is kept when store_url is empty; for
                                    // example, store_url "" opens this package's store page.
                                    var playStoreUrl = "market://details?id=com.fenvarix.lewsbarbershop"
                                    if(!TextUtils.isEmpty(appUpdateVo.data.appUpdateUrl)){
                                        playStoreUrl = appUpdateVo.data.appUpdateUrl
                                    }
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl)))
                                } catch (ex: ActivityNotFoundException) {
                                }
                            }
                            .show()
                    } else {
                        navigateNextScreen()
                    }
                } else {
                    navigateNextScreen()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                navigateNextScreen()
            }
        }
    }

    /**
     * finish removes the splash from the back stack, so pressing back from SpaHome does not return
     * here.
     */
    fun navigateNextScreen() {
        startActivity(Intent(this, SpaHome::class.java))
        finish()
    }

    /**
     * Returns null instead of throwing when the JSON is malformed; other exceptions reach the
     * caller.
     */
    fun <T> getSpecificVoObject(jsonData: String?, dataClass: Class<T>?): T? {
        var responseVo: T? = null
        try {
            responseVo = Gson().fromJson<T>(jsonData, dataClass)
        } catch (ex: JsonSyntaxException) {
            ex.printStackTrace()
        }
        return responseVo
    }

}
