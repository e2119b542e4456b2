/*
 * Checks that cookies persist through SharedPreferences: logging in stores a session cookie, a
 * second jar saves a cookie that has already expired, and a third jar built from a fresh cache and
 * persistor loads what survives, as after a restart. Only SESSION may come back, and its value
 * must be 32 lowercase hex digits.
 */
package com.syvinix.quanxiaworld;

import com.syvinix.quanxiaworld.widget.persistentCookiejar.PersistentCookieJar;
import com.syvinix.quanxiaworld.widget.persistentCookiejar.cache.SetCookieCache;
import com.syvinix.quanxiaworld.widget.persistentCookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The cookie jar across a restart: the session cookie is still there, an expired cookie is not. */
public class CookieJarTest extends AppTest {

    @Test
    public void sessionCookieOutlivesARestartAndExpiredOnesAreDropped() {
        login(newUser());
        HttpUrl url = HttpUrl.get(server.url() + "/user/signIn");
        // The expiry date lies in the past, so OLD must be absent from the loaded list, whether
        // the jar drops it on saving or on loading.
        new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor()).saveFromResponse(url,
                Collections.singletonList(Cookie.parse(url, "OLD=1; Path=/; Expires=Thu, 01 Jan 2015 00:00:00 GMT")));

        PersistentCookieJar restarted = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor());
        List<Cookie> cookies = restarted.loadForRequest(url);
        assertEquals(1, cookies.size());
        assertEquals("SESSION", cookies.get(0).name());
        assertTrue(cookies.get(0).value().matches("[0-9a-f]{32}"));
    }
}
