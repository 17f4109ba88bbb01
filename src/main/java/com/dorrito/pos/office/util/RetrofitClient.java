package com.dorrito.pos.office.util;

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
            objRetrofit = new Retrofit.Builder().baseUrl(strBaseUrl).build();
        }
        return objRetrofit;
    }
}
