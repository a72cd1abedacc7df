/*
 * Lazily builds one OkHttpClient with 30-second connect and read timeouts and shares it.
 * Double-checked locking on the volatile field means only the first concurrent caller builds it.
 */
package com.fenvarix.lewsbarbershop.network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

object HttpClientSingleton {
    @Volatile
    private var instance: OkHttpClient? = null
    fun getInstance(): OkHttpClient {
        if (instance == null) {
            synchronized(HttpClientSingleton::class.java) {
                if (instance == null) instance = OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build()
            }
        }
        return instance!!
    }
}
