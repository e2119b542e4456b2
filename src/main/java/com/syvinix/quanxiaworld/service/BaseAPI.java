/*
 * Gives every API class the one Retrofit instance held by HttpFactory.
 */
package com.syvinix.quanxiaworld.service;

import retrofit2.Retrofit;

// base class for every API class
abstract class BaseAPI {

    Retrofit mRetrofit;

    BaseAPI() {
        mRetrofit = HttpFactory.getInstance().getRetrofit();
    }

}
