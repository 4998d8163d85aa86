package com.zenvetec.kkalyan567.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A new Retrofit is built on each call, so a changed api.url applies to the next call. The URL
 * must end in "/".
 */
public class RetrofitClient {

    /** The server's base URL: the system property "api.url", else the server on this machine. */
    public static Retrofit getRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.url", "http://localhost:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks run on the main thread, as Retrofit delivers them on a device.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
