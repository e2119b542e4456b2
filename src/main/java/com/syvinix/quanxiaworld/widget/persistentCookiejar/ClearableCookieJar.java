/*
 * An OkHttp CookieJar with two extra ways to clear its cookies.
 */
package com.syvinix.quanxiaworld.widget.persistentCookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {

    void clearSession();
    void clear();
}
