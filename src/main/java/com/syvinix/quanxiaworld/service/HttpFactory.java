/*
 * Builds, once per process, the OkHttp client and Retrofit instance that every API class shares,
 * with cookies kept across restarts through a persistent cookie jar. getInstance is synchronized,
 * so concurrent first calls still create a single factory.
 */
package com.syvinix.quanxiaworld.service;

import com.syvinix.quanxiaworld.app.AppConfig;
import com.syvinix.quanxiaworld.widget.gsonConverter.CustomGsonConverterFactory;
import com.syvinix.quanxiaworld.widget.persistentCookiejar.ClearableCookieJar;
import com.syvinix.quanxiaworld.widget.persistentCookiejar.PersistentCookieJar;
import com.syvinix.quanxiaworld.widget.persistentCookiejar.cache.SetCookieCache;
import com.syvinix.quanxiaworld.widget.persistentCookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

// create Retrofit
public class HttpFactory {

    private static HttpFactory instance;

    private Retrofit mRetrofit;
    /**
     * The client and clearCookie use this same jar, so clearing it affects every later request
     * from every service.
     */
    private ClearableCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(),
            new SharedPrefsCookiePersistor());

    public static synchronized HttpFactory getInstance() {
        if (instance == null) {
            instance = new HttpFactory();
        }
        return instance;
    }

    private HttpFactory() {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(AppConfig.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .cookieJar(cookieJar)
                .build();

        mRetrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(AppConfig.URL_BASE)
                .addConverterFactory(CustomGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    Retrofit getRetrofit() {
        return mRetrofit;
    }

    // clear cookies
    public void clearCookie() {
        cookieJar.clear();
    }

}
