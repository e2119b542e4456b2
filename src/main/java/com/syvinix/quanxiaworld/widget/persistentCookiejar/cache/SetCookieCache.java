/*
 * Holds the jar's in-memory cookies in a LinkedHashMap keyed by name, domain and path. Adding a
 * cookie with the same three replaces the old value but keeps its original position, so iteration
 * follows first insertion.
 */
package com.syvinix.quanxiaworld.widget.persistentCookiejar.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

/**
 * Cookies in memory, one per name, domain and path: a newer cookie replaces the older one.
 */
public class SetCookieCache implements CookieCache {

    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    @Override
    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            // The key ignores every other attribute: a cookie with a new value or expiry but the
            // same name, domain and path replaces the old one.
            cookies.put(key(cookie), cookie);
        }
    }

    @Override
    public void clear() {
        cookies.clear();
    }

    /**
     * The iterator supports remove.
     */
    @Override
    public Iterator<Cookie> iterator() {
        // Removing through this iterator changes the map itself.
        return cookies.values().iterator();
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
    }
}
