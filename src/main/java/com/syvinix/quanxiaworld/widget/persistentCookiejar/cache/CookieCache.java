/*
 * A set of OkHttp cookies that can be iterated, filled in bulk and emptied.
 */
package com.syvinix.quanxiaworld.widget.persistentCookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {

    void addAll(Collection<Cookie> cookies);

    void clear();
}
