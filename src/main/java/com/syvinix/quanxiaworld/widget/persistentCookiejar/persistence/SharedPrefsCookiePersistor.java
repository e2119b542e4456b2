/*
 * Stores persistent cookies in the private "cookies" SharedPreferences file. Each cookie's
 * toString text is saved under a domain|path|name key. loadAll parses every entry back and, in the
 * same pass, deletes entries that fail to parse or have expired. saveAll, removeAll and clear
 * batch their changes in one editor and write them with apply, which stores asynchronously.
 */
package com.syvinix.quanxiaworld.widget.persistentCookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvinix.quanxiaworld.app.App;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Persistent cookies in SharedPreferences, one entry per name, domain and path. Each value is the
 * cookie's Set-Cookie text, read back with Cookie.parse; expired entries are dropped on load.
 */
public class SharedPrefsCookiePersistor implements CookiePersistor {

    private static final String PREFS_NAME = "cookies";

    /** Looked up on each use, so the store is always the current application's. */
    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        List<String> expired = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            // String.valueOf turns whatever type is stored into text. Text that does not parse
            // yields null below, and that entry is removed.
            Cookie cookie = decode(entry.getKey(), String.valueOf(entry.getValue()));
            // A null cookie means the domain or the stored text did not parse. Such entries are
            // dropped like expired ones, so a bad entry is read at most once.
            if (cookie == null || cookie.expiresAt() < now) {
                expired.add(entry.getKey());
            } else {
                cookies.add(cookie);
            }
        }
        // The file is edited only when something needs removing.
        if (!expired.isEmpty()) {
            SharedPreferences.Editor editor = prefs().edit();
            for (String key : expired) {
                editor.remove(key);
            }
            editor.apply();
        }
        return cookies;
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs().edit();
        for (Cookie cookie : cookies) {
            // toString gives OkHttp's Set-Cookie form, with expiry, domain and path, which
            // Cookie.parse reads back in decode.
            editor.putString(key(cookie), cookie.toString());
        }
        editor.apply();
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs().edit();
        for (Cookie cookie : cookies) {
            editor.remove(key(cookie));
        }
        editor.apply();
    }

    @Override
    public void clear() {
        prefs().edit().clear().apply();
    }

    /**
     * The key is "domain|path|name". Only the domain is read back: it gives Cookie.parse the URL it
     * needs, and the path and the other attributes are in the stored text.
     */
    private static String key(Cookie cookie) {
        // The same cookie always maps to the same key, so saving it again overwrites its entry and
        // removeAll finds it.
        return cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
    }

    private static Cookie decode(String key, String value) {
        // The split keeps only the part before the first '|'. A key "a.b|/|sid" gives an http url
        // of host a.b with path "/".
        HttpUrl url = HttpUrl.parse("http://" + key.split("\\|", 2)[0] + "/");
        // A domain that HttpUrl cannot parse, or text Cookie.parse rejects, gives null.
        return url == null ? null : Cookie.parse(url, value);
    }
}
