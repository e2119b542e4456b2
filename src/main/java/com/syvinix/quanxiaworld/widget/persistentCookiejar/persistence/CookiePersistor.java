/*
 * Storage for OkHttp cookies that can load all of them, save or remove a batch, or clear
 * everything.
 */
package com.syvinix.quanxiaworld.widget.persistentCookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

public interface CookiePersistor {

    List<Cookie> loadAll();
    void saveAll(Collection<Cookie> cookies);
    void removeAll(Collection<Cookie> cookies);
    void clear();
}
