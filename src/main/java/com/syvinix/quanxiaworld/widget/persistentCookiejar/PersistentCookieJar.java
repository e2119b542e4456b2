/*
 * Serves OkHttp's cookie calls from an in-memory cache and writes through to a persistor for
 * cookies that must survive a restart. The constructor preloads the cache from the persistor.
 * saveFromResponse writes to both stores, and loadForRequest prunes expired cookies from both.
 * Every public method is synchronized on the jar, so its own calls never interleave on the cache.
 */
package com.syvinix.quanxiaworld.widget.persistentCookiejar;

import com.syvinix.quanxiaworld.widget.persistentCookiejar.cache.CookieCache;
import com.syvinix.quanxiaworld.widget.persistentCookiejar.persistence.CookiePersistor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps every cookie in the cache and the persistent ones also in the persistor, so a login
 * cookie survives a restart. Session cookies live only in memory.
 */
public class PersistentCookieJar implements ClearableCookieJar {

    private final CookieCache cache;
    private final CookiePersistor persistor;

    public PersistentCookieJar(CookieCache cache, CookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
        this.cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Every received cookie goes to the cache, persistent or not, so the request that follows
        // in this run sees it.
        cache.addAll(cookies);
        List<Cookie> persistent = new ArrayList<>();
        List<Cookie> session = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (cookie.persistent()) {
                persistent.add(cookie);
            } else {
                session.add(cookie);
            }
        }
        // A session cookie that replaces a saved one must not come back after a restart.
        persistor.removeAll(session);
        // Only persistent cookies are written, under the same keys as those just removed for
        // session cookies.
        persistor.saveAll(persistent);
    }

    /**
     * Expired cookies are dropped from both stores on the way.
     */
    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> expired = new ArrayList<>();
        List<Cookie> valid = new ArrayList<>();
        // One timestamp for the whole pass, so every cookie is judged against the same instant.
        long now = System.currentTimeMillis();
        for (Iterator<Cookie> it = cache.iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            // Expiry is checked for every cached cookie, not only those for this url, so any
            // request prunes the whole cache.
            if (cookie.expiresAt() < now) {
                expired.add(cookie);
                // Removing through the iterator keeps the pass over the cache valid.
                it.remove();
            } else if (cookie.matches(url)) {
                valid.add(cookie);
            }
        }
        // The persistor drops the same expired cookies, so they do not return on the next load.
        persistor.removeAll(expired);
        return valid;
    }

    /**
     * Drops the session cookies: the memory is refilled from the persistor.
     */
    @Override
    public synchronized void clearSession() {
        // The cache ends up holding only what the persistor returns now.
        cache.clear();
        cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void clear() {
        // Emptying both stores means no cookie remains, not even after a restart.
        cache.clear();
        persistor.clear();
    }
}
