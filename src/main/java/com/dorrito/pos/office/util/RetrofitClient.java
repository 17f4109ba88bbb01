package com.dorrito.pos.office.util;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;

/**
 * Gives the Retrofit client of the app's server. The base URL is a setting that points at this
 * machine: the system property "pos.base.url", by default http://127.0.0.1:8080/.
 */
public class RetrofitClient {

    private static Retrofit objRetrofit;

    public static synchronized Retrofit getClient() {
        String strBaseUrl = System.getProperty("pos.base.url", "http://127.0.0.1:8080/");
        // Built again only when the setting changed since the last call.
        if (objRetrofit == null || !objRetrofit.baseUrl().toString().equals(strBaseUrl)) {
            // Callbacks come on the main thread, where the screens update their views.
            objRetrofit = new Retrofit.Builder().baseUrl(strBaseUrl)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
        }
        return objRetrofit;
    }
}
